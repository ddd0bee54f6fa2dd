/*
 * Update-check reply with an optional latest version and an update type string.
 */
package com.quavoria.dama.models

data class CheckUpdateResponse(val latest_version:LatestVersionBean?,val update_type:String):BaseResponse()
