/*
 * Renders a clock-and-battery home-screen widget into an off-screen bitmap and pushes it to every
 * instance of this provider. The widget host calls onUpdate, which only asks WidgetService for an
 * update; the service then calls updateWidget with the current battery level. buildViews first
 * stores the 12/24-hour mode, the date patterns and the level in shared static state. renderBitmap
 * then clears the cached bitmap, and drawFace paints the background, the text and, through
 * drawBattery, the battery readout onto the static canvas. The bitmap and canvas persist across
 * updates until onDisabled releases them.
 */
package app.theme.burningmagicbook.us.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import common.ClockTextHelper;
import common.FontLoader;
import common.PendingIntentFactory;
import common.ScreenUtil;
import common.WidgetEnabler;

public class BatteryClockProvider extends AppWidgetProvider {

    /**
     * Unused: loadState only holds its initial value.
     */
    enum LoadStatus {
        UNKOWN, LOADDING, SUCESSED, FAILED,
    }

    /**
     * Last level passed to updateWidget; setFormats writes it and drawBattery reads it, so it has
     * to be set before the bitmap is drawn.
     */
    public static int batteryLevel;
    // 静态变量，缓存点击意图，减少每次更新时重复创建
    private static PendingIntent clickIntent;
    // 标记 clickIntent 是否已初始化，用于延迟初始化
    private static boolean clickIntentReady = false;
    // 设计基准宽高（根据屏幕宽度选择）
    private static final float baseWidth = ScreenUtil.getScreenWidth() > 1000 ? 660 : 550;
    /**
     * Screens wider than 1000 px use a 660 by 360 design box, others 550 by 300; both boxes have
     * the same height-to-width ratio, 300/550 = 360/660.
     */
    private static final float baseHeight = ScreenUtil.getScreenWidth() > 1000 ? 360 : 300;
    // 宽高比
    private static final float aspectRatio = baseHeight / baseWidth;
    /**
     * Fraction of a 1080 px reference width the widget takes. Example: a 720 px screen uses
     * 550/1080, so widgetWidth = min((int)(720 × 0.509), 550) = 366 and widgetHeight = (int)(366 ×
     * 300/550) = 199; a 1440 px screen computes 880 and is capped at 660.
     */
    private static final float scale = baseWidth / 1080;
    // 根据屏幕宽度缩放后的实际宽（像素）
    private static final int widgetWidth = Math.min(
            (int) (ScreenUtil.getScreenWidth() * scale),
            (int) baseWidth);
    // 根据比例计算高度
    private static final int widgetHeight = (int) (widgetWidth * aspectRatio);
    /**
     * Transparent margin on each side of the bitmap; every drawing offset adds it so content stays
     * inside the margin.
     */
    private static final int padding = ScreenUtil.dpToPx(8.0F);
    private static String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Set by setFormats and read by drawFace to decide whether the AM/PM marker is drawn.
     */
    private static boolean is12HourFormat = false;
    private static LoadStatus loadState = LoadStatus.UNKOWN;
    // Bitmap 缓存，避免频繁创建
    private static Bitmap buffer;
    /**
     * Wraps buffer; both are created lazily by renderBitmap and cleared together by
     * releaseBitmaps, and drawFace and drawBattery draw through this canvas.
     */
    private static Canvas canvas;

    /**
     * Draws nothing itself; the service's update action calls updateWidget with the battery level
     * the service has read.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 启动服务以请求更新
        WidgetService.requestUpdate(context);
    }

    /**
     * Size changes need no handling here because the bitmap size comes only from the screen-width
     * constants above.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
    }

    @Override
    public void onEnabled(Context context) {
        WidgetEnabler.enable(context);
    }

    @Override
    public void onDisabled(Context context) {
        // 清理资源
        releaseBitmaps();
        WidgetEnabler.disable(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * 更新小部件外观（由外部服务调用）
     */
    public static void updateWidget(Context context, int batteryLevel) {
        RemoteViews views = buildViews(context, batteryLevel);
        pushUpdate(context, views);
    }

    /**
     * 释放 Bitmap 缓存，防止内存泄漏
     */
    private static void releaseBitmaps() {
        // Recycling frees the pixel memory; nulling the field makes renderBitmap allocate a fresh
        // bitmap on the next update instead of drawing into a recycled one.
        if (buffer != null && !buffer.isRecycled()) {
            buffer.recycle();
            buffer = null;
        }
        // 画布也置空，等待下次重新创建
        if (canvas != null) {
            // The old canvas still targets the recycled bitmap, so it is dropped and renderBitmap
            // builds a new one around the new buffer.
            canvas = null;
        }
    }

