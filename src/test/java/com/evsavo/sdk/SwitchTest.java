/*
 * Tests the switch-account screen, which lists accounts from the SDK's local login table.
 * twoAccounts registers two accounts, leaving the second signed in, and backdates the first's
 * date_time so the list order is fixed. setSaved edits a table row directly through DBDao to set
 * up such cases. Rows are read by building them from the list's adapter. The tests check the
 * switch callback in events, the saved username and password, and what deleting the signed-in
 * account or another account does.
 */
package com.evsavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavo.sdk.callback.ISwitchCallback;
import com.evsavo.sdk.db.DBDao;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;
import com.evsavo.sdk.view.FlyLoginActivity;
import com.evsavo.sdk.view.FlySwitchActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Switch account and delete a saved account. */
public class SwitchTest extends SdkTestCase {

    /**
     * Records switch callbacks as "switch" plus the nickname, or the outcome.
     */
    private final ISwitchCallback switchCallback = new ISwitchCallback() {
        @Override
        public void onSuccess(String nickname, String memId, String cpUserToken) {
            events.add("switch " + nickname);
        }

        @Override
        public void onFail(int code, String msg) {
            events.add("switch fail " + code + " " + msg);
        }

        @Override
        public void onCancel() {
            events.add("switch cancel");
        }

        @Override
        public void onExit() {
            events.add("switch exit");
        }
    };

    /**
     * Names registered by twoAccounts; the first uses password secret123, the second secret456.
     */
    private String first;
    private String second;

    /** Two accounts have logged in on this phone, the first one earlier; the second is signed in. */
    private void twoAccounts() {
        initSdk();
        first = registerOnScreens("secret123");
        Util.clear_shared();
        SdkConstants.isLoggedIn = false;
        second = registerOnScreens("secret456");
        // An old timestamp puts the first account below the second in the newest-first list.
        setSaved(first, "date_time", "1600000000");
        events.clear();
    }

    private void setSaved(String username, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Writes one column of the login table row whose username matches.
        new DBDao(game).update("login", values, "username=?", new String[] { username });
    }

    private ActivityController<FlySwitchActivity> openSwitch() {
        EvsaVo.getInstance(game).switchAccount(switchCallback);
        return open(FlySwitchActivity.class);
    }

    private static ListView list(ActivityController<FlySwitchActivity> screen) {
        return screen.get().findViewById(id("fly_account_switch_listView"));
    }

    private static View row(ActivityController<FlySwitchActivity> screen, int position) {
        ListView list = list(screen);
        // Builds a fresh row view from the adapter with nothing to reuse, so it shows current data
        // even before the ListView lays out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String user(View row) {
        return ((TextView) row.findViewById(id("fly_tv_switch_item_user"))).getText().toString();
    }

    @Test
    public void switchToTheOtherSavedAccount() {
        twoAccounts();
        ActivityController<FlySwitchActivity> screen = openSwitch();
        assertEquals(second, user(row(screen, 0)));
        assertEquals(first, user(row(screen, 1)));
        String date = ((TextView) row(screen, 1).findViewById(id("fly_tv_switch_item_date"))).getText().toString();
        // The date line is the saved seconds formatted with this pattern, after a fixed label.
        assertEquals("最近登录：" + Util.getDateTime("1600000000", "yyyy/MM/dd HH:mm:ss"), date);

        // Choosing a row asks for confirmation before logging in.
        shadowOf(list(screen)).performItemClick(1);
        answerAlert(true);
        waitClosed(screen);
        assertEquals(Arrays.asList("switch " + first), events);
        assertEquals(first, Util.getString(game, "username"));
        // The chosen account's saved password is restored along with its name.
        assertEquals("secret123", Util.getString(game, "password"));
    }

    @Test
    public void leavingWithoutChoosingCancels() {
        twoAccounts();
        ActivityController<FlySwitchActivity> screen = openSwitch();
        // The back key goes to the activity directly; leaving without a choice gives onCancel.
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitClosed(screen);
        assertEquals(Arrays.asList("switch cancel"), events);
    }

