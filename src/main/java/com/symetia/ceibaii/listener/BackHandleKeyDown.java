package com.symetia.ceibaii.listener;

/**
 * 返回键交给当前的页面 (a fragment shown over MainActivity) to handle
 */
public interface BackHandleKeyDown {
    void onKeyDownByFragment();
}
