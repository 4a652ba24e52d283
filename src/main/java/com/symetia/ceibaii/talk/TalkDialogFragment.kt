/*
 * Runs an intercom session with one connected vehicle inside a dialog. initViews shows a progress
 * dialog and logs the device in through LoginViewModel. On a new-balance server that is not 2.6.4,
 * it also registers for device messages, and the login result waits for NMSG_REG_ONLINE; otherwise
 * the talk opens at once on an io thread. Stop or back only dismisses while no talk is open; after
 * that, it closes the talk in the background and logs out, and the logout result tears the dialog
 * down.
 */
package com.symetia.ceibaii.talk

import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.symetia.ceibaii.R
import com.symetia.ceibaii.base.BaseDialogFragment
import com.symetia.ceibaii.biz.SdkMsgUtils
import com.symetia.ceibaii.fragment.FragmentProgressBarDialog
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity
import com.symetia.ceibaii.login.viewmodel.LoginViewModel
import com.symetia.ceibaii.entity.BalanceServer
import com.symetia.ceibaii.tab.utils.ServerVersionUtil
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.SharedPreferencesUtil
import com.symetia.ceibaii.utils.TalkUtils
import com.symetia.ceibaii.utils.ToastUtils
import com.symetia.netdevice.STNetDeviceCallback
import com.symetia.netdevice.devtype.STNetDevMsgType

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * 监听对讲窗
 *
 */
class TalkDialogFragment
/**
 * 构造方法
 * @param entity 连接的车辆信息
 */
