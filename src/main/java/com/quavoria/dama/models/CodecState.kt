/*
 * Volatile flags let threads share whether the encoder and decoder are running, and whether an
 * error or stop occurred.
 */
package com.quavoria.dama.models

class CodecState {
    @Volatile
    var encoderRunning = false

    @Volatile
    var decoderRunning = false

    @Volatile
    var encounteredError = false

    @Volatile
    var shouldStop = false

    fun isValid(): Boolean = !shouldStop && !encounteredError

    /**
     * Sets both flags, so isValid returns false after any error.
     */
    fun notifyError() {
        encounteredError = true
        shouldStop = true
    }
}
