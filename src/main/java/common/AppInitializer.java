/*
 * Decides at process start whether WidgetService is needed by asking the AppWidgetManager whether
 * any of the three providers has a placed widget; WidgetEnabler reuses the same check before
 * stopping the service.
 */
package common;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import app.theme.burningmagicbook.us.weather.BatteryClockProvider;
import app.theme.burningmagicbook.us.weather.TimeWidgetProvider;
import app.theme.burningmagicbook.us.weather.WeatherWidgetProvider;
import app.theme.burningmagicbook.us.weather.WidgetService;

public class AppInitializer {
    private static final Class<?>[] PROVIDERS = {
            BatteryClockProvider.class, TimeWidgetProvider.class, WeatherWidgetProvider.class};

    /**
     * 有小部件在桌面上时启动服务，使进程重启后小部件继续更新
     */
    public static void init(Context context) {
        if (hasWidgets(context)) {
            WidgetService.requestStart(context);
        }
    }

    static boolean hasWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : PROVIDERS) {
            // Returns at the first provider that has an id; when no provider has one, the loop
            // falls through to false.
            if (manager.getAppWidgetIds(new ComponentName(context, provider)).length > 0) {
                return true;
            }
        }
        return false;
    }
}
