/*
 * Extends BaseResponse and carries a map from string keys to OriginWordBean values.
 */
package com.quavoria.dama.models

data class DraftCorrectionResponse(
    val correct_dict: Map<String, OriginWordBean>
): BaseResponse()
