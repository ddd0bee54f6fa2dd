package com.arthenica.ffmpegkit

/** Stands in for ReturnCode of ffmpeg-kit (com.arthenica.ffmpegkit): the exit code of the process. */
class ReturnCode(val value: Int) {

    override fun toString() = value.toString()

    companion object {
        const val SUCCESS = 0
        const val CANCEL = 255

        @JvmStatic
        fun isSuccess(returnCode: ReturnCode?) = returnCode?.value == SUCCESS

        @JvmStatic
        fun isCancel(returnCode: ReturnCode?) = returnCode?.value == CANCEL
    }
}
