package com.arthenica.ffmpegkit

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/*
 * Stands in for FFmpegKit and FFprobeKit of ffmpeg-kit (com.arthenica.ffmpegkit), which no
 * registry here serves: each command runs Debian's ffmpeg or ffprobe (on the PATH). Statistics come
 * from ffmpeg's -progress report, asynchronous sessions run and call back on a background thread.
 */

object FFmpegKit {

    private val running = ConcurrentHashMap<Long, FFmpegSession>()

    fun execute(command: String): FFmpegSession = FFmpegSession(parseArguments(command)).also { run(it, null, null) }

    fun executeAsync(command: String, completeCallback: FFmpegSessionCompleteCallback): FFmpegSession =
        executeAsync(command, completeCallback, null, null)

    fun executeAsync(
        command: String,
        completeCallback: FFmpegSessionCompleteCallback,
        logCallback: LogCallback?,
        statisticsCallback: StatisticsCallback?
    ): FFmpegSession {
        val session = FFmpegSession(parseArguments(command))
        executor.execute {
            run(session, logCallback, statisticsCallback)
            completeCallback.apply(session)
        }
        return session
    }

    fun cancel(sessionId: Long) {
        running[sessionId]?.cancel()
    }

    private fun run(session: FFmpegSession, logCallback: LogCallback?, statisticsCallback: StatisticsCallback?) {
        running[session.sessionId] = session
        session.logCallback = logCallback
        var timeUs = 0L
        // -progress writes key=value lines to stdout, each report ending with a progress= line.
        session.run(listOf("ffmpeg", "-nostdin", "-progress", "pipe:1") + session.arguments, false) { line ->
            when {
                line.startsWith("out_time_us=") -> timeUs = line.substringAfter('=').toLongOrNull() ?: timeUs
                line.startsWith("progress=") -> statisticsCallback?.apply(Statistics(session.sessionId, timeUs / 1000.0))
            }
        }
        running.remove(session.sessionId)
    }
}

object FFprobeKit {
    fun execute(command: String): FFprobeSession = FFprobeSession(parseArguments(command)).also { session ->
        session.run(listOf("ffprobe") + session.arguments, true, session::log)
    }
}

private val executor = Executors.newCachedThreadPool { Thread(it, "ffmpeg-kit").apply { isDaemon = true } }

/** Splits a command at whitespace; single or double quotes keep a part whole and are removed. */
internal fun parseArguments(command: String): Array<String> {
    val args = mutableListOf<String>()
    val current = StringBuilder()
    var quote: Char? = null
    var inArgument = false
    for (c in command) {
        when {
            quote != null -> if (c == quote) quote = null else current.append(c)
            c == '"' || c == '\'' -> { quote = c; inArgument = true }
            c.isWhitespace() -> if (inArgument) { args += current.toString(); current.clear(); inArgument = false }
            else -> { current.append(c); inArgument = true }
        }
    }
    if (inArgument) args += current.toString()
    return args.toTypedArray()
}
