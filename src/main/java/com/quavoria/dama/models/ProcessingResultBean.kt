/*
 * Pairs one task_id string with its list of pic_urls strings.
 */
package com.quavoria.dama.models

data class ProcessingResultBean(
    val pic_urls: List<String>,
    val task_id: String
)
