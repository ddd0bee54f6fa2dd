/*
 * Holds one selectable image entry that shares ScanList's first four fields but is not Parcelable;
 * id, display_url and is_selected have no defaults and must be given.
 */
package com.quavoria.dama.models

data class ScanListStyle (var imagePath:String,
                          var imageId:Int,
                          var box:List<Int>? = null,
                          var originPath:String? = null,
                          val id: Int,
                          val display_url: String,
                          var is_selected: Boolean,
                          val face_coding_size: List<String>? = null,
                          val isCartoon: Boolean = false, // 是否卡通类型头像
                          val wechat_chat_aggregation: Boolean = false // 聊天聚合
)
