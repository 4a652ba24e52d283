/*
 * Plain holder for one operation-log record: a device id, time, type and message as strings, plus
 * an integer source. Each value is set and read through its own accessor with no checks, so unset
 * strings stay null and source stays 0.
 */
package com.symetia.ceibaii.entity;

/**
 * 操作日志的一条记录 (ServerUtils.uploadVideoLog)
 */
public class DataEntity {
    private String terid;
    private String time;
    private String type;
    private String msg;
    private int source;

    public String getTerid() {
        return terid;
    }

    public void setTerid(String terid) {
        this.terid = terid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
