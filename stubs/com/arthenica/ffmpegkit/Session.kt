package com.arthenica.ffmpegkit

import java.util.concurrent.atomic.AtomicLong

/*
 * Stands in for the sessions of ffmpeg-kit (com.arthenica.ffmpegkit): one run of Debian's ffmpeg
 * or ffprobe with the session's arguments.
 */

abstract class AbstractSession internal constructor(val arguments: Array<String>) {

    val sessionId: Long = nextId.incrementAndGet()

    /** The exit code; null while running, or when the process could not start. */
    @Volatile
    var returnCode: ReturnCode? = null
        internal set

    /** The stack trace of the error that kept the process from running, if any. */
    @Volatile
    var failStackTrace: String? = null
        internal set

    private val logs = StringBuffer()

    @Transient
    internal var logCallback: LogCallback? = null

    @Transient @Volatile
    private var process: Process? = null

    @Transient @Volatile
    private var cancelled = false

    val allLogsAsString: String get() = logs.toString()

    /** What the command printed: the logs, and for ffprobe its report. */
    val output: String get() = allLogsAsString

    internal fun log(line: String) {
        logs.append(line).append('\n')
        logCallback?.apply(line)
    }

    fun cancel() {
        cancelled = true
        process?.destroy()
    }

    /** Starts the program, lets read consume its stdout, waits for it and sets the return code. */
    internal fun run(command: List<String>, mergeErrors: Boolean, read: (String) -> Unit) {
        try {
            val p = ProcessBuilder(command).redirectErrorStream(mergeErrors).start()
            process = p
            if (cancelled) p.destroy()
            val errors = if (mergeErrors) null else Thread { p.errorStream.bufferedReader().forEachLine(::log) }.apply { start() }
            p.inputStream.bufferedReader().forEachLine(read)
            errors?.join()
            val code = p.waitFor()
            returnCode = ReturnCode(if (cancelled) ReturnCode.CANCEL else code)
        } catch (e: Exception) {
            failStackTrace = e.stackTraceToString()
        }
    }

    private companion object {
        val nextId = AtomicLong()
    }
}

class FFmpegSession internal constructor(arguments: Array<String>) : AbstractSession(arguments)

class FFprobeSession internal constructor(arguments: Array<String>) : AbstractSession(arguments)
