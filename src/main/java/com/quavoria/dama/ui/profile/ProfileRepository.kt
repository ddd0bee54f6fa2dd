/*
 * Each suspend function forwards to the matching call on mNetWork and passes its result straight
 * through, returning null when mNetWork itself is null.
 */
package com.quavoria.dama.ui.profile

import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.models.CodeResponse
import com.quavoria.dama.models.MessageResponse
import com.quavoria.dama.models.SwitchResponse

class ProfileRepository : BaseRepository() {
    suspend fun getSwitchKey(switchKey: String): SwitchResponse? {
        return mNetWork?.getSwitchKey(switchKey)
    }

    suspend fun read(): MessageResponse? {
        return mNetWork?.read()
    }

    suspend fun getYearVipCode(): CodeResponse? {
        return mNetWork?.getYearVipCode()
    }
}
