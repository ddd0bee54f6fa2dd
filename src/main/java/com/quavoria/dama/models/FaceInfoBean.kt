/*
 * Pairs a fixed identity integer with a mutable result_face_oss_name string.
 */
package com.quavoria.dama.models

data class FaceInfoBean(val identity: Int, var result_face_oss_name: String)
