/*
 * Runs the weather widget against a local stub server fed from a properties file: after the start
 * action, the widget must show the served city, temperature and condition; after a forced fetch
 * that fails, it must still show the earlier result.
 */
package app.theme.burningmagicbook.us.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetProviderTest {

    @Test
    public void startActionShowsTheServedWeatherAndAFailedFetchKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Path data = Files.createTempFile("weather", ".properties");
        // Data for the stub server, one city per line as city=temperature,condition.
        Files.writeString(data, "Beijing=21,Sunny\n");
        HttpServer server = WeatherServer.start(8080, data);
        try {
            StartExample.Host host = StartExample.Host.install(app);
            WidgetService service = Robolectric.setupService(WidgetService.class);
            AtomicInteger finished = new AtomicInteger();
            // Counts every finished request, successful or failed, so the test can wait for
            // network work without knowing its outcome.
            WeatherApp.getRequestQueue().addRequestFinishedListener(
                    (RequestQueue.RequestFinishedListener<Object>) request -> finished.incrementAndGet());
            service.onStartCommand(new Intent("app.theme.burningmagicbook.us.weather.ACTION_START"), 0, 0);
            // The start action is expected to lead to two finished requests before the widget
            // shows the result.
            StartExample.idleUntil(service, () -> finished.get() == 2);
            View widget = host.show(WeatherWidgetProvider.class);
            assertEquals("Beijing", StartExample.text(widget, R.id.weather_city));
            assertEquals("21°C", StartExample.text(widget, R.id.weather_temp));
            assertEquals("Sunny", StartExample.text(widget, R.id.weather_condition));

            // The server no longer knows the city: the forced fetch fails with 404.
            Files.writeString(data, "Shanghai=18,Cloudy\n");
            WeatherWidgetProvider.requestRefresh(app, true);
            StartExample.idleUntil(service, () -> finished.get() == 3);
            // idleUntil returns even on timeout, so this asserts that the forced fetch did finish.
            assertEquals(3, finished.get());
            WeatherWidgetProvider.updateWidget(app);
            // The failed fetch left the stored result alone, so a redraw still shows the old
            // temperature.
            assertEquals("21°C", StartExample.text(host.show(WeatherWidgetProvider.class), R.id.weather_temp));
        } finally {
            // Frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
