package com.symetia.ceibaii.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.symetia.ceibaii.eventbus.EventBusUtils
import com.symetia.ceibaii.fragment.FragmentProgressBarDialog
import com.symetia.ceibaii.utils.ToastUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe

/**
 * Base Activity: EventBus for the subclass's @Subscribe methods, Rx subscriptions, the progress
 * dialog and toasts.
 */
abstract class BaseActivity : AppCompatActivity() {

    private val compositeDisposable = CompositeDisposable()
    private var mProgressDialog: FragmentProgressBarDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus refuses a subscriber without @Subscribe methods, so only screens with them register.
        if (javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }) {
            EventBusUtils.registerEventBus(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unRegisterEventBus(this)
        compositeDisposable.clear()
    }

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    fun dispose(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    fun eventBusPost(event: Any) {
        EventBusUtils.eventBusPost(event)
    }

    fun showToast(msg: String) {
        ToastUtils.getInstance().showToast(this, msg)
    }

    fun startActivity(cls: Class<*>, finish: Boolean) {
        startActivity(Intent(this, cls))
        if (finish) finish()
    }

    /**
     * 显示等待框; callable from any thread.
     */
    fun showProgressView() = runOnUiThread {
        if (mProgressDialog == null) {
            mProgressDialog = FragmentProgressBarDialog.getInstance()
            mProgressDialog?.show(supportFragmentManager, TAG)
            // added now, so that a hide right after it finds it to dismiss
            supportFragmentManager.executePendingTransactions()
        }
    }

    fun hideProgressView() = runOnUiThread {
        mProgressDialog?.dismiss()
        mProgressDialog = null
    }

    /**
     * 隐藏导航栏 (immersive) in the given window
     */
    fun setNavigationBarState(window: Window?) {
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    private companion object {
        private val TAG: String = BaseActivity::class.java.simpleName
    }
}
