package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.JsonObjectRequest;

import app.theme.burningmagicbook.us.weather.R;
import app.theme.burningmagicbook.us.weather.WeatherApp;

/**
 * Fetches the weather from the server named in R.string.weather_url, now and then periodically,
 * and keeps the last good result in SharedPreferences. A failed fetch keeps the last result.
 */
public class WeatherFetcher {
    // 定时刷新间隔，也是结果保持新鲜的时长
    private static final long INTERVAL = 30 * 60 * 1000L;
    static WeatherFetcher instance;
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Posted to the main looper, so the periodic runnable runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable periodic = new Runnable() {
        @Override
        public void run() {
            // Fetches first and then posts exactly one next run, 30 × 60 × 1000 = 1,800,000 ms
            // later.
            fetch();
            handler.postDelayed(this, INTERVAL);
        }
    };
    private WeatherListener listener;

    WeatherFetcher(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("weather", Context.MODE_PRIVATE);
    }

    public static synchronized WeatherFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherFetcher(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(WeatherListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Clearing pending runs first keeps repeated start calls from stacking several periodic
        // chains.
        handler.removeCallbacks(periodic);
        // Runs now instead of after one interval, so start always fetches at once.
        periodic.run();
    }

    public void stop() {
        handler.removeCallbacks(periodic);
    }

    /**
     * 强制或上次结果已过期时立即抓取
     */
    public void refresh(boolean force) {
        // A missing time reads as 0, so the first non-forced refresh always fetches. A clock set
        // backwards gives a negative age, and only a forced refresh fetches until the interval has
        // passed again.
        if (force || System.currentTimeMillis() - prefs.getLong("time", 0) >= INTERVAL) {
            fetch();
        }
    }

    private void fetch() {
        WeatherApp.getRequestQueue().add(new JsonObjectRequest(context.getString(R.string.weather_url), null,
                response -> {
                    // optString gives "" for a missing field, so a response without a city still
                    // stores "" and getLast then returns an array, not null.
                    prefs.edit().putString("city", response.optString("city"))
                            .putString("temp", response.optString("temp"))
                            .putString("condition", response.optString("condition"))
                            .putLong("time", System.currentTimeMillis()).apply();
                    if (listener != null) {
                        listener.onWeather();
                    }
                },
                // The last good result stays in the preferences and on the widget.
                error -> { }));
    }

    /**
     * The last good result as {city, temperature, condition}, or null before the first.
     */
    public String[] getLast() {
        // city alone decides whether a result exists; temp and condition default to "".
        String city = prefs.getString("city", null);
        return city == null ? null
                : new String[]{city, prefs.getString("temp", ""), prefs.getString("condition", "")};
    }
}
