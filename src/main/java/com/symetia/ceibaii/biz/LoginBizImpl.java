package com.symetia.ceibaii.biz;

import com.symetia.ceibaii.common.Constant;

/**
 * 设备登录业务
 */
public class LoginBizImpl implements IBaseBiz {
    private static final LoginBizImpl instance = new LoginBizImpl();

    private LoginBizImpl() {
    }

    public static LoginBizImpl getInstance() {
        return instance;
    }

    /**
     * 设备网关是否用 http (否则 https)
     */
    public void setUseHttp(boolean useHttp) {
        Constant.isUseHttp = useHttp;
    }
}