(var entity: ConnectedCarInfoEntity) : BaseDialogFragment(), STNetDeviceCallback {

    private companion object {
        private val TAG = TalkDialogFragment::class.java.simpleName
    }

    /**
     * 标志打开对讲的返回是否成功
     */
    private var isOpenTalkSuccess: Boolean = false

    /**
     * 关闭对讲任务的订阅
     */
    private var mDisposable: Disposable? = null

    // Shown during login and again during closing. It is dismissed when the open result arrives,
    // on connect timeout and on logout.
    private var mPrepareDialog: FragmentProgressBarDialog? = null

    // Read once at construction; its gtBalance.isNewBalance flag decides whether opening must wait
    // for an online message.
    private var balanceServer: BalanceServer
    private var gifImageView: GifImageView? = null

    private var loginViewModel: LoginViewModel? = null

    init {
        balanceServer = SharedPreferencesUtil.getInstance().balanceServer
    }

    private fun setGifDrawable() {
        try {
            // Needs an attached activity; it is called only from initViews.
            val gifDrawable = GifDrawable(activity!!.resources, R.drawable.sound_recording)
            gifImageView?.setImageDrawable(gifDrawable)
        } catch (e: IOException) {
            LogUtils.e(TAG, "GifDrawable err == " + e.message)
        }
    }

    override fun bindLayout(): Int {
        return R.layout.pop_window_intercom
    }

    override fun initViews(parent: View?) {

        mPrepareDialog = FragmentProgressBarDialog.getInstance()
        mPrepareDialog?.show(activity!!.supportFragmentManager, "popTalkWindow")

        gifImageView = parent?.findViewById<GifImageView>(R.id.sound_imageview_gif)
        setGifDrawable()

        val btnStop = parent?.findViewById<Button>(R.id.btn_stop)
        // Before a successful open there is no talk to close, so the dialog just closes. After it,
        // closeTalkTask closes the talk and logs the device out.
        btnStop?.setOnClickListener {
            if (!isOpenTalkSuccess) {
                dismiss()
            } else {
                closeTalkTask()
            }
        }

        // Consumes only the back key and applies the same rule as the stop button; other keys
        // return false so default handling continues.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                if (!isOpenTalkSuccess) {
                    dialog.dismiss()
                } else {
                    closeTalkTask()
                }
                return@setOnKeyListener true
            }
            false
        }

        initViewModel()
        // Set before login so the entity passed to login carries it.
        entity.playBackItem = 4
        //如果是新平台就要先监听上线通知，再开启对讲 (a 2.6.4 server talks without waiting)
        if (balanceServer.gtBalance.isNewBalance && !ServerVersionUtil.isVersion264()) {
            SdkMsgUtils.registerDevMsgCallback(this)
        }
        loginViewModel?.login(entity,balanceServer)
    }

    private fun initViewModel() {
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // Fired by the logout that closeTalkTask starts; closes this dialog, the animation and the
        // progress dialog.
        loginViewModel?.mLogoutLiveData?.observe(this, Observer {
            dismiss()
            gifImageView?.clearAnimation()
            mPrepareDialog?.dismiss()
        })
        loginViewModel?.mLoginDeviceLiveData?.observe(this , Observer {
            // Same condition as in initViews, so the waiting path runs only when the message
            // callback was registered there.
            if (balanceServer.gtBalance != null && balanceServer.gtBalance.isNewBalance
                    && !ServerVersionUtil.isVersion264()) {
                //是新平台且不是264版本的后台。等上线通知消息。
                dealConnectMsgServer()
            } else {
                startTalk()
            }
        })
    }

    /**
     * 打开对讲后的处理
     * @param errorCode Int
     */
    private fun afterOpenTalk(errorCode: Int) {
        // The progress dialog closes whatever the result. Code 0 marks success; any other code
        // dismisses the dialog and shows the connect-fail toast.
        mPrepareDialog?.dismiss()
        if (0 == errorCode) {
            // From here on, stop and back go through closeTalkTask instead of a plain dismiss.
            isOpenTalkSuccess = true
        } else {
            dismiss()
            ToastUtils.getInstance().showToast(context,
                    context!!.resources.getString(R.string.talk_tip_connect_fail))
        }
    }

    // 设置对话框尺寸和背景变暗
    override fun onStart() {
        super.onStart()

        // Takes 45% of screen height and 80% of width, truncated by toInt; for example, 1920x1080
        // px gives a dialog 864 px high and 864 px wide.
        val height = resources.displayMetrics.heightPixels * 0.45
        val width = resources.displayMetrics.widthPixels * 0.80

        val layoutParams = dialog?.window?.attributes
        // The 0.5 dim applies together with FLAG_DIM_BEHIND, which is added below.
        layoutParams?.dimAmount = 0.5f
        layoutParams?.width = width.toInt()
        layoutParams?.height = height.toInt()

        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A closed dialog stops listening, so a late online message cannot start the talk.
        SdkMsgUtils.unregisterDevMsgCallback(this)
    }

    private fun closeTalkTask() {
        mPrepareDialog?.dismiss()
        // Dismissed and then shown again under the tag closeTalkTask, so it covers the close call.
        mPrepareDialog?.show(activity!!.supportFragmentManager, "closeTalkTask")
        // mDisposable still holds any earlier close subscription, which goes to dispose before
        // being replaced.
        dispose(mDisposable)

        // closeTalk runs on an io thread. logout then runs on the main thread whatever closeTalk
        // returned, and its LiveData result dismisses the dialog.
        mDisposable = Observable.fromCallable { TalkUtils.closeTalk() }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    loginViewModel?.logout()
                }
    }

    private fun startTalk() {
        // The subscription goes to the base class through addSubscription; the open result code
        // reaches afterOpenTalk on the main thread.
        addSubscription(Observable.fromCallable { TalkUtils.openTalk(baseActivity) }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    afterOpenTalk(it)
                })
    }

    override fun dealConnectMsgServerTimeOut() {
        mPrepareDialog?.dismiss()
        showToast(entity.name + " " + getString(R.string.back_tip_connect_fail))
        // Unregistering here keeps a late online message from opening the talk after the timeout.
        SdkMsgUtils.unregisterDevMsgCallback(this)
        super.dealConnectMsgServerTimeOut()
    }

    override fun dealConnectMsgServerSuccess() {
        // Unregistering before opening ensures a repeated online message cannot start the talk a
        // second time.
        SdkMsgUtils.unregisterDevMsgCallback(this)
        startTalk()
        super.dealConnectMsgServerSuccess()
    }

    override fun deviceMsgCallback(stNetDevMsgType: STNetDevMsgType?, p1: ByteArray?, p2: Int, p3: Int) {
        LogUtils.d(TAG, "deviceMsgCallback stNetDevMsgType == $stNetDevMsgType")
        // Only the online registration message acts, and only on new-balance servers; other
        // message types are just logged.
        if (balanceServer.gtBalance.isNewBalance) {
            if (stNetDevMsgType == STNetDevMsgType.NMSG_REG_ONLINE) {
                dealConnectMsgServerSuccess()
            }
        }
    }
}
