package com.symetia.ceibaii.login.view

import android.os.Bundle
import com.symetia.ceibaii.R
import com.symetia.ceibaii.biz.NetBizImpl
import com.symetia.ceibaii.common.Constant
import com.symetia.ceibaii.entity.LoginUserEntity
import com.symetia.ceibaii.entity.MsgEvent
import com.symetia.ceibaii.utils.PowerUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 登录界面 (launcher): FragmentLogin takes the input; this runs the login.
 */
class LoginActivity : BaseLogin() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.login_container, FragmentLogin()).commit()
        }
    }

    /**
     * 登录: balance server, then key, powers and login log (loginServer)
     */
    fun login(user: LoginUserEntity) {
        Constant.loginUserEntity = user
        showLoginDialogEvent()
        loginBalanceServerAndGetKey(user, user.serverIpAndDomain, user.port)
    }

    override fun loginServer() {
        // 双重认证刚通过 (its dialog is still up): the key is verified, so the login is done
        if (twoFactoryDialog?.isAdded == true) {
            eventBusPost(MsgEvent.LoginSuccess())
            return
        }
        mPowerUtils.getAuthenticationKey(curLoginUserEntity, object : PowerUtils.CallBackListener {
            override fun onSuccess() = eventBusPost(MsgEvent.LoginSuccess())

            override fun onTwoFactor() = runOnUiThread { showTwoFactoryDialog() }
        })
    }

    override fun dealStatusOfError(status: MsgEvent.DealLoginStatus) {
        super.dealStatusOfError(status)
        hideProgressView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginTimeOut(event: MsgEvent.LoginTimeOutEvent) {
        hideProgressView()
        showToast(getString(R.string.login_time_out))
    }

    /** 放弃双重认证: drops this login's message-server connection */
    override fun backPrevious() {
        NetBizImpl.getInstance().unInit()
    }
}
