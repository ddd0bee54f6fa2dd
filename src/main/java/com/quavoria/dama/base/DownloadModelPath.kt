/*
 * Saves the content at the model's url into modelFile through a new BaseRepository and returns its
 * nullable string result.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.ModelsData
import java.io.File

suspend fun downloadModelPath(modelsData: ModelsData, modelFile: File): String? {
    return BaseRepository().saveBitmapByte(modelsData.url, modelFile)
}