    @Test
    public void otherAccountLogsInOnTheLoginScreen() {
        twoAccounts();
        ActivityController<FlySwitchActivity> screen = openSwitch();
        click(screen.get(), "fly_tv_switch_account_other");
        ActivityController<FlyLoginActivity> login = open(FlyLoginActivity.class);
        type(login.get(), "fly_et_login_account", first);
        type(login.get(), "fly_et_login_password", "secret123");
        click(login.get(), "fly_layout_login_ok");
        waitClosed(login);
        // The login screen's result goes back to the switch screen, which then reports the switch
        // and closes.
        returnResult(login, screen.get());
        waitClosed(screen);
        assertEquals(Arrays.asList("switch " + first), events);
    }

    @Test
    public void refusedSavedPasswordOpensTheLoginScreenWithTheAccount() {
        twoAccounts();
        // A wrong saved password makes the server refuse the automatic login.
        setSaved(first, "password", "changed999");
        ActivityController<FlySwitchActivity> screen = openSwitch();
        shadowOf(list(screen)).performItemClick(1);
        answerAlert(true);
        waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ActivityController<FlyLoginActivity> login = open(FlyLoginActivity.class);
        // The login screen opens with the refused account's name already filled in.
        assertEquals(first, ((EditText) login.get().findViewById(id("fly_et_login_account"))).getText().toString());
    }

    @Test
    public void switchNeedsALogin() {
        initSdk();
        EvsaVo.getInstance(game).switchAccount(switchCallback);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listShowsTwentyNewestFirstAndMoreOnRequest() {
        initSdk();
        // Sets the flag directly, since the list comes only from the table filled below.
        SdkConstants.isLoggedIn = true;
        DBDao dao = new DBDao(game);
        for (int i = 0; i < 45; i++) {
            ContentValues values = new ContentValues();
            values.put("mem_id", String.valueOf(5000 + i));
            values.put("username", "saved" + i);
            values.put("password", "secret123");
            // Times one minute apart, so saved44 is newest and saved0 oldest.
            values.put("date_time", String.valueOf(1600000000 + i * 60));
            dao.insert("login", values);
        }
        ActivityController<FlySwitchActivity> screen = openSwitch();
        ListView list = list(screen);
        // Shows pages of 20: rows 0 to 19 are saved44 down to saved25.
        assertEquals(20, list.getCount() - list.getFooterViewsCount());
        assertEquals("saved44", user(row(screen, 0)));
        assertEquals("saved25", user(row(screen, 19)));
        TextView footer = (TextView) shadowOf(list).getFooterViews().get(0);
        assertEquals("查看更多", footer.getText().toString());

        // Each footer tap adds up to 20 rows: 40 after the first tap, then all 45, after which the
        // footer is removed.
        footer.performClick();
        assertEquals(40, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        footer.performClick();
        assertEquals(45, list.getAdapter().getCount());
        assertEquals(0, list.getFooterViewsCount());
        assertEquals("saved0", user(row(screen, 44)));
    }

    private static void deleteRow(ActivityController<FlySwitchActivity> screen, int position) {
        // The title's right button turns on delete mode, which shows a delete icon on each row.
        click(screen.get(), "fly_tv_dialog_title_right");
        View delete = row(screen, position).findViewById(id("fly_img_switch_item_delete"));
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
    }

    @Test
    public void deleteAnotherSavedAccount() {
        twoAccounts();
        ActivityController<FlySwitchActivity> screen = openSwitch();
        // The delete icon is hidden until delete mode is on.
        assertEquals(View.GONE, row(screen, 1).findViewById(id("fly_img_switch_item_delete")).getVisibility());
        deleteRow(screen, 1);
        answerAlert(true);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // One row is left; the deleted account is gone from the table, while the screen and the
        // login stay.
        assertEquals(1, list(screen).getAdapter().getCount());
        Cursor cursor = new DBDao(game).select("select * from login where username=?", new String[] { first });
        assertFalse(cursor.moveToNext());
        cursor.close();
        assertFalse(screen.get().isFinishing());
        assertTrue(SdkConstants.isLoggedIn);
    }

    @Test
    public void deleteTheSignedInAccountClearsTheLogin() {
        twoAccounts();
        ActivityController<FlySwitchActivity> screen = openSwitch();
        deleteRow(screen, 0);
        answerAlert(true);
        // Deleting the signed-in account closes the screen and clears the login.
        waitClosed(screen);
        assertFalse(SdkConstants.isLoggedIn);
        assertEquals("", Util.getString(game, "username"));
        // The game is told that the player has to log in again.
        assertEquals(Arrays.asList("switch exit"), events);
    }
}
