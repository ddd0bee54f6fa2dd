/*
 * Retrofit call that PUTs a body to an absolute URL given per call, bypassing the base URL, and
 * returns the raw response body.
 */
package com.quavoria.dama.api

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Url

/**
 * 预签名地址上传：把文件字节 PUT 到服务端给出的 put_url
 */
interface UploadApi {

    @PUT
    suspend fun upload(@Url url: String, @Body body: RequestBody): ResponseBody
}
