/*
 * Pairs optional text with an optional image resource ID; either may be null.
 */
package com.quavoria.dama.models

class LanguageData (val text:String? =null,val  imageResId: Int? =null)
