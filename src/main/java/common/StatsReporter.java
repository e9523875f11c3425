/*
 * Counts active days in private preferences: report compares today's yyyyMMdd stamp with the
 * stored last day and increments the counter only when they differ.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A local usage record: the number of calendar days on which the service ran. Nothing is sent.
 */
public class StatsReporter {
    static StatsReporter instance;
    private final SharedPreferences prefs;

    StatsReporter(Context context) {
        prefs = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
    }

    public static synchronized StatsReporter getInstance(Context context) {
        if (instance == null) {
            instance = new StatsReporter(context.getApplicationContext());
        }
        return instance;
    }

    // 每个自然日只计一次
    public void report() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // A first report finds no stored day and counts; a second call on the same day matches and
        // changes nothing, so days=3 becomes 4 only once.
        if (!today.equals(prefs.getString("last_day", null))) {
            prefs.edit().putString("last_day", today).putInt("days", prefs.getInt("days", 0) + 1).apply();
        }
    }
}
