/*
 * Base type that response models extend to share a nullable error field.
 */
package com.quavoria.dama.models

/**
 * 所有接口响应的公共字段；error 非空表示业务失败
 */
open class BaseResponse {
    val error: String? = null
}
