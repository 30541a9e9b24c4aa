/*
 * Robolectric tests that drive the floating ball through the SDK's create, hide, show and remove
 * calls and through synthetic touch events. Results are read back from the shadow window manager,
 * the resource id of the ball's drawable, saved preferences and the latest popup window.
 * createBall registers an exit callback that records into exits, so tests can check that the game
 * was told. Timed steps such as dimming, hiding and sliding only happen as the main looper idles,
 * so checks either idle it directly or poll with waitFor.
 */
package com.evsavo.sdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.evsavo.sdk.EvsaVo;
import com.evsavo.sdk.SdkTestCase;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;
import com.evsavo.sdk.view.FlyWebActivity;
import com.evsavo.sdk.view.WebJsBridge;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloatBallTest extends SdkTestCase {

    /**
     * Gets one "exit" each time the callback passed to createFloatView fires; the change-account
     * test expects exactly one.
     */
    private final List<String> exits = new ArrayList<>();

    /**
     * Idles the main looper first so pending window additions and removals land, then keeps the
     * last FloatView found; returns null when none is attached, which the hide and remove checks
     * rely on.
     */
    private FloatView ball() {
        WindowManager windowManager = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
        shadowOf(Looper.getMainLooper()).idle();
        FloatView ball = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof FloatView) {
                ball = (FloatView) view;
            }
        }
        return ball;
    }

    private FloatView createBall() {
        EvsaVo.getInstance(game).createFloatView(() -> exits.add("exit"));
        FloatView ball = ball();
        assertTrue("no ball in the window manager", ball != null);
        return ball;
    }

    private static int image(FloatView ball) {
        // Resource id the ball's current drawable was built from, compared against FlyMResource
        // ids to tell each look apart.
        return shadowOf(ball.getDrawable()).getCreatedFromResId();
    }

    private static void touch(FloatView ball, int action, float x, float y) {
        // Feeds the event straight to onTouchEvent with down and event times of 0, so no real
        // touch dispatch is involved.
        ball.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void ballDimsWhenIdleThenHidesHalf() {
        FloatView ball = createBall();
        // A new ball starts opaque, dims after idling, then half-hides on the left, the side used
        // when nothing was saved.
        assertEquals(FlyMResource.drawable("fly_float_no_transparent"), image(ball));
        waitFor("the ball to dim", () -> image(ball) == FlyMResource.drawable("fly_float_dark"));
        waitFor("the ball to hide", () -> image(ball) == FlyMResource.drawable("fly_float_dark_left"));
    }

    @Test
    public void dragDocksOnTheNearerSideAndTheNextBallStartsThere() {
        FloatView ball = createBall();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        touch(ball, MotionEvent.ACTION_DOWN, 20, 100);
        touch(ball, MotionEvent.ACTION_MOVE, width - 30, 200);
        touch(ball, MotionEvent.ACTION_UP, width - 30, 200);
        // Dropped near the right edge, the ball docks right. The saved x is width + 20 + ball
        // width. The saved y is the up y minus the down y: 200 - 100 = 100.
        assertTrue(Util.isBoolean(game, "is_right"));
        assertEquals(width + 20 + ball.getWidth(), (int) Util.getFloat(game, "float_x"));
        assertEquals(100, (int) Util.getFloat(game, "float_y"));
        // Lets the slide finish before the ball is removed, so the next ball reads the final saved
        // position.
        waitFor("the slide to end", () -> ball.canClick);

        EvsaVo.getInstance(game).removeFloatView();
        FloatView next = createBall();
        // The next ball is placed from the saved preferences, so they outlive removal.
        assertEquals(width + 20 + ball.getWidth(), next.windowManagerParams.x);
        assertEquals(100, next.windowManagerParams.y);
        waitFor("the ball to hide on the right", () -> image(next) == FlyMResource.drawable("fly_float_dark_right"));

        // Dropped at x = 40, nearer the left, it docks left with x 0; y is again up minus down:
        // 300 - 20 = 280.
        touch(next, MotionEvent.ACTION_DOWN, 20, 20);
        touch(next, MotionEvent.ACTION_MOVE, 40, 300);
        touch(next, MotionEvent.ACTION_UP, 40, 300);
        assertFalse(Util.isBoolean(game, "is_right"));
        assertEquals(0, (int) Util.getFloat(game, "float_x"));
        assertEquals(280, (int) Util.getFloat(game, "float_y"));
    }

    @Test
    public void tapDuringTheSlideStopsItWhereItIs() {
        FloatView ball = createBall();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        touch(ball, MotionEvent.ACTION_DOWN, 20, 100);
        touch(ball, MotionEvent.ACTION_MOVE, width - 30, 200);
        touch(ball, MotionEvent.ACTION_UP, width - 30, 200);
        // 20 ms is enough for the slide to start but not to finish, so x is read mid-slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        int x = ball.windowManagerParams.x;
        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        // After a down, 500 more ms of idling must leave x unchanged, showing the slide stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(x, ball.windowManagerParams.x);
        touch(ball, MotionEvent.ACTION_UP, 20, 20);
        assertTrue(ball.canClick);
    }

    @Test
    public void hideShowAndRemoveTheBall() {
        createBall();
        EvsaVo.getInstance(game).hideFloatView();
        assertEquals(null, ball());
        EvsaVo.getInstance(game).showFloatView();
        assertTrue(ball() != null);
        // Unlike hide, remove discards the ball, so a later show brings nothing back.
        EvsaVo.getInstance(game).removeFloatView();
        assertEquals(null, ball());
        EvsaVo.getInstance(game).showFloatView();
        assertEquals(null, ball());
    }

    private View openMenu() {
        FloatView ball = createBall();
        // The popup seen before the tap lets waitFor tell when a new one appears; a tap is a down
        // and an up at the same point.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        waitFor("the menu", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    @Test
    public void menuOpensTheUserCentreAndRealNamePagesWhenLoggedIn() {
        initSdk();
        openMenu().findViewById(id("fly_float_popup_userCenter")).performClick();
        // Before login, the user centre only toasts a request to log in.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        SdkConstants.isLoggedIn = true;
        // Each openMenu creates a ball, so the previous one is removed first.
        EvsaVo.getInstance(game).removeFloatView();
        openMenu().findViewById(id("fly_float_popup_userCenter")).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.evsavo.sdk.view.FlyWebActivity", web.getComponent().getClassName());
        assertTrue(web.getStringExtra("web_url").endsWith("/api/v7/web/user/index"));
        assertTrue(web.getStringExtra("params").contains("data="));
        assertEquals("userCenter", web.getStringExtra("type"));

        EvsaVo.getInstance(game).removeFloatView();
        openMenu().findViewById(id("fly_float_popup_real")).performClick();
        web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.getStringExtra("web_url").endsWith("/api/v7/web/indentify/index"));
    }

    @Test
    public void changeAccountOnTheUserCentreLogsOutAndTellsTheGame() {
        initSdk();
        registerOnScreens("secret123");
        openMenu().findViewById(id("fly_float_popup_userCenter")).performClick();
        // registerOnScreens logs the player in through the screens. changeAccount is called on the
        // interface the page registers as "huosdk". It must close the page, log out, clear the
        // saved username and fire the exit callback once.
        ActivityController<FlyWebActivity> page = open(FlyWebActivity.class);
        WebView webView = page.get().findViewById(id("fly_webView"));
        ((WebJsBridge) shadowOf(webView).getJavascriptInterface("huosdk")).changeAccount();
        waitClosed(page);
        assertFalse(SdkConstants.isLoggedIn);
        assertEquals("", Util.getString(game, "username"));
        assertEquals(Arrays.asList("exit"), exits);
    }

    @Test
    public void menuHidesTheBallAfterConfirming() {
        openMenu().findViewById(id("fly_float_popup_hide")).performClick();
        // Confirming the alert removes the ball and sets the closed flag.
        assertEquals("是否关闭悬浮球菜单？", answerAlert(true));
        assertEquals(null, ball());
        assertTrue(SdkConstants.isFloatClosed);
    }

    @Test
    public void clicksWithinOneSecondCountOnce() throws Exception {
        List<View> clicks = new ArrayList<>();
        // Counts a click only if MIN_CLICK_DELAY_TIME has passed since the last counted one. The
        // test sleeps in real time, so the third click comes 50 ms after the window ends.
        NoDuplicateClickListener listener = new NoDuplicateClickListener() {
            @Override
            public void onNoDuplicateClick(View v) {
                clicks.add(v);
            }
        };
        View view = new View(game);
        listener.onClick(view);
        listener.onClick(view);
        assertEquals(1, clicks.size());
        Thread.sleep(NoDuplicateClickListener.MIN_CLICK_DELAY_TIME + 50);
        listener.onClick(view);
        assertEquals(2, clicks.size());
    }
}
