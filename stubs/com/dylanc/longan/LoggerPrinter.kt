package com.dylanc.longan

import android.util.Log

/*
 * Stands in for what Logger.kt takes from the Longan library (com.dylanc.longan), which no
 * registry here serves: TAG, LoggerPrinter and SimpleLoggerPrinter.
 */

/** The simple name of the receiver's class, used as a log tag. */
val Any.TAG: String get() = javaClass.simpleName

interface LoggerPrinter {
    fun log(level: Int, tag: String, message: String, thr: Throwable?)
}

/** Prints to logcat, with the stack trace of thr after the message. */
class SimpleLoggerPrinter : LoggerPrinter {
    override fun log(level: Int, tag: String, message: String, thr: Throwable?) {
        Log.println(level, tag, if (thr == null) message else message + "\n" + Log.getStackTraceString(thr))
    }
}
