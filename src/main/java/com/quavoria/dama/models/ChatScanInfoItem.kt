/*
 * Bundles one ChatScanInfo with a list of PrivacyDataResult entries.
 */
package com.quavoria.dama.models

data class ChatScanInfoItem(val data:ChatScanInfo, val lists:List<PrivacyDataResult>)
