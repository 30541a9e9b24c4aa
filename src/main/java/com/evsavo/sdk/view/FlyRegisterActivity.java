/*
 * Runs the registration screen in two modes chosen by the type field: 1 registers with a mobile
 * number, password and SMS code, and 2 registers with a username and password. onCreate binds the
 * fixed title bar and buttons, then inflates the phone form into centerLayout. Tapping a title
 * switches type, restyles both titles and re-inflates the matching form, rebinding its fields.
 * Every tap reaches onClick, which validates input locally, builds a parameter map, wraps it as
 * JSON with a nested "device" object and sends it through ApiRequest with a callback given this
 * activity. Form references for the mode not shown point at removed views or are null, so all form
 * logic branches on type first.
 */
package com.evsavo.sdk.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavo.sdk.bean.LoginBean;
import com.evsavo.sdk.http.ApiEndpoints;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.ApiRequest;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;

import java.util.HashMap;

public class FlyRegisterActivity extends Activity implements View.OnClickListener {

    private RelativeLayout phoneTitleLayout;
    private RelativeLayout accountTitleLayout;
    private ImageView phoneTitleIcon;
    private ImageView accountTitleIcon;
    private LinearLayout centerLayout;
    private RelativeLayout okLayout;
    private RelativeLayout loginLayout;
    EditText phoneEdit;
    EditText phonePasswordEdit;
    private EditText phoneVerifyEdit;
    private ImageView phonePassShowIcon;
    private RelativeLayout sendVerifyLayout;
    TextView sendVerifyText;
    EditText accountEdit;
    EditText accountPasswordEdit;
    private ImageView accountPassShowIcon;
    private TextView agreementText;
    SmsCountDownTimer smsTimer;
    /**
     * Shared by both forms, and reset to false whenever a form is inflated so the flag matches the
     * freshly created password field.
     */
    private boolean passVisible = false;
    /**
     * 1 means the phone form is inflated and 2 the account form. Any other value matches no
     * branch, so validation returns false and nothing is sent.
     */
    int type = 1;
    /**
     * Gates the send-code tap. Like the other non-private fields, it is package-private, so
     * classes in this package can reach it.
     */
    boolean canSendSms = true;

    LoginBean mLoginBean = null;
    int resultCode = 0;
    String resultMsg = "",date_time = "";

    /**
     * Nests the device parameters under "device" beside the flat fields and posts them to the
     * given url while a progress message shows. The reply is handled by RegisterSuccessCallback,
     * not here.
     */
    private void registerUser(HashMap<String,String> params,String url){
        Json json = Util.mapToJson(params);
        Json device = Util.mapToJson(ApiRequest.getDeviceParams(this));
        json.put("device",device);

        ApiRequest.sendRequest(this, url, json, "正在注册...", true, new RegisterSuccessCallback(this));
    }

    /**
     * Reached only after checkPhoneInput passed and canSendSms was true. It posts the same JSON
     * shape as registration, and RegisterCodeCallback receives the reply.
     */
    private void sendVerifyCode() {

            Json json = Util.mapToJson(buildSendSmsParams());
            Json device = Util.mapToJson(ApiRequest.getDeviceParams(this));
            json.put("device",device);

            ApiRequest.sendRequest(this, ApiEndpoints.sendSmsUrl, json, "正在发送验证码...", true, new RegisterCodeCallback(this));
    }

    /**
     * smstype "1" is sent both here and in buildRegisterParams, so the code request and the
     * registration carry the same type value.
     */
    private HashMap<String, String> buildSendSmsParams() {
        HashMap<String, String> params = ApiRequest.getInitParams(this);
        params.put("user_token", SdkConstants.userToken);
        params.put("mobile", Util.getEditData(phoneEdit));
        params.put("smstype", "1");

        return params;
    }

