package common;

import android.os.Binder;

/**
 * The binder that WidgetService returns from onBind.
 */
public class WidgetBinder extends Binder {
}
