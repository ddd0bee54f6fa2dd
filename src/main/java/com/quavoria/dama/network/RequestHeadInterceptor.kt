/*
 * Adds platform, channel, time, user agent, version, optional token and language headers to every
 * outgoing request. It then records the User-ID response header the first time one arrives while
 * no user id is stored. Values are read from DataStoreManager on each request, so changes there
 * apply to the next call.
 */
package com.quavoria.dama.network

import android.content.Context
import android.text.TextUtils
import android.webkit.WebSettings
import com.quavoria.dama.WuMaskApplication
import com.quavoria.dama.manager.DataStoreManager
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RequestHeadInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        // removeHeader runs before the User-Agent is added, so the added value replaces any
        // existing one instead of sending two.
        val builder = request.newBuilder()
            .addHeader("Platform","ANDROID")
            .addHeader("Channel",DataStoreManager.getData("channel", "camcap"))
            .addHeader("Request-Time", System.currentTimeMillis().toString())
            .removeHeader("User-Agent")
            .addHeader("User-Agent", getUserAgent(WuMaskApplication.context))
            .addHeader("App-Version","3.2.3")
        val hasToken = DataStoreManager.getData("authorization", "")
        if (!TextUtils.isEmpty(hasToken)) {
            builder.addHeader("Authorization", hasToken)
        }
        // Without an app language, fall back to the stored system language ("system" maps to zh_cn)
        val language =  DataStoreManager.getData("app_language", "").let { it.ifEmpty { DataStoreManager.getData("system_language","zh_cn").let { lang -> if (lang == "system") "zh_cn" else lang } } }
        builder.addHeader("Accept-Language", language)

        val response = chain.proceed(builder.build())
        // Only while no user id is stored; once one is saved, later User-ID headers are ignored.
        if (TextUtils.isEmpty(DataStoreManager.getData("user_id", ""))) {
            val userID = response.header("User-ID")
            userID?.let {
                DataStoreManager.putData("user_id", it.toString())
            }
        }
        return response
    }

    private fun getUserAgent(context: Context?): String {
        var userAgent = ""
        userAgent = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            System.getProperty("http.agent")!!
        }
        val sb = StringBuffer()
        var i = 0
        val length = userAgent.length
        while (i < length) {
            val c = userAgent[i]
            if (c.code <= 0x1f || c.code >= 0x7f) {
                sb.append(String.format("\\u%04x", c.code))
            } else {
                sb.append(c)
            }
            i++
        }
        return sb.toString()
    }


}
