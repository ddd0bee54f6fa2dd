package com.quavoria.dama.models

// 一个跟踪物体，从开始至消失所有的信息
data class InfoObject(
    val identity: Int, // 给每个区域一个身份识别号,并和AreaEntity中的idYolo有关系。二者全相等才代表同一个身份。
    val classify: String, // 类别: reddishOrange,
    val box: List<IntArray>, // 外包矩形 : [leftTopX, leftTopY, rightBottomX, rightBottomY, 识别参数], [leftTopX, leftTopY, rightBottomX, rightBottomY, 识别参数]
) {
    override fun toString() : String{
        // IntArray has no content toString, so each box is expanded with contentToString to print
        // its numbers.
        val boxString = box.joinToString(", ") { it.contentToString() }
        return "InfoObject(identity=$identity, classify='$classify', box=[$boxString])"
    }
}
