/*
 * Holds one result entry whose fields are all nullable and default to null; only three of them can
 * be reassigned.
 */
package com.quavoria.dama.models

data class ScanBean(
	var result_face_url: String? = null,
	val result_face_oss_name: String? = null,
	val identity: Int? = null,
	val category: String? = null,
	val en_result_face_url: String? = null,
	var is_selected: Boolean? = null,
	var attach_url: String? = null,
	val box: List<Int>? = null,
	val name: String? = null
)
