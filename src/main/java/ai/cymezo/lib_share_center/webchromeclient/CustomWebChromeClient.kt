/*
 * Chrome client that logs each page console message's text at debug level, then returns the base
 * class's result.
 */
package ai.cymezo.lib_share_center.webchromeclient

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

class CustomWebChromeClient : WebChromeClient() {

    companion object {
        private const val TAG = "CustomWebChromeClient"
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.d(TAG, consoleMessage.message())
        return super.onConsoleMessage(consoleMessage)
    }

}
