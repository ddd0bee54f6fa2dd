/*
 * Plain class, so it gets no generated equals, toString or copy.
 */
package com.quavoria.dama.models

class InviteData(
    val code: String,
    val share_url: String,
    val title: String,
    val describe: String
)
