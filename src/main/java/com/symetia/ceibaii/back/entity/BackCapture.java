/*
 * PicInfo holds only a full file path; PreviewBizImpl.captureImage creates one for each successful
 * snapshot.
 */
package com.symetia.ceibaii.back.entity;

/**
 * 抓图结果: 按通道号排列的图片, 没有抓到的通道为 null
 */
public class BackCapture {
    public PicInfo[] picInfos;

    public static class PicInfo {
        /** 图片文件的完整路径 */
        public String picName;

        public PicInfo(String picName) {
            this.picName = picName;
        }
    }
}
