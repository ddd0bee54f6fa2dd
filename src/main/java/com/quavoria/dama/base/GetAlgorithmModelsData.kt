/*
 * Fetches algorithm models for a code from a new BaseRepository; the result may be null.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.ModelsRespone

suspend fun getAlgorithmModelsData(code: String): ModelsRespone? {
    return BaseRepository().getAlgorithmModels(
        code
    )
}
