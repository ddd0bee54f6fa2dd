package com.quavoria.dama.models

import android.net.Uri

/**
 * file_name holds a Uri rather than a string, and key may be null.
 */
data class ImglistUriMap(val file_name: Uri, val key: String?)
