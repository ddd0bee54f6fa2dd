/*
 * Emits whatever BaseRepository.saveLog returns for the user, without the checkError step the
 * other success paths use.
 */
package com.quavoria.dama.base

import android.content.Context
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<Int>?>.saveLog(context: Context, userid: String) {
    val response = BaseRepository().saveLog(context, userid)
    emit(response)
}
