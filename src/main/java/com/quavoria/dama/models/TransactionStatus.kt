/*
 * Enum of three transaction states, each carrying a display label and a color resource id.
 */
package com.quavoria.dama.models

import androidx.annotation.ColorRes

enum class TransactionStatus(val displayText: String, @ColorRes val colorRes: Int) {
    /**
     * Every constant uses the same transparent framework color, so colorRes does not tell states
     * apart.
     */
    REFUNDED("Refunded", android.R.color.transparent),
    UNDER_REVIEW("Under Review", android.R.color.transparent),
    PAID("Paid", android.R.color.transparent);

}
