/*
 * Extends BaseResponse with nullable progress and a list of CartoonBean results.
 */
package com.quavoria.dama.models

data class CartoonResultResponse(
    val tranfer_progress: CartoonProgressBean?,
    val cartoon_faces: List<CartoonBean>
) : BaseResponse()
