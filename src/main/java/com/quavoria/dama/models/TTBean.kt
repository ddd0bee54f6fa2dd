/*
 * Wraps one non-null list of Int ids; equality compares the lists' contents.
 */
package com.quavoria.dama.models

data class TTBean(val id_list: List<Int>)
