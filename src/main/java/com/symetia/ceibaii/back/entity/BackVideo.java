/*
 * A plain holder for one channel's picture width and height.
 */
package com.symetia.ceibaii.back.entity;

/**
 * 码流回调的画面尺寸 (PARAM 字段)
 */
public class BackVideo {
    public int channel;
    public int width;
    public int height;
}
