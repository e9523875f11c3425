/*
 * Arms an AlarmManager alarm whose PendingIntent starts WidgetService with the update action; the
 * first delivery comes fifteen minutes after the call.
 */
package common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.theme.burningmagicbook.us.weather.WidgetService;

public class ServiceStarter {
    /**
     * 设置重复闹钟，定时向服务发送更新动作，使服务被杀后小部件仍能更新
     */
    public static void start(Context context) {
        Intent updateIntent = new Intent("app.theme.burningmagicbook.us.weather.ACTION_UPDATE");
        updateIntent.setComponent(new ComponentName(context, WidgetService.class));
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // calling start again replaces the existing alarm rather than adding a second one.
        PendingIntent operation = PendingIntent.getService(context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, operation);
    }
}
