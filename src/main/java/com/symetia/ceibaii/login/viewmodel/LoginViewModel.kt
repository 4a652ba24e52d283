package com.symetia.ceibaii.login.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.symetia.ceibaii.biz.LoginBizImpl
import com.symetia.ceibaii.entity.BalanceServer
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity
import com.symetia.ceibaii.entity.LoadBalance
import com.symetia.ceibaii.utils.ServerUtils
import com.symetia.rmmapdemo.utils.StringUtil
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 设备登录/登出: the device work runs on an io thread, its result reaches the LiveData.
 */
class LoginViewModel : ViewModel() {

    /** 登录设备的结果, 0 成功 */
    val mLoginDeviceLiveData = MutableLiveData<Int>()

    /** 登出设备的结果 */
    val mLogoutLiveData = MutableLiveData<Boolean>()

    /**
     * 登录设备. With the new balance scheme the transmit and message server addresses come from the
     * load balancer first (an empty gtip keeps the entity's own); no answer from it gives -1.
     */
    fun login(entity: ConnectedCarInfoEntity, balanceServer: BalanceServer) {
        if (balanceServer.gtBalance == null || !balanceServer.gtBalance.isNewBalance) {
            loginDevice(entity)
            return
        }
        ServerUtils.getInstance().loadBalance(balanceServer.gtBalance.baseUrl(), entity.id, "LIVE") { msg ->
            val data: LoadBalance.Data? = if (1 == msg.what) null else Gson().fromJson(msg.msg, LoadBalance::class.java)?.data
            if (data == null) {
                mLoginDeviceLiveData.postValue(-1)
                return@loadBalance
            }
            entity.transmitIp = if (StringUtil.isEmpty(data.gtip)) entity.transmitIp else data.gtip
            entity.transmitPort = data.gtport
            entity.msgIp = data.msgip
            entity.msgPort = data.msgport
            loginDevice(entity)
        }
    }

    private fun loginDevice(entity: ConnectedCarInfoEntity) {
        Observable.fromCallable { LoginBizImpl.getInstance().loginDevice(entity.id, entity, null) }
                .subscribeOn(Schedulers.io()).subscribe { mLoginDeviceLiveData.postValue(it) }
    }

    fun logout() {
        Observable.fromCallable { LoginBizImpl.getInstance().logout(null) }
                .subscribeOn(Schedulers.io()).subscribe { mLogoutLiveData.postValue(it) }
    }
}
