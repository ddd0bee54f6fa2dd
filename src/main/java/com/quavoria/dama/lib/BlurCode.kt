package com.quavoria.dama.lib

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.models.AutoFrameInfo
import com.quavoria.dama.models.ChatScanInfo
import com.quavoria.dama.models.ChatScanInfoItem
import com.quavoria.dama.models.FacePreviewInfo
import com.quavoria.dama.models.InfoVideoArea
import com.quavoria.dama.models.InfoVideoPlate
import com.quavoria.dama.models.PlateData
import com.quavoria.dama.models.PlateDataItem
import com.quavoria.dama.models.PlateDataVideoItem
import com.quavoria.dama.models.PrivacyData
import com.quavoria.dama.models.PrivacyDataItem
import com.quavoria.dama.models.PrivacyDataResult
import com.quavoria.dama.models.PrivateInfo

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class BlurCode {
    // 取消标志，用于中断长时间运行的 JNI 调用
    @Volatile
    var isCancelled: Boolean = false
        set(value) {
            // A volatile write lets a polling thread see the change without locking. Every set is
            // logged, even when the value is unchanged.
            field = value
            LogUtils.d("BlurCode: 设置取消标志 = $value")
        }
    
    // JNI 调用计数器，用于确保所有调用完成后才能释放资源
    @Volatile
    var activeJniCalls: Int = 0
        /**
         * Only enterJniCall and exitJniCall change this value, always under jniCallLock, because
         * ++ and -- on a volatile field are not atomic.
         */
        private set
    
    /**
     * Guards only the counter updates. waitForAllCallsComplete reads the volatile field without
     * taking it.
     */
    private val jniCallLock = Object()
    
    /**
     * 等待所有 JNI 调用完成
     * @param timeoutMs 超时时间（毫秒），默认 15 秒
     * @return 如果所有调用完成返回 true，超时返回 false
     */
    fun waitForAllCallsComplete(timeoutMs: Long = 15000): Boolean {
        // Uses the wall clock, so a system clock change during the wait can shorten or lengthen
        // the timeout.
        val startTime = System.currentTimeMillis()
        LogUtils.w("BlurCode: 开始等待JNI调用完成，当前活跃数: $activeJniCalls")
        // Polls instead of waiting on jniCallLock, so a finished call can be noticed up to 50 ms
        // late. With the default 15000 ms this returns within about 15050 ms. If no call is active
        // it returns true at once.
        while (activeJniCalls > 0) {
            if (System.currentTimeMillis() - startTime > timeoutMs) {
                LogUtils.e("BlurCode: 等待JNI调用超时（${timeoutMs}ms），仍有 $activeJniCalls 个活跃调用")
                return false
            }
            // If this thread is interrupted, Thread.sleep throws InterruptedException, and it is
            // not caught here.
            Thread.sleep(50)
        }
        
        LogUtils.i("BlurCode: 所有JNI调用已完成，等待耗时: ${System.currentTimeMillis() - startTime}ms")
        return true
    }
    
    
    companion object {
        /**
         * Runs once, when the class is first initialised and before any external function can run.
         * A missing library shows up here as UnsatisfiedLinkError.
         */
        init {
            System.loadLibrary("blurMask-lib")
        }
    }
    
    // 进入 JNI 调用（内部使用）
    internal fun enterJniCall() {
        // Without the lock, two threads entering together could both read 0, leaving the count at
        // 1 instead of 2.
        synchronized(jniCallLock) {
            activeJniCalls++
        }
    }
    
    // 退出 JNI 调用（内部使用）
    internal fun exitJniCall() {
        synchronized(jniCallLock) {
            // An exit without a matching enter leaves the count at 0 instead of going negative, so
            // the next enter still brings it to 1.
            if (activeJniCalls > 0) {
                activeJniCalls--
            }
        }
    }

    /**
     * A non-zero value makes destroy() call the matching release function. Zero means there is
     * nothing to free.
     */
    private var nativeHandle: Long = 0 //聊天打码图片的 Native 资源

    private var chatVideoNativeHandle: Long = 0 //聊天打码视频的 Native 资源

    private var plateVideoNativeHandle: Long = 0 //车牌打码视频的 Native 资源

    private var faceNativeHandle: Long = 0 //人脸打码的 Native 资源

    private var privateNativeHandle: Long = 0 //私密信息打码图片的 Native 资源

    private var faceVideoNativeHandle: Long = 0

    private var plateVideoMaskNativeHandle: Long = 0 //车牌视频打码的 Native 资源

    private var areaVideoNativeHandle: Long = 0 //区域打码视频的 Native 资源

    private var areaVideoMaskNativeHandle: Long = 0 //区域视频打码的 Native 资源

    private var AutoMaskNativeHandle: Long = 0 //自动适配的 Native 资源

    private var VideoSenceNativeHandle: Long = 0 //视频场景识别的 Native 资源

    /**
     * 重置所有 Native 资源
     * 在循环使用时重置句柄，确保下次初始化时重新加载资源
     */
    fun reset() {
        LogUtils.d("BlurCode: 开始 reset")
        
        // Releases first and then clears the handles, so a later destroy() skips every release
        // call.
        destroy()
        
        // 重置所有句柄为 0
        nativeHandle = 0
        chatVideoNativeHandle = 0
        plateVideoNativeHandle = 0
        faceNativeHandle = 0
        privateNativeHandle = 0
        faceVideoNativeHandle = 0
        plateVideoMaskNativeHandle = 0
        areaVideoNativeHandle = 0
        areaVideoMaskNativeHandle = 0
        AutoMaskNativeHandle = 0
        VideoSenceNativeHandle = 0
        
        LogUtils.d("BlurCode: reset 完成")
    }

    /**
     * 清理所有已初始化的资源
     * 只释放句柄不为 0 的资源，避免重复释放已释放的资源
     */
    fun destroy() {
        LogUtils.d("BlurCode: 开始 destroy 资源")
        
        // Counts only the releases that returned without throwing.
        var releasedCount = 0
        
        // 图片打码
        if (nativeHandle != 0L) {
            LogUtils.d("BlurCode: 释放 nativeHandle")
            // Each release has its own try, so one failing release does not stop the rest. Only
            // Exception is caught, so an Error such as UnsatisfiedLinkError still propagates.
            try { 
                release()
                releasedCount++
            } catch (e: Exception) {
                LogUtils.e("BlurCode: 释放 nativeHandle 失败: ${e.message}")
            }
        }
        
        // 聊天视频
        if (chatVideoNativeHandle != 0L) {
            LogUtils.d("BlurCode: 释放 chatVideoNativeHandle")
            try { 
                release()
                releasedCount++
            } catch (e: Exception) {
                LogUtils.e("BlurCode: 释放 chatVideoNativeHandle 失败: ${e.message}")
            }
        }
        
        // 车牌视频
        if (plateVideoNativeHandle != 0L) {
            LogUtils.d("BlurCode: 释放 plateVideoNativeHandle")
            try { 
                plateVideoRelease()
                releasedCount++
            } catch (e: Exception) {
                LogUtils.e("BlurCode: 释放 plateVideoNativeHandle 失败: ${e.message}")
            }
        }
        if (plateVideoMaskNativeHandle != 0L) {
            LogUtils.d("BlurCode: 释放 plateVideoMaskNativeHandle")
            try { 
                plateVideoMaskRelease()
                releasedCount++
            } catch (e: Exception) {
                LogUtils.e("BlurCode: 释放 plateVideoMaskNativeHandle 失败: ${e.message}")
            }
        }
        
        // 区域视频
        if (areaVideoNativeHandle != 0L) {
            LogUtils.d("BlurCode: 释放 areaVideoNativeHandle")
            try { 
                areaVideoRelease()
                releasedCount++
            } catch (e: Exception) {
                LogUtils.e("BlurCode: 释放 areaVideoNativeHandle 失败: ${e.message}")
            }
        }
        if (areaVideoMaskNativeHandle != 0L) {
            LogUtils.d("BlurCode: 释放 areaVideoMaskNativeHandle")
            try { 
                areaVideoMaskRelease()
                releasedCount++
            } catch (e: Exception) {
                LogUtils.e("BlurCode: 释放 areaVideoMaskNativeHandle 失败: ${e.message}")
            }
        }
        
        // 人脸
        if (faceNativeHandle != 0L) {
            LogUtils.d("BlurCode: 释放 faceNativeHandle")
            try { 
                faceRelease()
                releasedCount++
            } catch (e: Exception) {
                LogUtils.e("BlurCode: 释放 faceNativeHandle 失败: ${e.message}")
            }
        }
        if (faceVideoNativeHandle != 0L) {
            LogUtils.d("BlurCode: 释放 faceVideoNativeHandle")
            try { 
                faceVideoRelease()
                releasedCount++
            } catch (e: Exception) {
                LogUtils.e("BlurCode: 释放 faceVideoNativeHandle 失败: ${e.message}")
            }
        }
        
        // 私密信息
        if (privateNativeHandle != 0L) {
            LogUtils.d("BlurCode: 释放 privateNativeHandle")
            try { 
                privateRelease()
                releasedCount++
            } catch (e: Exception) {
                LogUtils.e("BlurCode: 释放 privateNativeHandle 失败: ${e.message}")
            }
        }
        
        // 自动适配和视频场景
        if (AutoMaskNativeHandle != 0L) {
            LogUtils.d("BlurCode: 释放 AutoMaskNativeHandle")
            try { 
                AutoMaskRelease()
                releasedCount++
            } catch (e: Exception) {
                LogUtils.e("BlurCode: 释放 AutoMaskNativeHandle 失败: ${e.message}")
            }
        }
        if (VideoSenceNativeHandle != 0L) {
            LogUtils.d("BlurCode: 释放 VideoSenceNativeHandle")
            try { 
                VideoSenceRelease()
                releasedCount++
            } catch (e: Exception) {
                LogUtils.e("BlurCode: 释放 VideoSenceNativeHandle 失败: ${e.message}")
            }
        }
        
        LogUtils.d("BlurCode: destroy 完成，共释放 $releasedCount 个资源")
    }

    /**
     * Returns the absolute path of resultName in cacheDir and copies from assets only when that
     * file is missing. An existing file is reused as it is, even if the asset has changed. A
     * failed copy throws IOException.
     */
    fun isFileExists(context: Context, relativePath: String, resultName: String): String {
        val file = File(context.cacheDir, resultName)
        return if (!file.exists()) {
            copyAssetToInternalStorage(context, relativePath, resultName).absolutePath
        } else {
            file.absolutePath
        }
    }

    /**
     * 复制 assets 中的文件到内部存储（仅当目标文件不存在时）
     *
     * @param context 上下文
     * @param assetPath assets 中的文件路径
     * @param fileName 目标文件名（保存在 cacheDir 中）
     */
    fun copyAssetIfNotExists(context: Context, assetPath: String, fileName: String) {
        // Follows the same rule as isFileExists but does not return the path.
        val file = File(context.cacheDir, fileName)
        // 如果文件不存在，则从 assets 复制
        if (!file.exists()) {
            copyAssetToInternalStorage(context, assetPath, fileName)
        }
    }

    /**
     * 人脸基础初始化
     */
    fun faceInit(context: Context, type: Int): Boolean {
        // 设置 Native 层的缓存目录路径（必须在调用其他 JNI 方法之前）
        val cachePath = context.cacheDir.absolutePath
        LogUtils.d("BlurCode: 设置缓存路径到 Native 层: $cachePath")
        // This runs before the type check, so an unsupported type still sets the native cache path
        // before the exception is thrown.
        setCachePathNative(cachePath)
        
        // 根据类型调用对应的初始化方法
        // type 0: 图片人脸打码
        // type 1: 视频人脸打码
        return when (type) {
            0 -> faceInit()
            1 -> faceVideoInit()
            else -> throw IllegalArgumentException("Unsupported type: $type")
        }
    }


    /**
     * 私密信息初始化
     * @param context 应用上下文
     * @param language 语言，传给 Native 层并用于字典文件的缓存文件名
     * @return 初始化是否成功
     */
    fun privateInit(context: Context, language: String): Boolean {
        // ONNX 模型文件在缓存目录中的路径
        val segOnnxPath = context.cacheDir.absolutePath + "/docSeg20250114-fp16.onnx"
        // All three model paths assume the files are already in cacheDir. This method does not
        // copy them.
        val detOnnxPath = context.cacheDir.absolutePath + "/PP-OCRv5_mobile_det.onnx"
        val recOnnxPath = context.cacheDir.absolutePath + "/PP-OCRv5_mobile_rec.fp16.onnx"
        // 复制文本识别字典文件到内部存储（仅当不存在时）
        val labelPath = isFileExists(context, "privacy/characters_dict/zh_cn.txt", language+"_label_path")
        // These two files are only copied into cacheDir. Their returned paths are not passed on.
        isFileExists(context, "privacy/characters_dict/adcodes.csv", "adcodes")
        isFileExists(context, "privacy/characters_dict/unicode_to_pinyin.txt", "unicode_to_pinyin")
        LogUtils.d(detOnnxPath+recOnnxPath+labelPath)

        // labelPath points to a per-language cache file. For example, language "en" gives
        // cacheDir/en_label_path.
        return privateInit(segOnnxPath, detOnnxPath, recOnnxPath, labelPath,language)
    }

    /**
     * 将 NV21 数据转换为 BGR
     * @param nv21Data NV21 格式数据
     * @param width 宽度
     * @param height 高度
     * @param outputBuffer 输出缓冲区（从内存池获取）
     * @return BGR 数据（如果返回结果为空，使用 outputBuffer）
     */
    fun nv21ToBgrDataWithPool(nv21Data: ByteArray?, width: Int, height: Int, outputBuffer: ByteArray): ByteArray {
        // When the native call returns null, outputBuffer comes back exactly as passed in. This
        // call never writes into it.
        return nv21ToBgrData(nv21Data, width, height) ?: outputBuffer
    }

    /**
     * 自动适配初始化
     *
     * @param context 应用上下文
     */
    fun autoInit(context: Context) {
        LogUtils.i("文件copy")
        // 调用 C++ 初始化 Native 资源
       AutoMaskInit()
        LogUtils.i("文件copy:"+ Unit)
    }

    /**
     * 将assets中的文件复制到应用的内部存储
     */
    private fun copyAssetToInternalStorage(
        context: Context,
        assetName: String,
        outputName: String
    ): File {
        val cacheDir = context.cacheDir
        val file = File(cacheDir, outputName)
        // copyTo streams the asset in chunks, so a large model file is never held in memory all at
        // once. An existing target file is truncated and overwritten.
        try {
            // 将assets中的文件复制到内部存储，失败时删除不完整的文件
            context.assets.open(assetName).use { inputStream ->
                FileOutputStream(file).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
        } catch (e: IOException) {
            // The partial file must be removed, because isFileExists and copyAssetIfNotExists
            // treat any existing file as complete and would never copy it again.
            file.delete()
            throw e
        }
        return file
    }

    //region
    /**
     * 识别图片中的区域
     */
    external fun AreaGetAreas(bitmap: Bitmap): Array<PlateData>?

    external fun AreaMask(bitmap: Bitmap, result: Array<PlateDataItem>): Bitmap?
    external fun AutoMaskInit()
    external fun AutoMaskRelease()
    external fun autoMaskBitmap(bitmap: Bitmap, maskData: AutoFrameInfo): Bitmap?

    external fun autoMaskNv21Data(
        bgrData: ByteArray, width: Int, height: Int, alignment: Int, isDimensity: Boolean,
        maskData: AutoFrameInfo, count: Int, damaCount: Int
    ): ByteArray?


    /**
     * BGR 转 BGRA
     */
    external fun bgrToBgra(bgrData: ByteArray?, width: Int, height: Int, alphaValue: Byte = -1): ByteArray?

    /**
     * BGR 转 BGRA
     */
    external fun bgrToBgraFast(bgrData: ByteArray?, width: Int, height: Int, alphaValue: Byte = -1): ByteArray?

    /**
     * BGR 转 NV21
     */
    external fun bgrToNv21Data(bgrData: ByteArray, width: Int, height: Int, alignment: Int, isDimensity: Boolean): ByteArray?

    /**
     * BGR 转 NV21，并叠加水印
     */
    external fun bgrToNv21DataWater(
        bgrData: ByteArray, width: Int, height: Int,
        waterbgrData: ByteArray, waterwidth: Int, waterheight: Int,
        alignment: Int, isDimensity: Boolean
    ): ByteArray?

    /**
     * 给 Bitmap 叠加水印
     */
    external fun bgrWater(bitmap: Bitmap, waterBgrData: ByteArray, waterWidth: Int, waterHeight: Int): Bitmap?

    /**
     * NV21 转 BGR
     */
    external fun nv21ToBgrData(nv21Data: ByteArray?, width: Int, height: Int): ByteArray?


    /**
     * BGRA 转 BGR
     * @param bgraData 输入的 BGRA 格式图像数据
     * @param width  图像宽度
     * @param height 图像高度
     * @return 成功返回 byte[] (width * height * 3)，失败返回 null
     */
    external fun bgraToBgr(bgraData: ByteArray?, width: Int, height: Int): ByteArray?

    /**
     * BGRA 转 BGR
     * @param bgraData 输入的 BGRA 格式图像数据
     * @param width  图像宽度
     * @param height 图像高度
     * @return 成功返回 byte[] (width * height * 3)，失败返回 null
     */
    external fun bgraToBgrFast(bgraData: ByteArray?, width: Int, height: Int): ByteArray?

    external fun chatMask(bitmap: Bitmap, result: ChatScanInfoItem?): Bitmap?

    external fun VideoGetSence(
        bitmap: ByteArray?,
        width: Int,
        height: Int,
        count: Int
    ): Boolean

    external fun VideoSenceInit()
    external fun VideoSenceRelease()

    //endregion
    //region 区域视频打码
    fun areaInit(context: Context) {
    }

    external fun areaPrepareMask(result: Array<PlateDataVideoItem>)

    /**
     * 区域视频打码 - 初始化
     * @return 初始化是否成功
     */
    external fun areaVideoInit(fps: Float, width: Int, height: Int): Boolean

    /**
     * 区域视频打码 - 区域检测
     * @param frameData BGR 图像数据
     * @param width 图像宽度
     * @param height 图像高度
     * @param count 帧序号
     * @return 状态码
     */
    external fun areaVideoGetAreas(frameData: ByteArray, width: Int, height: Int, count: Int): Int

    /**
     * 区域视频打码 - 获取所有区域信息
     */
    external fun areaVideoGetAreasInfo(): Array<InfoVideoArea>

    /**
     * 区域视频打码 - 生成打码帧
     * @param frameData BGR 图像数据
     * @param width 图像宽度
     * @param height 图像高度
     * @param count 帧序号
     * @return 打码后的帧数据
     */
    external fun areaVideoMask(frameData: ByteArray, width: Int, height: Int, count: Int): ByteArray?

    /**
     * 区域视频打码 - 释放资源
     */
    external fun areaVideoRelease()

    /**
     * 区域视频打码 - 释放打码资源
     */
    external fun areaVideoMaskRelease()
    //endregion
    //region 车牌视频打码
    /**
     * 车牌视频打码 - 初始化
     * @return 初始化是否成功
     */
    external fun plateVideoInit(fps: Float, width: Int, height: Int): Boolean

    /**
     * 车牌视频打码 - 生成打码帧
     * @param bitmap BGR 图像数据
     * @param width 图像宽度
     * @param height 图像高度
     * @param count 帧序号
     * @return 打码后的帧数据
     */
    external fun plateVideoMask(bitmap: ByteArray, width: Int, height: Int, count: Int): ByteArray?

    /**
     * 车牌视频打码 - 获取所有检测到的信息
     */
    external fun plateVideoGetPlatesInfo(): Array<InfoVideoPlate>

    /**
     * 车牌视频打码 - 车牌检测
     * @param bitmap BGR 图像数据
     * @param width 图像宽度
     * @param height 图像高度
     * @param count 帧序号
     * @return 状态码
     */
    external fun plateVideoGetPlates(bitmap: ByteArray, width: Int, height: Int, count: Int): Int

    /**
     * 车牌视频打码 - 释放资源
     */
    external fun plateVideoRelease()

    /**
     * 车牌视频打码 - 释放打码资源
     */
    external fun plateVideoMaskRelease()
    //endregion
    /**
     * 车牌识别接口
     * 返回识别到的车牌数据
     */
    external fun plateGetPlates(bitmap: Bitmap?): Array<PlateData>?

    fun plateInit(context: Context) {
    }

    external fun platePlatesMask(bitmap: Bitmap?, result: Array<PlateDataItem>): Bitmap?
    external fun platePlatesPrepareMask(result: Array<PlateDataVideoItem>)
    /**
     * 初始化打码算法
     * @param assetManager APK assets 目录的 AssetManager 实例
     * @return true: 初始化成功; false: 初始化失败
     */
    external fun init(assetManager: AssetManager): Boolean

    /**
     * 释放 Native 资源
     */
    external fun release()

    /**
     * 初始化人脸打码算法
     * @return true: 初始化成功; false: 初始化失败
     */
    external fun faceInit(): Boolean

    external fun faceGetFaces(bitmap: Bitmap?): Array<FacePreviewInfo>?
    external fun faceClear()
    external fun faceFacesMask(
        bitmap: Bitmap?,
        result: Array<PrivacyDataResult?>?,
        isBig: Boolean
    ): Bitmap?

    external fun faceRelease()

    /**
     * 人脸打码接口（视频帧处理）
     */
    external fun faceVideoInit(): Boolean
    external fun faceVideoGetFaces(bitmap: ByteArray, width: Int, height: Int, count: Int): Int
    external fun faceVideoGetFacesInfo(width: Int, height: Int): Array<FacePreviewInfo>?


    external fun prepareFaceMasking(result: Array<PrivacyDataResult?>?, isBig: Boolean)
    external fun faceFacesVideoMask(bitmap: ByteArray, width: Int, height: Int, count: Int, frameCount: Int): ByteArray?
    external fun faceVideoClear()
    external fun faceVideoRelease()

    /**
     * 聊天视频打码初始化
     */
    external fun chatVideoInit(assetManager: AssetManager): Boolean
    external fun chatVideoMask(
        result: Array<PrivacyDataResult>,
        bitmap: ByteArray,
        width: Int,
        height: Int,
        isFirst: Boolean
    ): ByteArray


    /**
     * 聊天信息
     */
    external fun getChatInfo(bitmap: Bitmap?): ChatScanInfo

    //region 私密信息识别接口（图片）

    /**
     * 获取图片中的私密信息区域
     * @param bitmap 输入图片Bitmap
     */
    external fun privateGetPrivateInfo(bitmap: Bitmap?): PrivateInfo


    /**
     * 泛化识别
     */
    external fun privatePrivateGetKeyInfo(s: String): PrivacyData?

    /**
     * 私密信息打码接口（图片）
     * @param bitmap 输入图片Bitmap
     * @param dataItem 私密信息实体
     * @return 打码后的图片
     */
    external fun privatePrivateMask(bitmap: Bitmap?, dataItem: PrivacyDataItem?): Bitmap?
    /**
     * 初始化私密信息打码算法
     * @param seg_onnx_path 分割模型（ONNX 格式）文件的绝对路径
     * @param det_onnx_path 文本检测模型（ONNX 格式）文件的绝对路径
     * @param rec_onnx_path 文本识别模型（ONNX 格式）文件的绝对路径
     * @param label_path 文本识别字典文件的绝对路径
     * @param language 语言
     * @return 初始化是否成功
     */
    external fun privateInit(
        seg_onnx_path: String,
        det_onnx_path: String,
        rec_onnx_path: String,
        label_path: String,
        language: String
    ): Boolean

    /**
     * 释放私密信息资源
     */
    external fun privateRelease()

    /**
     * 设置缓存目录路径
     * @param cachePath 缓存目录的绝对路径
     */
    external fun setCachePathNative(cachePath: String)
    //endregion
}
