/*
 * Checks that the application sets up its request queue and instance, starts no service without
 * widgets, and starts WidgetService with the start action once a weather widget is bound and
 * onCreate runs again.
 */
package app.theme.burningmagicbook.us.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherAppTest {

    @Test
    public void startsTheServiceOnlyWhenOneOfItsWidgetsIsPlaced() {
        WeatherApp app = (WeatherApp) RuntimeEnvironment.getApplication();
        assertNotNull(WeatherApp.getRequestQueue());
        assertEquals(app, WeatherApp.getInstance());
        // Robolectric has already run onCreate with no widget bound, so nothing may be queued yet.
        assertNull(shadowOf((Application) app).getNextStartedService());

        // The process starts again with a weather widget on the home screen.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(1, new ComponentName(app, WeatherWidgetProvider.class));
        // The widget was bound on the default shadow manager, which the startup widget check
        // reads, so this onCreate finds it in place.
        app.onCreate();
        assertEquals("app.theme.burningmagicbook.us.weather.ACTION_START",
                shadowOf((Application) app).getNextStartedService().getAction());
    }
}
