package com.symetia.ceibaii.view;

import android.widget.PopupWindow;

import com.symetia.ceibaii.utils.ServerUtils;
import com.symetia.ceibaii.version.VersionHolder;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.util.List;

/**
 * 弹窗基类: a position's address from the map service of the version (Baidu or Google, with the
 * platform's key), or from OpenStreetMap when that key is empty.
 */
public abstract class BasePopupWindow extends PopupWindow {

    /**
     * @param list latitude, longitude
     */
    public void getAddressFromMap(List<Double> list) {
        boolean baidu = VersionHolder.INSTANCE.getLogin().showBaiduMap();
        String key = baidu ? ServerUtils.getInstance().getBaiduMapKey() : ServerUtils.getInstance().getGoogleMapKey();
        if (StringUtil.INSTANCE.isEmpty(key)) {
            getAddressFromOpenStreet(list);
        } else if (baidu) {
            getAddressFromBd(list, key);
        } else {
            getAddressFromGoogle(list, key);
        }
    }

    public abstract void getAddressFromBd(List<Double> list, String key);

    public abstract void getAddressFromGoogle(List<Double> list, String key);

    public abstract void getAddressFromOpenStreet(List<Double> list);
}
