package com.symetia.ceibaii.biz;

import com.symetia.netdevice.STNetDevice;

/**
 * 业务基础接口
 */
public interface IBaseBiz {
    /**
     * 当前设备: the one device connection that login, preview, talk and capture share.
     */
    STNetDevice mNetDevice = new STNetDevice();
}