    /**
     * 构建新的 RemoteViews 实例
     */
    private static RemoteViews buildViews(Context context, int batteryLevel) {
        // 加载布局
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_3);
        // 设置时间和日期格式
        setFormats(context, batteryLevel);
        // 渲染位图并设置到 ImageView
        views.setImageViewBitmap(R.id.widget_3, renderBitmap(context));
        // 延迟初始化点击意图（只初始化一次）
        if (!clickIntentReady) {
            // Created on the first build only; the ready flag, not the intent, gates this, so a
            // null from the factory is kept and later builds set no click handler.
            clickIntent = PendingIntentFactory.create(context);
            clickIntentReady = true;
        }
        // 设置点击事件
        if (clickIntent != null) {
            views.setOnClickPendingIntent(R.id.widget_clock_3, clickIntent);
        }
        return views;
    }

    /**
     * 设置时间、日期的文本格式化，并记录电池电量
     */
    private static void setFormats(Context context, int batteryLevel) {
        // Reads the system 12/24-hour setting on every update, so a settings change shows on the
        // next refresh.
        boolean is24hour = DateFormat.is24HourFormat(context);
        // 设置12/24小时制
        if (is24hour) {
            ClockTextHelper.getInstance().setTimeFormat("HH", "mm");
            is12HourFormat = false;
        } else {
            ClockTextHelper.getInstance().setTimeFormat("hh", "mm");
            is12HourFormat = true;
        }
        // Stored statically because drawBattery takes only a context and reads the level from this
        // field.
        BatteryClockProvider.batteryLevel = batteryLevel;
        // 日期格式：月、日、年
        ClockTextHelper.getInstance().setDateFormat("MMM", "dd", "yyyy");
        ClockTextHelper.getInstance().refresh(context);
        ClockTextHelper.getInstance().setWeekFormat("EEE");
    }

    /**
     * 创建或复用 Bitmap 进行绘制
     */
    private static Bitmap renderBitmap(Context context) {
        // 首次渲染时创建 Bitmap，之后复用
        if (buffer == null) {
            // Size is the widget box plus padding on every side; in the 720 px example that is
            // (366 + 2p) by (199 + 2p), where p is 8 dp in pixels.
            buffer = Bitmap.createBitmap(widgetWidth + padding * 2, widgetHeight + padding * 2, Bitmap.Config.ARGB_8888);
        }
        if (canvas == null) {
            canvas = new Canvas(buffer);
        }
        // 清空画布
        buffer.eraseColor(android.graphics.Color.TRANSPARENT);
        // 绘制表盘内容
        drawFace(context);
        // The same buffer object is returned on every update, repainted with the new face.
        return buffer;
    }

    /**
     * 在 Canvas 上绘制表盘背景和文字内容
     */

    private static void drawFace(Context context) {
        // One anti-aliased paint serves all text; each block sets its own size and colour, while
        // the alignment carries over from block to block.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // --- 绘制背景和字体图 ---
        Bitmap background = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.widget_bg_3);
        Bitmap clockFace = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.widget3_font);
        // 缩放矩阵
        Matrix matrix = new Matrix();
        // A scale of 1 on both axes keeps the decoded sizes, so the scaled background has the
        // resource's own pixel size.
        matrix.postScale(1f, 1f);

        // 使用缩放矩阵创建背景图
        Bitmap scaledBackground = Bitmap.createBitmap(background, 0, 0,
                background.getWidth(), background.getHeight(), matrix, true);

        int backgroundWidth = scaledBackground.getWidth();
        int backgroundHeight = scaledBackground.getHeight();

        // Centres the background in the widget box: with a box 366 wide and a background 300 wide
        // the offset is (366 − 300)/2 = 33, and padding is then added. A background larger than
        // the box gives a negative offset and reaches equally past both edges.
        int backgroundX = (widgetWidth - backgroundWidth) / 2;
        int backgroundY = (widgetHeight - backgroundHeight) / 2;

        backgroundX += padding;
        backgroundY += padding;

        // 绘制背景
        canvas.drawBitmap(scaledBackground, backgroundX, backgroundY, paint);

        // 获取字体图的宽高
        int clockFaceWidth = clockFace.getWidth();
        int clockFaceHeight = clockFace.getHeight();

        // 居中计算字体图左上角坐标
        int clockX = backgroundX + (backgroundWidth - clockFaceWidth) / 2;
        // The font image is centred on the background, not on the widget box, so it moves with the
        // background offsets.
        int clockY = backgroundY + (backgroundHeight - clockFaceHeight) / 2;

        // 绘制字体图
        canvas.drawBitmap(clockFace, clockX, clockY, paint);

        // --- 文字设置与绘制 ---
        // 获取文字
        String amPm = ClockTextHelper.getInstance().getAmPm();
        String hour = ClockTextHelper.getInstance().getHour();
        String minute = ClockTextHelper.getInstance().getMinute();
        ClockTextHelper.getInstance().getYear();
        String day = ClockTextHelper.getInstance().getDay();
        String month = ClockTextHelper.getInstance().getMonth();
        String week = ClockTextHelper.getInstance().getWeek();

        Rect bounds = new Rect();

        // 通用文本设置
        paint.setTypeface(FontLoader.load(context, context.getResources().getString(R.string.time_font_type)));

        // Time is drawn only when both hour and minute are non-empty.
        if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.time_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.time_font_color));

            String timeText = hour + ":" + minute;
            paint.getTextBounds(timeText, 0, timeText.length(), bounds);

            float xPercent = 65f;
            float yPercent = 10f;

            // Positions are percentages of the background size, so the text follows the background
            // whatever its pixel size. With CENTER alignment x is the text's horizontal centre:
            // 65% of a 300 px background puts it 195 px from the background's left edge.
            int x = (int) (backgroundWidth * xPercent / 100f);
            int y = (int) (backgroundHeight * yPercent / 100f);

            int drawX = backgroundX + x;
            // The baseline is pushed down by the text height so the top of the glyphs lands near
            // the percentage line; a 200 px tall background gives y = 20, and text 40 px high gets
            // its baseline at backgroundY + 60.
            int drawY = backgroundY + y + bounds.height();

            canvas.drawText(timeText, drawX, drawY, paint);
        }

        // The date needs week, month and day all non-empty; with week "Mon", month "Jan" and day
        // "05" the text built below is "Mon. Jan,05.".
        if (!TextUtils.isEmpty(week) && !TextUtils.isEmpty(month) && !TextUtils.isEmpty(day)) {
            // 设置画笔
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.time_font_color));

            // 拼接日期字符串
            String dateText = week + ". " + month + "," + day + ".";

            // 获取文字边界
            paint.getTextBounds(dateText, 0, dateText.length(), bounds);

            // 百分比偏移
            float xPercent = 67f;
            float yPercent = 45f;

            int x = (int) (backgroundWidth * xPercent / 100f);
            int y = (int) (backgroundHeight * yPercent / 100f);

            int drawX = backgroundX + x;
            int drawY = backgroundY + y + bounds.height();

            // 绘制文字
            canvas.drawText(dateText, drawX, drawY, paint);
        }

        // The marker shows only in 12-hour mode. It inherits CENTER alignment from an earlier
        // block, or the Paint default of left alignment if neither the time nor the date was
        // drawn, and is placed at 95% of the background width.
        if (is12HourFormat && !TextUtils.isEmpty(amPm)) {
            amPm = amPm.toUpperCase();

            // 设置画笔
            paint.setTextSize(context.getResources().getDimension(R.dimen.ampm_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.time_font_color));

            // 获取文字边界
            paint.getTextBounds(amPm, 0, amPm.length(), bounds);

            // 百分比偏移
            float xPercent = 95f;
            float yPercent = 28f;

            int x = (int) (backgroundWidth * xPercent / 100f);
            int y = (int) (backgroundHeight * yPercent / 100f);

            int drawX = backgroundX + x;
            int drawY = backgroundY + y + bounds.height();

            // 绘制文字
            canvas.drawText(amPm, drawX, drawY, paint);
        }

        // Battery text and icon are painted over the face; drawBattery uses the static canvas, so
        // it only works after renderBitmap has created it.
        drawBattery(context);
    }


    /**
     * Recomputes the background size and offset the same way drawFace does, so the battery items
     * line up with the face; it reads the static batteryLevel and needs the canvas from
     * renderBitmap.
     */
    public static void drawBattery(Context context) {
        // 背景图
        Bitmap background = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.widget_bg_3);
        // 缩放矩阵
        Matrix matrix = new Matrix();
        matrix.postScale(1f, 1f);
        // 应用缩放后的背景图
        Bitmap scaledBackground = Bitmap.createBitmap(background, 0, 0,
                background.getWidth(), background.getHeight(), matrix, true);

        Bitmap bitmap_20 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_20);
        Bitmap bitmap_40 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_40);
        Bitmap bitmap_60 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_60);
        Bitmap bitmap_80 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_80);
        Bitmap bitmap_100 = BitmapFactory.decodeResource(context.getResources(), R.drawable.baterry_100);

        // 应用缩放后的电池图片
        Bitmap scaledBitmap0 = Bitmap.createBitmap(bitmap_20, 0, 0,
                bitmap_20.getWidth(), bitmap_20.getHeight(), matrix, true);
        Bitmap scaledBitmap1 = Bitmap.createBitmap(bitmap_40, 0, 0,
                bitmap_40.getWidth(), bitmap_40.getHeight(), matrix, true);
        Bitmap scaledBitmap2 = Bitmap.createBitmap(bitmap_60, 0, 0,
                bitmap_60.getWidth(), bitmap_60.getHeight(), matrix, true);
        Bitmap scaledBitmap3 = Bitmap.createBitmap(bitmap_80, 0, 0,
                bitmap_80.getWidth(), bitmap_80.getHeight(), matrix, true);
        Bitmap scaledBitmap4 = Bitmap.createBitmap(bitmap_100, 0, 0,
                bitmap_100.getWidth(), bitmap_100.getHeight(), matrix, true);

        int backgroundWidth = scaledBackground.getWidth();
        int backgroundHeight = scaledBackground.getHeight();

        // 计算背景左上角
        int backgroundX = (widgetWidth - backgroundWidth) / 2;
        int backgroundY = (widgetHeight - backgroundHeight) / 2;

        // 添加内边距补偿
        backgroundX += padding;
        backgroundY += padding;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect bounds = new Rect();

        // 文字配置
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(FontLoader.load(context, context.getResources().getString(R.string.battery_font_type_3)));
        paint.setColor(context.getResources().getColor(R.color.battery_color_3));
        paint.setTextSize(context.getResources().getDimension(R.dimen.battery_size_3));

        // 绘制电池文字
        paint.setTextAlign(Paint.Align.CENTER);
        // A level of 57 gives "57%", centred at 97% of the background width with its top near 68%
        // of its height.
        String batteryText = BatteryClockProvider.batteryLevel + "%";
        paint.getTextBounds(batteryText, 0, batteryText.length(), bounds);

        float xPercent = 97f;
        float yPercent = 68f;

        int x = (int) (backgroundWidth * xPercent / 100f);
        int y = (int) (backgroundHeight * yPercent / 100f);

        int drawX = backgroundX + x;
        int drawY = backgroundY + y + bounds.height();

        canvas.drawText(batteryText, drawX, drawY, paint);
        // The icon is chosen in 20-point buckets that include their upper bound: 20 or less, zero
        // and negatives included, uses the 20 image, 21 to 40 the 40 image, and so on up to 100; a
        // level above 100 draws no icon. Every icon has its top-left corner at 41% across and 65%
        // down the background.
        if (batteryLevel <= 20) {
            // 绘制电池图标
            float iconX = backgroundWidth * 41 / 100f + backgroundX;
            int iconY = (int) (backgroundHeight * 65 / 100f) + backgroundY;
            canvas.drawBitmap(scaledBitmap0, iconX, iconY, paint);

        }

        if (batteryLevel > 20 && batteryLevel <= 40) {
            // 绘制电池图标
            float iconX = backgroundWidth * 41 / 100f + backgroundX;
            int iconY = (int) (backgroundHeight * 65 / 100f) + backgroundY;
            canvas.drawBitmap(scaledBitmap1, iconX, iconY, paint);
        }

        if (batteryLevel > 40 && batteryLevel <= 60) {
            // 绘制电池图标
            float iconX = backgroundWidth * 41 / 100f + backgroundX;
            int iconY = (int) (backgroundHeight * 65 / 100f) + backgroundY;
            canvas.drawBitmap(scaledBitmap2, iconX, iconY, paint);
        }

        if (batteryLevel > 60 && batteryLevel <= 80) {
            // 绘制电池图标
            float iconX = backgroundWidth * 41 / 100f + backgroundX;
            int iconY = (int) (backgroundHeight * 65 / 100f) + backgroundY;
            canvas.drawBitmap(scaledBitmap3, iconX, iconY, paint);
        }

        if (batteryLevel > 80 && batteryLevel <= 100) {
            // 绘制电池图标
            float iconX = backgroundWidth * 41 / 100f + backgroundX;
            int iconY = (int) (backgroundHeight * 65 / 100f) + backgroundY;
            canvas.drawBitmap(scaledBitmap4, iconX, iconY, paint);
        }
    }

    /**
     * 将构建好的 RemoteViews 推送到对应的小部件实例
     */
    private static void pushUpdate(Context context, RemoteViews views) {
        // Targeting the provider class updates every placed instance of this widget with the same
        // views.
        ComponentName widget = new ComponentName(context, BatteryClockProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(widget, views);
    }
}
