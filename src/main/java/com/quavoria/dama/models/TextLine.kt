package com.quavoria.dama.models

/**
 * This class represent the text string and each character's score and index.
 */
class TextLine(var text: String, var charScores: List<Float>, var charIndices: List<Int>, var maxChars: Int) {
}
