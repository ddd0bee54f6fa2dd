package com.quavoria.dama.models

/**
 * Unlike Identity, style_id here holds a list of ids.
 */
data class IdentityBean(val id:Int,val style_id:List<Int>)
