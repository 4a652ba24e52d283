/*
 * Base for full-screen, non-cancelable dialogs hosted by a BaseActivity. onAttach stores the host,
 * and onCreate applies custom screen density. onCreateDialog builds the Dialog with dialogStyleId,
 * inflates bindLayout, binds ButterKnife and calls initViews. onStart stretches the window and
 * lets the activity style the navigation bar. Rx work passed to addSubscription, including the
 * signalling-server timeout timer, is held until dismiss clears it and unbinds the views.
 */
package com.symetia.ceibaii.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import butterknife.ButterKnife
import butterknife.Unbinder

import com.symetia.ceibaii.R
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.ScreenUtil
import com.symetia.ceibaii.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * Base dialog
 *
 */
abstract class BaseDialogFragment : DialogFragment(), IBaseDialog {

    lateinit var baseActivity: BaseActivity                      //Activity实例

    private var mConnectMsgServerTimeoutDisposable: Disposable? = null
    protected lateinit var mContextView: View
    private var unBinder: Unbinder? = null

    private val compositeDisposable = CompositeDisposable()

    /**
     * set dialog style
     */
    var dialogStyleId = R.style.dialog

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a BaseActivity; any other context makes this cast throw
        // ClassCastException.
        baseActivity = context as BaseActivity
    }

    /**
     * 添加 Disposable 管理
     */
    fun addSubscription(disposable: Disposable?) {
        // A null disposable is ignored.
        disposable?.run { compositeDisposable.add(disposable) }
    }

    /**
     * 取消所有订阅
     */
    private fun disposeAll() {
        // clear disposes every held subscription but keeps the container usable, so later
        // addSubscription calls still work.
        compositeDisposable.clear()
    }

    override fun onStart() {
        super.onStart()
        //全屏
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        //设置导航栏状态
        baseActivity.setNavigationBarState(dialog?.window)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.run {
                // Removing this fragment first means a repeat show of an instance that is still
                // attached does not add it twice.
                beginTransaction().remove(this@BaseDialogFragment).commit()
            }
            super.show(manager, tag)
        } catch (e: Exception) {
            // A failure is only logged, and only when it carries a message.
            e.message?.run { LogUtils.e("show", this) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.application?.run {
            ScreenUtil.setCustomDensityByShortEdge(activity as Activity, this)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Null when the fragment has no context.
        val dialog = context?.let { Dialog(it, dialogStyleId) }
        mContextView = LayoutInflater.from(context).inflate(bindLayout(), null)
        // Binding must follow inflation so the annotated views exist; dismiss releases the
        // Unbinder.
        unBinder = ButterKnife.bind(this, mContextView)
        dialog?.run { this.setContentView(mContextView) }

        // Neither the back key nor a touch outside closes the dialog, so it closes only through
        // dismiss.
        dialog?.run { setCancelable(false) }
        dialog?.run { setCanceledOnTouchOutside(false) }
        /**
         * View的初始化。如设置適配器、初始化列表、給View設置點擊事件等
         */
        initViews(mContextView)

        return dialog!!
    }

    override fun dismiss() {
        // Allowing state loss keeps dismiss from throwing when called after the host saved its
        // state.
        super.dismissAllowingStateLoss()
        disposeAll()
        unBinder?.unbind()
    }

    fun showToast(toastStr: String) {
        context?.run { ToastUtils.getInstance().showToast(this, toastStr) }
    }

    /**
     * 通过Class跳轉界面
     */
    inline fun <reified T : Any> Activity.startActivity(bundle: Bundle) {
        // The Intent is built with the fragment's context, not with the receiver Activity.
        val intent = Intent(context, T::class.java)
        intent.putExtras(bundle)
        this.startActivity(intent)
    }

    inline fun <reified T : Any> Activity.startActivity() {
        val intent = Intent(context, T::class.java)
        this.startActivity(intent)
    }

    fun registerEventBus() {
        // The guard keeps a second call from registering again, which EventBus would reject with
        // an exception.
        if (EventBus.getDefault().isRegistered(this))
            return
        EventBus.getDefault().register(this)
    }

    fun unRegisterEventBus() {
        if (!EventBus.getDefault().isRegistered(this))
            return
        EventBus.getDefault().unregister(this)
    }

    open fun dispose(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    override fun dealConnectMsgServerSuccess() {
        // A success report cancels the pending timeout so it never fires.
        dispose(mConnectMsgServerTimeoutDisposable)
    }

    override fun dealConnectMsgServerTimeOut() {
        dispose(mConnectMsgServerTimeoutDisposable)
    }

    /**
     * 处理连接信令服务器超时
     */
    open fun dealConnectMsgServer() {
        dispose(mConnectMsgServerTimeoutDisposable)
        // Any earlier timer is disposed first, so only one is pending. 60 * 1000 ms is 60 s, after
        // which dealConnectMsgServerTimeOut runs on the main thread and disposes the timer itself.
        mConnectMsgServerTimeoutDisposable = Observable
                .timer(60 * 1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    dealConnectMsgServerTimeOut()
                }
        // Disposed with the others in dismiss(), so it cannot fire on a closed dialog.
        addSubscription(mConnectMsgServerTimeoutDisposable)
    }
}
