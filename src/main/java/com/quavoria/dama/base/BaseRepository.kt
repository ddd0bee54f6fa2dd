/*
 * Gives the repositories that extend it a shared set of helpers for the app's backend API, its
 * uploads and saving downloaded media. Many members are suspend wrappers that forward to the
 * Retrofit services built when an instance is created and return their results unchanged;
 * getGptTask checks the HTTP status itself and throws. Saving follows one path: savePicture moves
 * to the IO dispatcher, savePictures picks a folder and MIME type from isVis and the name prefix,
 * and saveSingle sends Android 9 and older to saveBitmapByte's direct file write while newer
 * releases go through saveMedia into MediaStore. Both writers accept either an http(s) URL or a
 * local file path, and on failure they remove the partial file or MediaStore row.
 */
package com.quavoria.dama.base

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.quavoria.dama.WuMaskApplication
import com.quavoria.dama.api.UploadApi
import com.quavoria.dama.api.QuavoriaApi
import com.quavoria.dama.config.Config
import com.quavoria.dama.models.AlipayResponse
import com.quavoria.dama.models.BaseResponse
import com.quavoria.dama.models.CreateMemberOrderRequest
import com.quavoria.dama.models.CreateOrderRequest
import com.quavoria.dama.models.CreateOrderResponse
import com.quavoria.dama.models.GoogleLoginRequest
import com.quavoria.dama.models.GooglePayCallckRequest
import com.quavoria.dama.models.GoogleResponse
import com.quavoria.dama.models.GptRequest
import com.quavoria.dama.models.GptResponse
import com.quavoria.dama.models.GptResultResponse
import com.quavoria.dama.models.ModelsRespone
import com.quavoria.dama.models.OrderStateResponse
import com.quavoria.dama.models.PriceResponse
import com.quavoria.dama.models.StateResponse
import com.quavoria.dama.models.UploadInfoResponse
import com.quavoria.dama.models.UploadInfoResultRequest
import com.quavoria.dama.models.UploadLogResultRequest
import com.quavoria.dama.models.UserInfoResponse
import com.quavoria.dama.models.WechatLoginRequest
import com.quavoria.dama.models.WechatResponse
import com.quavoria.dama.network.ProgressRequestBody
import com.quavoria.dama.network.RetrofitServiceBuilder
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.FileUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.HttpException
import com.quavoria.dama.base.downloadImageToBitmap as downloadImageToBitmapTopLevel
import com.quavoria.dama.base.downloadImageToBitmapFix as downloadImageToBitmapFixTopLevel
import com.quavoria.dama.base.saveLog as saveLogTopLevel

/**
 * Open so that feature repositories can inherit the API wrappers and the media-saving helpers;
 * each instance builds its own pair of Retrofit services when it is constructed.
 */
open class BaseRepository {
    /**
     * Main API service, used by every call wrapper below except upload and putUrl.
     */
    val mNetWork: QuavoriaApi = RetrofitServiceBuilder.createService(QuavoriaApi::class.java)
    /**
     * Separate service used only by upload and putUrl, which send bodies to a URL the caller
     * supplies.
     */
    val mUploadNetwork: UploadApi = RetrofitServiceBuilder.createNormalService(UploadApi::class.java)

    /**
     * Runs the call on the IO dispatcher and unwraps the Retrofit Response by hand. Any status
     * other than exactly 200, including other 2xx codes such as 201, becomes an HttpException that
     * carries the response. A 200 with no body also throws, so callers get either a GptResponse or
     * an exception, never null.
     */
    suspend fun getGptTask(request: GptRequest): GptResponse {
        return withContext(Dispatchers.IO) {
            val response = mNetWork?.getGptTask(request)

            if (response != null) {
                if (response.code() != 200) {
                    // 请求失败，抛出异常
                    throw HttpException(response)
                } else {
                    // 请求成功，返回响应体
                    return@withContext response.body() ?: throw Exception("Empty response body")
                }
            } else {
                // 如果 response 为 null（例如网络请求失败），抛出异常
                throw IOException("Network request failed")
            }
        }
    }

    /**
     * Polls through the extension in GetGptTaskResult.kt: 200 returns the body, 201 waits
     * delayMillis and asks again, anything else or maxRetries attempts throws.
     */
    suspend fun getGptTaskResult(
        taskId: String,
        maxRetries: Int = 80,
        delayMillis: Long = 1000
    ): GptResultResponse = getGptTaskResult(maxRetries, taskId, delayMillis)


