/*
 * Checks the time widget end to end: placing it must start WidgetService with the time action, and
 * serving that action must push a 12-hour time with AM or PM and a date in the helper's default
 * patterns.
 */
package app.theme.burningmagicbook.us.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimeWidgetProviderTest {

    @Test
    public void placedWidgetShowsTheTimeThroughTheServicesTimeAction() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        StartExample.Host host = StartExample.Host.install(app);
        host.place(new TimeWidgetProvider(), 1);
        // peek leaves the intent queued, so serve below still delivers it.
        assertEquals("app.theme.burningmagicbook.us.weather.ACTION_UPDATE_TIME",
                shadowOf(app).peekNextStartedService().getAction());

        StartExample.serve(Robolectric.setupService(WidgetService.class));
        View widget = host.show(TimeWidgetProvider.class);
        // Hours 01 to 12, minutes 00 to 59, then a space and the marker, e.g. "02:05 PM".
        assertTrue(StartExample.text(widget, R.id.time_text).matches("(0[1-9]|1[0-2]):[0-5]\\d (AM|PM)"));
        assertEquals(new SimpleDateFormat("EEE, MMM dd, yyyy").format(new Date()),
                StartExample.text(widget, R.id.date_text));
    }
}
