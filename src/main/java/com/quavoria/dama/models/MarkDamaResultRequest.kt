/*
 * Request marking a result for a signed file, carrying identities, content type and nullable extra
 * parameters.
 */
package com.quavoria.dama.models

data class MarkDamaResultRequest(val identitys:List<Identity>,
                                 val file_sign: String,
                                 val content_type: String,
                                 val other_params: String?)
