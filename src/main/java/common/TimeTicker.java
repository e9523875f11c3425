/*
 * A lazily created singleton receiver for minute ticks and clock or time-zone changes; once
 * started through OnceReceiver, it forwards every broadcast, whatever its action, to the
 * TickListener as one onTick.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the minute tick and time or time-zone changes, and hands each to its listener.
 */
public class TimeTicker extends OnceReceiver {
    static TimeTicker instance;
    private TickListener listener;

    TimeTicker(Context context) {
        super(context, new IntentFilter(Intent.ACTION_TIME_TICK));
        // The actions are added in the constructor so the filter is complete before start
        // registers it.
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    public static synchronized TimeTicker getInstance(Context context) {
        if (instance == null) {
            instance = new TimeTicker(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onTick();
        }
    }
}