    /**
     * Requests upload details for a file of the given suffix. The content type is always sent as
     * multipart/form-data, and duration stays null unless the caller supplies it.
     */
    suspend fun getUploadInfo(
        suffix: String,
        ossType: String,
        duration: Double? = null
    ): UploadInfoResponse? {
        return mNetWork?.getUploadInfo(
            suffix,
            "multipart/form-data",
            ossType,
            duration
        )
    }

    /**
     * Same lookup as getUploadInfo, but sent as a request body. The body takes ossType before
     * suffix, the reverse of this method's parameter order, so keep that positional order when
     * editing.
     */
    suspend fun getUploadLogInfo(
        suffix: String,
        ossType: String,
        extra: String?,
    ): UploadInfoResponse? {
        return mNetWork?.getUploadLogInfo(
            UploadInfoResultRequest(
                ossType,
                suffix,
                extra,
                "multipart/form-data"
            )
        )
    }

    /**
     * Public entry for saving a remote or local file. It moves the blocking download and disk work
     * of savePictures onto the IO dispatcher and returns that method's path result.
     */
    suspend fun savePicture(
        url: String,
        productName: String,
        context: Context,
        isVis: Boolean = true
    ): String? {
        return withContext(Dispatchers.IO) {
            savePictures(url, productName, context, isVis)
        }
    }

    suspend fun uploadLog(request: UploadLogResultRequest): BaseResponse? {
        return mNetWork?.uploadLog(
            request
        )
    }

    /**
     * Forwards the integer unchanged; although it is named request, it is the only value sent.
     */
    suspend fun getDaMaOrderState(
        request: Int
    ): OrderStateResponse? {
        return mNetWork?.getDaMaOrderState(
            request
        )
    }

    /**
     * Decodes on the IO dispatcher through the top-level function, passing the context, the URL
     * and maxWidth.
     */
    suspend fun downloadImageToBitmap(
        context: Context,
        imageUrl: String,
        maxWidth: Int = 1000,
        maxHeight: Int = 1000
    ): Bitmap? {
        return withContext(Dispatchers.IO) {
            downloadImageToBitmapTopLevel(context, imageUrl, maxWidth)
        }
    }

    /**
     * Same dispatcher switch for the top-level Fix variant, which takes no size bounds.
     */
    suspend fun downloadImageToBitmapFix(
        context: Context,
        imageUrl: String,
    ): Bitmap? {
        return withContext(Dispatchers.IO) {
            downloadImageToBitmapFixTopLevel(context, imageUrl)
        }
    }

    /**
     * @param productName 以 VIDEO 开头时为视频，否则为图片
     * */
    private fun savePictures(
        url: String,
        productName: String,
        context: Context,
        isVis: Boolean = true
    ): String? {
        // path is the single value returned. list collects only the paths that go through
        // saveSingle, so that they can be media-scanned afterwards.
        val path: String?
        val list: MutableList<String> = ArrayList()
        val base_folder: File
        // isVis chooses between the public Config folders, picked by a VIDEO name prefix, and the
        // private app cache, which needs no scan. For example, productName VIDEO_12.mp4 with isVis
        // true goes to Config.VIDEO_BASE_FOLDER_NAME as video/mp4, while the same name with isVis
        // false is written to cacheDir/VIDEO_12.mp4.
        if (isVis) {
            if (productName.startsWith("VIDEO")) {
                base_folder = File(Config.VIDEO_BASE_FOLDER_NAME)
            } else {
                base_folder = File(Config.PIC_BASE_FOLDER_NAME)
            }
        } else {
            base_folder = context.cacheDir
        }
        // The folder is created before any write, so saveBitmapByte always has a parent directory.
        FileUtil.createFolder(base_folder)
        if (isVis) {
            if (productName.startsWith("VIDEO")) {
                path = saveSingle(url, base_folder, productName, context, "video/mp4")
                if (path != null) {
                    list.add(path)
                }
            } else {
                path = saveSingle(url, base_folder, productName, context, "image/JPEG")
                if (path != null) {
                    list.add(path)
                }
            }
        } else {
            // Hidden saves bypass MediaStore and the scan loop, writing straight into the cache
            // file named productName.
            path = saveBitmapByte(url, File(base_folder, productName))
        }

        // Each visible path is handed to AppUtil.scanFile with the context; the list holds at most
        // one entry, because each call performs a single save.
        for (p in list) {
            AppUtil.scanFile(p, context)
        }
        return path
    }

