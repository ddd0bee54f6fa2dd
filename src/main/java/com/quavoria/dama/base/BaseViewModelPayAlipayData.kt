/*
 * Runs Alipay PayTask.payV2 synchronously on the given order string and returns its result map.
 */
package com.quavoria.dama.base

import com.alipay.sdk.app.PayTask

internal fun payAlipayData(activity: BaseActivity<*>, params: String): Map<String, String> {
    return PayTask(activity).payV2(params, true)
}
