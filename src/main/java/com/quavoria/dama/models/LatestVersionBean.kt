/*
 * Describes the latest release: version, date, description and the URL to download it.
 */
package com.quavoria.dama.models

data class LatestVersionBean (val date: String,
                              val description: String,
                              val download_url: String,
                              val version: String)
