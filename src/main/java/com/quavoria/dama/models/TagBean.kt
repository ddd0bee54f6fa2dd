/*
 * Serializable tag whose selected and show_delete flags start false; changing them changes
 * equality and hashCode.
 */
package com.quavoria.dama.models

import java.io.Serializable

data class TagBean(val id: Int, val name: String, var selected: Boolean = false, var show_delete: Boolean = false ) : Serializable
