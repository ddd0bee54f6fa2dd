/*
 * Reports export progress to the activity, labelled with the exporting string.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.R

suspend fun sendVideoAddWaterProgress(activity: MaskEditActivity, progress: Int) {
    activity.sendProgress(progress, activity.getString(R.string.exporting))
}
