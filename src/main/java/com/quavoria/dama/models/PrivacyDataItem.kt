/*
 * Bundles one PrivacyData with its list of PrivacyDataResult entries, compared by value as a data
 * class.
 */
package com.quavoria.dama.models

data class PrivacyDataItem(
        val data: PrivacyData,
        val lists: List<PrivacyDataResult>
) {
}
