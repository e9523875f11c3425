/*
 * Starts or stops WidgetService as widgets come and go; disable checks every provider first, since
 * one provider's onDisabled only means its own widgets are gone.
 */
package common;

import android.content.Context;

import app.theme.burningmagicbook.us.weather.WidgetService;

public class WidgetEnabler {
    // 第一个小部件放置时启动服务
    public static void enable(Context context) {
        WidgetService.requestStart(context);
    }

    // 本应用的小部件全部移除后才停止服务
    public static void disable(Context context) {
        if (!AppInitializer.hasWidgets(context)) {
            WidgetService.requestStop(context);
        }
    }
}
