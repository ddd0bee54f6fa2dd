package com.arthenica.ffmpegkit

/*
 * Stands in for Statistics and the callbacks of ffmpeg-kit (com.arthenica.ffmpegkit).
 */

/** One progress report of a running ffmpeg; time is the output time reached, in milliseconds. */
class Statistics(val sessionId: Long, val time: Double)

fun interface StatisticsCallback {
    fun apply(statistics: Statistics)
}

fun interface FFmpegSessionCompleteCallback {
    fun apply(session: FFmpegSession)
}

/** Receives each log line of the session. */
fun interface LogCallback {
    fun apply(line: String)
}
