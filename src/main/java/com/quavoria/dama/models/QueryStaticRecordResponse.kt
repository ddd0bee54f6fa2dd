/*
 * Wraps a single QueryStaticRecordBean as the result field of a BaseResponse subclass.
 */
package com.quavoria.dama.models

data class QueryStaticRecordResponse(
        val result: QueryStaticRecordBean): BaseResponse() {

}
