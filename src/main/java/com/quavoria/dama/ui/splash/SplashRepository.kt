/*
 * Forwards three splash-screen requests to the inherited mNetWork object and returns its results
 * unchanged. Each method returns null without making a call when mNetWork is null.
 */
package com.quavoria.dama.ui.splash

import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.models.AuthorizationResponse
import com.quavoria.dama.models.DeviceRequest
import com.quavoria.dama.models.GuideInfoResponse
import com.quavoria.dama.models.SplashGuideInfoResponse

class SplashRepository : BaseRepository() {

    suspend fun getGuideInfo(): GuideInfoResponse? {
        return mNetWork?.getGuideInfo()
    }

    suspend fun getSplashGuideInfo(): SplashGuideInfoResponse? {
        return mNetWork?.getSplashGuideInfo()
    }

    suspend fun getAuthorization(request: DeviceRequest): AuthorizationResponse? {
        return mNetWork?.getAuthorization(request)
    }
}