    /**
     * Reads all three phone-form fields at call time, so it must run while the phone form is
     * inflated (type 1). The code goes out as smscode next to the mobile it was sent to.
     */
    private HashMap<String, String> buildRegisterParams() {
        HashMap<String, String> params = ApiRequest.getInitParams(this);
        params.put("user_token", SdkConstants.userToken);
        params.put("mobile", Util.getEditData(phoneEdit));
        params.put("password", Util.getEditData(phonePasswordEdit));
        params.put("smstype", "1");
        params.put("smscode", Util.getEditData(phoneVerifyEdit));
        params.put("agentgame", SdkConstants.agentGame);

        return params;
    }


    /**
     * Flips passVisible and updates the password field of the form named by type. The icon shows
     * the action available next: starting from false, a tap sets true, shows "fly_pass_hide" and
     * reveals the text, and a second tap reverses both.
     */
    private void togglePassVisibility() {
        if(type == 1){
            if(passVisible){
                passVisible = !passVisible;
                phonePassShowIcon.setImageResource(FlyMResource.drawable("fly_pass_show"));
                Util.hidePass(phonePasswordEdit);
            }else {
                passVisible = !passVisible;
                phonePassShowIcon.setImageResource(FlyMResource.drawable("fly_pass_hide"));
                Util.showPass(phonePasswordEdit);
            }
        }else if(type == 2){
            if(passVisible){
                passVisible = !passVisible;
                accountPassShowIcon.setImageResource(FlyMResource.drawable("fly_pass_show"));
                Util.hidePass(accountPasswordEdit);
            }else {
                passVisible = !passVisible;
                accountPassShowIcon.setImageResource(FlyMResource.drawable("fly_pass_hide"));
                Util.showPass(accountPasswordEdit);
            }
        }
    }

    /**
     * Must run after type is 1, because loadRegisterLayout picks the layout from type before the
     * phone views are looked up inside it.
     */
    private void initPhoneRegisterView() {
        passVisible = false;

        loadRegisterLayout();
        phoneEdit = (EditText)centerLayout.findViewById(FlyMResource.id("fly_et_register_phone"));
        phonePasswordEdit = (EditText)centerLayout.findViewById(FlyMResource.id("fly_et_register_phone_password"));
        phoneVerifyEdit = (EditText)centerLayout.findViewById(FlyMResource.id("fly_et_register_phone_verify"));
        phonePassShowIcon = (ImageView)centerLayout.findViewById(FlyMResource.id("fly_img_register_phone_pass_show"));
        sendVerifyLayout = (RelativeLayout)centerLayout.findViewById(FlyMResource.id("fly_layout_register_send_verify"));
        sendVerifyText = (TextView)findViewById(FlyMResource.id("fly_tv_register_send_verify"));

        phonePassShowIcon.setOnClickListener(this);
        sendVerifyLayout.setOnClickListener(this);
    }

