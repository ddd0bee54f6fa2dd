/*
 * Represents a draft item with a mutable name, amount and quantity, plus optional key, coordinate
 * lists and page. It implements java.io.Serializable, so Java serialization can write it.
 */
package com.quavoria.dama.models

import java.io.Serializable

data class DraftItemBean constructor(
    var name:String,
    var amount:Int,
    val key: Int?=null,
    val name_coordinate:List<List<Int>>?=null,
    val amount_coordinate:List<List<Int>>?=null,
    val add:Boolean?=null,
    val page:Int?=null,
    var quantity:String?=null
): Serializable