    /**
     * Chooses the write strategy by API level. Level 28 and below writes directly to
     * base_folder/productName. Level 29 and above goes through MediaStore, where the target folder
     * comes from the MIME type rather than from this file.
     */
    private fun saveSingle(
        url: String,
        base_folder: File,
        productName: String,
        context: Context,
        mimeType: String
    ): String? {
        val path: String?
        val file = File(base_folder, productName)

        if (Build.VERSION.SDK_INT <= 28) {
            path = saveBitmapByte(url, file)
        } else {
            // albumType is passed as null; saveMedia picks the collection from mimeType alone.
            path = saveImages(context, url, null, productName, mimeType)
        }
        return path
    }

    /**
     * Reads the whole response into one byte array with 64-second timeouts, and throws a
     * RuntimeException when the response has no body.
     */
    private fun fetchBytes(url: String): ByteArray {
        val request = Request.Builder()
            .url(url)
            .build()

        val client = OkHttpClient.Builder()
            .connectTimeout(64, TimeUnit.SECONDS)
            .readTimeout(64, TimeUnit.SECONDS)
            .writeTimeout(64, TimeUnit.SECONDS)
            .addInterceptor(ChuckerInterceptor(WuMaskApplication.context))
            .addInterceptor(ChuckerInterceptor(WuMaskApplication.context))
            .build()
        val response = client.newCall(request).execute()
        return response.body?.bytes() ?: throw RuntimeException("获取失败")
    }

