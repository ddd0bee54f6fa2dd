/*
 * Keeps List<RecordLogData> as a runtime type for Gson to deserialize lists.
 */
package com.quavoria.dama.manager

import com.google.gson.reflect.TypeToken
import com.quavoria.dama.models.RecordLogData

class ReadLogsType : TypeToken<List<RecordLogData>>()
