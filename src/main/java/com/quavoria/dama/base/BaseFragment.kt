/*
 * Fragment base that inflates its binding in onCreateView and calls initData then initListener
 * once the view exists.
 */
package com.quavoria.dama.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 *<pre>
 *     desc  : Fragment 基类，持有 ViewBinding
 *</pre>
 */
abstract class BaseFragment<VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB,
) : Fragment() {

    /**
     * Reassigned each time the view is recreated, so it points at the current view's binding.
     */
    lateinit var mBinding: VB

    abstract fun initData()
    abstract fun initListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated unattached because the fragment manager adds the returned root to the container
        // itself.
        mBinding = inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
    }
}