    /**
     * Writes the URL's content to file and returns its absolute path, or an empty string after any
     * caught error; every catch branch deletes the partial file. A URL starting with http, which
     * includes https, is downloaded; anything else is opened as a local file path.
     */
    fun saveBitmapByte(url: String, file: File): String? {
        var downloadSuccess = false
        try {
            // 确保父目录存在
            file.parentFile?.let { parentDir ->
                if (!parentDir.exists()) {
                    parentDir.mkdirs()
                    LogUtils.i("创建目录: ${parentDir.absolutePath}")
                }
            }

            // 如果文件已存在，先删除
            if (file.exists()) {
                val deleted = file.delete()
                LogUtils.i("清理旧文件: ${file.name}, 成功: $deleted")
            }

            // 创建文件
            file.createNewFile()
            LogUtils.i("创建文件: ${file.absolutePath}")

            // 检查URL类型并下载
            if (url.startsWith("http")) {
                LogUtils.i("========== 开始下载文件 ==========")
                LogUtils.i("URL: $url")

                val request = Request.Builder()
                    .url(url)
                    .build()

                // These timeouts (180 s connect, 300 s read and write) are longer than elsewhere
                // in this class, leaving large downloads time to stream to disk without being held
                // in memory.
                val client = OkHttpClient.Builder()
                    .connectTimeout(180, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS)
                    .writeTimeout(300, TimeUnit.SECONDS)
                    .addInterceptor(ChuckerInterceptor(WuMaskApplication.context))
                    .build()

                LogUtils.i("开始HTTP请求...")
                // use closes the response when the block exits, whether by the early return or by
                // a thrown error.
                client.newCall(request).execute().use { response ->
                    // 检查响应码
                    LogUtils.i("HTTP响应码: ${response.code}")
                    LogUtils.i("HTTP响应消息: ${response.message}")

                    // A non-2xx status throws a RuntimeException. The generic Exception catch
                    // below handles it by logging, deleting the file and returning an empty
                    // string.
                    if (!response.isSuccessful) {
                        val errorMsg = "HTTP请求失败: ${response.code}, message: ${response.message}"
                        LogUtils.e(errorMsg)
                        throw RuntimeException(errorMsg)
                    }

                    // OkHttp reports -1 when Content-Length is absent, and the elvis maps a
                    // missing body to 0. Any value at or below zero therefore means the size is
                    // unknown, and the completeness check later is skipped.
                    val contentLength = response.body?.contentLength() ?: 0L
                    LogUtils.i("文件大小: ${contentLength / 1024 / 1024}MB ($contentLength bytes)")

                    if (contentLength <= 0) {
                        LogUtils.w("警告: Content-Length 为0或未知，无法显示进度")
                    }

                    LogUtils.i("开始写入文件...")
                    response.body?.byteStream()?.use { input ->
                        FileOutputStream(file, false).use { output ->
                            val buffer = ByteArray(8192)
                            var bytesRead: Int
                            var totalBytesRead = 0L
                            var lastLogSize = 0L

                            // Copies in 8 KiB chunks and logs about every 1 MiB. With
                            // Content-Length 5242880, after 128 chunks totalBytesRead is 1048576,
                            // so it logs 1MB / 5MB (20%) and moves lastLogSize to that mark; with
                            // an unknown length the percent stays 0.
                            while (input.read(buffer).also { bytesRead = it } != -1) {
                                output.write(buffer, 0, bytesRead)
                                totalBytesRead += bytesRead

                                if (totalBytesRead - lastLogSize >= 1024 * 1024) {
                                    val progressMB = totalBytesRead / 1024 / 1024
                                    val totalMB = contentLength / 1024 / 1024
                                    val percent = if (contentLength > 0) (totalBytesRead * 100 / contentLength) else 0

                                    LogUtils.i("下载进度: ${progressMB}MB / ${totalMB}MB ($percent%)")
                                    lastLogSize = totalBytesRead
                                }
                            }

                            output.flush()
                        }
                    }

                    // The length is read after use has closed the output stream, so all flushed
                    // bytes are counted.
                    val actualSize = file.length()

                    // 校验文件大小
                    if (contentLength > 0 && actualSize != contentLength) {
                        LogUtils.e("文件大小不匹配: 预期 $contentLength bytes, 实际 $actualSize bytes")
                        throw RuntimeException("文件下载不完整")
                    }

                    downloadSuccess = true
                    LogUtils.i("========== 文件下载成功 ==========")
                    LogUtils.i("文件路径: ${file.absolutePath}")
                    LogUtils.i("文件大小: ${actualSize / 1024 / 1024}MB ($actualSize bytes)")

                    // Because use is inline, this return exits saveBitmapByte itself; the trailing
                    // empty-string return is reached only after a catch.
                    return file.absolutePath
                }
            } else {
                // 本地文件，直接复制
                FileInputStream(url).use { input ->
                    FileOutputStream(file, false).use { output ->
                        streamCopyWithSizeCheck(input, output)
                    }
                }
                return file.absolutePath
            }
        } catch (e: OutOfMemoryError) {
            LogUtils.e("========== 内存溢出 ==========")
            LogUtils.e("文件名: ${file.name}")
            LogUtils.e("文件路径: ${file.absolutePath}")
            LogUtils.e("错误信息: ${e.message}")
            e.printStackTrace()

            if (file.exists()) {
                file.delete()
            }
        } catch (e: IOException) {
            LogUtils.e("========== IO异常 ==========")
            LogUtils.e("文件名: ${file.name}")
            LogUtils.e("URL: $url")
            LogUtils.e("目标路径: ${file.absolutePath}")
            LogUtils.e("异常类型: ${e.javaClass.simpleName}")
            LogUtils.e("错误信息: ${e.message}")
            LogUtils.e("异常详情: ${GsonUtils.toJson(e)}")
            e.printStackTrace()

            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            LogUtils.e("========== 保存失败 ==========")
            LogUtils.e("文件名: ${file.name}")
            LogUtils.e("URL: $url")
            LogUtils.e("目标路径: ${file.absolutePath}")
            LogUtils.e("异常类型: ${e.javaClass.simpleName}")
            LogUtils.e("错误信息: ${e.message}")
            LogUtils.e("异常详情: ${GsonUtils.toJson(e)}")
            e.printStackTrace()

            // 清理失败的文件
            if (!downloadSuccess && file.exists()) {
                file.delete()
                LogUtils.i("清理下载失败的文件: ${file.name}")
            }
        }
        // Callers get an empty string here rather than null, so a null check alone does not detect
        // a failed save.
        return ""
    }

    // Android 10 and above
    private fun saveImages(
        activity: Context,
        url: String,
        albumType: String?,
        displayName: String,
        mimeType: String
    ): String? {
        // Forwards with an empty dirType and an empty description, passing albumType through as
        // given.
        return saveMedia(
            activity,
            url,
            "",
            albumType,
            displayName,
            mimeType,
            ""
        )
    }

