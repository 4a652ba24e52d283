/*
 * Drives the login flow shared by login screens. It fetches the balance server description over
 * HTTP and retries over HTTPS if that fails, parses and stores it on a worker thread, then calls
 * the subclass hook loginServer. A 20-second timer posts a timeout event while the wait view
 * shows, and success, error and two-factor events arrive over EventBus on the main thread. Errors
 * arrive as DealLoginStatus events, and mLoginCount lets only the first one per attempt tear down
 * the network layer and show a toast. Two-factor codes from TwoFactorDialog are sent to the
 * server, and the answer comes back through the TwoFactoryListener callbacks.
 */
package com.symetia.ceibaii.login.view

import com.google.gson.Gson
import com.symetia.baselibary.utils.LogManager
import com.symetia.ceibaii.R
import com.symetia.ceibaii.base.BaseActivity
import com.symetia.ceibaii.biz.LoginBizImpl
import com.symetia.ceibaii.biz.NetBizImpl
import com.symetia.ceibaii.common.ErrorCode
import com.symetia.ceibaii.entity.HttpMsg
import com.symetia.ceibaii.entity.LoginUserEntity
import com.symetia.ceibaii.entity.MsgEvent
import com.symetia.ceibaii.listener.TwoFactoryListener
import com.symetia.ceibaii.login.utils.LoginUtils
import com.symetia.ceibaii.entity.BalanceServer
import com.symetia.ceibaii.tab.utils.ServerVersionUtil
import com.symetia.ceibaii.tab.view.MainActivity
import com.symetia.ceibaii.utils.EncryptUtil
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.PowerUtils
import com.symetia.ceibaii.utils.ServerUtils
import com.symetia.ceibaii.utils.SharedPreferencesUtil
import com.symetia.ceibaii.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.concurrent.TimeUnit

