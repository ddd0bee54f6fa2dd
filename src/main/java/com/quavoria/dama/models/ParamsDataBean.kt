/*
 * Holds an optional source and two optional crop point lists, all defaulting to null.
 */
package com.quavoria.dama.models

data class ParamsDataBean(val source: String? = null, val crop_points: List<MutableList<Int>>? = null,
                          val algo_crop_points: List<MutableList<Int>>? = null)
