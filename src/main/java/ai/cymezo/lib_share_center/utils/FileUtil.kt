/*
 * Copies one file to another path with a 1 KB buffer and reports the outcome as a Boolean instead
 * of throwing. A private helper deletes a file, or a directory together with its direct children.
 * Empty paths, an unreadable source or any exception give false.
 */
package ai.cymezo.lib_share_center.utils

import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object FileUtil {

    fun copyFile(fromFilePath: String?, toFilePath: String?): Boolean {
        val isExsitEmptyStr = TextUtils.isEmpty(fromFilePath) || TextUtils.isEmpty(toFilePath)
        if (isExsitEmptyStr)
            return false

        val fromFile = File(fromFilePath)
        if (!fromFile.exists())
            return false
        if (!fromFile.canRead())
            return false

        val toFile = File(toFilePath)
        if (!toFile.exists())
            deleteFiles(toFile.path)
        if (!toFile.parentFile.exists()) {
            toFile.parentFile.mkdirs()
        }

        try {
            // Both streams close through use even if a read or write throws, and the caught
            // exception then turns into false.
            FileInputStream(fromFile).use { from ->
            FileOutputStream(toFile).use { to ->
            val bytes = ByteArray(1024)
            var len: Int
            // A read returning -1 at end of stream ends the loop, so a 2500-byte file is written
            // as 1024, 1024 and 452 bytes.
            while (true) {
                len = from.read(bytes)
                if (len > 0) {
                    to.write(bytes, 0, len)
                } else {
                    break
                }
            }
            }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /** 删除文件/目录 */
    private fun deleteFiles(filePath: String?): Boolean {
        if (TextUtils.isEmpty(filePath))
            return false

        val file = File(filePath)
        if (!file.exists())
            return false
        val isFile = file.isFile
        if (isFile) {
            return file.delete()
        }
        val isDirectory = file.isDirectory
        if (!isDirectory)
            return false
        val files = file.listFiles()
        // listFiles returns null when the directory can't be listed, and then, as for an empty
        // directory, only the directory itself is deleted.
        if (null == files || files.isEmpty()) {
            return file.delete()
        }
        var isDeleted = true
        for (myFile in files) {
            // After the first child fails to delete, later children are not tried and the
            // directory is kept.
            if (isDeleted && myFile.delete())
                continue
            isDeleted = false
        }
        return isDeleted && file.delete()
    }

}
