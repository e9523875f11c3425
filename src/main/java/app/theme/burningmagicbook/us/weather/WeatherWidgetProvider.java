/*
 * Shows the last weather result that WeatherFetcher stored: placing a widget asks WidgetService to
 * start, refreshes go through WeatherFetcher, and updateWidget reads the stored {city,
 * temperature, condition} and pushes it to all instances at once.
 */
package app.theme.burningmagicbook.us.weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import common.WeatherFetcher;
import common.WidgetEnabler;

public class WeatherWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetService.requestStart(context);
    }

    @Override
    public void onDisabled(Context context) {
        WidgetEnabler.disable(context);
    }

    /**
     * 请求抓取天气；force 为 true 时即使上次结果未过期也重新抓取
     */
    public static void requestRefresh(Context context, boolean force) {
        // Without force, a fetch happens only when the stored result is at least the fetcher's
        // interval old; a never-stored time reads as 0, so the first refresh fetches.
        WeatherFetcher.getInstance(context).refresh(force);
    }

    /**
     * 显示最近一次天气结果；第一次结果到达前显示布局中的占位符
     */
    public static void updateWidget(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
        String[] weather = WeatherFetcher.getInstance(context).getLast();
        if (weather != null) {
            views.setTextViewText(R.id.weather_city, weather[0]);
            views.setTextViewText(R.id.weather_temp, weather[1] + "°C");
            views.setTextViewText(R.id.weather_condition, weather[2]);
        }
        AppWidgetManager.getInstance(context)
                .updateAppWidget(new ComponentName(context, WeatherWidgetProvider.class), views);
    }
}
