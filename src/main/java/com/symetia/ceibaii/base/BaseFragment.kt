/*
 * A base fragment. onCreateView inflates the subclass's bindLayout() into mBaseView without
 * attaching it to the container, binds the ButterKnife fields, and then runs initViews() followed
 * by doBusiness(). Both hooks can therefore use the bound views, and doBusiness can rely on what
 * initViews set up.
 */
package com.symetia.ceibaii.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import butterknife.Unbinder
import com.symetia.ceibaii.eventbus.EventBusUtils

/**
 * Base fragment: inflates bindLayout() into mBaseView, binds its ButterKnife views, then
 * initViews() and doBusiness().
 */
abstract class BaseFragment : Fragment() {

    protected lateinit var mBaseView: View
    private var unBinder: Unbinder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBaseView = inflater.inflate(bindLayout(), container, false)
        // The binding is kept so that onDestroyView can release the views bound to this layout.
        unBinder = ButterKnife.bind(this, mBaseView)
        initViews()
        doBusiness()
        return mBaseView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The null check covers a view that was never created.
        unBinder?.unbind()
    }

    fun eventBusPost(event: Any) {
        EventBusUtils.eventBusPost(event)
    }

    /** 布局 */
    abstract fun bindLayout(): Int

    /** View的初始化 */
    abstract fun initViews()

    /** 业务 */
    abstract fun doBusiness()
}
