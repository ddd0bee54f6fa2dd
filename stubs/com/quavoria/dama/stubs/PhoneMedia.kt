package com.quavoria.dama.stubs

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowContentResolver
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/**
 * Stands in for the phone's media store (authority "media"): a folder on this machine, system
 * property dama.media.dir (default: dama-media in the temp folder). Query lists the pictures and
 * videos in it with MediaStore's columns, filtered by the content URI (images, video, file) and by
 * the selection; insert + openOutputStream write an export into it under its RELATIVE_PATH.
 */
object PhoneMedia {
    val dir: File get() = File(System.getProperty("dama.media.dir") ?: File(System.getProperty("java.io.tmpdir"), "dama-media").path).apply { mkdirs() }

    /** Registers the media store and grants the media permissions, as a user who taps "allow". */
    fun install(context: Context) {
        val app = context.applicationContext as Application
        ShadowContentResolver.registerProviderInternal("media", MediaProvider().apply { attachInfo(app, ProviderInfo().apply { authority = "media" }) })
        Shadows.shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.ACCESS_MEDIA_LOCATION
        )
    }

    /** Puts a picture or video from this machine into the store (as a camera would). */
    fun add(file: File, folder: String = "DCIM/Camera"): File = file.copyTo(File(File(dir, folder), file.name), overwrite = true)
}

internal class MediaProvider : ContentProvider() {
    private val types = mapOf(
        "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "webp" to "image/webp", "gif" to "image/gif", "bmp" to "image/bmp",
        "heic" to "image/heic", "mp4" to "video/mp4", "3gp" to "video/3gpp", "mkv" to "video/x-matroska", "webm" to "video/webm", "mov" to "video/quicktime"
    )
    private val ids = mutableMapOf<String, Long>()
    private val sizes = mutableMapOf<String, Triple<Int, Int, Long>>()

    override fun onCreate() = true

    private fun mime(f: File) = types[f.extension.lowercase()]

    private fun files(uri: Uri): List<Pair<Long, File>> {
        val kind = uri.pathSegments.getOrNull(1)
        val all = PhoneMedia.dir.walk().filter { it.isFile && mime(it) != null }.sortedBy { it.path }
            .filter { f -> mime(f)!!.let { kind == "images" && it.startsWith("image/") || kind == "video" && it.startsWith("video/") || kind !in listOf("images", "video") } }
            .map { f -> ids.getOrPut(f.canonicalPath) { ids.size + 1L } to f }.toList()
        val id = uri.lastPathSegment?.toLongOrNull()
        return if (id == null) all else all.filter { it.first == id }
    }

    /** Width, height and duration (ms): pictures read by ImageIO, videos by Debian's ffprobe. */
    private fun size(f: File) = sizes.getOrPut("${f.path}@${f.lastModified()}") {
        if (mime(f)!!.startsWith("image/")) runCatching {
            ImageIO.createImageInputStream(f).use { s -> ImageIO.getImageReaders(s).next().run { input = s; Triple(getWidth(0), getHeight(0), 0L) } }
        }.getOrDefault(Triple(0, 0, 0L))
        else runCatching {
            val p = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height:format=duration", "-of", "default=nw=1", f.path).start()
            val v = p.inputStream.bufferedReader().readLines().associate { it.substringBefore('=') to it.substringAfter('=') }
            p.waitFor(10, TimeUnit.SECONDS)
            Triple(v["width"]!!.toInt(), v["height"]!!.toInt(), ((v["duration"]?.toDoubleOrNull() ?: 0.0) * 1000).toLong())
        }.getOrDefault(Triple(0, 0, 0L))
    }

