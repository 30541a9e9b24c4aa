/*
 * Non-moving floating image configured like FloatView's window. It restores the same saved
 * position and side that FloatView writes on drag release and shows the default button image. It
 * has no touch handling, timers or animation of its own.
 */
package com.evsavo.sdk.floatview;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evsavo.sdk.utils.DeviceUtil;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.Util;

public class SecondFloatView extends ImageView {
   private Activity context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowManagerParams;
    private  int defaultResource;
   
    private boolean isRight = false;


    public SecondFloatView(Activity activity, WindowManager.LayoutParams floatWindow, WindowManager windowManager) {
        super(activity);
        this.context = activity;
        FlyMResource.initInstance(activity);
        defaultResource = FlyMResource.drawable("fly_float_no_transparent");
        this.windowManager = windowManager;
        windowManagerParams = floatWindow;
        floatWindow.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        floatWindow.format = PixelFormat.RGBA_8888;
        // Both branches make the window unfocusable and let outside touches through; without a
        // status bar, FLAG_LAYOUT_IN_SCREEN also positions it against the whole screen.
        if (DeviceUtil.hasStatusBar(context)) {
            floatWindow.flags = floatWindow.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            floatWindow.flags = floatWindow.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
        floatWindow.gravity = Gravity.LEFT | Gravity.TOP;
        // Reads the same keys FloatView saves, so this view appears where the floating button last
        // docked.
        floatWindow.x = (int) Util.getFloat(activity, "float_x");
        floatWindow.y = (int) Util.getFloat(activity, "float_y");
        floatWindow.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
        isRight = Util.isBoolean(context, "is_right");
        setImageResource(defaultResource);
    }

}
