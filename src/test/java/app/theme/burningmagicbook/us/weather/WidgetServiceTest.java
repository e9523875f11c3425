/*
 * Exercises WidgetService under Robolectric by sending system broadcasts, draining the main looper
 * and inspecting the shadow application's started services, registered receivers, alarms and
 * preferences. Service start intents are only queued by the shadow, so tests pull them out and
 * pass them to onStartCommand themselves. Each test builds its own service instance.
 */
package app.theme.burningmagicbook.us.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import common.WidgetBinder;

@RunWith(RobolectricTestRunner.class)
public class WidgetServiceTest {
    private static final String UPDATE = "app.theme.burningmagicbook.us.weather.ACTION_UPDATE";
    /**
     * Shared context whose shadow records broadcasts, receivers and started services for every
     * assertion below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are queued on the main looper, so idling it delivers them before the caller
        // asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts receivers currently registered for the action, so it drops back to zero once they are
     * unregistered.
     */
    private int receivers(String action) {
        return shadowOf(app).getReceiversForIntent(new Intent(action)).size();
    }

    @Test
    public void batteryChangeAndMinuteTickRedrawWithTheNewLevel() {
        WidgetService service = Robolectric.setupService(WidgetService.class);
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Taking the queued intent removes it, so the later call at the minute tick sees only the
        // service start that the tick caused.
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UPDATE, update.getAction());
        service.onStartCommand(update, 0, 0);
        // Level 30 on scale 50 is expected to be stored as the percentage 30 * 100 / 50 = 60.
        assertEquals(60, BatteryClockProvider.batteryLevel);

        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(UPDATE, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void workersRegisterOnceStopOnDestroyAndStartAgain() {
        ServiceController<WidgetService> controller = Robolectric.buildService(WidgetService.class).create();
        WidgetService service = controller.get();
        // One call is expected to register exactly one receiver per action, so a duplicate
        // registration would fail the counts.
        WidgetService.startWorkers(service);
        assertEquals(1, receivers(Intent.ACTION_TIME_TICK));
        assertEquals(1, receivers(Intent.ACTION_BATTERY_CHANGED));
        assertTrue(service.onBind(null) instanceof WidgetBinder);

        // Destroying the service is expected to unregister both receivers.
        controller.destroy();
        assertEquals(0, receivers(Intent.ACTION_TIME_TICK));
        assertEquals(0, receivers(Intent.ACTION_BATTERY_CHANGED));
        WidgetService.startWorkers(service);
        // After destroy, calling startWorkers again must register receivers afresh; the time zone
        // receiver is used to check this.
        assertEquals(1, receivers(Intent.ACTION_TIMEZONE_CHANGED));
    }

    @Test
    public void startActionArmsTheUpdateAlarmAndStatsCountEachDayOnce() {
        WidgetService service = Robolectric.setupService(WidgetService.class);
        service.onStartCommand(new Intent("app.theme.burningmagicbook.us.weather.ACTION_START"), 0, 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The armed alarm's PendingIntent keeps the intent it wraps, whose action must be UPDATE.
        assertEquals(UPDATE, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getAction());

        // A null intent still counts the current day in stats.
        service.onStartCommand(null, 0, 0);
        SharedPreferences stats = app.getSharedPreferences("stats", Context.MODE_PRIVATE);
        assertEquals(1, stats.getInt("days", 0));
        // Overwriting last_day so it no longer matches today makes the next start count a new day,
        // raising days from 1 to 2.
        stats.edit().putString("last_day", "20000101").apply();
        service.onStartCommand(null, 0, 0);
        assertEquals(2, stats.getInt("days", 0));
    }
}
