/*
 * Runs the whole app under Robolectric the way a device would: it installs a fake AppWidgetManager
 * that records pushed views, places the three widgets through host broadcasts, and starts the real
 * WidgetService while feeding it every queued start intent and running the main looper. Once
 * weather arrives, it saves the battery clock bitmap as a PNG and prints the other widgets' texts.
 */
package app.theme.burningmagicbook.us.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import common.WeatherFetcher;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The start: plays the launcher and the system around the real app (see README), with the
 * battery level (-Dbattery) and the 24 h setting (-Dclock24) as a device would give them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /** The launcher's AppWidgetManager: keeps the views that each provider pushes. */
    static class Host extends AppWidgetManager {
        /**
         * The last views pushed for each provider class name; a later push replaces the earlier
         * one.
         */
        private final Map<String, RemoteViews> pushed = new HashMap<>();
        private final Context context;

        private Host(Context context) {
            super(context, null);
            this.context = context;
        }

        static Host install(Application app) {
            // Registering the host as the app widget service makes AppWidgetManager.getInstance
            // return it, so app code pushes here; each install replaces the previous host and
            // starts with no bound ids.
            Host host = new Host(app);
            ((ShadowContextImpl) Shadow.extract(app.getBaseContext()))
                    .setSystemService(Context.APPWIDGET_SERVICE, host);
            return host;
        }

        @Override
        public void updateAppWidget(ComponentName provider, RemoteViews views) {
            pushed.put(provider.getClassName(), views);
        }

        /** Binds a widget of the provider and sends it the broadcasts a launcher's host sends. */
        void place(AppWidgetProvider provider, int id) {
            shadowOf(this).bindAppWidgetId(id, new ComponentName(context, provider.getClass()));
            // AppWidgetProvider.onReceive dispatches these to onEnabled and then onUpdate, in the
            // order a host sends them.
            provider.onReceive(context, new Intent(ACTION_APPWIDGET_ENABLED));
            provider.onReceive(context, new Intent(ACTION_APPWIDGET_UPDATE)
                    .putExtra(EXTRA_APPWIDGET_IDS, new int[]{id}));
        }

        /** What the provider's widgets show, or null before their first update. */
        View show(Class<?> provider) {
            RemoteViews views = pushed.get(provider.getName());
            // Applying the RemoteViews inflates a real view tree, so tests read texts and images
            // as the launcher would show them.
            return views == null ? null : views.apply(context, new FrameLayout(context));
        }
    }

    /** The system's part: hands each intent given to startService to the real service. */
    static void serve(WidgetService service) {
        // Drains the queue of started-service intents; intents queued while one is being handled
        // are served in the same loop.
        for (Intent intent; (intent = shadowOf(service.getApplication()).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 0);
        }
    }

    /** Runs the main looper and serves the service until done, ten seconds at most. */
    static void idleUntil(WidgetService service, BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds with a 50 ms sleep give the ten seconds; when time runs out it returns
        // without failing, so callers check the outcome themselves.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            serve(service);
            // Idling the main looper runs posted callbacks, including network responses delivered
            // to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives work on other threads time to finish before the next check.
            Thread.sleep(50);
        }
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Bitmap bitmap(View batteryClock) {
        // The casts fail unless the view with this id is an ImageView holding a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) batteryClock.findViewById(R.id.widget_3)).getDrawable()).getBitmap();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the clock24 system property, so -Dclock24=true selects 24-hour
        // time.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24,
                Boolean.getBoolean("clock24") ? "24" : "12");
        // Sent sticky before anything registers, so the battery receiver gets it on registration;
        // -Dbattery defaults to 80 on a scale of 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("battery", 80))
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        Host host = Host.install(app);
        host.place(new BatteryClockProvider(), 1);
        host.place(new TimeWidgetProvider(), 2);
        host.place(new WeatherWidgetProvider(), 3);
        WidgetService service = Robolectric.setupService(WidgetService.class);
        // Waits until a weather result is stored, or ten seconds at most.
        idleUntil(service, () -> WeatherFetcher.getInstance(app).getLast() != null);

        try (OutputStream out = new FileOutputStream("target/battery_clock.png")) {
            bitmap(host.show(BatteryClockProvider.class)).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View time = host.show(TimeWidgetProvider.class);
        View weather = host.show(WeatherWidgetProvider.class);
        System.out.println("battery clock: target/battery_clock.png");
        System.out.println("time widget: " + text(time, R.id.time_text) + " | " + text(time, R.id.date_text));
        System.out.println("weather widget: " + text(weather, R.id.weather_city) + " | "
                + text(weather, R.id.weather_temp) + " | " + text(weather, R.id.weather_condition));
    }
}
