/*
 * Reply with one boolean result, false unless given at construction.
 */
package com.quavoria.dama.models

data class ChipRespone (
    val result: Boolean = false) :BaseResponse()
