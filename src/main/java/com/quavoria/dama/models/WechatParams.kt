/*
 * Payment parameters mapped by Gson, where SerializedName binds the JSON keys package and sign to
 * pkg and signature, since package is reserved in Kotlin.
 */
package com.quavoria.dama.models

import com.google.gson.annotations.SerializedName

class WechatParams(
    val appid: String,
    val noncestr: String,
    @SerializedName("package")
    val pkg: String,
    val partnerid: String,
    val prepayid: String,
    @SerializedName("sign")
    val signature: String,
    val timestamp: Int
)
