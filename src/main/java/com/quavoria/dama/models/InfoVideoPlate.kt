/*
 * Sums up one plate across many frames: how often each text was read, the chosen text with its
 * count, a preview image and text, and every PlateFrame.
 */
package com.quavoria.dama.models

import android.graphics.Bitmap

// 最终版车牌, 概括了一个车牌一堆的帧
data class InfoVideoPlate (
    val id : Int, // 给每个单元一个独立的标号
    val idYolo : Int, // 给每个车牌一个身份识别号
    val previewBitmap : Bitmap, // 车牌显示时的大图
    val previewText : String, // 车牌在预览图片上显示的车牌
    val plateTextMaxNum : Int, // 出现最多的那一帧的次数
    val activate: Boolean,

    val frames: Array<PlateFrame>,
    val plateTextDict: Map<String, Int>, // key为车牌，value 为其出现的次数
    val plateTextMax: String // 代表车牌字符串
) {

    /**
     * Written by hand so the frames array prints its elements rather than an array reference.
     */
    override fun toString() =
        "InfoVideoPlate(id=$id, idYolo=$idYolo," +
                " previewBitmap=$previewBitmap, previewText=$previewText," +
                " plateTextMaxNum=$plateTextMaxNum, activate=$activate," +
                " frames=${frames.contentToString()}, plateTextDict=$plateTextDict," +
                " plateTextMax=$plateTextMax)"

}