open abstract class BaseLogin : BaseActivity(), TwoFactoryListener,
    TwoFactorDialog.AuthenticationListener {

    /**
     * Set just before the balance server data is applied, so subclasses can read the user being
     * logged in when loginServer runs.
     */
    var curLoginUserEntity: LoginUserEntity? = null
    // 登录超时计时器
    private var mDealLoginTimeOutDisposable: Disposable? = null
    // 登录状态计数
    private var mLoginCount = 0
    /**
     * Held so that onStop and certificationFailed can dismiss it; showTwoFactoryDialog replaces it
     * with a new instance on each call.
     */
    protected var twoFactoryDialog: TwoFactorDialog? = null
    // 用于各种登录 类型方法支持登录及跳转到主界面
    private val mLoginUtils = LoginUtils()
    // 获取key、权限及登录日志
    protected val mPowerUtils = PowerUtils()
    // 解析json工具
    private val mGson = Gson()


    /**
     * 显示登录等待框等待事件
     */
    protected fun showLoginDialogEvent() {
        LogUtils.d(TAG, "showLoginDialog")
        showProgressView()
        // Restarts the countdown, so each shown wait view gets a fresh 20-second window.
        dealTimeOut()
    }

    /**
     * 20秒后发送登录超时事件
     */
    protected fun dealTimeOut() {
        // Cancels any earlier timer first, so only one timeout is pending and a repeated call
        // restarts the countdown instead of queuing a second event.
        dispose(mDealLoginTimeOutDisposable)
        mDealLoginTimeOutDisposable =
            Observable.timer(20 * 1000, TimeUnit.MILLISECONDS).subscribe {
                eventBusPost(MsgEvent.LoginTimeOutEvent())
            }
    }

    /**
     * 隐藏登录等待框等待事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideLoginDialogEvent(dialog: MsgEvent.HideLoginDialog) {
        hideProgressView()
    }

    /**
     * 返回数据成功的处理消息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginSuccess(success: MsgEvent.LoginSuccess) {
        mLoginUtils.onLoginCompleted()
        toMainActivity()
        // Cancels the pending timer so no LoginTimeOutEvent follows a successful login.
        dispose(mDealLoginTimeOutDisposable)
        hideProgressView()
    }

    private fun toMainActivity() {
        LogUtils.d(TAG, "toMainActivity")
        // 已经确定登录成功，设置自动登录为true
        SharedPreferencesUtil.getInstance().loginAuto(true)
        startActivity(MainActivity::class.java, true)
    }

    override fun onStop() {
        super.onStop()
        // The safe call skips this when no dialog was ever shown.
        twoFactoryDialog?.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealLoginStatus(status: MsgEvent.DealLoginStatus) {
        LogUtils.d(TAG, "dealLoginStatus = ${status.errorCode}")
        // Only the first DealLoginStatus after loginBalanceServerAndGetKey resets the counter is
        // handled; later ones are dropped, so one failure reported by several paths gives one
        // teardown and one toast.
        if (mLoginCount > 0)
            return
        mLoginCount++
        addSubscription(Observable.fromCallable { NetBizImpl.getInstance().unInit() }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Runs on the main thread only after unInit returns; if unInit throws, the error
                // is only logged and dealStatusOfError is not called.
                dealStatusOfError(status)
            }, { e ->
                LogUtils.e("dealLoginStatus", "dealLoginStatus err = " + e.localizedMessage)
            }))
    }

    /**
     * Subclasses may override this to add screen-specific handling; the base version maps the
     * error code to a string resource through ErrorCode.parseCode for the toast.
     */
    open fun dealStatusOfError(status: MsgEvent.DealLoginStatus) {
        LogUtils.d(TAG, "dealStatusOfError errorCode = ${status.errorCode}")
        eventBusPost(MsgEvent.LoginStatus())
        eventBusPost(MsgEvent.UnRegisterIOListener())
        NetBizImpl.getInstance().recycle()
        // 处理对应的消息
        showToast(getString(ErrorCode.parseCode(status.errorCode)))
        // Stops the timer so a failed login is not followed by a timeout event as well.
        dispose(mDealLoginTimeOutDisposable)
    }

    /**
     * 设置多方地址
     */
    open fun setBalanceServer(
        httpMsg: HttpMsg) {
        // 获取多方地址
        val balanceServer = mGson.fromJson(httpMsg.msg, BalanceServer::class.java)
        // 保存服务器版本信息
        ServerVersionUtil.setVersionType(balanceServer.version)
        // client数据和跟云平台通信的加密开关信息
        setEncrypt(
            balanceServer.msg.isUseHttps,
            balanceServer.clientGate.isUseHttps
        )
        // The alarm URL is set before the balance server is persisted, so an exception there
        // leaves nothing stored.
        setAlarmUrl(balanceServer)
        SharedPreferencesUtil.getInstance().putBalanceServer(balanceServer)
    }

    open fun setAlarmUrl(balanceServer: BalanceServer) {
        val httpBean = balanceServer.addrData
        // HTTP use for LoginBizImpl is the inverse of the gt section's isUseHttps flag.
        LoginBizImpl.getInstance().setUseHttp(!balanceServer.gt.isUseHttps)
        // 设置告警信息地址
        ServerUtils.getInstance().setAlarmUrl(httpBean.baseUrl())
    }

    /**
     * 登录多方服务器和获取key
     */
    open fun loginBalanceServerAndGetKey(
        loginUserEntity: LoginUserEntity,
        balanceIp: String, port: String
    ) {
        LogUtils.d(TAG, "getBalanceServer count = $mLoginCount")
        // Clears the error counter so that this attempt's first DealLoginStatus gets processed.
        mLoginCount = 0
        // 通过http获取多方服务器
        loginBalanceServerByHttp(loginUserEntity, balanceIp, port)
    }

    private fun loginBalanceServerByHttp(
        loginUserEntity: LoginUserEntity,
        balanceIp: String, port: String
    ) {
        //通过http获取多方服务器
        ServerUtils.getInstance().getBalanceServerByHttp(
            balanceIp, port, ServerUtils.OnHttpListener {
                // A what of 1 marks a failed request; in that case the same address and port are
                // tried again over HTTPS, otherwise the response is applied.
                if (it.what == 1) {
                    //通过https获取多方服务器
                    loginBalanceServerByHttps(loginUserEntity, balanceIp, port)
                } else {
                    setBalanceAndGetKey(it, loginUserEntity)
                }
            })
    }

    private fun setBalanceAndGetKey(
        httpMsg: HttpMsg,
        loginUserEntity: LoginUserEntity
    ) {
        // 记录登录信息
        curLoginUserEntity = loginUserEntity
        // The catch covers exceptions thrown while building or subscribing the chain; exceptions
        // inside setBalanceServer go to the error callback instead, and both paths post
        // DealLoginStatus(-1).
        try {
            // Parsing and storing run on a new thread, and loginServer is then called on the main
            // thread only if that work completed.
            addSubscription(Observable.fromCallable { setBalanceServer(httpMsg) }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loginServer()
                }, { e ->
                    LogManager.e(TAG, "setBalanceServer err == " + e.localizedMessage)
                    eventBusPost(MsgEvent.DealLoginStatus(-1))
                }))
        } catch (e: Exception) {
            eventBusPost(MsgEvent.DealLoginStatus(-1))
            LogManager.e(TAG, "setBalanceAndGetKey err == " + e.localizedMessage)
        }
    }

    /** 通过https获取多方服务器 */
    private fun loginBalanceServerByHttps(
        loginUserEntity: LoginUserEntity,
        balanceIp: String, port: String
    ) {
        //通过https获取多方服务器
        ServerUtils.getInstance().getBalanceServerByHttps(
            balanceIp, port, ServerUtils.OnHttpListener {
                // HTTPS is the last fallback, so a failure here ends the attempt with error code
                // -1.
                if (it.what == 1) {
                    // 获取失败，按登录错误处理
                    eventBusPost(MsgEvent.DealLoginStatus(-1))
                } else {
                    setBalanceAndGetKey(it, loginUserEntity)
                }
            })
    }

    /**
     * The media flag comes from the balance server's msg section and the platform flag from its
     * clientGate section.
     */
    private fun setEncrypt(
        isOpenMedia: Boolean,
        isOpenPlatformTls: Boolean
    ) {
        EncryptUtil.setMediaTlsEncrypt(isOpenMedia)
        EncryptUtil.setPlatformTlsEncrypt(isOpenPlatformTls)
    }

    /**
     * 密钥认证
     */
    internal fun showTwoFactoryDialog() {
        // 等待输入验证码期间不计登录超时
        dispose(mDealLoginTimeOutDisposable)
        // Hides the wait view while the user types; certificationSuccess shows it again.
        hideProgressView()
        // A new dialog is created on each call, and this activity is registered as its listener
        // before it is shown.
        twoFactoryDialog = TwoFactorDialog.getInstance()
        twoFactoryDialog?.authenticationListener = this
        twoFactoryDialog?.show(supportFragmentManager, TAG)
    }

    override fun authenticationCode(code: String) {
        // Passes this activity as the listener, so the server's answer comes back through
        // certificationSuccess or certificationFailed.
        twoFactory(code, this)
    }

    override fun certificationSuccess() {
        // After a correct code, the login log and permissions are requested and loginServer
        // continues the login; the 20-second timer is not restarted here.
        mPowerUtils.uploadLoginLogAndGetPower()
        showProgressView()
        loginServer()
    }

    override fun certificationFailed() {
        twoFactoryDialog?.dismiss()
        ToastUtils.getInstance()
            .showToast(baseContext, baseContext.getString(R.string.verification_code_error_tip))
    }

    /**
     * Empty hook for subclasses, called after the balance data is stored and again after
     * two-factor success.
     */
    open fun loginServer() {}

    private fun twoFactory(
        authenticationCode: String,
        twoFactoryListener: TwoFactoryListener
    ) {
        ServerUtils.getInstance().twoFactor(authenticationCode,
            ServerUtils.OnHttpListener {
                // A failed request, a body without errorcode, and any errorcode other than
                // CERTIFICATION_SUCCESS all report failure; for example, errorcode 200 gives
                // success and 401 gives failure.
                if (it.what == 1) {
                    twoFactoryListener.certificationFailed()
                    return@OnHttpListener
                }
                val json = JSONObject(it.msg)
                if (!json.has("errorcode")) {
                    twoFactoryListener.certificationFailed()
                    return@OnHttpListener
                }
                when (json.getInt("errorcode")) {
                    CERTIFICATION_SUCCESS -> {
                        twoFactoryListener.certificationSuccess()
                    }
                    else -> {
                        twoFactoryListener.certificationFailed()
                    }
                }
            })
    }

    companion object {
        val TAG = BaseLogin::class.java.simpleName
        /**
         * The errorcode value that twoFactory treats as a successful verification.
         */
        internal var CERTIFICATION_SUCCESS = 200
    }
}
