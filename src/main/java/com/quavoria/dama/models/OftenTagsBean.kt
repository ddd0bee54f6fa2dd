/*
 * Pairs a required status flag with a list of TagBean entries.
 */
package com.quavoria.dama.models

data class OftenTagsBean(
        val status: Boolean,
        val tags: List<TagBean>
)
