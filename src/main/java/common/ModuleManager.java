package common;

import android.content.Context;

/**
 * Creates the common singletons on the Application, so none of them holds a service or a
 * receiver.
 */
public class ModuleManager {
    /**
     * Unconditionally replaces any instance that getInstance already created.
     */
    public void init(Context application) {
        ClockTextHelper.instance = new ClockTextHelper();
        TimeTicker.instance = new TimeTicker(application);
        BatteryMonitor.instance = new BatteryMonitor(application);
        WeatherFetcher.instance = new WeatherFetcher(application);
        StatsReporter.instance = new StatsReporter(application);
    }
}
