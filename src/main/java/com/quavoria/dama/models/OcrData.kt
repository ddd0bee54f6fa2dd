/*
 * Holds text boxes and text lines; as a plain class rather than a data class, it gets no generated
 * equals, hashCode or copy.
 */
package com.quavoria.dama.models

class OcrData(
        var text_box: List<TextBox>,
        var text_line: List<TextLine>
)
