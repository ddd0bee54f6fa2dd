/*
 * Groups one tracked area's frames with its identity, preview image and activate flag.
 */
package com.quavoria.dama.models

import android.graphics.Bitmap

data class InfoVideoArea (
    val id: Int, // 给每个对象独立设置的标号
    val idYolo: Int, // 给每个单位一个身份识别号
    val previewBitmap: Bitmap,
    val activate: Boolean,
    val frames: Array<AreaFrame>
) {

    /**
     * Arrays print by reference in a data-class toString, so frames uses contentToString instead.
     */
    override fun toString() =
        "InfoVideoArea(id=$id, idYolo=$idYolo," +
                " previewBitmap=$previewBitmap," +
                " activate=$activate, frames=${frames.contentToString()})"

}
