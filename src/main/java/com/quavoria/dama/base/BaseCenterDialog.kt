/*
 * Dialog base that inflates its binding when first created, clears the window background so only
 * the layout's own drawing shows, and then calls initData and initListener with mBinding ready.
 */
package com.quavoria.dama.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialog
import androidx.viewbinding.ViewBinding

/**
 *<pre>
 *     desc  : 居中弹窗基类，持有 ViewBinding；点外部和返回键不关闭
 *</pre>
 */
abstract class BaseCenterDialog<VB : ViewBinding>(
    context: Context,
    private val inflate: (LayoutInflater) -> VB,
) : AppCompatDialog(context) {

    /**
     * Set only in onCreate, which runs on the first show or create, so it is unavailable before
     * then.
     */
    lateinit var mBinding: VB

    abstract fun initData()
    abstract fun initListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = inflate(layoutInflater)
        setContentView(mBinding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        initData()
        initListener()
    }
}
