package com.quavoria.dama.models

/**
 * Order and duplicates in id_list are kept exactly as given.
 */
data class IdListRequest(val id_list:List<Int>)