    private fun row(id: Long, f: File): Map<String, Any?> {
        val (w, h, d) = size(f)
        val rel = f.parentFile!!.relativeTo(PhoneMedia.dir).path.let { if (it.isEmpty()) "" else "$it/" }
        return mapOf(
            "_id" to id, MediaColumns.DATA to f.path, MediaColumns.DISPLAY_NAME to f.name, MediaColumns.TITLE to f.nameWithoutExtension,
            MediaColumns.MIME_TYPE to mime(f), MediaColumns.SIZE to f.length(), MediaColumns.WIDTH to w, MediaColumns.HEIGHT to h,
            MediaColumns.DURATION to d, MediaColumns.ORIENTATION to 0, MediaColumns.DATE_ADDED to f.lastModified() / 1000,
            MediaColumns.DATE_MODIFIED to f.lastModified() / 1000, MediaColumns.DATE_TAKEN to f.lastModified(),
            MediaColumns.BUCKET_ID to f.parentFile!!.path.lowercase().hashCode().toLong(), MediaColumns.BUCKET_DISPLAY_NAME to f.parentFile!!.name,
            MediaColumns.RELATIVE_PATH to rel, "media_type" to if (mime(f)!!.startsWith("image/")) 1 else 3, MediaColumns.IS_PENDING to 0
        )
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        query(uri, projection, Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection); putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
            putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
        }, null)

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
        val a = queryArgs ?: Bundle()
        val where = Where(a.getString(ContentResolver.QUERY_ARG_SQL_SELECTION), a.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS))
        var rows = files(uri).map { row(it.first, it.second) }.filter { where.test(it) }
        // "col [ASC|DESC], ... [LIMIT n [OFFSET m]]", or the sort columns and direction of the Bundle form
        val order = a.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER)
            ?: a.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS)?.joinToString { it + if (a.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING) " DESC" else "" }
        val limit = Regex("(?i)\\s+LIMIT\\s+(\\d+)(?:\\s*(?:,|OFFSET)\\s*(\\d+))?").find(order.orEmpty())
        order?.substringBefore(limit?.value ?: "\u0000")?.split(',')?.filter { it.isNotBlank() }?.reversed()?.forEach { key ->
            val (col, dir) = key.trim().split(Regex("\\s+")).let { it[0] to it.getOrNull(1) }
            val c = compareBy<Map<String, Any?>> { it[col] as? Comparable<Any> }
            rows = rows.sortedWith(if (dir.equals("DESC", true)) c.reversed() else c)
        }
        val offset = limit?.groupValues?.get(2)?.toIntOrNull() ?: a.getInt(ContentResolver.QUERY_ARG_OFFSET, 0)
        val count = limit?.groupValues?.get(1)?.toIntOrNull() ?: a.getInt(ContentResolver.QUERY_ARG_LIMIT, Int.MAX_VALUE)
        val columns = projection ?: row(0, File(PhoneMedia.dir, "x.jpg")).keys.toTypedArray()
        return MatrixCursor(columns).apply {
            rows.drop(offset).take(count).forEach { r ->
                addRow(columns.map { r[it] })
                val id = r["_id"] as Long; val f = File(r[MediaColumns.DATA] as String)
                streams(ContentUris.withAppendedId(base(uri), id), f)
                streams(ContentUris.withAppendedId(if (r["media_type"] == 1) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), f)
            }
        }
    }

    private fun base(uri: Uri) = if (uri.lastPathSegment?.toLongOrNull() == null) uri else uri.buildUpon().path(uri.pathSegments.dropLast(1).joinToString("/")).build()

    /**
     * Content streams of a row go straight to its file: Robolectric's own route through a
     * ParcelFileDescriptor needs java.io opened to reflection on JDK 17.
     */
    private fun streams(uri: Uri, f: File) = Shadows.shadowOf(context!!.contentResolver).run {
        registerInputStreamSupplier(uri) { FileInputStream(f) }
        registerOutputStreamSupplier(uri) { FileOutputStream(f) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val kind = uri.pathSegments.getOrNull(1)
        val mime = values?.getAsString(MediaColumns.MIME_TYPE)
        var name = values?.getAsString(MediaColumns.DISPLAY_NAME) ?: "media_${System.currentTimeMillis()}"
        if (types[name.substringAfterLast('.', "").lowercase()] == null) name += "." + (types.entries.firstOrNull { it.value == mime }?.key ?: if (kind == "video") "mp4" else "jpg")
        val folder = File(PhoneMedia.dir, values?.getAsString(MediaColumns.RELATIVE_PATH) ?: if (kind == "video") "Movies" else "Pictures").apply { mkdirs() }
        var f = File(folder, name)
        var n = 1
        while (f.exists()) f = File(folder, "${name.substringBeforeLast('.')} (${n++}).${name.substringAfterLast('.')}")
        f.createNewFile()
        return ContentUris.withAppendedId(base(uri), ids.getOrPut(f.canonicalPath) { ids.size + 1L }).also { streams(it, f) }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? =
        files(uri).firstOrNull()?.let { ParcelFileDescriptor.open(it.second, ParcelFileDescriptor.parseMode(mode)) }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = files(uri).size

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val where = Where(selection, selectionArgs)
        return files(uri).filter { where.test(row(it.first, it.second)) && it.second.delete() }.size
    }

    override fun getType(uri: Uri) = files(uri).firstOrNull()?.second?.let { mime(it) }
}

