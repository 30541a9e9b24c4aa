/*
 * Runs a one-tap registration screen. On opening it asks the server for a generated trial account
 * name, and the user only sets a password and submits. The name sits in a read-only TextView; the
 * refresh link requests another, and submitting sends the name and password to the same
 * registerUrl used for username sign-up. Replies go to RegisterFastCallback and
 * RegisterFastSuccessCallback, each given this activity, whose package-private fields they can
 * reach.
 */
package com.evsavo.sdk.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavo.sdk.bean.LoginBean;
import com.evsavo.sdk.bean.RegisterFastBean;
import com.evsavo.sdk.http.ApiEndpoints;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.ApiRequest;
import com.evsavo.sdk.utils.DeviceUtil;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;

import java.util.HashMap;

public class FlyRegisterFastActivity extends Activity implements View.OnClickListener {

    private LinearLayout titleBackLayout;
    private TextView titleText;
    private TextView titleRightText;
    TextView fastAccountText;
    private TextView refreshAccountText;
    EditText fastPasswordEdit;
    private ImageView fastPassShowIcon;
    private RelativeLayout fastOkLayout;
    private RelativeLayout fastLoginLayout;
    RegisterFastBean registerFastBean = null;

    LoginBean mLoginBean = null;
    int resultCode = 0;
    String resultMsg = "",date_time = "";

    private boolean passVisible = false;

    /**
     * Reuses the shared dialog title layout with its back button and right-hand text hidden,
     * leaving only the fixed heading.
     */
    private void initTitleBar() {
        titleBackLayout = (LinearLayout)findViewById(FlyMResource.id("fly_layout_dialog_title_back"));
        titleBackLayout.setVisibility(View.GONE);
        titleText = (TextView)findViewById(FlyMResource.id("fly_tv_dialog_title"));
        titleText.setText("一键注册");
        titleRightText = (TextView)findViewById(FlyMResource.id("fly_tv_dialog_title_right"));
        titleRightText.setVisibility(View.GONE);
    }

    /**
     * Called from onCreate and on every refresh tap. Each call is a separate request, so repeated
     * taps send several.
     */
    private void fetchFastAccount() {

        Json json = Util.mapToJson(buildFetchAccountParams());
        Json device = Util.mapToJson(ApiRequest.getDeviceParams(this));
        json.put("device", device);

        ApiRequest.sendRequest(this, ApiEndpoints.registerOneUrl, json, "正在获取账号...", true, new RegisterFastCallback(this));

    }

    private void registerFast() {
        Json json = Util.mapToJson(buildFastRegisterParams());
        Json device = Util.mapToJson(ApiRequest.getDeviceParams(this));
        json.put("device", device);

        ApiRequest.sendRequest(this, ApiEndpoints.registerUrl, json, "正在注册...", true, new RegisterFastSuccessCallback(this));
    }

    /**
     * Unlike the registration params, this carries the package name and a Unix timestamp and no
     * user-entered data, since nothing has been typed yet.
     */
    private HashMap<String, String> buildFetchAccountParams() {
        HashMap<String, String> params = ApiRequest.getInitParams(this);
        params.put("user_token", SdkConstants.userToken);
        params.put("agentgame", SdkConstants.agentGame);
        params.put("packagename" , DeviceUtil.getPackageName(this));
        params.put("timestamp",Util.getUnixTime());

        return params;
    }

    /**
     * The username is read from the displayed account text, so it is whatever the last fetch left
     * there.
     */
    private HashMap<String, String> buildFastRegisterParams() {
        HashMap<String, String> params = ApiRequest.getInitParams(this);
        params.put("user_token", SdkConstants.userToken);
        params.put("username", Util.getTextData(fastAccountText));
        params.put("password", Util.getEditData(fastPasswordEdit));
        params.put("agentgame", SdkConstants.agentGame);

        return params;
    }


    /**
     * There is a single password field, so the flag alone decides. For example, false becomes
     * true, shows "fly_pass_hide" and reveals the password.
     */
    private void togglePassVisibility() {
        if(passVisible){
            passVisible = !passVisible;
            fastPassShowIcon.setImageResource(FlyMResource.drawable("fly_pass_show"));
            Util.hidePass(fastPasswordEdit);
        }else {
            passVisible = !passVisible;
            fastPassShowIcon.setImageResource(FlyMResource.drawable("fly_pass_hide"));
            Util.showPass(fastPasswordEdit);
        }
    }

    /**
     * The user cannot edit the name, so one that fails isMatchAccount gets a prompt to refresh.
     * The password rule matches the other registration screen.
     */
    private boolean checkFastInput() {
        boolean valid = false;
        String account = Util.getTextData(fastAccountText);
        String password =  Util.getEditData(fastPasswordEdit);
        if(Util.isNull(account) || Util.isNull(password)){
            Util.showToast(this,"试玩账号或密码不能为空");
        }else {
            if(Util.isMatchAccount(account)){
                if(Util.isMatchPassword(password)){
                    valid = true;
                }else {
                    Util.showToast(this,"请输入6~16位密码");
                }
            }else {
                Util.showToast(this,"请重新刷新试玩账号");
            }
        }

        return valid;
    }

    private void initView() {
        fastAccountText = (TextView)findViewById(FlyMResource.id("fly_tv_register_fast_account"));
        refreshAccountText = (TextView)findViewById(FlyMResource.id("fly_tv_register_fast_account_refresh"));
        fastPasswordEdit = (EditText)findViewById(FlyMResource.id("fly_et_register_fast_password"));
        fastPassShowIcon = (ImageView)findViewById(FlyMResource.id("fly_img_register_fast_pass_show"));
        fastOkLayout = (RelativeLayout)findViewById(FlyMResource.id("fly_layout_register_fast_ok"));
        fastLoginLayout = (RelativeLayout)findViewById(FlyMResource.id("fly_layout_register_fast_login"));

        refreshAccountText.setOnClickListener(this);
        fastPassShowIcon.setOnClickListener(this);
        fastOkLayout.setOnClickListener(this);
        fastLoginLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids come from FlyMResource at runtime, so they are compared in an if/else chain rather
        // than a switch.
        int vId = v.getId();
        if(vId == FlyMResource.id("fly_tv_register_fast_account_refresh")){
            fetchFastAccount();
        }else if(vId == FlyMResource.id("fly_img_register_fast_pass_show")){
            togglePassVisibility();
        }else if(vId == FlyMResource.id("fly_layout_register_fast_ok")) {
            if (checkFastInput()) {
                registerFast();
            }
        }else if(vId == FlyMResource.id("fly_layout_register_fast_login")){
            // Leaves without registering and returns to the calling screen.
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FlyMResource must be initialised before the layout and view ids are looked up through
        // it.
        FlyMResource.initInstance(this);
        setContentView(FlyMResource.layout("fly_sdk_register_fast"));

        initTitleBar();
        initView();
        // Runs after initView, so the account views are bound before the request goes out.
        fetchFastAccount();
    }

}
