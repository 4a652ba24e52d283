package com.symetia.ceibaii.listener;

/**
 * 横向滑动: isLeft 为手指向左滑
 */
public interface OnSlideListener {
    void onSlideListener(boolean isLeft);
}