    /**
     * Same sequence for type 2. Earlier phone-form references are left as they are, pointing at
     * views already removed from centerLayout.
     */
    private void initAccountRegisterView() {
        passVisible = false;

        loadRegisterLayout();
        accountEdit = (EditText)centerLayout.findViewById(FlyMResource.id("fly_et_register_account"));
        accountPasswordEdit = (EditText)centerLayout.findViewById(FlyMResource.id("fly_et_register_account_password"));
        accountPassShowIcon = (ImageView)centerLayout.findViewById(FlyMResource.id("fly_img_register_account_pass_show"));
        agreementText = (TextView)centerLayout.findViewById(FlyMResource.id("fly_tv_register_account_agreement"));

        accountPassShowIcon.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    /**
     * Each branch restyles the two titles as a pair (selected background and visible icon on one
     * side only) and then rebuilds the form, so anything typed in the previous form is discarded.
     */
    private void switchRegisterType(){
        if(type == 1){
            phoneTitleLayout.setBackgroundResource(FlyMResource.drawable("fly_title_left_s"));
            accountTitleLayout.setBackgroundResource(FlyMResource.drawable("fly_title_right_n"));
            phoneTitleIcon.setVisibility(View.VISIBLE);
            accountTitleIcon.setVisibility(View.INVISIBLE);

            initPhoneRegisterView();
        }else if(type == 2){
            phoneTitleLayout.setBackgroundResource(FlyMResource.drawable("fly_title_left_n"));
            accountTitleLayout.setBackgroundResource(FlyMResource.drawable("fly_title_right_s"));
            phoneTitleIcon.setVisibility(View.INVISIBLE);
            accountTitleIcon.setVisibility(View.VISIBLE);

            initAccountRegisterView();
        }
    }

    private void loadRegisterLayout() {
        // Clearing first keeps exactly one form inside centerLayout.
        centerLayout.removeAllViews();
        int layoutId = 0;

        if(type == 1){
            layoutId = FlyMResource.layout("fly_sdk_register_phone");
        }else if(type == 2){
            layoutId = FlyMResource.layout("fly_sdk_register_account");
        }

        // Inflating with a null parent means layout params on the root of the form XML are not
        // applied, so addView uses the container's defaults.
        View formView = LayoutInflater.from(this).inflate(layoutId, null);
        centerLayout.addView(formView);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, with one toast for it. Example:
     * on the phone form, a valid number, password "123" and code "1234" fail isMatchPassword, so
     * the method toasts the 6~16 password message and returns false without checking the code.
     */
    private boolean checkRegisterInput() {
        boolean valid = false;
        if(type == 1){
            String phone = Util.getEditData(phoneEdit);
            String password =  Util.getEditData(phonePasswordEdit);
            String verify =  Util.getEditData(phoneVerifyEdit);
            // Any empty field is reported in a single message before any format check runs.
            if(Util.isNull(phone) || Util.isNull(password) || Util.isNull(verify)){
                Util.showToast(this,"手机号、密码或验证码不能为空");
            }else {
                if(Util.isMobileNumber(phone)){
                    if(Util.isMatchPassword(password)){
                        if(Util.isMatchVerify(verify)){
                            valid = true;
                        }else {
                            Util.showToast(this,"请输入4位验证码");
                        }
                    }else {
                        Util.showToast(this,"请输入6~16位密码");
                    }
                }else {
                    Util.showToast(this,"请输入正确的手机号");
                }
            }
        }else if(type == 2){
            String account = Util.getEditData(accountEdit);
            String password =  Util.getEditData(accountPasswordEdit);
            if(Util.isNull(account) || Util.isNull(password)){
                Util.showToast(this,"用户名或密码不能为空");
            }else {
                if(Util.isMatchAccount(account)){
                    if(Util.isMatchPassword(password)){
                        valid = true;
                    }else {
                        Util.showToast(this,"请输入6~16位密码");
                    }
                }else {
                    Util.showToast(this,"请输入6~16位用户名");
                }
            }

        }

        return valid;
    }

    /**
     * Used only by the send-code button. It validates the number alone, so a code can be requested
     * before the password and code fields are filled.
     */
    private boolean checkPhoneInput() {
        boolean valid = false;
        String phone = Util.getEditData(phoneEdit);
        if(Util.isNull(phone)){
            Util.showToast(this,"请先输入手机号");
        }else {
            if(Util.isMobileNumber(phone)){
                valid = true;
            }else {
                Util.showToast(this,"请输入正确的手机号");
            }
        }

        return valid;
    }

    /**
     * Account-mode counterpart of buildRegisterParams: it sends username instead of mobile and has
     * no smstype or smscode.
     */
    private HashMap<String,String> getAccountParam(){
        HashMap<String,String> params = ApiRequest.getInitParams(this);
        params.put("user_token", SdkConstants.userToken);
        params.put("username",Util.getEditData(accountEdit));
        params.put("password", Util.getEditData(accountPasswordEdit));
        params.put("agentgame", SdkConstants.agentGame);

        return params;
    }

    /**
     * Binds the views that last for the whole activity. centerLayout must be set here before any
     * form is loaded into it.
     */
    private void initView() {
        phoneTitleLayout = (RelativeLayout)findViewById(FlyMResource.id("fly_layout_register_title_phone"));
        accountTitleLayout = (RelativeLayout)findViewById(FlyMResource.id("fly_layout_register_title_account"));
        phoneTitleIcon = (ImageView)findViewById(FlyMResource.id("fly_img_register_phone_icon"));
        accountTitleIcon = (ImageView)findViewById(FlyMResource.id("fly_img_register_account_icon"));
        centerLayout = (LinearLayout)findViewById(FlyMResource.id("fly_layout_register_center"));
        okLayout = (RelativeLayout)findViewById(FlyMResource.id("fly_layout_register_ok"));
        loginLayout = (RelativeLayout)findViewById(FlyMResource.id("fly_layout_register_login"));

        phoneTitleLayout.setOnClickListener(this);
        accountTitleLayout.setOnClickListener(this);
        okLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // FlyMResource.id is a runtime call, not a constant, so a switch cannot be used and ids
        // are compared in an if/else chain.
        int vId = v.getId();
        if(vId == FlyMResource.id("fly_layout_register_title_phone")){
            // Re-tapping the current title does nothing, so typed input survives.
            if(type != 1){
                type = 1;
                switchRegisterType();
            }

        }else if(vId == FlyMResource.id("fly_layout_register_title_account")){
            if(type != 2){
                type = 2;
                switchRegisterType();
            }

        }else if(vId == FlyMResource.id("fly_img_register_phone_pass_show")){
            // Both show icons call the same method, and type decides which password field changes.
            togglePassVisibility();

        }else if(vId == FlyMResource.id("fly_img_register_account_pass_show")){
            togglePassVisibility();

        }else if(vId == FlyMResource.id("fly_layout_register_send_verify")){
            if(checkPhoneInput()){
                // When canSendSms is false, the tap is ignored without a message once the number
                // check has passed.
                if(canSendSms){
                    sendVerifyCode();
                }
            }
        }else if(vId == FlyMResource.id("fly_tv_register_account_agreement")){
            Json json = Util.mapToJson(ApiRequest.getVerifyParams(this));
            Json device = Util.mapToJson(ApiRequest.getDeviceParams(this));
            json.put("device",device);
            // encodeParams returns two parts joined by "####". The first is passed as the authKey
            // and the second as the params to the web page showing the agreement.
            String encode = ApiRequest.encodeParams(json);
            String authKey	= encode.split("####")[0];
            String params 	= encode.split("####")[1];
            ApiRequest.startWebActivity(this,"用户协议",ApiEndpoints.userAgreementUrl, params,authKey, "agreement");
        }else if(vId == FlyMResource.id("fly_layout_register_ok")){
            // Both modes validate with checkRegisterInput. The phone form posts to
            // registerMobileUrl and the account form to registerUrl.
            if(type == 1){
                if(checkRegisterInput()){
                    registerUser(buildRegisterParams(), ApiEndpoints.registerMobileUrl);
                }
            }else if(type == 2){
                if(checkRegisterInput()){
                    registerUser(getAccountParam(), ApiEndpoints.registerUrl);
                }
            }
        }else if(vId == FlyMResource.id("fly_layout_register_login")){
            // Closes only this screen and returns to whichever activity started it.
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

        // Every layout, id and drawable below is resolved through FlyMResource, so it is
        // initialised before setContentView.
        FlyMResource.initInstance(this);
        setContentView(FlyMResource.layout("fly_sdk_register"));

        // initView must come first because initPhoneRegisterView inflates into centerLayout. type
        // starts at 1, so the phone form is shown first.
        initView();

        initPhoneRegisterView();
    }

}
