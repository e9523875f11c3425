/*
 * Robolectric tests for the battery clock and its helpers: they render BatteryClockProvider into a
 * StartExample.Host and look for exact pixel colors in the pushed bitmap, then check the shared
 * ClockTextHelper, the click intent factory, and when removing a widget stops WidgetService.
 */
package app.theme.burningmagicbook.us.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.AlarmClock;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import common.ClockTextHelper;
import common.PendingIntentFactory;

@RunWith(RobolectricTestRunner.class)
public class BatteryClockProviderTest {
    /**
     * Expected ARGB icon colors, one per battery band, indexed by band.
     */
    private static final int[] ICONS = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF7CB342, 0xFF2E7D32};
    private final Application app = RuntimeEnvironment.getApplication();

    private Bitmap render(StartExample.Host host, int level) {
        // The provider pushes its views to the installed Host, which keeps them so the bitmap can
        // be read back.
        BatteryClockProvider.updateWidget(app, level);
        return StartExample.bitmap(host.show(BatteryClockProvider.class));
    }

    /**
     * Exact pixel match, so blended edge pixels do not count; one matching pixel is enough.
     */
    private static boolean shows(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String now(String pattern) {
        // Formats the current time with the default locale as the expected value for the helper's
        // strings.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    @Test
    public void updateDrawsTimeDateLevelAndIconIntoThePushedBitmap() {
        Bitmap bitmap = render(StartExample.Host.install(app), 55);
        assertTrue(shows(bitmap, 0xFFFFFFFF));
        assertTrue(shows(bitmap, 0xFFFFD54F));
        // Level 55 falls in the band from 41 to 60, index 2.
        assertTrue(shows(bitmap, ICONS[2]));
        assertEquals(now("EEE"), ClockTextHelper.getInstance().getWeek());
    }

    @Test
    public void eachLevelDrawsTheIconOfItsBandAndNoneAbove100() {
        StartExample.Host host = StartExample.Host.install(app);
        // Each pair is {level, expected band}, sitting on both sides of each band edge; e.g. 20
        // draws band 0 and 21 draws band 1, and -1 for 101 means no icon color may appear.
        int[][] levelBand = {{20, 0}, {21, 1}, {40, 1}, {41, 2}, {60, 2}, {61, 3}, {80, 3}, {81, 4}, {100, 4}, {101, -1}};
        for (int[] pair : levelBand) {
            Bitmap bitmap = render(host, pair[0]);
            for (int band = 0; band < ICONS.length; band++) {
                // For each level, the expected band's color must be present and every other band's
                // color absent.
                assertEquals("level " + pair[0] + ", band " + band, band == pair[1], shows(bitmap, ICONS[band]));
            }
        }
    }

    @Test
    public void hoursFollowTheSystemSettingWithAmPmIn12Hours() {
        StartExample.Host host = StartExample.Host.install(app);
        ClockTextHelper clock = ClockTextHelper.getInstance();
        // DateFormat.is24HourFormat reads this setting, so switching it changes the hour pattern
        // that updateWidget picks.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        render(host, 50);
        assertEquals(now("HH"), clock.getHour());
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        render(host, 50);
        assertEquals(now("hh"), clock.getHour());
        assertEquals(now("a"), clock.getAmPm());
    }

    @Test
    public void aNewWeekFormatTakesEffectFromTheNextRefresh() {
        ClockTextHelper clock = ClockTextHelper.getInstance();
        clock.refresh(app);
        clock.setWeekFormat("EEEE");
        assertEquals(now("EEE"), clock.getWeek());
        clock.refresh(app);
        assertEquals(now("EEEE"), clock.getWeek());
    }

    @Test
    public void theClickOpensTheClockAppOnlyWhenOneIsInstalled() {
        // With no activity resolving the alarms intent, the factory returns null.
        assertNull(PendingIntentFactory.create(app));
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "com.example.clock";
        clock.activityInfo.name = "com.example.clock.Alarms";
        // Registering a resolver makes resolveActivity succeed, so a PendingIntent carrying the
        // alarms action comes back.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(AlarmClock.ACTION_SHOW_ALARMS), clock);
        PendingIntent click = PendingIntentFactory.create(app);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(click).getSavedIntent().getAction());
    }

    @Test
    public void removingTheLastBatteryClockStopsTheServiceOnlyWhenNoWidgetIsLeft() {
        StartExample.Host host = StartExample.Host.install(app);
        // A time widget that is still bound makes hasWidgets true, so disabling the battery clock
        // must not stop the service.
        shadowOf(host).bindAppWidgetId(2, new ComponentName(app, TimeWidgetProvider.class));
        new BatteryClockProvider().onDisabled(app);
        assertNull(shadowOf(app).getNextStoppedService());

        // A fresh Host has no bound ids, so the next onDisabled finds no widget and stops the
        // service.
        StartExample.Host.install(app);
        new BatteryClockProvider().onDisabled(app);
        assertNotNull(shadowOf(app).getNextStoppedService());
    }
}
