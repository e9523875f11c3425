/*
 * Long-running service that keeps the widgets current. Other components call the static request
 * methods, which start this service with an action string; onStartCommand then redraws the time,
 * weather and battery-clock widgets or triggers a weather refresh. onCreate starts a time ticker,
 * a battery monitor and a weather fetcher, whose listeners receive this service, and onDestroy
 * stops them. Each start command also reports statistics, and START_STICKY asks the system to
 * restart the service if it is killed.
 */
package app.theme.burningmagicbook.us.weather;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import common.AppInitializer;
import common.BatteryListener;
import common.BatteryMonitor;
import common.ServiceStarter;
import common.StatsReporter;
import common.TickListener;
import common.TimeTicker;
import common.WeatherFetcher;
import common.WeatherListener;
import common.WidgetBinder;

public class WidgetService extends Service {
    /**
     * Last level read from the battery monitor; stays 0 until an update action runs while a
     * monitor exists.
     */
    private int batteryLevel = 0;
    private WeatherFetcher weatherFetcher;
    private TimeTicker timeTicker;
    private BatteryMonitor batteryMonitor;
    private WidgetBinder binder = new WidgetBinder();

    /**
     * These static wrappers let other classes call the private worker start and stop on a given
     * service instance.
     */
    public static void stopWorkers(WidgetService service) {
        service.stopWorkers();
    }

    public static void startWorkers(WidgetService service) {
        service.startWorkers();
    }

    // 以下是静态方法，用于外部各组件请求服务执行相应操作

    public static void requestStart(Context context) {
        // 请求服务启动
        if (context != null) {
            // The action string must match the one onStartCommand compares against; setComponent
            // makes the intent explicit to this service.
            Intent startIntent = new Intent("app.theme.burningmagicbook.us.weather.ACTION_START");
            startIntent.setComponent(new ComponentName(context, WidgetService.class));
            context.startService(startIntent);
        }
    }

    public static void requestUpdate(Context context) {
        // 请求更新各小部件
        if (context != null) {
            Intent updateIntent = new Intent("app.theme.burningmagicbook.us.weather.ACTION_UPDATE");
            updateIntent.setComponent(new ComponentName(context, WidgetService.class));
            context.startService(updateIntent);
        }
    }

    public static void requestStop(Context context) {
        // 请求停止服务
        if (context != null) {
            // 直接停止服务，这会调用onDestroy()
            context.stopService(new Intent(context, WidgetService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 启动所有工作组件（时间刷新、电池监听）
        startWorkers();
        // 初始化天气数据抓取器，并设置监听器
        weatherFetcher = WeatherFetcher.getInstance(this);
        weatherFetcher.setListener(new WeatherListener(this));
        weatherFetcher.start(); // 启动天气数据获取
        AppInitializer.init(this);
    }

    /**
     * 将所有监听器启动到服务上
     */
    private void startWorkers() {
        // 1. 启动时间监听器
        if (timeTicker == null) {
            timeTicker = TimeTicker.getInstance(this);
            timeTicker.setListener(new TickListener(this));
        }
        // start runs on every startWorkers call, not only when the ticker is first created.
        timeTicker.start();
        // 2. 启动电池变化监听器
        if (batteryMonitor == null) {
            batteryMonitor = BatteryMonitor.getInstance(getApplication());
            batteryMonitor.setListener(new BatteryListener(this));
        }
        batteryMonitor.start();
    }

    private void stopWorkers() {
        // Fields are nulled after stopping so the next startWorkers fetches the instances again
        // and attaches new listeners.
        if (timeTicker != null) {
            timeTicker.stop();
            timeTicker = null;
        }
        if (batteryMonitor != null) {
            batteryMonitor.stop();
            batteryMonitor = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 从 Intent 中获取请求执行的动作
        String action = intent != null ? intent.getAction() : null;
        if ("app.theme.burningmagicbook.us.weather.ACTION_START".equals(action)) {
            WeatherWidgetProvider.requestRefresh(this, true);
            ServiceStarter.start(this);
        } else if ("app.theme.burningmagicbook.us.weather.ACTION_UPDATE_TIME".equals(action)) {
            // A time-only refresh leaves the weather and battery widgets as they are.
            TimeWidgetProvider.updateWidget(this);
        } else if ("app.theme.burningmagicbook.us.weather.ACTION_UPDATE".equals(action)) {
            // Without a monitor the previous level, initially 0, is passed on.
            if (batteryMonitor != null) {
                batteryLevel = batteryMonitor.getLevel();
            }
            TimeWidgetProvider.updateWidget(this);
            WeatherWidgetProvider.updateWidget(this);
            BatteryClockProvider.updateWidget(this, batteryLevel);
        }
        // Runs for every start command, whatever the action.
        StatsReporter.getInstance(getApplicationContext()).report();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 服务销毁时停止所有监听器
        stopWorkers();
        // 清理天气抓取器资源
        if (weatherFetcher != null) {
            weatherFetcher.stop();
            weatherFetcher = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, created together with the service.
        return binder;
    }
}
