/*
 * Base class for the SDK tests under Robolectric. One platform server starts per test class and
 * serves all of its tests. Before each test, the SDK's static flags and token are reset,
 * permissions are granted and a bare Activity is set up as the game. The callback factories add
 * one text line per callback to events, so tests assert on the order and wording of what the game
 * was told. Screen helpers act as Android would: open builds the last started activity from its
 * intent, waitClosed pumps the main looper until the screen finishes and then tears it down, and
 * returnResult passes a child's result back by hand. initSdk has to run before any other SDK call.
 */
package com.evsavo.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.TextView;

import com.evsavo.sdk.callback.IInitCallback;
import com.evsavo.sdk.callback.ILoginCallback;
import com.evsavo.sdk.callback.IPayCallback;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.view.FlyLoginActivity;
import com.evsavo.sdk.view.FlyRegisterActivity;
import com.evsavo.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Plays the game and the person at the SDK's screens against the platform server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * Counter appended to generated names, so two names made in the same millisecond still differ.
     */
    private static final AtomicInteger NAMES = new AtomicInteger();

    /**
     * Static, so the server and the accounts registered on it persist across the tests of a class;
     * tests therefore use fresh names and order ids.
     */
    protected static PlatformServer server;
    /**
     * A plain Activity playing the host game; SDK calls get it as their context.
     */
    protected Activity game;
    /** What the callbacks received, in order. */
    protected final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start();
    }

    @Before
    public void newGame() {
        // The SDK keeps its state in static fields that survive between tests in one JVM;
        // resetting them gives each test an SDK that is neither initialised nor logged in.
        SdkConstants.isInitialized = false;
        SdkConstants.isLoggedIn = false;
        SdkConstants.isFloatShowing = false;
        SdkConstants.isFloatDisabled = false;
        SdkConstants.userToken = "";
        server.withdrawUpdate();
        // The person has granted what the SDK asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SdkConstants.ALL_PERMISSIONS);
        // setup runs create, start and resume, so the game is resumed before the SDK uses it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // id() looks resource ids up by name through FlyMResource, which is bound to this test's
        // activity here.
        FlyMResource.initInstance(game);
    }

    @After
    public void removeBall() {
        // Removes the floating view after each test so it does not stay attached into the next
        // one.
        EvsaVo.getInstance(game).removeFloatView();
    }

    protected static String newName() {
        // For example, a time of 1234567890123 mod 100000 gives 90123, and the third call yields
        // player901233.
        return "player" + System.currentTimeMillis() % 100000 + NAMES.incrementAndGet();
    }

    protected static HashMap<String, String> appParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("app_id", "1001");
        map.put("app_key", "appkey1001");
        map.put("client_id", "2001");
        map.put("client_key", "clientkey2001");
        return map;
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        // Polls for up to 15 seconds of real time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The main looper's clock moves on with the real one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Checked after each idle, so results that background threads posted to the main
            // looper have already been delivered.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives background network threads time to progress between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails with the description, so a timeout names what never happened.
        fail("timed out waiting for " + what);
    }

    /** Fetches a page of the server stand-in, as the WebView would. */
    protected static String fetch(String url) throws Exception {
        // Reads the page over a plain URL connection from the server's socket, outside the
        // WebView.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A request for an image on a page, as the WebView reports one that failed. */
    protected static WebResourceRequest imageRequest() {
        // Only getUrl and isForMainFrame matter to the tests; a false isForMainFrame marks the
        // error as a subresource's.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse("http://127.0.0.1/logo.png");
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    protected static int id(String name) {
        return FlyMResource.id(name);
    }

    protected static void type(Activity activity, String id, String text) {
        ((EditText) activity.findViewById(id(id))).setText(text);
    }

    protected static void click(Activity activity, String id) {
        // performClick returns false when the view has no click listener, so a button that does
        // nothing fails the test with its id.
        assertTrue(id, activity.findViewById(id(id)).performClick());
    }

    /** Answers the SDK's alert dialog that is showing: true for its ok button, false for cancel. */
    protected static String answerAlert(boolean ok) {
        // Takes the most recently created dialog; the assertion ensures it is still showing.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        String message = ((TextView) alert.findViewById(id("fly_tv_alert_message"))).getText().toString();
        alert.findViewById(id(ok ? "fly_tv_alert_ok" : "fly_tv_alert_cancel")).performClick();
        // Runs what the click posted, such as callbacks and activity starts.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Opens the activity that the SDK started last, as Android would. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each started screen can be opened once;
        // null means nothing was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no screen was started", intent != null);
        assertTrue(intent.getComponent().getClassName(), screen.getName().equals(intent.getComponent().getClassName()));
        // Builds the screen from the real intent, so it sees the extras the SDK put there.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Waits until the screen finishes itself, then destroys it as Android would. */
    protected static void waitClosed(ActivityController<? extends Activity> screen) {
        waitFor("the screen to close", () -> screen.get().isFinishing());
        // Robolectric does not drive the lifecycle after finish, so pause, stop and destroy are
        // run here to let the screen's teardown happen.
        screen.pause().stop().destroy();
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    protected static void returnResult(ActivityController<? extends Activity> child, Activity parent) {
        // Uses the child's own intent as the request, together with its recorded result code and
        // result intent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child.get()).getResultCode(),
                shadowOf(child.get()).getResultIntent());
    }

    /**
     * Records "init", or "init fail" with the code and message.
     */
    protected IInitCallback initCallback() {
        return new IInitCallback() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFail(int code, String msg) {
                events.add("init fail " + code + " " + msg);
            }
        };
    }

    protected ILoginCallback loginCallback() {
        return new ILoginCallback() {
            @Override
            public void onSuccess(String nickname, String memId, String cpUserToken) {
                events.add("login " + nickname + " " + memId);
            }

            @Override
            public void onFail(int code, String msg) {
                events.add("login fail " + code + " " + msg);
            }

            @Override
            public void onCancel() {
                events.add("login cancel");
            }
        };
    }

    protected IPayCallback payCallback() {
        return new IPayCallback() {
            @Override
            public void onSuccess(String orderId, double amount) {
                // The double amount is concatenated as is, so 6 is recorded as 6.0.
                events.add("pay " + orderId + " " + amount);
            }

            @Override
            public void onFail(int code, String msg, String orderId, double amount) {
                events.add("pay fail " + code + " " + msg);
            }

            @Override
            public void onCancel() {
                events.add("pay cancel");
            }
        };
    }

    protected void initSdk() {
        // Cleared first, so the wait below sees this init's completion and not an earlier one.
        SdkConstants.isInitialized = false;
        EvsaVo.initInstance(game, appParams(), initCallback());
        waitFor("init", () -> SdkConstants.isInitialized);
        // Drops the init event so each test starts with an empty list.
        events.clear();
    }

    /** Logs in on the login screen that login(cb) opens when no account is saved. */
    protected void loginOnScreen(String name, String password) {
        EvsaVo.getInstance(game).login(loginCallback());
        ActivityController<FlyLoginActivity> login = open(FlyLoginActivity.class);
        type(login.get(), "fly_et_login_account", name);
        type(login.get(), "fly_et_login_password", password);
        click(login.get(), "fly_layout_login_ok");
        // Waits only for the login screen to close; the login event stays in events.
        waitClosed(login);
    }

    /** Registers a new account by name on the SDK's screens, which logs it in; returns the name. */
    protected String registerOnScreens(String password) {
        String name = newName();
        EvsaVo.getInstance(game).login(loginCallback());
        ActivityController<FlyLoginActivity> login = open(FlyLoginActivity.class);
        click(login.get(), "fly_layout_login_register");
        ActivityController<FlyRegisterActivity> register = open(FlyRegisterActivity.class);
        click(register.get(), "fly_layout_register_title_account");
        type(register.get(), "fly_et_register_account", name);
        type(register.get(), "fly_et_register_account_password", password);
        click(register.get(), "fly_layout_register_ok");
        waitClosed(register);
        // The register result goes back to the login screen, which then completes the login and
        // closes.
        returnResult(register, login.get());
        waitClosed(login);
        return name;
    }
}
