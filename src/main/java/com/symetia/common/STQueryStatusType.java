/*
 * Lists the device status categories that can be queried, each tied to a fixed int code that
 * callers read through getValue.
 */
package com.symetia.common;

/**
 * 定义查询设备状态的类型
 */
public enum STQueryStatusType {
    /**
     * 查询全部
     */
    ALL(0x00000000),
    /**
     * 通信模块
     */
    COMMUNICATION_MODULE(0x00000001),
    /**
     * Wi-Fi模块
     */
    WIFI_MODULE(0x00000002),
    /**
     * GPS模块
     */
    GPS_MODULE(0x00000004),
    /**
     * 蓝牙模块
     */
    BLUETOOTH_MODULE(0x00000008),
    /**
     * 通道状态
     */
    CHANNEL_STATUS(0x00000010),
    /**
     * 存储设备
     */
    STORAGE_MODULE(0x00000020),
    /**
     * 按键状态
     */
    KEY_STATUS(0x00000040),
    /**
     * I/O输入输出状态
     */
    IO_STATUS(0x00000080),
    /**
     * 中心服务器状态
     */
    CENTER_SERVER_STATUS(0x00000100),
    /**
     * CANBOX配置状态
     */
    CANBOX_STATUS(0x00000200),
    /**
     * 远端设备信息
     */
    REMOTE_DEVICE_STATUS(0x00000400),
    /**
     * 获取串口配置
     */
    SERIAL_STATUS(0x00000800),
    /**
     * 获取CAN口配置
     */
    CAN_STATUS(0x00001000),
    /**
     * 获取电子锁状态
     */
    ELECTRONIC_LOCK_STATUS(0x00002000),
    /**
     * 获取Esim卡状态
     */
    ESIM_STATUS(0x00004000),
    /**
     * 温度传感器状态
     */
    TEMPERATURE_SENSOR_STATUS(0x00010000),
    /**
     * 通用传感器状态
     */
    CHANGYUN_GENERAL_SENSOR_STATUS(0x00020000);

    /**
     * ALL is 0 and every other constant is one distinct bit, so codes can be OR-ed into a mask and
     * each bit tested back out; for example, WIFI_MODULE | GPS_MODULE gives 0x6.
     */
    private int value;

    STQueryStatusType(int value) {
        this.value = value;
    }

    /**
     * Returns the code given to the constructor; no member here changes it afterwards.
     */
    public int getValue() {
        return value;
    }
};
