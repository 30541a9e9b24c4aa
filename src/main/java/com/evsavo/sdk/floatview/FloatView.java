/*
 * Draggable floating button that lives in its own window above an activity. The constructor
 * restores the last saved position and starts a 3 s idle timer. That timer's task posts to the
 * main-thread handler, which dims the button and, 0.6 s later, swaps in a half-hidden left or
 * right image. A touch cancels both timers, and a drag moves the window with the finger. On
 * release the button slides to the nearer side in 16 ms frames, position and side are saved, and
 * the idle timer restarts; a tap without a drag goes to the click listener unless a slide is
 * running.
 */
package com.evsavo.sdk.floatview;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evsavo.sdk.utils.DeviceUtil;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends ImageView {

    private Activity mActivity;
    private int statusBarHeight;
    WindowManager windowManager;
    int screenWidth;


    WindowManager.LayoutParams windowManagerParams;
    /**
     * Touch point inside the view at ACTION_DOWN; it is subtracted from raw finger coordinates so
     * the grabbed spot stays under the finger.
     */
    private float mTouchX;
    private float mTouchY;
    private float mX;
    private float y;
    private float x;
    private Timer timer;
    private TimerTask timerTask;
    private Timer secondTimer;
    private TimerTask secondTask;
    /**
     * Becomes true only once a drag exceeds 5 px; on release it decides between sliding to a side
     * and delivering a click.
     */
    private boolean isMove = false;
    boolean isHide;
    /**
     * Checked inside the timer tasks, because Timer.cancel does not stop a task that is already
     * running; a late run then posts nothing.
     */
    boolean isCancel;
    boolean isSecondCancel;
    /**
     * 是否拖到右边
     */
    boolean isRight = false;
    boolean isTouch = false;

    private NoDuplicateClickListener mClickListener;
    View image;
    private int defaultResource;
    int darkResource;
    int leftResource;
    int rightResource;


    /**
     * False from the start of a release slide until the frame after its last step, or until a tap
     * stops the slide, so taps during a slide are not delivered as clicks.
     */
    boolean canClick = true;
    /**
     * Number of slide frames per half screen width, set from orientation in the constructor.
     */
    int step;
    int slideStep;
    float distance;
    /**
     * Window x where the slide starts; each frame places x at xStart minus slideStep/count of
     * distance.
     */
    float xStart;
    int count;
    private static final int FREQUENCY = 16;

    /**
     * Timer tasks run on their own threads, so they only send messages here, and every image and
     * layout change happens on the main looper.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KEEP_TO_SIDE:

                    setImageResource(darkResource);
                    cancelTimerCount();
                    startSecondTimerCount();
                    break;
                case HIDE:
                    cancelSecondTimerCount();
                    // isHide is set only when hiding on the right side.
                    if (isRight) {
                        isHide = true;
                        setImageResource(rightResource);
                    } else {
                        setImageResource(leftResource);
                    }
                    break;
                case MOVE_SLOWLY:
                    // After the final step slideStep is count+1, so the message posted then lands
                    // here and re-enables clicks before the loop stops.
                    if (slideStep == count + 1) {
                        canClick = true;
                    }
                    // Example: width 1080, step 12, left edge at 300 sliding to 0 gives distance
                    // 300 and count = 2*12*300/1080 = 6, so x goes 300, 250, … 0 over seven
                    // frames.
                    count = (int) (2 * step * Math.abs(distance) / screenWidth);
                    if (slideStep <= count) {
                        windowManagerParams.x = (int) (xStart - slideStep * distance / count);
                        windowManager.updateViewLayout(image, windowManagerParams);
                        slideStep++;
                        // Frames are spaced FREQUENCY (16 ms) apart.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(MOVE_SLOWLY);
                            }
                        }, FREQUENCY);
                    }
                    break;
            }
        }
    };
    private static final int KEEP_TO_SIDE = 0;//贴边
    private static final int HIDE = 1;//隐藏
    private static final int MOVE_SLOWLY = 2;
    private boolean isUp;

    public FloatView(Activity activity, WindowManager.LayoutParams floatWindow, WindowManager windowManager) {
        super(activity);
        this.mActivity = activity;
        this.image = this;
        this.windowManager = windowManager;
        FlyMResource.initInstance(activity);
        defaultResource = FlyMResource.drawable("fly_float_no_transparent");
        darkResource = FlyMResource.drawable("fly_float_dark");
        leftResource = FlyMResource.drawable("fly_float_dark_left");
        rightResource = FlyMResource.drawable("fly_float_dark_right");
        windowManagerParams = floatWindow;
        isMove = false;
        // Landscape gets more frames (20) than portrait (12) for the same fraction of screen
        // width.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            step = 20;//横屏
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            step = 12;//竖屏
        }
        statusBarHeight = DeviceUtil.getStatusBarHeight(activity);
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        floatWindow.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        floatWindow.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key focus with the activity, and FLAG_NOT_TOUCH_MODAL passes
        // touches outside the button to windows behind it; without a status bar,
        // FLAG_LAYOUT_IN_SCREEN is added as well.
        if (DeviceUtil.hasStatusBar(mActivity)) {
            floatWindow.flags = floatWindow.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            floatWindow.flags = floatWindow.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        }
        floatWindow.gravity = Gravity.LEFT | Gravity.TOP;
        // With top-left gravity, x and y are offsets from the top-left corner; they are the values
        // onTouchEvent saved on the last drag release.
        floatWindow.x = (int) Util.getFloat(activity, "float_x");
        floatWindow.y = (int) Util.getFloat(activity, "float_y");
        floatWindow.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
        isRight = Util.isBoolean(mActivity, "is_right");
        setImageResource(defaultResource);
        startTimerCount();
    }

    private void updateViewPosition() {
        if (isUp) {
            canClick = false;
            // A positive distance slides left toward 0 and a negative one slides right; y is not
            // animated and takes effect with the first frame's layout update.
            distance = xStart - x;
            slideStep = 0;
            windowManagerParams.y = (int) (y - mTouchY);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MOVE_SLOWLY);
                }
            }, FREQUENCY);
        } else {

            // While dragging, the window's top-left is the raw finger position minus the grab
            // offset.
            windowManagerParams.x = (int) (x - mTouchX);
            windowManagerParams.y = (int) (y - mTouchY);
            windowManager.updateViewLayout(this, windowManagerParams);  //刷新显示的位置

        }

    }

    /**
     * 取消停靠边缘
     */
    public void cancelSecondTimerCount() {
        isSecondCancel = true;
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
        if (secondTask != null) {
            secondTask.cancel();
            secondTask = null;

        }
    }

    public void cancelTimerCount() {
        isCancel = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;

        }
    }

    public boolean isHide() {
        return isHide;
    }

