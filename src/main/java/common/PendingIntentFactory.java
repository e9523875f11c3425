/*
 * Builds the widget's click action that opens the alarms screen of a clock app, first checking
 * that some activity resolves the intent, so callers must handle a null result when none does.
 */
package common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

public class PendingIntentFactory {
    /**
     * 打开系统时钟应用的点击意图；没有应用能处理时返回 null
     */
    public static PendingIntent create(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return null;
        }
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
