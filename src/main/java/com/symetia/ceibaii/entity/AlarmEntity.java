/*
 * Pairs an alarm type code and its display name with a detail record; toString prints them as
 * type:name, so 3 and "Speed" give "3:Speed".
 */
package com.symetia.ceibaii.entity;

import com.symetia.rmmapdemo.entity.OSIAlarmInfo;

/**
 * 报警类型 (CeibaUtils.addAllAlarmInfo) 及一条报警 (CeibaUtils.sortAlarmList 按其报警时间排序)
 */
public class AlarmEntity {
    private int alarmType;
    private String alarmName;
    /**
     * Created along with the entity and final, so getOSIAlarmInfo never returns null and callers
     * fill the record in place.
     */
    private final OSIAlarmInfo osiAlarmInfo = new OSIAlarmInfo();

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }


    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public OSIAlarmInfo getOSIAlarmInfo() {
        return osiAlarmInfo;
    }

    @Override
    public String toString() {
        return alarmType + ":" + alarmName;
    }
}
