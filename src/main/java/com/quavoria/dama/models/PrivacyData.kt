/*
 * Wraps a private map from each PrivacyType to a triply nested list of Int values.
 */
package com.quavoria.dama.models

class  PrivacyData(
        private val keyinfo: Map<PrivacyType, List<List<List<Int>>>>
) {
}
