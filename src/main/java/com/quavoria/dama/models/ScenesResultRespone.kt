/*
 * Response model carrying a mutable list of SceneInfo entries, extending BaseResponse.
 */
package com.quavoria.dama.models

data class ScenesResultRespone(val scenes: MutableList<SceneInfo>
) : BaseResponse()