/**
 * The part of SQL's WHERE a media query uses: AND/OR/NOT, brackets, = != <> < <= > >=, LIKE, IN,
 * IS [NOT] NULL, with ?, 'text' and numbers; values compare as numbers when both are numbers.
 */
internal class Where(sql: String?, private val args: Array<String>?) {
    private val tokens = Regex("\\s*(\\?|'(?:[^']|'')*'|[A-Za-z_][A-Za-z0-9_.]*|-?\\d+(?:\\.\\d+)?|<=|>=|!=|<>|==|[=<>(),])")
        .findAll(sql.orEmpty()).map { it.groupValues[1] }.toList()
    private var pos = 0
    private var arg = 0
    private lateinit var row: Map<String, Any?>

    fun test(r: Map<String, Any?>): Boolean { row = r; pos = 0; arg = 0; return tokens.isEmpty() || or() }

    private fun peek(word: String) = tokens.getOrNull(pos)?.equals(word, true) == true
    private fun eat(word: String) = peek(word).also { if (it) pos++ }
    private fun or(): Boolean { var v = and(); while (eat("OR")) v = and() or v; return v }
    private fun and(): Boolean { var v = not(); while (eat("AND")) v = not() and v; return v }
    private fun not(): Boolean = if (eat("NOT")) !not() else if (eat("(")) or().also { eat(")") } else compare()

    private fun value(): Any? = tokens[pos++].let { t ->
        when {
            t == "?" -> args?.getOrNull(arg++)
            t.startsWith("'") -> t.substring(1, t.length - 1).replace("''", "'")
            t[0].isDigit() || t[0] == '-' -> t
            else -> row[t]
        }
    }

    private fun cmp(a: Any?, b: Any?): Int? {
        if (a == null || b == null) return null
        val x = a.toString().toDoubleOrNull(); val y = b.toString().toDoubleOrNull()
        return if (x != null && y != null) x.compareTo(y) else a.toString().compareTo(b.toString())
    }

    private fun compare(): Boolean {
        val left = value()
        val negate = eat("NOT")
        return negate != when {
            eat("IS") -> eat("NOT") != (left == null).also { eat("NULL") }
            eat("IN") -> { eat("("); val vs = mutableListOf(value()); while (eat(",")) vs += value(); eat(")"); vs.any { cmp(left, it) == 0 } }
            eat("LIKE") -> Regex(Regex.escape(value().toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"), RegexOption.IGNORE_CASE).matches(left.toString())
            else -> { val op = tokens[pos++]; val c = cmp(left, value()) ?: return false
                when (op) { "=", "==" -> c == 0; "!=", "<>" -> c != 0; "<" -> c < 0; "<=" -> c <= 0; ">" -> c > 0; else -> c >= 0 } }
        }
    }
}
