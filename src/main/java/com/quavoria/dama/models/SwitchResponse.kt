/*
 * Extends BaseResponse with a single string key paired with a Boolean value.
 */
package com.quavoria.dama.models

data class SwitchResponse(val key: String, val value: Boolean) : BaseResponse()
