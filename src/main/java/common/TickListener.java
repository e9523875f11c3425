/*
 * Receives TimeTicker callbacks and turns each one into an update request to WidgetService.
 */
package common;

import android.content.Context;

import app.theme.burningmagicbook.us.weather.WidgetService;

/**
 * 每次时间变化时请求服务重绘时钟
 */
public class TickListener {
    private final Context context;

    public TickListener(Context context) {
        this.context = context;
    }

    void onTick() {
        WidgetService.requestUpdate(context);
    }
}
