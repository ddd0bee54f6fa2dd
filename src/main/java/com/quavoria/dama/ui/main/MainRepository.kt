/*
 * Thin suspend wrappers over the inherited mNetWork client, some of which MainViewModel calls.
 * Each method passes its arguments through, or wraps them in a request model, and returns the
 * parsed response. When mNetWork is null, each method returns null.
 */
package com.quavoria.dama.ui.main

import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.models.ChipRespone
import com.quavoria.dama.models.CodeRequest
import com.quavoria.dama.models.HomeSceneRespone
import com.quavoria.dama.models.KolEmailRequest
import com.quavoria.dama.models.KolEmailResponse
import com.quavoria.dama.models.KolRecordRespone
import com.quavoria.dama.models.KolStatusRespone
import com.quavoria.dama.models.VersionResponse

class MainRepository : BaseRepository() {
    //    检查版本
    suspend fun checkVersion(): VersionResponse? {
        // Because of the safe call, a null mNetWork skips the request, so callers get null with no
        // error raised.
        return mNetWork?.checkVersion()
    }


    //   获取公告
    suspend fun getHomeScene(): HomeSceneRespone? {
        return mNetWork?.getHomeScene()
    }

    suspend fun getKolStatus(code: String): KolStatusRespone? {
        return mNetWork?.getKolStatus(code)
    }

    /**
     * The CodeRequest goes through unchanged; the reply shares KolEmailResponse with sendKolEmail.
     */
    suspend fun bindKolInfo(codeResponse: CodeRequest): KolEmailResponse? {
        return mNetWork?.bindKolInfo(codeResponse)
    }

    suspend fun getKolRecord(): KolRecordRespone? {
        return mNetWork?.getKolRecord()
    }

    suspend fun sendKolEmail(email: String): KolEmailResponse? {
        // Callers pass only the email string; it is wrapped into a KolEmailRequest here.
        return mNetWork?.sendKolEmail(KolEmailRequest(email = email))
    }

    //获取芯片检测版本
    suspend fun getChipDetectionVersion(model: Int, type: String): ChipRespone? {
        // A GET carries no body, so model and type go in the query.
        return mNetWork?.getChipDetectionVersion(model, type)
    }
}
