/*
 * Request data that pairs a scan_id and an order_id with a list of Identity values and a file_sign
 * string.
 */
package com.quavoria.dama.models

data class DamaRecordRequest(val scan_id: Int,
                             val order_id: String,
                             val identitys: List<Identity>,
                             val file_sign: String)
