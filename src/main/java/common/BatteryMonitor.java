/*
 * Keeps the battery percentage in a lazily created singleton receiver: start, inherited from
 * OnceReceiver, registers it, each broadcast recomputes the level, and an attached BatteryListener
 * turns that into a service update.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Receives ACTION_BATTERY_CHANGED (the sticky one too, on start) and keeps the last level.
 */
public class BatteryMonitor extends OnceReceiver {
    static BatteryMonitor instance;
    private BatteryListener listener;
    private int level = 0;

    BatteryMonitor(Context context) {
        super(context, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static synchronized BatteryMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryMonitor(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(BatteryListener listener) {
        this.listener = listener;
    }

    // 电量百分比，来自最近一次电池广播
    public int getLevel() {
        return level;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales the raw level to a percentage with integer division, so level 45 on scale 50
        // gives 90, and 1 on scale 3 gives 33.
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
        if (listener != null) {
            listener.onBatteryChanged();
        }
    }
}
