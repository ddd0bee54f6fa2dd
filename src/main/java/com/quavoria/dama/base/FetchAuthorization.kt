/*
 * Requests authorization for this device by sending the oaid plus a manufacturer/model description
 * through a new SplashRepository, then emits the response into the collecting flow.
 */
package com.quavoria.dama.base

import com.blankj.utilcode.util.DeviceUtils
import com.quavoria.dama.models.AuthorizationResponse
import com.quavoria.dama.models.DeviceInfoRequest
import com.quavoria.dama.models.DeviceRequest
import com.quavoria.dama.ui.splash.SplashRepository

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<AuthorizationResponse?>.fetchAuthorization(
    oaid: String
) {
    val homeRespirity = SplashRepository()
    // The description has the form "manufacturer:<m>;model:<n>".
    val deviceInfo= DeviceInfoRequest(oaid,"manufacturer:" + DeviceUtils.getManufacturer() + ";model:" + DeviceUtils.getModel())
    val request = DeviceRequest(
        deviceInfo,
        oaid
    )
    val respone = homeRespirity.getAuthorization(
        request
    )
    // Emitted without the viewModel.checkError step used by the other fetchers.
    emit(respone)
}
