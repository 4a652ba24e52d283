package com.symetia.ceibaii.utils;

import android.content.Context;

/**
 * 报警类型名称: string resource alarm_type_&lt;type&gt; (values/strings_alarm.xml)
 */
public class AlarmTypeUtils {

    /**
     * @return 报警类型名称, "" when the type has none
     */
    public static String getAlarmNameByType(Context context, int type) {
        int id = context.getResources().getIdentifier("alarm_type_" + type, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
