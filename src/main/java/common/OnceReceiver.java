/*
 * Base for receivers whose registration is tracked by a flag: start registers only when not yet
 * registered, and stop unregisters only when registered, so repeated start or stop calls do
 * nothing extra. Subclasses complete the filter in their constructors, before any start.
 */
package common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * A receiver that start() registers on the application context at most once until stop().
 */
abstract class OnceReceiver extends BroadcastReceiver {
    private final Context context;
    final IntentFilter filter;
    private boolean registered = false;

    OnceReceiver(Context context, IntentFilter filter) {
        this.context = context;
        this.filter = filter;
    }

    public void start() {
        if (!registered) {
            registered = true;
            context.registerReceiver(this, filter);
        }
    }

    public void stop() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }
}
