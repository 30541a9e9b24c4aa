/*
 * A short example game: it initialises the SDK when it starts and makes the calls a game makes,
 * printing what each callback receives. RunExample plays it under Robolectric.
 */
package com.evsavo.example;

import android.app.Activity;
import android.os.Bundle;

import com.evsavo.sdk.EvsaVo;
import com.evsavo.sdk.callback.IExitCallBack;
import com.evsavo.sdk.callback.IInitCallback;
import com.evsavo.sdk.callback.ILoginCallback;
import com.evsavo.sdk.callback.ILogoutCallback;
import com.evsavo.sdk.callback.IPayCallback;
import com.evsavo.sdk.callback.IRoleCallback;
import com.evsavo.sdk.callback.ISwitchCallback;

import java.util.HashMap;

/**
 * Each public method below makes one SDK call and only prints what its callback receives. None
 * keeps state, and every one after onCreate fetches the instance again through
 * EvsaVo.getInstance(this).
 */
public class GameActivity extends Activity {

    /**
     * The "[game] " prefix marks the game's lines among the rest of the output on standard out.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activity requires super.onCreate to run first, and Android throws
        // SuperNotCalledException if it is skipped.
        super.onCreate(savedInstanceState);
        // Every init parameter is a string, the ids included; InitTest shows that leaving out
        // app_id makes init fail with code 105.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", "1001");
        params.put("app_key", "appkey1001");
        params.put("client_id", "2001");
        params.put("client_key", "clientkey2001");
        // Init starts as soon as the activity is created, so RunExample waits for
        // SdkConstants.isInitialized before calling login; LoginTest shows that a login before
        // init only toasts.
        EvsaVo.initInstance(this, params, new IInitCallback() {
            public void onSuccess() {
                print("init onSuccess");
            }

            public void onFail(int code, String msg) {
                print("init onFail " + code + " " + msg);
            }
        });
    }

    public void login() {
        EvsaVo.getInstance(this).login(new ILoginCallback() {
            public void onSuccess(String nickname, String memId, String cpUserToken) {
                print("login onSuccess nickname=" + nickname + " mem_id=" + memId + " cp_user_token=" + cpUserToken);
            }

            public void onFail(int code, String msg) {
                print("login onFail " + code + " " + msg);
            }

            public void onCancel() {
                print("login onCancel");
            }
        });
    }

    /**
     * A new map is built on each call, so pay can add its order fields to its own copy without
     * touching what roleInfo sends. All values are strings, even the numeric ones; party_name is
     * empty and both time fields carry the same value.
     */
    private static HashMap<String, String> role() {
        HashMap<String, String> role = new HashMap<>();
        role.put("role_type", "1");
        role.put("server_id", "1");
        role.put("server_name", "一区");
        role.put("role_id", "10001");
        role.put("role_name", "勇士");
        role.put("party_name", "");
        role.put("role_level", "10");
        role.put("role_vip", "0");
        role.put("role_balence", "0");
        role.put("rolelevel_ctime", "1700000000");
        role.put("rolelevel_mtime", "1700000000");
        return role;
    }

    public void roleInfo() {
        EvsaVo.getInstance(this).roleInfo(role(), new IRoleCallback() {
            public void onSuccess() {
                print("roleInfo onSuccess");
            }

            public void onFail(int code, String msg) {
                print("roleInfo onFail " + code + " " + msg);
            }
        });
    }

    public void pay() {
        // The order starts from the role fields, so it names the same server and role that
        // roleInfo reported.
        HashMap<String, String> order = role();
        order.put("cp_order_id", "game-order-1");
        order.put("currency_name", "元宝");
        // product_price 6 times exchange_rate 10 is 60, the number that appears in product_id and
        // product_name.
        order.put("exchange_rate", "10");
        order.put("product_id", "gold60");
        order.put("product_name", "60元宝");
        order.put("product_desc", "60元宝");
        order.put("product_count", "1");
        order.put("product_price", "6");
        order.put("ext", "");
        EvsaVo.getInstance(this).pay(order, new IPayCallback() {
            public void onSuccess(String orderId, double amount) {
                print("pay onSuccess order_id=" + orderId + " amount=" + amount);
            }

            // The failure also carries the order id and amount, but only the code and message are
            // printed.
            public void onFail(int code, String msg, String orderId, double amount) {
                print("pay onFail " + code + " " + msg);
            }

            public void onCancel() {
                print("pay onCancel");
            }
        });
    }

    public void switchAccount() {
        EvsaVo.getInstance(this).switchAccount(new ISwitchCallback() {
            public void onSuccess(String nickname, String memId, String cpUserToken) {
                print("switchAccount onSuccess nickname=" + nickname + " mem_id=" + memId);
            }

            public void onFail(int code, String msg) {
                print("switchAccount onFail " + code + " " + msg);
            }

            public void onCancel() {
                print("switchAccount onCancel");
            }

            // Unlike login, the switch callback has a fourth outcome, onExit.
            public void onExit() {
                print("switchAccount onExit");
            }
        });
    }

    public void createFloatView() {
        // A lambda fits here only because the parameter's type has a single abstract method; it
        // prints the line when that method is called.
        EvsaVo.getInstance(this).createFloatView(() -> print("float onExit"));
    }

    public void logout() {
        // Passing true puts up a dialog first: RunExample answers one with answerAlert(true) right
        // after calling this.
        EvsaVo.getInstance(this).logout(true, new ILogoutCallback() {
            public void onSuccess() {
                print("logout onSuccess");
            }

            public void onFail(int code, String msg) {
                print("logout onFail " + code + " " + msg);
            }

            public void onCancel() {
                print("logout onCancel");
            }
        });
    }

    public void exitGame() {
        // With true the player is asked first and a refusal reaches onCancel; ExitGameTest shows
        // that false calls onSuccess straight away with no dialog.
        EvsaVo.getInstance(this).exitGame(true, new IExitCallBack() {
            public void onSuccess() {
                print("exitGame onSuccess");
            }

            public void onCancel() {
                print("exitGame onCancel");
            }
        });
    }
}
