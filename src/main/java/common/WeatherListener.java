/*
 * Called back by WeatherFetcher after a successful fetch has been stored; it redraws the weather
 * widget from that stored result.
 */
package common;

import android.content.Context;

import app.theme.burningmagicbook.us.weather.WeatherWidgetProvider;

/**
 * 新天气到达时重绘天气小部件
 */
public class WeatherListener {
    private final Context context;

    public WeatherListener(Context context) {
        this.context = context;
    }

    void onWeather() {
        WeatherWidgetProvider.updateWidget(context);
    }
}
