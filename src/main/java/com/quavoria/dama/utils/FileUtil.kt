package com.quavoria.dama.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaFormat
import android.net.Uri
import android.util.Base64
import androidx.collection.LruCache
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.models.ChatScanInfo
import com.quavoria.dama.models.KeyInfo
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.PlateDataInfo
import com.quavoria.dama.models.PlateDataVideoInfo
import com.quavoria.dama.models.PrivacyData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object FileUtil {

    val  plateCache = LruCache<Int,PlateDataInfo>(1000)
    val  areaCache = LruCache<Int,PlateDataInfo>(1000)
    val  areaVideoCache = LruCache<Int,PlateDataVideoInfo>(1000)
    val  plateVideoCache = LruCache<Int,PlateDataVideoInfo>(1000)



    /**
     * Writes each path in files as one flat entry of a new archive at zipFileName, replacing any
     * file already there. Entry names drop everything up to the last slash, so a/x.txt and b/x.txt
     * both become x.txt, and putNextEntry then throws a ZipException for the duplicate.
     */
    @Throws(IOException::class)
    fun zip(files: List<String>, zipFileName: String) {
        val bufferedOutputStream = BufferedOutputStream(FileOutputStream(zipFileName))
        val zipOutputStream = ZipOutputStream(bufferedOutputStream)
        val buffer = ByteArray(1024)
        var length: Int

        for (i in files.indices) {
            val fileInputStream = FileInputStream(files[i])
            val bufferedInputStream = BufferedInputStream(fileInputStream, buffer.size)
            // 以当前文件路径的最后"/"的下一位为ZipEntry的名字，即为压缩文件中文件的名字
            val entryName = files[i].substring(files[i].lastIndexOf("/") + 1)
            val zipEntry = ZipEntry(entryName)
            zipOutputStream.putNextEntry(zipEntry)
            // read returns -1 only at end of stream, so each pass copies up to 1024 bytes. A short
            // final read is written with its real length.
            while ((bufferedInputStream.read(buffer, 0, buffer.size).also { length = it }) != -1) {
                zipOutputStream.write(buffer, 0, length)
            }
            // Each input is closed before the next path is opened, so at most one source file is
            // open at a time.
            bufferedInputStream.safelyClose()
        }
        // Closing the ZipOutputStream finishes the archive's central directory and closes the
        // buffered and file streams beneath it. Until this runs, the archive on disk is not a
        // readable zip.
        zipOutputStream.safelyClose()
    }

    /**
     * 去除杜比视界参数
     */
    fun removeDolbyVisionParameters(format: MediaFormat) {
        // 将 bl_compatibility_id 置为 0
        try {
            // setInteger adds the key or replaces its value. Any exception is swallowed, so the
            // caller never sees a failure.
            format.setInteger("bl_compatibility_id", 0)
        } catch (_: Exception) {
        }
    }


    /**
     * 复制assets文件到内部存储，如果目标文件已存在则跳过
     * @param context 上下文
     * @param assetPath assets中的文件名
     * @param fileName 目标文件名
     * @return 目标文件的绝对路径
     */
    fun copyAssetIfNotExists(context: Context, assetPath: String, fileName: String): String {
        // This method and copyAssetToInternalStorage both resolve the name under cacheDir, so the
        // path returned here is the file the copy writes.
        val outputFile = File(context.cacheDir, fileName)

// 如果文件不存在才复制
        if (!outputFile.exists()) {
            // Only existence is checked, so an existing file with this name is kept as it is and
            // never refreshed. If the system clears cacheDir, the next call copies the asset
            // again.
            copyAssetToInternalStorage(context, assetPath, fileName)
        }

        return outputFile.absolutePath

    }

    /**
     * 复制assets文件到内部存储
     * @param context 上下文
     * @param assetName assets中的文件名
     * @param outputFileName 目标文件名
     * @return 复制后的文件对象
     */
    private fun copyAssetToInternalStorage(context: Context, assetName: String, outputFileName: String): File {
        val outputFile = File(context.cacheDir, outputFileName)

        // use closes both the asset stream and the output stream, even when copyTo throws.
        return try {
            context.assets.open(assetName).use { input ->
                FileOutputStream(outputFile).use { output ->
                    input.copyTo(output)
                }
            }
            outputFile
        } catch (e: IOException) {
            // The partial file is removed before rethrowing. Otherwise copyAssetIfNotExists, which
            // only checks existence, would later treat it as complete.
            outputFile.delete() // 清理不完整文件
            throw e
        }
    }


    /*
   * 获取文件大小
   * */
    fun getFileSize(localMedia: LocalMedia): Long {
        // A positive size already stored on the LocalMedia wins. Zero or a negative size falls
        // through to the file system.
        if (localMedia.size > 0) {
            return localMedia.size
        }

        // The first non-null of path, realPath and originalPath is used. An empty path is not
        // skipped, so an empty path with a valid realPath still yields 0.
        val path = localMedia.path ?: localMedia.realPath ?: localMedia.originalPath ?: ""

        if (!path.isNullOrEmpty()) {
            val file = File(path)
            if (file.exists()) {
                return file.length()
            }
        }
        return 0
    }



    /**
     * 保存Bitmap到专用缓存目录
     * @param context 上下文
     * @param bitmap 要保存的位图
     * @param fileName 文件名
     * @return 返回保存的文件路径
     */
    fun saveBitmapToCache(context: Context, bitmap: Bitmap?, fileName: String): String? {
        // A null bitmap returns null before any file is touched. An existing file with this name
        // is truncated and overwritten.
        if (bitmap == null) return null

        val file = File(context.cacheDir, fileName)
        var outputStream: FileOutputStream? = null

        try {
            outputStream = FileOutputStream(file)
            // PNG is lossless, so compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            return file.absolutePath
        } catch (e: IOException) {
            LogUtils.i("bitmap保存到手机失败"+GsonUtils.toJson(e))
            e.printStackTrace()
            return null
        } finally {
            // close runs on both the success and the failure path. An IOException thrown by close
            // itself propagates to the caller.
            outputStream?.close()
        }
    }

    /**
     * 保存Bitmap到专用缓存目录（协程版本）
     * @param context 上下文
     * @param bitmap 要保存的位图
     * @param fileName 文件名
     * @return 返回保存的文件路径
     */
    suspend fun saveBitmapToCacheAsync(context: Context, bitmap: Bitmap?, fileName: String): String? {
        if (bitmap == null) return null

        val file = File(context.cacheDir, fileName)

        // Only the stream work moves to the IO dispatcher. The null check and File construction
        // run on the caller's dispatcher.
        return withContext(Dispatchers.IO) {
            var outputStream: FileOutputStream? = null
            try {
                outputStream = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
               return@withContext file.absolutePath
            } catch (e: IOException) {
                LogUtils.i("bitmap保存到手机失败"+GsonUtils.toJson(e))
                e.printStackTrace()
               return@withContext null
            } finally {
                outputStream?.close()
            }
        }
    }



    /*
    * 生成图片文件名
    * */
    fun generateImageFileName(): String {
        // The result is quavoria_, then a yyyyMMdd_HHmmss_SSS timestamp, an underscore, the first
        // 8 UUID characters and .jpg.
        return "quavoria_" + generateFileName() + ".jpg"
    }

    fun generateFileName(): String {
        return try {
            // 结合时间戳和UUID
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(Date())
            // take(8) keeps the first 8 characters of a random UUID, so names made in the same
            // millisecond still differ with high probability.
            val uuid = UUID.randomUUID().toString().take(8)
            "${timestamp}_$uuid"
        } catch (e: Exception) {
            "file_${System.currentTimeMillis()}_${Random().nextInt(1000000)}"
        }
    }


    /*
* 生成图片文件名 临时
* */
    fun generateTempImageFileName(): String {
        return "quavoria_" + generateTempFileName() + ".jpg"
    }

    /**
     * Same scheme as generateFileName, with a prefix equal to the default keyword of
     * deleteFilesContainingQuavoria. That cleanup therefore finds these names.
     */
    fun generateTempFileName(): String {
        return try {
            // 结合时间戳和UUID
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(Date())
            val uuid = UUID.randomUUID().toString().take(8)
            "武松_${timestamp}_$uuid"
        } catch (e: Exception) {
            "武松_file_${System.currentTimeMillis()}_${Random().nextInt(1000000)}"
        }
    }


    // 根据原始路径生成转换文件名
    fun generateConvertedFileName(originalPath: String): String {
        // hashCode can be negative, and the replace turns a hash of -123 into minus123. The same
        // originalPath always maps to the same name.
        val file = File(originalPath)
        val hash = originalPath.hashCode().toString().replace("-", "minus")
        return "quavoria_converted_${hash}_${file.nameWithoutExtension}.mp4"
    }


    /*
    * 生成视频文件名
    * */
    fun generateVideoFileName(name: String? = ""): String {
        // A default empty name gives quavoria__ followed by the generated name and .mp4. A null
        // name is rendered as the text null.
        return "quavoria_$name"+ "_" + generateFileName() + ".mp4"
    }


    /*
    * 生成音频文件名
    * */
    fun generateAudioFileName(name: String? = ""): String {
        // Same naming as generateVideoFileName, but with the .aac extension.
        return "quavoria_$name"+ "_" + generateFileName() + ".aac"
    }


    /**
     * 根据路径删除文件
     */
    private fun deleteFile(filePath: String) {
        val file = File(filePath)
        // 判断文件是否存在
        if (file.exists()) {
            // The Boolean result of delete is ignored, so a failed deletion is silent.
            file.delete() // 删除文件
        }
    }


    /**
     * 安全关闭资源
     */
    internal fun Closeable?.safelyClose() {
        // As an extension on a nullable Closeable, this lets finally blocks pass streams that were
        // never assigned. Only IOException is caught.
        try {
            this?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 获取指定目录中的所有文件路径
     * @param directoryPath 目录路径
     * @return 包含所有文件路径的列表
     */
    fun getAllFilesInDirectory(directoryPath: String): List<File> {
        // Returns regular files at every depth but no directories. The order follows listFiles and
        // is not sorted. A missing path or a plain file yields an empty list.
        val fileList = mutableListOf<File>()
        val directory = File(directoryPath)

        // 检查目录是否存在且是一个目录
        if (directory.exists() && directory.isDirectory) {
            getAllFilesRecursive(directory, fileList)
        }

        return fileList
    }

    /**
     * 递归获取目录中的所有文件
     */
    private fun getAllFilesRecursive(directory: File, fileList: MutableList<File>) {
        val files = directory.listFiles()

        // listFiles returns null for an unreadable directory, and the safe call makes such a
        // directory contribute nothing instead of throwing.
        files?.forEach { file ->
            if (file.isDirectory) {
                // 如果是目录，递归调用
                getAllFilesRecursive(file, fileList)
            } else {
                // 如果是文件，添加到列表中
                fileList.add(file)
            }
        }
    }



    /**
     * Contents are removed depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. No failure is reported.
     */
    private fun deleteDirectory(path: String) {
        // 确保路径以文件分隔符结尾
        val adjustedPath = if (path.endsWith(File.separator)) {
            path
        } else {
            path + File.separator
        }

        val dirFile = File(adjustedPath)
        // 检查目录是否存在
        if (!dirFile.exists() || !dirFile.isDirectory) {
            return
        }

        // 删除目录下的所有文件和子目录
        val files = dirFile.listFiles()
        files?.forEach { file ->
            if (file.isFile) {
                deleteFile(file.absolutePath)
            } else {
                deleteDirectory(file.absolutePath)
            }
        }
        // If any child survived, this delete fails quietly and the directory remains.
        dirFile.delete() // 删除当前目录
    }

    private fun removeFolderInFile(context: Context, folderName: String) {
        val localFilesDir = context.filesDir
        val folder = File(localFilesDir, folderName)
        // folderName is resolved relative to filesDir, so only app-internal folders are reached
        // this way.
        deleteDirectory(folder.absolutePath)
    }

    /**
     * 创建文件夹
     * @param directory 要创建的文件夹
     */
    fun createFolder(directory: File) {
        if (!directory.exists()) {
            // mkdirs also creates missing parent directories, and its result is ignored.
            directory.mkdirs()
        }
    }

    /**
     * 创建文件夹
     * @param path 文件夹路径
     */
    fun createFolder(path: String) {
        val folder = File(path)
        createFolder(folder)
    }

    /**
     * 创建文件对象
     * @param file 文件对象
     * @param overwrite 是否覆盖已存在的文件，默认为false
     * @return 创建成功的文件对象，失败返回null
     */
    fun createFile(file: File, overwrite: Boolean = false): File? {
        try {
            // 如果文件已存在且不覆盖，直接返回
            if (file.exists() && !overwrite) {
                // An existing file is returned unchanged and without logging when overwrite is
                // false.
                return file
            }

            // 确保父目录存在
            val parentDir = file.parentFile
            if (parentDir != null && !parentDir.exists()) {
                // createNewFile throws an IOException when the parent directory is missing, so
                // parents are created first.
                parentDir.mkdirs()
            }

            // 如果需要覆盖，先删除原文件
            if (overwrite && file.exists()) {
                // createNewFile returns false for an existing file, so the old file must be
                // deleted first. If this delete fails, the method returns null.
                file.delete()
            }

            // 创建新文件
            val created = file.createNewFile()
            return if (created) {
                LogUtils.i("文件创建成功: ${file.absolutePath}")
                file
            } else {
                LogUtils.e("文件创建失败: ${file.absolutePath}")
                null
            }
        } catch (e: IOException) {
            LogUtils.e("创建文件异常: ${file.absolutePath}, 错误: ${e.message}")
            e.printStackTrace()
            return null
        }
    }

    /**
     * 创建文件对象
     * @param filePath 文件路径
     * @param overwrite 是否覆盖已存在的文件，默认为false
     * @return 创建成功的文件对象，失败返回null
     */
    fun createFile(filePath: String, overwrite: Boolean = false): File? {
        val file = File(filePath)
        return createFile(file, overwrite)
    }

    /**
     * 创建文件并写入内容
     * @param file 目标文件
     * @param content 要写入的内容
     * @param overwrite 是否覆盖已存在的文件，默认为false
     * @return 创建成功的文件对象，失败返回null
     */
    fun createFileWithContent(file: File, content: String, overwrite: Boolean = false): File? {
        // When overwrite is false, createFile returns an existing file and FileWriter then
        // truncates it. The content replaces the old text either way. Empty content skips the
        // write and leaves an existing file untouched.
        val createdFile = createFile(file, overwrite)
        if (createdFile != null && content.isNotEmpty()) {
            try {
                FileWriter(createdFile).use { writer ->
                    writer.write(content)
                }
                LogUtils.i("文件内容写入成功: ${createdFile.absolutePath}")
            } catch (e: IOException) {
                LogUtils.e("写入文件内容失败: ${createdFile.absolutePath}, 错误: ${e.message}")
                e.printStackTrace()
                // A write failure returns null even though the file was already created.
                return null
            }
        }
        return createdFile
    }

    /**
     * 创建文件并写入内容
     * @param filePath 文件路径
     * @param content 要写入的内容
     * @param overwrite 是否覆盖已存在的文件，默认为false
     * @return 创建成功的文件对象，失败返回null
     */
    fun createFileWithContent(filePath: String, content: String, overwrite: Boolean = false): File? {
        val file = File(filePath)
        return createFileWithContent(file, content, overwrite)
    }






    /**
     * 将字节数组转换为Bitmap
     * @param bytes 字节数组
     * @return Bitmap对象，无法解码时为 null
     */
    fun bytesToBitmap(bytes: ByteArray): Bitmap? {
        // decodeByteArray returns null when the bytes are not a decodable image, including for an
        // empty array.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }


    /**
     * The whole file is buffered in 1024-byte chunks and decoded as UTF-8 once at the end, so
     * multi-byte characters split across chunks decode correctly. Any IOException, including a
     * missing file, yields an empty string.
     */
    fun readFileToString(filePath: String): String {
        var fis: FileInputStream? = null
        var baos: ByteArrayOutputStream? = null

        try {
            fis = FileInputStream(filePath)
            baos = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var bytesRead: Int
            while (fis.read(buffer).also { bytesRead = it } != -1) {
                baos.write(buffer, 0, bytesRead)
            }
            val fileBytes = baos.toByteArray()
            return String(fileBytes, Charsets.UTF_8)
        } catch (e: IOException) {
            return ""
        } finally {
            // 安全的关闭资源
            baos.safelyClose()
            fis.safelyClose()
        }
    }
    // base64文件转化为ByteArray
    fun base64FileToBytes(filePath: String): ByteArray {
        // 读取 Base64 字符串
        val base64String = readFileToString(filePath)
        // 解码 Base64 为字节数组
        return Base64.decode(base64String, Base64.DEFAULT)
    }

    /**
     * Unlike generateImageFileName, this name has no UUID part, so two calls in the same
     * millisecond produce the same name.
     */
    @JvmStatic
    fun makePictureName(): String {
        return try {
            val timestamp =
                SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(Date())
            "quavoria_${timestamp}.jpg"
        } catch (e: Exception) {
            "quavoria_${Random().nextLong()}.jpg"
        }
    }



    /**
     * The name comes before the timestamp here, which is the reverse of the order in
     * generateVideoFileName.
     */
    @JvmStatic
    fun makeVideoName(name: String? = ""): String {
        return try {
            val timestamp =
                SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(Date())
            "quavoria_${name}_${timestamp}.mp4"
        } catch (e: Exception) {
            "quavoria_${name}_${Random().nextLong()}.mp4"
        }
    }


    /**
     * dst is created or truncated. The nested finally blocks close out before in, and in is still
     * closed when opening dst throws.
     */
    @Throws(IOException::class)
    fun copy(src: File, dst: File) {
        val `in`: InputStream = FileInputStream(src)
        try {
            val out: OutputStream = FileOutputStream(dst)

            try {
                // Transfer bytes from in to out
                val buf = ByteArray(1024)
                var len: Int
                while (`in`.read(buf).also { len = it } > 0) {
                    out.write(buf, 0, len)
                }
            } finally {
                out.close()
            }
        } finally {
            `in`.close()
        }
    }


    /**
     * 通知系统媒体库扫描该文件
     */
    fun galleryAddPic(file: File, context: Context) {
        // The broadcast asks the media scanner to index the file at this file URI.
        val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
        intent.data = Uri.fromFile(file)
        context.sendBroadcast(intent)
    }


    /**
     * 获取文件的大小（单位：KB）
     *
     * @param filePath 文件的路径
     * @return 文件的大小（单位：KB），如果出错则返回 0
     */
    fun getFileOrFilesSize(filePath: String): Long {
        // This divides by 1000, not 1024, with integer division. For example, 1999 bytes gives 1,
        // and anything under 1000 bytes gives 0.
        val file = File(filePath)
        val fileSize = try {
            // This resolves to the private File overload below, not the LocalMedia version.
            getFileSize(file)
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }

        return fileSize / 1000 // 将字节转换为 KB
    }

    /**
     * 获取文件的大小（单位：字节）
     *
     * @param file 文件对象
     * @return 文件的大小（单位：字节），文件不存在时返回 0
     * @throws Exception 获取大小失败时抛出异常
     */
    @Throws(Exception::class)
    private fun getFileSize(file: File): Long {
        if (file.exists()) {
            // The size comes from available() on a freshly opened stream, which is an Int widened
            // to Long. use closes the stream afterwards.
            return FileInputStream(file).use { it.available().toLong() }
        }
        return 0L
    }

    /**
     * 删除文件名中包含"武松"的所有文件和文件夹
     * @param context Context
     * @param searchKeyword 要搜索的关键词，默认为"武松"
     * @return 删除成功的项目数量
     */
    fun deleteFilesContainingQuavoria(context: Context, searchKeyword: String = "武松"): Int {
        // Four app roots are searched: internal files, internal cache, and the external files and
        // external cache directories when present.
        var deleteCount = 0

        // 获取所有需要搜索的目录
        val directories = mutableListOf<File>()

        // 添加各种存储目录
        context.filesDir?.let { directories.add(it) }
        context.cacheDir?.let { directories.add(it) }
        // The external directories can be null when shared storage is unavailable, so each root is
        // added only if non-null.
        context.getExternalFilesDir(null)?.let { directories.add(it) }
        context.externalCacheDir?.let { directories.add(it) }

        // 遍历所有目录并删除包含关键词的文件/文件夹
        for (dir in directories) {
            if (dir.exists()) {
                deleteCount += deleteFilesWithKeyword(dir, searchKeyword)
            }
        }

        LogUtils.i("删除包含'$searchKeyword'的文件/文件夹完成，共删除 $deleteCount 个")
        return deleteCount
    }

    /**
     * 递归删除目录下包含指定关键词的文件和文件夹
     * @param directory 要搜索的目录
     * @param keyword 关键词
     * @return 删除成功的项目数量
     */
    private fun deleteFilesWithKeyword(directory: File, keyword: String): Int {
        var deleteCount = 0

        // A matching directory is deleted whole and counts as one; for example, a matching folder
        // holding 3 files adds 1. Non-matching directories are searched deeper. The match is
        // case-sensitive.
        if (!directory.exists() || !directory.isDirectory) {
            return 0
        }

        val files = directory.listFiles()
        if (files == null) {
            LogUtils.w("无法读取目录: ${directory.absolutePath}")
            return 0
        }

        for (file in files) {
            try {
                // 检查文件名是否包含关键词
                if (file.name.contains(keyword)) {
                    if (deleteFileOrDirectory(file)) {
                        deleteCount++
                        LogUtils.i("已删除: ${file.absolutePath}")
                    }
                }
                // 如果是文件夹，递归搜索
                else if (file.isDirectory) {
                    deleteCount += deleteFilesWithKeyword(file, keyword)
                }
            } catch (e: Exception) {
                // A per-entry catch keeps one failure from stopping the remaining siblings.
                LogUtils.e("删除文件失败: ${file.absolutePath}, 错误: ${e.message}")
            }
        }

        return deleteCount
    }

    /**
     * 删除文件或文件夹
     * @param fileOrDirectory 要删除的文件或文件夹
     * @return 是否删除成功
     */
    private fun deleteFileOrDirectory(fileOrDirectory: File): Boolean {
        // Only the final delete of the top item decides the result. A child that fails to delete
        // makes the parent's delete return false.
        return try {
            if (fileOrDirectory.isDirectory) {
                // 递归删除文件夹内容
                fileOrDirectory.listFiles()?.forEach { child ->
                    deleteFileOrDirectory(child)
                }
            }
            // 删除文件或空文件夹
            fileOrDirectory.delete()
        } catch (e: Exception) {
            LogUtils.e("删除失败: ${fileOrDirectory.absolutePath}, ${e.message}")
            false
        }
    }

    /**
     * 删除超过指定天数且包含特定关键词的文件
     * @param context Context
     * @param days 删除几天之前的文件，默认7天
     * @param keyword 要搜索的关键词，默认"quavoria"
     * @return 删除成功的项目数量
     */
    fun deleteOldFiles(context: Context, days: Int = 7, keyword: String = "quavoria"): Int {
        val currentTime = System.currentTimeMillis()
        // The 1000L makes the product a Long, so days = 7 gives 604800000 ms. A negative days
        // value makes every matching file qualify.
        val daysToMillis = 24 * 60 * 60 * 1000L * days
        var totalDeleted = 0

        // 获取所有需要搜索的目录
        val directories = mutableListOf<File>()
        context.filesDir?.let { directories.add(it) }
        context.cacheDir?.let { directories.add(it) }
        context.getExternalFilesDir(null)?.let { directories.add(it) }
        context.externalCacheDir?.let { directories.add(it) }

        // 遍历所有目录删除符合条件的文件
        for (dir in directories) {
            if (dir.exists()) {
                totalDeleted += deleteFilesOlderThan(dir, currentTime, daysToMillis, keyword)
            }
        }

        LogUtils.i("删除超过 $days 天且文件名包含'$keyword'的文件/文件夹完成，共删除 $totalDeleted 个")
        return totalDeleted
    }

    /**
     * 递归删除目录中超过指定时间的文件，子目录只做递归处理
     */
    private fun deleteFilesOlderThan(
        directory: File,
        currentTime: Long,
        threshold: Long,
        searchKeyword: String
    ): Int {
        var deleteCount = 0

        if (!directory.exists() || !directory.isDirectory) {
            return 0
        }

        val files = directory.listFiles()
        if (files == null) {
            LogUtils.w("无法读取目录: ${directory.absolutePath}")
            return 0
        }

        for (file in files) {
            try {
                // lastModified returns 0 when the time cannot be read, which makes timeDiff equal
                // currentTime and exceed any normal threshold.
                val lastModified = file.lastModified()
                val timeDiff = currentTime - lastModified

                // 如果是文件夹，递归处理
                if (file.isDirectory) {
                    deleteCount += deleteFilesOlderThan(file, currentTime, threshold, searchKeyword)
                }

                // 检查是否超过阈值且名称包含关键词
                else if (timeDiff > threshold && file.name.contains(searchKeyword, ignoreCase = true)) {
                    if (deleteFileOrDirectory(file)) {
                        // The logged day count is truncated, so an age of 8.9 days is logged as 8.
                        deleteCount++
                        LogUtils.i("已删除 ${(timeDiff / (24 * 60 * 60 * 1000)).toInt()} 天前的文件: ${file.absolutePath}")
                    }
                }
            } catch (e: Exception) {
                LogUtils.e("删除文件失败: ${file.absolutePath}, 错误: ${e.message}")
            }
        }

        return deleteCount
    }


    /**
     * This and the fields below are process-wide holders in a plain var, shared by every caller of
     * FileUtil. Their values last only while the process is alive.
     */
    var privateCache: PrivacyData? = null

    /**
     * The property privateCache already generates a JVM setter named setPrivateCache, so this
     * function is renamed to avoid a platform declaration clash. Java callers use putPrivateCache.
     */
    @JvmName("putPrivateCache")
    fun setPrivateCache(data: PrivacyData?) {
        privateCache = data
    }
    /**
     * Like privateCache, this is an in-memory holder that any caller can read or replace.
     */
    var chatCache: ChatScanInfo? = null

    /**
     * The list is mutable and shared, so changes made through one reference are seen by every
     * reader.
     */
    var infoCache: MutableList<KeyInfo>? = null


}
