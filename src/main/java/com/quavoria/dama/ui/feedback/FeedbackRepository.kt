/*
 * Forwards switch-configuration lookups and feedback submissions to the network client inherited
 * from BaseRepository; the safe call returns null without calling anything when that client is
 * null.
 */
package com.quavoria.dama.ui.feedback

import com.quavoria.dama.api.QuavoriaApi
import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.models.FeedbackRequest
import com.quavoria.dama.models.FeedbackResponse
import com.quavoria.dama.models.SwitchResponse

class FeedbackRepository : BaseRepository() {
    
    /**
     * 获取开关配置
     */
    suspend fun getSwitchKey(switchKey: String): SwitchResponse? {
        return mNetWork?.getSwitchKey(switchKey)
    }
    
    /**
     * 提交反馈
     */
    suspend fun feedback(request: FeedbackRequest): FeedbackResponse? {
        return mNetWork?.feedback(request)
    }
}
