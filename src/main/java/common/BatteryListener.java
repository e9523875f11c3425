/*
 * Bridges BatteryMonitor to WidgetService: each battery broadcast it is told about becomes one
 * update request for the service.
 */
package common;

import android.content.Context;

import app.theme.burningmagicbook.us.weather.WidgetService;

/**
 * 电量变化时请求服务执行更新动作，以新电量重绘
 */
public class BatteryListener {
    private final Context context;

    public BatteryListener(Context context) {
        this.context = context;
    }

    void onBatteryChanged() {
        WidgetService.requestUpdate(context);
    }
}
