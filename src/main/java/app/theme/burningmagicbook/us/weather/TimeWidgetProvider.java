/*
 * Shows the current time and date on the time widget: a widget update only asks WidgetService for
 * the time action, and updateWidget, run for that action, formats the clock through the shared
 * ClockTextHelper and pushes one RemoteViews to every placed instance. Removal defers to
 * WidgetEnabler, so the service stops only once no widget of the app remains.
 */
package app.theme.burningmagicbook.us.weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import common.ClockTextHelper;
import common.WidgetEnabler;

public class TimeWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 请求服务执行时间动作
        Intent timeIntent = new Intent("app.theme.burningmagicbook.us.weather.ACTION_UPDATE_TIME");
        // The explicit component sends the intent straight to WidgetService; appWidgetIds go
        // unused because updateWidget redraws all instances together.
        timeIntent.setComponent(new ComponentName(context, WidgetService.class));
        context.startService(timeIntent);
    }

    @Override
    public void onDisabled(Context context) {
        WidgetEnabler.disable(context);
    }

    /**
     * 显示当前时间和日期（由服务调用）
     */
    public static void updateWidget(Context context) {
        ClockTextHelper clock = ClockTextHelper.getInstance();
        boolean is24hour = DateFormat.is24HourFormat(context);
        // The helper is a shared singleton, so these patterns stay set for later callers; the date
        // and week pieces use whatever patterns it holds now.
        clock.setTimeFormat(is24hour ? "HH" : "hh", "mm");
        clock.refresh(context);
        // In 24-hour mode 14:05 reads "14:05"; in 12-hour mode it reads "02:05 PM" in an English
        // locale.
        String time = clock.getHour() + ":" + clock.getMinute() + (is24hour ? "" : " " + clock.getAmPm());
        String date = clock.getWeek() + ", " + clock.getMonth() + " " + clock.getDay() + ", " + clock.getYear();

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_time);
        views.setTextViewText(R.id.time_text, time);
        views.setTextViewText(R.id.date_text, date);
        AppWidgetManager.getInstance(context)
                .updateAppWidget(new ComponentName(context, TimeWidgetProvider.class), views);
    }
}
