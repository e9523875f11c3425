/*
 * Loads asset fonts once per path and hands later callers the cached Typeface; load is
 * synchronized, so two threads cannot both create and store a font for the same path.
 */
package common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontLoader {
    // 按资源路径缓存字体，避免每次绘制都重新读取
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * 从 assets 中加载字体，path 为 assets 下的相对路径
     */
    public static synchronized Typeface load(Context context, String path) {
        Typeface typeface = cache.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            cache.put(path, typeface);
        }
        return typeface;
    }
}
