/*
 * Nests a DeviceInfoRequest together with a device_key that may be null.
 */
package com.quavoria.dama.models

data class DeviceRequest(
    val device: DeviceInfoRequest,
    val device_key: String?
)
