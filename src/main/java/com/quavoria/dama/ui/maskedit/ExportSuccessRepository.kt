/*
 * Fetches a switch response by key through the inherited network object, yielding null instead of
 * calling when that object is null.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.models.SwitchResponse

class ExportSuccessRepository : BaseRepository() {

    suspend fun getSwitchKey(switchKey: String): SwitchResponse? {
        return mNetWork?.getSwitchKey(switchKey)
    }

}