    // Android 10 and above
    private fun saveMedia(
        context: Context,
        url: String,
        dirType: String,
        albumType: String?,
        displayName: String,
        mimeType: String,
        description: String
    ): String? {
        // Below Q this writes nothing and returns null; saveSingle only calls it from API 29 up,
        // which is Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            contentValues.put("description", description)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            val imageUri: Uri
            // The MIME prefix picks both the relative folder and the collection: video/mp4 goes to
            // Movies in the primary external video collection, and image/JPEG goes to Pictures in
            // the external image collection.
            if (mimeType.startsWith("video")) {
                contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_MOVIES
                )
                imageUri =
                    MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES
                )
                imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }

            // insert creates the MediaStore row first. A null result skips writing and the method
            // returns null, while a row that is created but then fails to fill is deleted by
            // cleanupFailedFile.
            val uri = context.contentResolver.insert(imageUri, contentValues)
            if (uri != null) {
                try {
                    if (url.startsWith("http")) {
                        val request = Request.Builder().url(url).build()
                        OkHttpClient.Builder()
                            .connectTimeout(120, TimeUnit.SECONDS)
                            .readTimeout(120, TimeUnit.SECONDS)
                            .writeTimeout(120, TimeUnit.SECONDS)
                            .addInterceptor(ChuckerInterceptor(WuMaskApplication.context))
                            .build()
                            .newCall(request)
                            .execute()
                            .use { response ->
                                if (!response.isSuccessful) {
                                    throw RuntimeException("HTTP请求失败: ${response.code}")
                                }

                                // After a successful status the body is dereferenced directly. If
                                // openOutputStream returns null, that becomes a RuntimeException,
                                // so the catch removes the empty row.
                                response.body!!.byteStream().use { inputStream ->
                                    context.contentResolver.openOutputStream(uri)?.use { output ->
                                        streamCopyWithSizeCheck(inputStream, output)
                                    } ?: throw RuntimeException("无法打开输出流")
                                }
                            }
                    } else {
                        FileInputStream(url).use { inputStream ->
                            context.contentResolver.openOutputStream(uri)?.use { output ->
                                streamCopyWithSizeCheck(inputStream, output)
                            } ?: throw RuntimeException("无法打开输出流")
                        }
                    }

                    // Returns the file system path read back from the DATA column, which can be
                    // null even though the content was written.
                    return getPathFromUri(uri)

                } catch (e: OutOfMemoryError) {
                    LogUtils.e("内存溢出: ${e.message}")
                    cleanupFailedFile(uri, context)
                    throw RuntimeException("文件过大导致内存不足")
                } catch (e: Exception) {
                    LogUtils.e("保存数据时高版本：保存失败" + GsonUtils.toJson(e))
                    cleanupFailedFile(uri, context)
                    e.printStackTrace()
                    throw RuntimeException(e)
                }
            }
        }
        return null
    }

    /**
     * Copies until read returns -1, then flushes, leaving both streams open; callers close them
     * with use.
     */
    private fun streamCopyWithSizeCheck(inputStream: InputStream, outputStream: OutputStream) {
        val buffer = ByteArray(8192)
        var bytesRead: Int
        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
            outputStream.write(buffer, 0, bytesRead)
        }
        outputStream.flush()
    }

    /**
     * Checks a MediaStore path against an expected byte count. A null path, or a file that is
     * missing or has a different length, deletes the row through cleanupFailedFile and throws;
     * otherwise the path is returned.
     */
    private fun validateSavedFile(path: String?, expectedSize: Long, uri: Uri, context: Context): String {
        if (path == null) {
            cleanupFailedFile(uri, context)
            throw RuntimeException("无法获取保存路径")
        }

        val file = File(path)
        if (!file.exists() || file.length() != expectedSize) {
            cleanupFailedFile(uri, context)
            throw RuntimeException("文件保存不完整")
        }

        return path
    }

    /**
     * Removes the MediaStore row for a failed save. Any error from the delete is logged and
     * dropped, so the exception that triggered the cleanup is the one that propagates.
     */
    private fun cleanupFailedFile(uri: Uri, context: Context) {
        try {
            context.contentResolver.delete(uri, null, null)
        } catch (cleanupEx: Exception) {
            LogUtils.e("清理失败文件时出错: ${cleanupEx.message}")
        }
    }

    /**
     * Resolves a URI to a file path through the DATA column, using the application context. A
     * failed query leaves cursor null, and the file-scheme branch then returns uri.path for file
     * URIs; any other URI yields null. An empty cursor also yields null, and the cursor is closed
     * in finally.
     */
    fun getPathFromUri(uri: Uri): String? {
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        var cursor: Cursor? = null
        var path: String? = null
        try {
            cursor =
                WuMaskApplication.context.contentResolver?.query(uri, projection, null, null, null)
        } catch (e: Exception) {
            LogUtils.e("保存数据时，保存成功：但路径获取失败" + GsonUtils.toJson(e))
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    val column_index = cursor.getColumnIndexOrThrow(projection[0])
                    path = cursor.getString(column_index)
                }
            } catch (e: Exception) {
                LogUtils.e("保存数据时，保存成功1：但路径获取失败" + GsonUtils.toJson(e))
            } finally {
                cursor.close()
            }
        } else if (uri.scheme != null && uri.scheme == "file") {
            path = uri.path!!
        }
        return path
    }


    /**
     * From here on, each wrapper forwards straight to a Retrofit service with no dispatcher switch
     * and no status check, returning whatever the service returns.
     */
    suspend fun getLoginUserInfo(): UserInfoResponse? {
        return mNetWork?.getLoginUserInfo()
    }

    /**
     * Wraps the ID token in a GoogleLoginRequest body.
     */
    suspend fun googleLogin(
        idToken: String
    ): BaseResponse? {
        return mNetWork?.googleLogin(
            GoogleLoginRequest(idToken)
        )
    }

    suspend fun accountDelete(
    ): BaseResponse? {
        return mNetWork?.accountDelete()
    }

    suspend fun createOrder(
        request: CreateOrderRequest
    ): CreateOrderResponse? {
        return mNetWork?.createOrder(
            request
        )
    }

    /**
     * Hands the file and progressListener to ProgressRequestBody as the request body, then sends
     * it to the caller-supplied url through the upload service.
     */
    suspend fun upload(
        url: String,
        file: File,
        progressListener: (bytesWritten: Long, contentLength: Long) -> Unit
    ): ResponseBody? {
        val multiPartReq = ProgressRequestBody(file, "multipart/form-data", progressListener)
        return mUploadNetwork?.upload(
            url,
            multiPartReq
        )
    }

    /**
     * Sends the bytes as a raw body with no media type, which is what OkHttp's toRequestBody gives
     * without an argument, through the same upload call as upload.
     */
    suspend fun putUrl(
        putUrl: String,
        byteArray: ByteArray
    ): ResponseBody? {
        val requestBody = byteArray.toRequestBody()
        return mUploadNetwork?.upload(
            putUrl,
            requestBody
        )
    }

    suspend fun googlePay(
        orderId: String,
    ): GoogleResponse? {
        return mNetWork?.googlePay(
            orderId
        )
    }

    suspend fun googlePayCallck(
        orderId: String,
        request: GooglePayCallckRequest
    ): BaseResponse? {
        return mNetWork?.googlePayCallck(
            orderId,
            request
        )
    }

    suspend fun createMemberOrder(
        request: CreateMemberOrderRequest
    ): CreateOrderResponse? {
        return mNetWork?.createMemberOrder(
            request
        )
    }

    suspend fun freePay(
        orderId: String,
    ): OrderStateResponse? {
        return mNetWork?.freePay(
            orderId
        )
    }

    /**
     * Returns the result of getPriceInfo unchanged.
     */
    suspend fun getShopProductId(): PriceResponse? {
        return mNetWork?.getPriceInfo()
    }

    suspend fun aliPay(
        orderId: String,
    ): AlipayResponse? {
        return mNetWork?.aliPay(
            orderId
        )
    }

    suspend fun wechatPay(
        orderId: String,
    ): WechatResponse? {
        return mNetWork?.wechatPay(
            orderId
        )
    }

    /**
     * Wraps code in a WechatLoginRequest body.
     */
    suspend fun wechatAppLogin(
        code: String
    ): BaseResponse? {
        return mNetWork?.wechatAppLogin(
            WechatLoginRequest(code)
        )
    }

    suspend fun getOrderState(
        orderId: String,
    ): StateResponse? {
        return mNetWork?.getOrderState(
            orderId
        )
    }

    suspend fun getAlgorithmModels(
        model_key: String,
    ): ModelsRespone? {
        return mNetWork?.getAlgorithmModels(
            model_key
        )
    }

    suspend fun saveLog(
        context: Context,
        userid: String
    ): MutableList<Int>? {
        return withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher; saveLogTopLevel is the extension body in SaveLog.kt.
            saveLogTopLevel(context, userid)
        }
    }
}
