/*
 * Holds a category, avatar count and nullable info objects, printed across several lines.
 */
package com.quavoria.dama.models

import kotlin.text.trimIndent

data class ChatScanInfo (
    val category: String,
    val avatarnum: Int,
    val info_objects: List<InfoObject>?
) {
    /**
     * The trimIndent call runs on the built string. A null info_objects list prints as null
     * between the brackets.
     */
    override fun toString(): String {
        return """
            ChatScanInfo(
              category='$category',
              avatarnum=$avatarnum,
              info_objects=[
                ${info_objects?.joinToString(separator = "\n  ")}
              ]
            )
        """.trimIndent()
    }
}
