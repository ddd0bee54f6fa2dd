/*
 * Logging interface whose companion holds a replaceable filter, which accepts everything by
 * default, and a replaceable printer.
 */
package com.dylanc.longan

interface Logger {
  fun getLoggerTag(): String = TAG

  companion object {
    var isLoggable: (Int, String) -> Boolean = { _, _ -> true }
    var printer: LoggerPrinter = SimpleLoggerPrinter()
  }
}
