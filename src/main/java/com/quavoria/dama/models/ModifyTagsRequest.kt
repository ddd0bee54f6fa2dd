/*
 * Holds an optional tag to add, an optional tag to remove and an optional status flag, any of
 * which may stay null.
 */
package com.quavoria.dama.models

data class ModifyTagsRequest(
        val add_tag: AddTagBean? = null,
        val del_tag: DelTagBean? = null,
        val status: Boolean? = null
)
