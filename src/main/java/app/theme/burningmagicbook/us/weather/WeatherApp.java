/*
 * Application subclass that sets up process-wide state when the app starts and exposes it through
 * static fields: the application itself, a Volley request queue and the package manager.
 */
package app.theme.burningmagicbook.us.weather;

import android.app.Application;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import common.AppInitializer;
import common.ModuleManager;

public class WeatherApp extends Application {

    // Volley 请求队列
    private static RequestQueue requestQueue;

    // 应用全局唯一实例，供其他模块访问 Application 上下文
    public static WeatherApp instance = null;

    // 系统 PackageManager，用于获取应用包信息
    public static PackageManager packageManager = null;

    private ModuleManager moduleManager = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // 设置全局单例
        instance = this;

        // 初始化模块管理器
        moduleManager = new ModuleManager();
        // instance is assigned first, so getInstance already returns this application while the
        // module manager and AppInitializer run.
        moduleManager.init(this);

        // 初始化 Volley 请求队列
        requestQueue = Volley.newRequestQueue(instance);

        AppInitializer.init(this);

        // 获取系统包信息管理器
        packageManager = instance.getPackageManager();
    }

    // 获取 Application 单例（用于访问全局上下文）
    public static WeatherApp getInstance() {
        // Returns null until onCreate has run, as do the request queue and package manager
        // getters.
        return instance;
    }

    // 获取全局唯一的 Volley 请求队列
    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