//调整floatview位置


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        isTouch = true;
        isUp = false;
        xStart = 0;
        x = event.getRawX();
        y = event.getRawY();
        // Re-read on every event so the midpoint and right target use the current width; the slide
        // frames use the field set at construction.
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                isMove = false;
                mTouchX = event.getX();
                mTouchY = event.getY();
                // Stopping both timers keeps the button from dimming or hiding while it is held, and
                // a slide still running stops where it is.
                cancelTimerCount();
                cancelSecondTimerCount();
                handler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are in view coordinates relative to the down point; 5 px or less counts
                // as a tap.
                int cx = (int) (event.getX() - mTouchX);
                int cy = (int) (event.getY() - mTouchY);

                //过滤掉由于手抖引起的抖动
                if (Math.abs(cx) > 5 || Math.abs(cy) > 5) {
                    isMove = true;
                    setImageResource(defaultResource);
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouch = false;
                float middle = screenWidth / 2;
                if (isMove) {
                    isUp = true;
                    mX = mTouchX;
                    isMove = false;
                    // Left side: the slide starts from the window's current left edge and ends at
                    // 0.
                    if (x <= middle) {//往左移
                        xStart = x - mTouchX;
                        x = 0;
                        isRight = false;
                    } else {//往右移
                        // Right side: the slide starts from the raw finger x and targets
                        // screenWidth + mTouchX + width, which lies beyond the right edge.
                        xStart = x;
                        x = screenWidth + mTouchX + image.getWidth();
                        isRight = true;
                    }
                    updateViewPosition();
                    // The target x is saved, not the current one, so the next construction
                    // restores the docked spot; y is saved as the window top.
                    Util.saveFloat(mActivity, "float_x", x);
                    Util.saveFloat(mActivity, "float_y", y - mTouchY);
                    Util.saveBoolean(mActivity, "is_right", isRight);
                    // Restarts the idle cycle, so the button dims 3 s after release and hides 0.6
                    // s after that.
                    startTimerCount();

                } else {
                    setImageResource(defaultResource);
                    if (mClickListener != null && canClick) {
                        mClickListener.onClick(this);
                    }
                    // A tap that stopped a slide is not a click, but the next one is.
                    canClick = true;
                }
                // The button shows in full again, wherever it was hidden.
                isHide = false;
                mTouchX = mTouchY = 0;//两个变量记得归0
                break;
        }
        // Consuming every event keeps MOVE and UP arriving for this gesture.
        return true;
    }

    public void setNoDuplicateClickListener(NoDuplicateClickListener clickListener){
        this.mClickListener=clickListener;
    }

    public void startSecondTimerCount() {
        isSecondCancel = false;
        secondTimer = new Timer();
        secondTask = new TimerTask() {
            @Override
            public void run() {
                if (!isSecondCancel) {
                    handler.sendEmptyMessage(HIDE);
                }
            }
        };
        // Fires once, 600 ms after dimming.
        secondTimer.schedule(secondTask, 600);
    }

    public void startTimerCount() {
        isCancel = false;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!isTouch && !isCancel) {
                    handler.sendEmptyMessage(KEEP_TO_SIDE);
                }
            }
        };
        // Fires once after 3000 ms; if a touch is in progress, nothing is posted.
        timer.schedule(timerTask, 3000);
    }
}
