/*
 * Pairs an oaid, null by default, with a required non-null other string.
 */
package com.quavoria.dama.models

data class DeviceInfoRequest(
    val oaid:String? = null,
    val other: String
)
