/*
 * Request object holding only the Boolean need_watermark, with no base class.
 */
package com.quavoria.dama.models

class WarkMarkResquest(
    val need_watermark:Boolean
)
