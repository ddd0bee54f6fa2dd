/*
 * Request body that wraps a DeviceInfo under the field device.
 */
package com.quavoria.dama.models

data class AuthorizationRequest(
    val device: DeviceInfo
)
