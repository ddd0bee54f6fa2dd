/*
 * Groups bitmap and raw-frame helpers in one singleton, plus a single shared mutable HDR
 * compensation setting. The file-facing helpers encode bitmaps as JPEG or PNG and then write,
 * hash, share or decode them. The raw helpers move pixel data between camera YUV_420_888 images,
 * NV21 and NV12 byte arrays, packed BGR or BGRA bytes and ARGB_8888 bitmaps. A camera frame goes
 * through convertYUV420888ToNV21, which copies luma with vucopyPlane and interleaves chroma with
 * copyVUInterleaved; convertNv21ToNv12 can then reorder it, cropNV12Data can crop it, or
 * nvXToBitmap can turn it into a bitmap. The BGR encoders pad their output to the dimensions
 * returned by AppUtil.align, and the HDR functions read or replace hdrCompensationConfig but hand
 * stickers back unchanged.
 */
package com.quavoria.dama.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.Image
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.LogUtils
import com.hjq.toast.Toaster
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import kotlin.math.pow
import kotlin.math.roundToInt

object BitmapUtil {
    /**
     * HDR 补偿配置
     *
     * 各 HDR 格式下贴纸的亮度补偿因子
     */
    data class HDRCompensationConfig(
        /**
         * PQ (HDR10) 补偿因子
         */
        val pqFactor: Float = 1.25f,

        /**
         * HLG 补偿因子
         */
        val hlgFactor: Float = 1.15f,

        /**
         * Dolby Vision 补偿因子
         */
        val dvFactor: Float = 1.3f,

        /**
         * 是否启用饱和度调整
         */
        val enableSaturationAdjust: Boolean = false,

        /**
         * 饱和度因子
         */
        val saturationFactor: Float = 1.0f
    )

    /**
     * Process-wide state, because BitmapUtil is an object. setHDRCompensationConfig replaces it
     * outright and updateHDRCompensationFactor replaces it with a copy, so every reader sees the
     * latest instance. It starts with the data class defaults.
     */
    private var hdrCompensationConfig: HDRCompensationConfig = HDRCompensationConfig()

