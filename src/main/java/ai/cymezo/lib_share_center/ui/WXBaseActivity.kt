/*
 * Base for WeChat SDK callback activities. On every creation and every new intent, the intent is
 * handed to an IWXAPI built from ShareCenterHelper.WECHAT_APP_ID. That IWXAPI then calls the
 * subclass's onReq or onResp.
 */
package ai.cymezo.lib_share_center.ui

import ai.cymezo.lib_share_center.helper.ShareCenterHelper

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 *  desc   : 微信回调处理基类
 */
abstract class WXBaseActivity : AppCompatActivity(), IWXAPIEventHandler {
    private var mWxApi : IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWxApi = WXAPIFactory.createWXAPI(this, ShareCenterHelper.WECHAT_APP_ID, true)
        mWxApi!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Updating the stored intent first keeps getIntent in step with the delivery being
        // handled.
        setIntent(intent)
        // mWxApi is set in onCreate, which always runs before onNewIntent, so it is non-null here.
        mWxApi!!.handleIntent(intent, this)
    }
}
