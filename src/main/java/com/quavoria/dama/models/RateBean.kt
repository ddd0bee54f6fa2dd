/*
 * Pairs a name with a rate, both kept as non-null strings.
 */
package com.quavoria.dama.models

data class RateBean(
        val name: String,
        val rate: String
){

}
