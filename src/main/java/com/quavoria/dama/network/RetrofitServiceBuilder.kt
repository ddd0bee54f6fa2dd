/*
 * Builds Retrofit service proxies, and each call creates a fresh OkHttpClient. createService adds
 * the header interceptor, Chucker inspection and a Gson converter, with 48-second timeouts.
 * createNormalService uses 128-second timeouts with no interceptors or converter.
 */
package com.quavoria.dama.network

import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.google.gson.GsonBuilder
import com.quavoria.dama.BuildConfig
import com.quavoria.dama.WuMaskApplication
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitServiceBuilder {

    fun <T> createService(
        clazz: Class<T>,
        baseUrl: String = BuildConfig.BASE_URL
    ): T {
        val okHttpClientBuilder = OkHttpClient.Builder()
            .connectTimeout(
                48,
                TimeUnit.SECONDS
            ).readTimeout(
                48,
                TimeUnit.SECONDS
            ).writeTimeout(
                48,
                TimeUnit.SECONDS
            )
            .addInterceptor(
                RequestHeadInterceptor()
            )
        // Application interceptors run in the order added, so Chucker records requests that
        // already carry the headers from RequestHeadInterceptor.
        okHttpClientBuilder.addInterceptor( ChuckerInterceptor(WuMaskApplication.context))
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClientBuilder.build())
            .addConverterFactory(
                GsonConverterFactory.create(
                    com.google.gson.GsonBuilder().disableHtmlEscaping()
                        .create()
                )
            )
            .build()
        return retrofit.create(clazz)
    }

    fun <T> createNormalService(
        clazz: Class<T>,
        baseUrl: String = BuildConfig.BASE_URL
    ): T {
        val okHttpClientBuilder = OkHttpClient.Builder()
            .connectTimeout(
                128,
                TimeUnit.SECONDS
            ).readTimeout(
                128,
                TimeUnit.SECONDS
            ).writeTimeout(
                128,
                TimeUnit.SECONDS
            )
        // With no converter factory, service methods can only use types Retrofit converts by
        // default, such as ResponseBody and RequestBody. As Retrofit requires, baseUrl must end in
        // "/".
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClientBuilder.build())
            .build()
        return retrofit.create(clazz)
    }

}