    /**
     * 保存单张图片
     * @param context 上下文
     * @param bitmap 要保存的图片
     * @param directory 保存目录
     * @param filename 文件名
     * @return 保存后的文件路径
     */
    fun saveSingle(context: Context, bitmap: Bitmap, directory: File, filename: String): String {
        /**
         * The path is built and returned in every case, but the JPEG is written here only when
         * SDK_INT is at most Q (API 29). On newer versions the caller gets the path without this
         * method creating the file.
         */
        val bitmapFile = File(directory, filename)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            saveBitmap(bitmap, bitmapFile)
        }
        return bitmapFile.absolutePath
    }

    /**
     * Writes a JPEG at quality 90. use closes the stream even when compress throws, and any
     * exception is shown to the user as a short toast with its message instead of propagating.
     */
    fun saveBitmap(bitmap: Bitmap, file: File) {
        try {
            FileOutputStream(file).use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
                fileOutputStream.flush()
            }
        } catch (e: Exception) {
            Toaster.showShort(e.message)
        }
    }

    /**
     * The same JPEG write with a caller-chosen quality (default 95). Only IOException is caught,
     * and it is just printed; other exceptions reach the caller.
     */
    fun saveBitmap(saveFile: File?, bitmap: Bitmap, quality: Int = 95) {
        try {
            FileOutputStream(saveFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                out.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * @param absolutePath sd卡绝对路径
     * @param context 上下文
     */
    fun scanFile(absolutePath: String?, context: Context) {
        // Nothing happens for a null path or for a path with no file behind it. For an existing
        // file it sends the media scanner broadcast with Uri.parse of the raw path, and also asks
        // MediaScannerConnection to scan that single path, ignoring the completion callback.
        if ((absolutePath == null) || !File(absolutePath).exists()) return
        val contentUri: Uri = Uri.parse(absolutePath)
        val localIntent = Intent(
            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri
        )
        context.sendBroadcast(localIntent)

        MediaScannerConnection.scanFile(context, Array(1) { absolutePath }, null
        ) { _, _ ->
        }
    }

    /**
     * Each side is multiplied by scale, rounded to the nearest pixel and scaled with filtering;
     * e.g. 1080x1920 at 0.5 gives 540x960. A scale that rounds a side to 0 makes
     * createScaledBitmap throw.
     */
    fun resizeBitmap(src: Bitmap, scale: Float): Bitmap {
        var width = (src.width * scale).roundToInt()
        var height = (src.height * scale).roundToInt()
        return Bitmap.createScaledBitmap(src, width, height, true)
    }


    /**
     * 此方法假设底部位图的宽度小于或等于上部位图的宽度
     * @param imageBitmap 上部分bitmap
     * @param bottomBitmap 下部分bitmap
     * @return 返回组合过的bitmap
     */
    fun combineBitmap(imageBitmap: Bitmap, bottomBitmap: Bitmap): Bitmap {
        // Places the top image above the bottom one on a white ARGB_8888 canvas, with 16 px around
        // the edges and 16 px between them. The width comes from the top image only; e.g. top
        // 200x100 and bottom 150x50 give 232x198 (16+100+16+50+16), and a wider bottom image is
        // cut off at the right edge.
        val paddingTop = 16f
        val paddingLeft = 16f
        val paddingRight = 16f
        val paddingBottom = 16f
        val combinedWidth = paddingLeft + imageBitmap.width + paddingRight
        val combinedHeight = paddingTop + imageBitmap.height + paddingTop + bottomBitmap.height + paddingBottom
        val result = Bitmap.createBitmap(combinedWidth.toInt(), combinedHeight.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // 绘制两个bitmap,另需要加上padding
        canvas.drawColor(android.graphics.Color.WHITE)
        // The background fill must come first so that the padding, and any area beside a narrower
        // bottom image, stays white.
        canvas.drawBitmap(imageBitmap, paddingLeft, paddingTop, null)
        // The bottom image starts one padding below the top image, at y = 16 + top height + 16.
        canvas.drawBitmap(bottomBitmap, paddingLeft, paddingTop + imageBitmap.height + paddingTop, null)
        return result
    }

    /**
     * Re-encodes the image as JPEG until the encoded size passes the integer-KB test, then returns
     * a decoded copy, or null if decoding fails. Because size/1024 is integer division, anything
     * under 101*1024 bytes counts as at most 100 KB.
     */
    fun compressImage(image: Bitmap): Bitmap? {
        val baos = ByteArrayOutputStream()
        // 先以90的质量压缩，把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, 90, baos)
        // This is the quality used inside the loop: 100 on the first pass, then 90, 80 and so on
        // down to 0. After the pass at 0 it becomes -10 and the loop ends, keeping whatever size
        // quality 0 produced.
        var options = 100
        // 压缩后图片大于100kb时循环降低质量重新压缩，质量不能低于0
        while (baos.toByteArray().size / 1024 > 100 && options >= 0) {
            // reset empties the buffer, so each pass measures and keeps only the newest encoding.
            baos.reset()
            // 这里压缩options%，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, options, baos)
            // 每次都减少10
            options -= 10
        }
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        val isBm = ByteArrayInputStream(baos.toByteArray())
        // 把ByteArrayInputStream数据生成图片
        return BitmapFactory.decodeStream(isBm, null, null)

    }

    /**
     * 压缩图片
     */
    fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
        // Encodes at JPEG quality 70. getHash relies on this exact encoding, so changing the
        // format or the quality changes every hash.
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)
        return stream.toByteArray()
    }

    /**
     * Hashes the quality-70 JPEG bytes rather than the raw pixels, using SHA-256, and returns the
     * digest as Base64 text with DEFAULT flags.
     */
    private fun getHash(bitmap: Bitmap): String {
        val imageData = bitmapToByteArray(bitmap)
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(imageData)
        val hashBytes = digest.digest()
        return Base64.encodeToString(hashBytes, Base64.DEFAULT)
    }

    /**
     * Two bitmaps count as equal only when their quality-70 JPEG encodings give the same hash, so
     * this compares encoded output rather than individual pixels.
     */
    fun compareBitmaps(bitmap1: Bitmap, bitmap2: Bitmap): Boolean {
        val hash1 = getHash(bitmap1)
        val hash2 = getHash(bitmap2)
        return hash1 == hash2
    }

    /**
     * Takes the text after the first comma, so the input needs a header in front of the payload,
     * such as a data URL prefix; a string without a comma makes the [1] index throw. The decoded
     * bitmap goes to saveSingle, so its SDK limit on writing applies here too.
     */
    fun convertAndSaveBase64ToImage(context: Context, base64String: String, directory: File, filename: String) {
        // 分割 base64,
        val base64Data = base64String.split(',')[1]
        // 解码 base64 数据
        val decodedBytes = Base64.decode(base64Data, Base64.DEFAULT)
        // 将字节数组转换为 Bitmap
        val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        // 保存水印图
        saveSingle(context, bitmap, directory, filename)
    }


    /**
     * 将位图保存到文件
     *
     * @param context 应用上下文
     * @param bitmap 要保存的位图
     * @return 保存文件的 File 对象，如果保存失败返回 null
     */
    private fun saveBitmapToFile(context: Context, bitmap: Bitmap): File? {
        // 创建一个临时文件
        val resizedImageFile = File(context.cacheDir, "shared_image.jpg") // 保存为 JPEG 格式

        // The file name in the cache directory is fixed, so each call overwrites the image from
        // the previous call. An IOException yields null, and shareBitmap then does nothing.
        try {
            // 使用 FileOutputStream 将位图保存到文件
            FileOutputStream(resizedImageFile).use { outputStream ->
                // 设置压缩格式为 JPEG，压缩质量为 90
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null // 如果保存失败，返回 null
        }

        return resizedImageFile // 返回保存的文件
    }

    // 分享位图
    fun shareBitmap(context: Context, bitmap: Bitmap) {
        // 保存位图到文件
        val resizedImageFile = saveBitmapToFile(context, bitmap)
        // A null file means the write failed, and no share sheet is shown.
        if (resizedImageFile != null) {
            // The authority is the package name plus ".fileprovider". getUriForFile throws unless
            // the manifest declares a FileProvider with that authority whose paths cover the cache
            // directory.
            val contentUri: Uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", resizedImageFile)
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, contentUri)
                type = "image/*" // 指定分享类型为图片
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 确保接收者可以读取这个 URI
            }
            // A null title lets the system use its default chooser title.
            val chooserIntent = Intent.createChooser(shareIntent, null)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
            if (context !is Activity) {
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(chooserIntent)
        }
    }

    /**
     * 根据传入的 rotation 旋转 Bitmap
     * @param bitmap 要旋转的 Bitmap
     * @param rotationDegrees 旋转的角度
     * @return 旋转后的 Bitmap
     */
    private fun rotateBitmap(bitmap: Bitmap, rotationDegrees: Int): Bitmap {
        // Returns the input itself for 0 degrees. On success the input is recycled, so callers
        // must use only the returned bitmap afterwards. On OutOfMemoryError the untouched input
        // comes back.
        if (rotationDegrees == 0) return bitmap
        val matrix = Matrix()
        matrix.setRotate(rotationDegrees.toFloat())
        // 确保不会出现 OutOfMemoryError 情况
        try {
            // createBitmap with a rotation matrix sizes the result to the rotated bounds; e.g. a
            // 100x50 bitmap turned 90 degrees becomes 50x100.
            val rotateBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            bitmap.recycle() // 释放原始 Bitmap 的资源
            return rotateBm
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            // 如果内存不足，返回原始的 Bitmap
            return bitmap
        }
    }


    /**
     *
     * 将bitmap类型的图片转为byte[]类型的图片
     */
    fun bitmap2ByteArray(bitmap: Bitmap, status: Int, quality: Int): ByteArray {
        // status 0 selects JPEG and 1 selects PNG, and PNG encoding ignores the quality value. Any
        // other status compresses nothing and returns an empty array.
        val baos = ByteArrayOutputStream()
        when (status) {
            0 -> bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            1 -> bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos)
        }
        return baos.toByteArray()
    }

    /**
     * Builds a tightly packed NV21 frame: width*height luma bytes followed by one interleaved V,U
     * pair per 2x2 block. For example, 640x480 gives 307200 + 76800*2 = 460800 bytes. Planes 0, 1
     * and 2 of a YUV_420_888 image are Y, U and V.
     */
    fun convertYUV420888ToNV21(image: Image): ByteArray {
        val width = image.width
        val height = image.height
        val frameSize = width * height
        val nv21 = ByteArray(frameSize + (frameSize / 4) * 2)

        // 提取Y、U、V平面
        val yPlane = image.planes[0]
        val uPlane = image.planes[1]
        val vPlane = image.planes[2]

        // 复制Y平面
        vucopyPlane(
            output = nv21,
            offset = 0,
            plane = yPlane,
            width = width,
            height = height,
            rowStride = yPlane.rowStride,
            pixelStride = yPlane.pixelStride
        )

        // 交错处理UV平面
        copyVUInterleaved(nv21, frameSize, uPlane, vPlane, width, height)

        return nv21
    }

    /**
     * The same conversion, into the caller's buffer when it holds at least requiredSize bytes and
     * otherwise into a new array. Callers must use the returned array. In a larger buffer, bytes
     * past requiredSize keep their old contents.
     */
    fun convertYUV420888ToNV21(image: Image, outputBuffer: ByteArray): ByteArray {
        val width = image.width
        val height = image.height
        val frameSize = width * height
        val requiredSize = frameSize + (frameSize / 4) * 2

        // 如果缓冲区大小不足，创建新的缓冲区
        val nv21 = if (outputBuffer.size < requiredSize) {
            ByteArray(requiredSize)
        } else {
            outputBuffer
        }

        // 提取Y、U、V平面
        val yPlane = image.planes[0]
        val uPlane = image.planes[1]
        val vPlane = image.planes[2]

        // 复制Y平面
        vucopyPlane(nv21, 0, yPlane, width, height, yPlane.rowStride, yPlane.pixelStride)

        // 交错处理UV平面
        copyVUInterleaved(nv21, frameSize, uPlane, vPlane, width, height)
        return nv21
    }

    /**
     * 按行步长和像素步长复制单个平面的数据
     */
    private fun vucopyPlane(
        output: ByteArray,
        offset: Int,
        plane: Image.Plane,
        width: Int,
        height: Int,
        rowStride: Int,
        pixelStride: Int
    ) {
        // Reads with absolute indices row*rowStride + col*pixelStride, so padding at the end of
        // each row and gaps between samples are skipped; e.g. width 640 with rowStride 704 drops
        // 64 bytes per row. Output is written densely from offset, width bytes per row.
        val input = plane.buffer
        // 确保从头开始读取
        input.rewind()
        var outputOffset = offset
        var inputOffset = 0
        for (row in 0 until height) {
            var colOffset = inputOffset
            for (col in 0 until width) {
                val value = input.get(colOffset)
                output[outputOffset++] = value
                colOffset += pixelStride
            }
            inputOffset += rowStride
        }
    }

    /**
     * 交错复制VU平面（用于NV21格式）
     */
    private fun copyVUInterleaved(
        output: ByteArray,
        offset: Int,
        uPlane: Image.Plane,
        vPlane: Image.Plane,
        width: Int,
        height: Int
    ) {
        // Chroma is subsampled by two in both directions, so width/2 by height/2 samples are read
        // from each plane, each with its own row and pixel strides. Each pair is written V first,
        // then U, which is NV21 order.
        val uBuffer = uPlane.buffer
        val vBuffer = vPlane.buffer

        // 确保从头开始读取
        uBuffer.rewind()
        vBuffer.rewind()

        val uRowStride = uPlane.rowStride
        val uPixelStride = uPlane.pixelStride
        val vRowStride = vPlane.rowStride
        val vPixelStride = vPlane.pixelStride

        var outputOffset = offset
        val uvHeight = height / 2
        val uvWidth = width / 2

        for (row in 0 until uvHeight) {
            val uRowOffset = row * uRowStride
            val vRowOffset = row * vRowStride

            for (col in 0 until uvWidth) {
                val uIndex = uRowOffset + col * uPixelStride
                val vIndex = vRowOffset + col * vPixelStride

                // NV21格式：VU交错
                val vValue = vBuffer.get(vIndex)
                val uValue = uBuffer.get(uIndex)

                output[outputOffset++] = vValue
                output[outputOffset++] = uValue
            }
        }
    }

    /**
     * 交错复制UV平面（用于NV12格式）
     */
    private fun copyUVInterleaved(
        output: ByteArray,
        offset: Int,
        uPlane: Image.Plane,
        vPlane: Image.Plane,
        width: Int,
        height: Int
    ) {
        // Same traversal as copyVUInterleaved, but U is written before V, giving the NV12 chroma
        // order.
        val uBuffer = uPlane.buffer
        val vBuffer = vPlane.buffer

        // 确保从头开始读取
        uBuffer.rewind()
        vBuffer.rewind()

        val uRowStride = uPlane.rowStride
        val uPixelStride = uPlane.pixelStride
        val vRowStride = vPlane.rowStride
        val vPixelStride = vPlane.pixelStride

        var outputOffset = offset
        val uvHeight = height / 2
        val uvWidth = width / 2

        for (row in 0 until uvHeight) {
            val uRowOffset = row * uRowStride
            val vRowOffset = row * vRowStride

            for (col in 0 until uvWidth) {
                val uIndex = uRowOffset + col * uPixelStride
                val vIndex = vRowOffset + col * vPixelStride

                // NV12格式：UV交错
                val uValue = uBuffer.get(uIndex)
                val vValue = vBuffer.get(vIndex)

                output[outputOffset++] = uValue
                output[outputOffset++] = vValue
            }
        }
    }

    /**
     * All sizes come from the dimensions returned by AppUtil.align, not from width and height
     * directly. Input shorter than that layout is logged and returned unchanged, so the caller may
     * get NV21 bytes back.
     */
    fun convertNv21ToNv12(nv21Data: ByteArray, width: Int, height: Int, alignment: Int): ByteArray {
        // 计算对齐后的尺寸
        val alignedWidth = AppUtil.align(width, alignment)
        val alignedHeight = AppUtil.align(height, alignment)

        // 计算Y分量和UV分量的尺寸（基于对齐后的尺寸）
        val ySize = alignedWidth * alignedHeight
        // Chroma is a quarter of the luma size for each of two components; e.g. aligned 4x4 gives
        // ySize 16, uvSize 8 and four pairs to swap at indices 16..23.
        val uvSize = ySize / 4 * 2
        val requiredSize = ySize + uvSize

        // 检查输入数据大小是否合理
        if (nv21Data.size < requiredSize) {
            // 数据大小不足时返回原始数据，避免崩溃
            LogUtils.e("convertNv21ToNv12: 数据大小不足 - 实际: ${nv21Data.size}, 期望: $requiredSize, " + "width=$width, height=$height, alignedWidth=$alignedWidth, alignedHeight=$alignedHeight")
            return nv21Data
        }

        // 创建NV12数据数组
        val nv12Data = ByteArray(nv21Data.size)

        // 复制Y分量（前ySize个字节）
        System.arraycopy(nv21Data, 0, nv12Data, 0, ySize)

        // 处理UV分量（从ySize开始，每2个字节交换UV顺序）
        for (i in 0 until uvSize / 2) {
            // Each pair is swapped, so input bytes V,U at uvIndex and uvIndex+1 become U,V.
            val uvIndex = ySize + i * 2
            // NV21: VU顺序 -> NV12: UV顺序
            nv12Data[uvIndex] = nv21Data[uvIndex + 1] // U
            nv12Data[uvIndex + 1] = nv21Data[uvIndex]     // V
        }

        return nv12Data
    }

    /**
     * 将NV格式数据转换为Bitmap
     * @param nvData NV格式数据（NV12或NV21）
     * @param srcWidth 图像宽度
     * @param srcHeight 图像高度
     * @param isNV21 是否为NV21格式
     * @param needBgrConversion 是否需要RGB/BGR转换
     * @return Bitmap或null（如果转换失败）
     */
    fun nvXToBitmap(
        nvData: ByteArray,
        srcWidth: Int,
        srcHeight: Int,
        isNV21: Boolean = false,
        needBgrConversion: Boolean = false // 默认为false，不转换
    ): Bitmap? {
        // Expects a tight frame with no row padding: srcWidth*srcHeight luma bytes followed by
        // (srcWidth/2)*(srcHeight/2) chroma pairs. A shorter array is logged and yields null.
        val ySize = srcWidth * srcHeight
        val uvWidth = srcWidth / 2
        val uvHeight = srcHeight / 2
        val uvSize = uvWidth * uvHeight * 2
        val requiredSize = ySize + uvSize

        if (nvData.size < requiredSize) {
            LogUtils.e("NV数据大小不足: ${nvData.size} < $requiredSize")
            return null
        }

        // 转换为ARGB格式
        val argbData = IntArray(ySize)
        var pixelIndex = 0

        for (y in 0 until srcHeight) {
            val yOffset = y * srcWidth
            // Two luma rows share one chroma row that is uvWidth*2 bytes long; e.g. with srcWidth
            // 640, rows 2 and 3 both read chroma from ySize + 640.
            val uvOffset = ySize + (y / 2) * uvWidth * 2

            for (x in 0 until srcWidth) {
                // Y值
                val yValue = nvData[yOffset + x].toInt() and 0xFF

                // UV值
                val uvIndex = uvOffset + (x / 2) * 2
                val uValue: Int
                val vValue: Int

                if (isNV21) {
                    // NV21: VU顺序
                    vValue = (nvData[uvIndex].toInt() and 0xFF) - 128
                    uValue = (nvData[uvIndex + 1].toInt() and 0xFF) - 128
                } else {
                    // NV12: UV顺序
                    uValue = (nvData[uvIndex].toInt() and 0xFF) - 128
                    vValue = (nvData[uvIndex + 1].toInt() and 0xFF) - 128
                }

                // RGB转换 (BT.601标准)
                val y = yValue.toDouble()
                val u = uValue.toDouble()
                val v = vValue.toDouble()

                // Full-range BT.601 coefficients. With Y = 128 and neutral chroma, all three
                // channels come out as 128. A bright Y with strong V can exceed 255, and the clamp
                // below cuts that off.
                val r = y + 1.402 * v
                val g = y - 0.34414 * u - 0.71414 * v
                val b = y + 1.772 * u

                // 限制范围
                val rClamped = r.coerceIn(0.0, 255.0)
                val gClamped = g.coerceIn(0.0, 255.0)
                val bClamped = b.coerceIn(0.0, 255.0)

                // 添加Alpha通道
                val alpha = 0xFF
                
                // 根据需要决定是否交换R和B通道
                val red = if (needBgrConversion) bClamped.toInt() else rClamped.toInt()
                val blue = if (needBgrConversion) rClamped.toInt() else bClamped.toInt()
                val green = gClamped.toInt()
                
                // Packs opaque ARGB, row by row, in the Int layout that Bitmap.createBitmap(int[],
                // ...) reads.
                argbData[pixelIndex++] = (alpha shl 24) or (red shl 16) or (green shl 8) or blue
            }
        }

        return try {
            Bitmap.createBitmap(argbData, srcWidth, srcHeight, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            LogUtils.e("创建Bitmap失败", e)
            null
        }
    }

    /**
     * 将Bitmap转换为BGRA格式的字节数组
     * @param bitmap ARGB_8888格式的Bitmap
     * @return BGRA格式的字节数组，如果转换失败返回null
     */
    fun bitmapToBgraByteArray(bitmap: Bitmap): ByteArray? {
        // Immutable input is first copied to a mutable ARGB_8888 bitmap; that copy is recycled
        // after reading, and the caller's bitmap is never recycled here. Output is 4 bytes per
        // pixel in B, G, R, A order, so a 2x2 bitmap gives 16 bytes. Any exception yields null.
        return try {
            // 不可变的Bitmap先复制一份可变的ARGB_8888副本
            val srcBitmap = if (bitmap.isMutable) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, true)

            val width = srcBitmap.width
            val height = srcBitmap.height
            val pixels = IntArray(width * height)
            // getPixels returns colours as ARGB Ints, which is why the shifts below take A, R, G,
            // B from high bits to low.
            srcBitmap.getPixels(pixels, 0, width, 0, 0, width, height)

            // 转换为BGRA格式的字节数组
            val bgraData = ByteArray(pixels.size * 4)
            var byteIndex = 0

            for (pixel in pixels) {
                // Android Color是ARGB格式，需要转为BGRA
                val a = (pixel shr 24) and 0xFF
                val r = (pixel shr 16) and 0xFF
                val g = (pixel shr 8) and 0xFF
                val b = pixel and 0xFF

                // BGRA格式
                bgraData[byteIndex++] = b.toByte()
                bgraData[byteIndex++] = g.toByte()
                bgraData[byteIndex++] = r.toByte()
                bgraData[byteIndex++] = a.toByte()
            }

            // 如果创建了新的Bitmap副本，及时回收避免内存泄漏
            if (srcBitmap != bitmap && !srcBitmap.isRecycled) {
                srcBitmap.recycle()
            }

            bgraData
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 从Assets中获取图片
     * @param context 上下文环境
     * @param fileName 图片文件名称
     */
    fun getBitmapFromAssets(context: Context, fileName: String): Bitmap? {
        // An IOException, such as a missing asset, is logged and yields null. decodeStream can
        // also return null for data it cannot decode. use closes the asset stream in both cases.
        return try {
            context.assets.open(fileName).use {
                BitmapFactory.decodeStream(it)
            }
        } catch (e: IOException) {
            LogUtils.i("本打算法打码，获取水印图片失败========")
            e.printStackTrace()
            null
        }
    }


    /**
     * NV12数据裁剪函数
     * 包含边界检查和调试信息
     */
    fun cropNV12Data(
        srcData: ByteArray, alignedWidth: Int, alignedHeight: Int, cropX: Int, cropY: Int, cropWidth: Int, cropHeight: Int,
        ): ByteArray {
        // 调试信息：打印输入参数
        println("=== 参数调试 ===")
        // Expects an NV12 source with alignedWidth as its row stride: alignedWidth*alignedHeight
        // luma bytes, then interleaved UV rows of alignedWidth bytes each. The result is a tightly
        // packed NV12 crop of w*h*3/2 bytes. Rows whose copy would go out of range are skipped and
        // stay zero.
        println("输入参数:")
        println("  cropX=$cropX, cropY=$cropY")
        println("  cropWidth=$cropWidth, cropHeight=$cropHeight")
        println("  alignedWidth=$alignedWidth, alignedHeight=$alignedHeight")

        // 1. 确保所有坐标和尺寸都是偶数
        val alignedCropX = if (cropX % 2 == 0) cropX else cropX - 1
        val alignedCropY = if (cropY % 2 == 0) cropY else cropY - 1
        val alignedCropWidth = if (cropWidth % 2 == 0) cropWidth else cropWidth - 1
        val alignedCropHeight = if (cropHeight % 2 == 0) cropHeight else cropHeight - 1

        println("正确偶数对齐后:")
        println("  x=$alignedCropX, y=$alignedCropY")
        println("  w=$alignedCropWidth, h=$alignedCropHeight")

        // 2. 边界检查
        val maxCropWidth = alignedWidth - alignedCropX
        // The width is capped to the space left to the right of the crop start, then raised to at
        // least 2; e.g. alignedWidth 1920, x 1900 and width 64 give 20.
        val actualCropWidth = alignedCropWidth.coerceAtMost(maxCropWidth).coerceAtLeast(2)

        val maxCropHeight = alignedHeight - alignedCropY
        val actualCropHeight = alignedCropHeight.coerceAtMost(maxCropHeight).coerceAtLeast(2)

        println("边界检查后:")
        println("  boundedW=$actualCropWidth, boundedH=$actualCropHeight")
        println("最终裁剪尺寸: ${actualCropWidth}x${actualCropHeight}")

        // 3. 计算NV12总数据大小
        val ySize = actualCropWidth * actualCropHeight
        // For an even width and height this equals one interleaved UV row of cropWidth bytes for
        // every two luma rows.
        val uvSize = ySize / 2
        val totalSize = ySize + uvSize

        val result = ByteArray(totalSize)

        try {
            // 4. 拷贝Y平面数据
            for (row in 0 until actualCropHeight) {
                val srcY = alignedCropY + row
                val srcX = alignedCropX
                // Source luma rows are alignedWidth apart while destination rows are
                // actualCropWidth apart, so each row needs its own copy.
                val srcOffset = srcY * alignedWidth + srcX

                val dstOffset = row * actualCropWidth

                // 确保不越界
                val copyLength = actualCropWidth.coerceAtMost(maxCropWidth)

                if (srcOffset >= 0 && srcOffset + copyLength <= srcData.size && dstOffset >= 0 && dstOffset + copyLength <= result.size) {
                    System.arraycopy(srcData, srcOffset, result, dstOffset, copyLength)
                } else {
                    println("Y平面拷贝越界: srcOffset=$srcOffset, copyLength=$copyLength")
                    println("srcData.size=${srcData.size}, result.size=${result.size}")
                }
            }

            // 5. 拷贝UV平面数据（NV12格式为交错的UV，UV各占宽度的一半）
            val uvHeight = actualCropHeight / 2

            for (row in 0 until uvHeight) {
                // The chroma row index is half the luma row. Because U and V are interleaved, one
                // chroma row is alignedWidth bytes wide and the horizontal start stays
                // alignedCropX, which is even and so lands on a U byte.
                val srcY = alignedCropY / 2 + row
                val srcX = alignedCropX  // 注意：UV宽度 = Y宽度
                val uvOffsetInSrc = alignedWidth * alignedHeight  // UV平面开始位置
                val srcOffset = uvOffsetInSrc + srcY * alignedWidth + srcX

                // The UV part of the result starts after ySize and uses actualCropWidth bytes per
                // chroma row.
                val dstOffset = ySize + row * actualCropWidth
                val copyLength = actualCropWidth.coerceAtMost(maxCropWidth)

                if (srcOffset >= 0 && srcOffset + copyLength <= srcData.size && dstOffset >= 0 && dstOffset + copyLength <= result.size) {
                    System.arraycopy(srcData, srcOffset, result, dstOffset, copyLength)
                } else {
                    println("UV平面拷贝越界: srcOffset=$srcOffset, copyLength=$copyLength")
                }
            }
        } catch (e: Exception) {
            println("裁剪过程中发生错误: ${e.message}")
            e.printStackTrace()
        }

        return result  // 返回result
    }

    /**
     * Expects packed 3-byte B,G,R pixels, width*height of them, with no row padding. A shorter
     * array throws inside the try and yields null; extra bytes are ignored.
     */
    fun bgrToBitmap(bgrData: ByteArray, width: Int, height: Int): Bitmap? {
        return try {
            val bitmapData = IntArray(width * height)

            var dataIndex = 0
            for (i in 0 until width * height) {
                val b = bgrData[dataIndex++].toInt() and 0xFF
                val g = bgrData[dataIndex++].toInt() and 0xFF
                val r = bgrData[dataIndex++].toInt() and 0xFF

                val alpha = 0xFF

                // Builds opaque ARGB ints, so the input's B,G,R byte order becomes the bitmap's
                // normal channel order.
                bitmapData[i] = (alpha shl 24) or (r shl 16) or (g shl 8) or b
            }

            Bitmap.createBitmap(bitmapData, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            LogUtils.e("BGR转Bitmap失败", e)
            null
        }
    }

    /**
     * BGR转NV21格式
     * @param bgrData BGR格式数据
     * @param width 图像宽度
     * @param height 图像高度
     * @param alignment 对齐大小
     * @return NV21格式数据
     */
    fun bgrToNv21(bgrData: ByteArray, width: Int, height: Int, alignment: Int): ByteArray {
        // 计算对齐后的尺寸
        val alignedWidth = AppUtil.align(width, alignment)
        // Writes NV21 sized for the dimensions from AppUtil.align, while reading only width x
        // height source pixels packed 3 bytes each. Each luma row is padded to alignedWidth by
        // repeating its last pixel, and chroma padding repeats the neighbouring samples.
        val alignedHeight = AppUtil.align(height, alignment)

        // 计算Y分量和UV分量的尺寸（基于对齐后的尺寸）
        val ySize = alignedWidth * alignedHeight
        val uvSize = ySize / 4 * 2

        val nv21Data = ByteArray(ySize + uvSize)

        var yIndex = 0
        var uvIndex = ySize

        // 原始图像未对齐，要和对齐后的宽高区分
        for (h in 0 until height) {
            for (w in 0 until width) {
                val index = (h * width + w) * 3
                val b = bgrData[index].toInt() and 0xFF
                val g = bgrData[index + 1].toInt() and 0xFF
                val r = bgrData[index + 2].toInt() and 0xFF

                // 转换为YUV (BT.601标准)
                val y = ((66 * r + 129 * g + 25 * b + 128) shr 8) + 16
                val u = ((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128
                val v = ((112 * r - 94 * g - 18 * b + 128) shr 8) + 128

                // 限制范围
                nv21Data[yIndex++] = y.coerceIn(0, 255).toByte()

                // NV21: VU顺序（2x2采样）
                if (h % 2 == 0 && w % 2 == 0) {
                    // 添加到UV
                    nv21Data[uvIndex++] = v.coerceIn(0, 255).toByte()
                    nv21Data[uvIndex++] = u.coerceIn(0, 255).toByte()
                }
            }

            // Y平面：对齐边界处复制最后一个像素值
            for (w in width until alignedWidth) {
                nv21Data[yIndex] = nv21Data[yIndex - 1]
                yIndex++
            }

            // UV平面：对齐边界处复制最后一组VU值
            if (h % 2 == 0) {
                // After an even row, the chroma row is filled up to alignedWidth bytes by copying
                // the byte two places back, which repeats the last V,U pair. For example, width 6
                // with alignedWidth 8 writes three pairs and then copies V,U once more.
                while (uvIndex < ySize + (h / 2 + 1) * alignedWidth) {
                    nv21Data[uvIndex] = nv21Data[uvIndex - 2]
                    uvIndex++
                }
            }
        }

        // UV平面：为对齐后多出的行填充数据
        val lastRowUVIndex = ySize + (height - 1) / 2 * alignedWidth
        for (h in height until alignedHeight step 2) {
            for (w in 0 until alignedWidth step 2) {
                if (uvIndex + 1 < nv21Data.size) {
                    if (lastRowUVIndex + w + 1 < nv21Data.size) {
                        nv21Data[uvIndex++] = nv21Data[lastRowUVIndex + w]
                        nv21Data[uvIndex++] = nv21Data[lastRowUVIndex + w + 1]
                    }
                }
            }
        }

        return nv21Data
    }

    /**
     * BGR转NV12格式
     * @param bgrData BGR格式数据
     * @param width 图像宽度
     * @param height 图像高度
     * @param alignment 对齐大小
     * @return NV12格式数据
     */
    fun bgrToNv12(bgrData: ByteArray, width: Int, height: Int, alignment: Int): ByteArray {
        // 计算对齐后的尺寸
        val alignedWidth = AppUtil.align(width, alignment)
        // Same procedure as bgrToNv21, with identical sizes and padding, except that each chroma
        // pair is stored U first and then V, giving NV12.
        val alignedHeight = AppUtil.align(height, alignment)

        // 计算Y分量和UV分量的尺寸（基于对齐后的尺寸）
        val ySize = alignedWidth * alignedHeight
        val uvSize = ySize / 4 * 2

        val nv12Data = ByteArray(ySize + uvSize)

        var yIndex = 0
        var uvIndex = ySize

        // 原始图像未对齐，要和对齐后的宽高区分
        for (h in 0 until height) {
            for (w in 0 until width) {
                val index = (h * width + w) * 3
                val b = bgrData[index].toInt() and 0xFF
                val g = bgrData[index + 1].toInt() and 0xFF
                val r = bgrData[index + 2].toInt() and 0xFF

                // 转换为YUV (BT.601标准)
                val y = ((66 * r + 129 * g + 25 * b + 128) shr 8) + 16
                val u = ((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128
                val v = ((112 * r - 94 * g - 18 * b + 128) shr 8) + 128

                // 限制范围
                nv12Data[yIndex++] = y.coerceIn(0, 255).toByte()

                // NV12: UV顺序（2x2采样）
                if (h % 2 == 0 && w % 2 == 0) {
                    // 添加到UV
                    nv12Data[uvIndex++] = u.coerceIn(0, 255).toByte()
                    nv12Data[uvIndex++] = v.coerceIn(0, 255).toByte()
                }
            }

            // Y平面：对齐边界处复制最后一个像素值
            for (w in width until alignedWidth) {
                nv12Data[yIndex] = nv12Data[yIndex - 1]
                yIndex++
            }

            // UV平面：对齐边界处复制最后一组UV值
            if (h % 2 == 0) {
                while (uvIndex < ySize + (h / 2 + 1) * alignedWidth) {
                    nv12Data[uvIndex] = nv12Data[uvIndex - 2]
                    uvIndex++
                }
            }
        }

        // UV平面：为对齐后多出的行填充数据
        val lastRowUVIndex = ySize + (height - 1) / 2 * alignedWidth
        for (h in height until alignedHeight step 2) {
            for (w in 0 until alignedWidth step 2) {
                if (uvIndex + 1 < nv12Data.size) {
                    nv12Data[uvIndex++] = nv12Data[lastRowUVIndex + w]
                    nv12Data[uvIndex++] = nv12Data[lastRowUVIndex + w + 1]
                }
            }
        }

        return nv12Data
    }
    
    /**
     * 设置 HDR 补偿配置
     *
     * @param config 补偿配置
     */
    fun setHDRCompensationConfig(config: HDRCompensationConfig) {
        // Replaces the shared configuration for every later reader. The log shows only the three
        // HDR factors.
        hdrCompensationConfig = config
        LogUtils.d("BitmapUtil", "HDR补偿配置已更新 - PQ: ${config.pqFactor}, HLG: ${config.hlgFactor}, DV: ${config.dvFactor}")
    }

    /**
     * 获取当前 HDR 补偿配置
     */
    fun getHDRCompensationConfig(): HDRCompensationConfig {
        // Returns the current instance. Its fields are vals, so changes must go through
        // setHDRCompensationConfig or updateHDRCompensationFactor.
        return hdrCompensationConfig
    }
    
    /**
     * 更新单个补偿因子
     *
     * @param pqFactor PQ补偿因子（可选）
     * @param hlgFactor HLG补偿因子（可选）
     * @param dvFactor Dolby Vision补偿因子（可选）
     * @param saturationFactor 饱和度因子（可选）
     */
    fun updateHDRCompensationFactor(
        pqFactor: Float? = null,
        hlgFactor: Float? = null,
        dvFactor: Float? = null,
        saturationFactor: Float? = null
    ) {
        // Null arguments keep the current values, so only the factors passed in change.
        // enableSaturationAdjust cannot be set here; copy carries it over.
        hdrCompensationConfig = hdrCompensationConfig.copy(
            pqFactor = pqFactor ?: hdrCompensationConfig.pqFactor,
            hlgFactor = hlgFactor ?: hdrCompensationConfig.hlgFactor,
            dvFactor = dvFactor ?: hdrCompensationConfig.dvFactor,
            saturationFactor = saturationFactor ?: hdrCompensationConfig.saturationFactor
        )
        LogUtils.d("BitmapUtil", "HDR补偿因子已更新 - PQ: ${hdrCompensationConfig.pqFactor}, HLG: ${hdrCompensationConfig.hlgFactor}, DV: ${hdrCompensationConfig.dvFactor}")
    }

    /**
     * HDR补偿已禁用 - 直接返回原图
     *
     * @param originalSticker 原始贴纸 Bitmap
     * @param hdrType HDR 类型
     * @return 原始贴纸 Bitmap（不做补偿）
     */
    fun compensateStickerForHDR(
        originalSticker: Bitmap,
        hdrType: HDRType
    ): Bitmap {
        // HDR补偿功能已禁用
        LogUtils.d("BitmapUtil", "HDR补偿已禁用，直接返回原图 - type: $hdrType")
        // Ignores hdrType and the stored configuration. The result is the input object itself, so
        // recycling one recycles the other.
        return originalSticker
    }
    
    /**
     * 批量补偿多个贴纸（HDR补偿已禁用）
     *
     * @param stickers 原始贴纸列表
     * @param hdrType HDR 类型
     * @return 原始贴纸列表（不做补偿）
     */
    fun compensateStickersForHDR(
        stickers: List<Bitmap>,
        hdrType: HDRType
    ): List<Bitmap> {
        // NONE or an empty list returns the input list itself. Otherwise a new list is built that
        // holds the same Bitmap objects in the same order, since each passes through
        // compensateStickerForHDR.
        if (hdrType == HDRType.NONE || stickers.isEmpty()) {
            LogUtils.d("BitmapUtil", "不需要补偿或贴纸列表为空")
            return stickers
        }
        
        LogUtils.d("BitmapUtil", "批量补偿贴纸 - count: ${stickers.size}, type: $hdrType")
        
        val compensatedStickers = stickers.mapIndexed { index, sticker ->
            LogUtils.d("BitmapUtil", "补偿贴纸 #${index + 1}/${stickers.size}")
            compensateStickerForHDR(sticker, hdrType)
        }
        
        return compensatedStickers
    }

    /**
     * HDR类型枚举
     */
    enum class HDRType {
        /**
         * getHDRTypeFromColorTransfer only ever yields NONE, HDR10 or HLG, and
         * compensateStickersForHDR treats only NONE specially.
         */
        NONE,           // SDR，不补偿
        HDR10,          // PQ 传递函数
        HLG,            // Hybrid Log-Gamma
        DOLBY_VISION,   // Dolby Vision
        HDR10_PLUS      // HDR10+
    }

    /**
     * 从 colorTransfer 代码获取 HDR 类型
     *
     * @param colorTransfer colorTransfer值
     * @return HDRType
     */
    fun getHDRTypeFromColorTransfer(colorTransfer: Int?): HDRType {
        // Null and every other code fall through to NONE.
        return when (colorTransfer) {
            6 -> HDRType.HDR10      // SMPTE 2084 (PQ) → HDR10
            7 -> HDRType.HLG        // ARIB STD-B67 (HLG)
            else -> HDRType.NONE    // 其他codes都是SDR
        }
    }

    /**
     * 从 colorTransfer 自动补偿贴纸（便捷函数）
     *
     * @param originalSticker 原始贴纸 Bitmap
     * @param colorTransfer colorTransfer值 (6=HDR10, 7=HLG, 其他=SDR)
     * @return 补偿后的贴纸 Bitmap
     */
    fun compensateStickerByColorTransfer(
        originalSticker: Bitmap,
        colorTransfer: Int?
    ): Bitmap {
        // Maps the code first, so 6 or 7 select HDR10 or HLG and anything else selects NONE. In
        // every case the sticker comes back unchanged.
        val hdrType = getHDRTypeFromColorTransfer(colorTransfer)
        return compensateStickerForHDR(originalSticker, hdrType)
    }


    /**
     * sRGB 到线性空间转换
     */
    private fun srgbToLinear(value: Float): Float {
        // Piecewise sRGB decoding of values in 0..1; e.g. 0.5 gives ((0.5+0.055)/1.055)^2.4 ≈
        // 0.214, and 0.04 takes the linear branch to about 0.0031. The power branch uses Double
        // literals, so it computes in Double before converting back to Float.
        if (value <= 0.04045f) {
            return value / 12.92f
        } else {
            return ((value + 0.055) / 1.055).pow(2.4).toFloat()
        }
    }

    /**
     * 线性空间到 sRGB 转换
     */
    private fun linearToSRGB(value: Float): Float {
        // Inverse of srgbToLinear, so 0.214 maps back to about 0.5. Values up to 0.0031308 use the
        // linear segment; e.g. 0.002 gives 0.02584.
        if (value <= 0.0031308f) {
            return value * 12.92f
        } else {
            return (1.055f * value.toDouble().pow(1.0 / 2.4) - 0.055f).toFloat()
        }
    }
}
