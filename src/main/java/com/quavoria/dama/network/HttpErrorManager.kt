/*
 * Turns a failed request's Throwable into user feedback: a toast chosen by error type, and for
 * HTTP errors the server's error text parsed from the JSON body. A 401 also clears stored data and
 * exits the app. Any exception raised while handling is itself shown as a toast.
 */
package com.quavoria.dama.network

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.hjq.toast.Toaster
import com.quavoria.dama.R
import com.quavoria.dama.WuMaskApplication
import com.quavoria.dama.manager.ActivityManager
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.ExceptionError
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import retrofit2.HttpException

object HttpErrorManager {

    fun dealHttpError(error: Throwable,deal:(()->Unit)?=null) {
        try {
            when (error) {
                is SocketException -> Toaster.showShort(R.string.server_connection_abnormal)
                is HttpException -> {
                    // string() reads and consumes the error body, so it can be read only once; msg
                    // is null when there is no response or no body.
                    val msg =  error.response()?.errorBody()?.string()
                    LogUtils.i("$msg"+ "11")
                    // runCatching stops a non-JSON or malformed body from escaping; exceptionError
                    // is then null and no server text is shown.
                    val exceptionError = runCatching { Gson().fromJson(msg,ExceptionError::class.java) }.getOrNull()
                    LogUtils.i(GsonUtils.toJson(exceptionError))

                    exceptionError?.error?.let { Toaster.showLong(it) }
                    // A 401 clears stored data and exits the app, after the server's error text
                    // (if any) has been shown.
                    when (error.code()) {
                       401-> {
                            DataStoreManager.clearData()
                            ActivityManager.getInstance().exitApp()
                        }
                    }

                }
                is SocketTimeoutException -> Toaster.showShort(R.string.request_timed_out)
                is IOException -> Toaster.showShort(WuMaskApplication.context.getString(R.string.server_connection_failed))
                is CancellationException -> { }
                else -> {
                    error.message?.let { Toaster.showLong(it) }
                }
            }
            // Runs after every branch, including 401, unless handling threw first; in that case
            // the catch below shows that exception instead and the callback is skipped.
            deal?.invoke()
        } catch (error: Exception) {
            Toaster.showLong(error.message)
        }
    }


}
