/*
 * Wraps a list of ScanBean entries in a BaseResponse subclass.
 */
package com.quavoria.dama.models

data class DamaTypeResponse(
        val data: List<ScanBean>
): BaseResponse()
