/*
 * Holds one record with its linked invoice ids, nullable title, creation time and picture.
 */
package com.quavoria.dama.models

data class QueryStaticRecordBean(val id: Int, val invoice_ids: List<Int>, val title: String?, val create_time: String, val picture: String){

}
