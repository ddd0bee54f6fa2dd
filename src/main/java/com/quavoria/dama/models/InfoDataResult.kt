package com.quavoria.dama.models

import android.graphics.Bitmap
import android.graphics.Point

// 每一帧记录的信息
data class InfoDataResult(
    var identity : Int,
    var bitmap: Bitmap? = null, // 图片
    var maskType: String, // 类别属性： crowd, vehicle, -----

    var boxPoint: List<List<Point>>? = null  // 每个框的四个点 [[p1,p2,p3,p4],[p1,p2,p3]]
) {
}
