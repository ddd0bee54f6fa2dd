/*
 * Holds one non-null placard_url string; as a plain class, equality is by reference.
 */
package com.quavoria.dama.models

class EmailParams(
    val placard_url: String
)
