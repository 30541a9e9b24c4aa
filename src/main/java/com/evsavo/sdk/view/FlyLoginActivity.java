/*
 * Login screen for the SDK: checks the typed account and password, posts them with device info to
 * the login endpoint through LoginHttpCallback, and keeps accounts in a local "login" table keyed
 * by mem_id. The register and quick-register screens are started for a result, and a successful
 * registration is taken as a login. The outcome lives in resultCode, resultMsg and mLoginBean.
 * When intentFrom is "switch", the outcome goes back to the caller through setResult(1, …).
 * Otherwise onDestroy reports it to EvsaVo.mLoginCallback. dbDao is opened in onCreate and closed
 * in onDestroy.
 */
package com.evsavo.sdk.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evsavo.sdk.EvsaVo;
import com.evsavo.sdk.bean.LoginBean;
import com.evsavo.sdk.db.DBDao;
import com.evsavo.sdk.http.ApiEndpoints;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.ApiRequest;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.ResultCodes;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;

import java.util.HashMap;

public class FlyLoginActivity extends Activity implements View.OnClickListener {
	private ImageView passToggleImage;
	/**
	 * Tracks the state shown by the toggle icon; togglePassVisible flips it and updates the field
	 * to match.
	 */
	private boolean passVisible = false; // false-不显示密码，true-显示密码

	private RelativeLayout loginLayout;
	private RelativeLayout registerLayout;
	private RelativeLayout registerFastLayout;
	EditText accountEdit;
	EditText passwordEdit;
	private LinearLayout forgetPassLayout;
	/**
	 * The value "switch" changes how the result is delivered: by setResult to the caller instead
	 * of through the login callback.
	 */
	String intentFrom; // 调用此界面的页面，便于app作出响应
	private String loginAccount; // 传递过来的账号
	/**
	 * Read from the "error_code" extra with a default of 0, so 0 means no error was passed in.
	 */
	private int errorCode; // “切换账号”时的错误码
	private String errorMsg; // “切换账号”时的错误信息

	/**
	 * These codes are matched again in onActivityResult; the two register screens share one
	 * success path.
	 */
	private static final int REQUEST_REGISTER = 1; // 用作startActivityForResult中的requestCode.
	private static final int REQUEST_REGISTER_FAST = 2;

	/**
	 * 用于保存数据库对象.
	 */
	private DBDao dbDao;

	/**
	 * 用于保存登录的结果信息（需要提交给cp）.
	 */
	LoginBean mLoginBean = null;

	/**
	 * 保存返回的错误码.
	 */
	public int resultCode = 0;
	
	/**
	 * 保存返回的错误信息，用于cp回调处理.
	 */
	public String resultMsg = "";

	/**
	 * Each call flips the flag and swaps the icon. Once the password is visible, the icon shows
	 * "hide"; once it is hidden, the icon shows "show".
	 */
	private void togglePassVisible() {

		if (passVisible) {
			// false-不显示，true-需要显示
			passVisible = !passVisible;
			// 隐藏密码
			passToggleImage.setImageResource(FlyMResource.drawable("fly_pass_show"));
			Util.hidePass(passwordEdit);
		} else {

			passVisible = !passVisible;
			// 显示密码
			passToggleImage.setImageResource(FlyMResource.drawable("fly_pass_hide"));
			Util.showPass(passwordEdit);
		}
	}

	/**
	 * 检查登录输入有效性.
	 * 
	 * @return true-有效，false-无效
	 */
	private boolean checkInput() {

		// Checks run in this order: empty fields, then account format, then password format. The
		// first failure shows one toast and stops, so the user sees one message at a time.
		String account = Util.getEditData(accountEdit);
		String password = Util.getEditData(passwordEdit);

		if (Util.isNull(account) || Util.isNull(password)) {
			Util.showToast(this, "账号或密码不能为空");
			return false;
		}

		if (!Util.isMatchAccount(account)) {
			Util.showToast(this, "请输入6~16位账号");
			return false;
		}

		if (!Util.isMatchPassword(password)) {
			Util.showToast(this, "请输入6~16位密码");
			return false;
		}

		return true;
	}

	/**
	 * Sends the current field values with a nested "device" object; LoginHttpCallback handles the
	 * reply.
	 */
	private void login() {

		// 封装发送的参数
		Json jsonObject = Util.mapToJson(getAccountParam());
		// 添加设备信息
		jsonObject.put("device", Util.mapToJson(ApiRequest.getDeviceParams(this)));
		// 发送请求
		ApiRequest.sendRequest(this, ApiEndpoints.loginUrl, jsonObject, "正在登录...", true, new LoginHttpCallback(this));
	}

	/**
	 * 登录获取到的信息需要保存到本地数据库.
	 * 
	 * @param mem_id
	 *            用户ID
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param date_time
	 *            登录时间
	 */
	private void insertLogin(String mem_id, String username, String password, String date_time) {

		// Adds a new row for an account this device has not stored before.
		ContentValues contentValues = new ContentValues();
		contentValues.put("mem_id", mem_id);
		contentValues.put("username", username);
		contentValues.put("password", password);
		contentValues.put("date_time", date_time);
		dbDao.insert("login", contentValues);
	}

	private void updateLogin(String mem_id, String username, String password, String date_time) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("username", username);
		contentValues.put("password", password);
		contentValues.put("mem_id", mem_id);
		contentValues.put("date_time", date_time);
		// Overwrites the row whose mem_id matches, so each account keeps a single stored row.
		dbDao.update("login", contentValues, "mem_id=?", new String[] { mem_id });
	}

	/**
	 * Inserts or updates by mem_id. It reads every matching row and keeps the last mem_id seen;
	 * the first save of an id finds none and inserts, and later saves update. The cursor is closed
	 * only after the write.
	 */
	final void saveLogin(String mem_id, String username, String password, String date_time) {
		Cursor cursor = dbDao.select("select * from login where mem_id=?", new String[] { mem_id });
		String user_id = null;
		while (cursor.moveToNext()) {
			user_id = cursor.getString(cursor.getColumnIndex("mem_id"));
		}

		if (!Util.isNull(user_id) && mem_id.equals(user_id)) { // 如果不为空且已经存在，则更新
			updateLogin(mem_id, username, password, date_time);
		} else {
			insertLogin(mem_id, username, password, date_time);
		}

		cursor.close();
	}

	/**
	 * 登录请求参数.
	 * 
	 * @return 参数数组
	 */
	private HashMap<String, String> getAccountParam() {
		// Reads the edit fields at call time, so the request carries whatever is typed when
		// login() runs.
		HashMap<String, String> paramMap = ApiRequest.getInitParams(this);
		paramMap.put("user_token", SdkConstants.userToken);
		paramMap.put("username", Util.getEditData(accountEdit));
		paramMap.put("password", Util.getEditData(passwordEdit));
		paramMap.put("agentgame", SdkConstants.agentGame);
		return paramMap;
	}

	private void initView() {

		accountEdit = (EditText) findViewById(FlyMResource.id("fly_et_login_account"));
		passwordEdit = (EditText) findViewById(FlyMResource.id("fly_et_login_password"));
		passToggleImage = (ImageView) findViewById(FlyMResource.id("fly_img_login_pass_show"));
		forgetPassLayout = (LinearLayout) findViewById(FlyMResource.id("fly_layout_login_forget_pass"));
		loginLayout = (RelativeLayout) findViewById(FlyMResource.id("fly_layout_login_ok"));
		registerLayout = (RelativeLayout) findViewById(FlyMResource.id("fly_layout_login_register"));
		registerFastLayout = (RelativeLayout) findViewById(FlyMResource.id("fly_layout_login_register_fast"));
		passToggleImage.setOnClickListener(this);
		forgetPassLayout.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		registerLayout.setOnClickListener(this);
		registerFastLayout.setOnClickListener(this);
		// 如果有调用来源且传递了账号，自动填写该账号
		if (!Util.isNull(intentFrom) && !Util.isNull(loginAccount)) {
			accountEdit.setText(loginAccount);
		}

		// 如果传递了错误码和错误信息，则保存下来
		if (!Util.isNull(intentFrom) && errorCode != 0 && !Util.isNull(errorMsg)) {
			resultCode = errorCode; // 保存错误码
			resultMsg = errorMsg; // 保存错误信息
		}
	}

	/**
	 * 从注册界面返回——注册成功之后，需要把登录要传给游戏的参数存储在本地数据库
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on the two register request codes with result 1 and an errorCode extra equal
		// to CODE_OK. Anything else falls through to super. An exception, such as a null data
		// intent, is printed and not rethrown.
		try {
			if (requestCode == REQUEST_REGISTER || requestCode == REQUEST_REGISTER_FAST) {
				if (resultCode == 1) {
					// 注册成功的标志
					if (data.getIntExtra("errorCode", 0) == ResultCodes.CODE_OK) {
						this.resultCode = ResultCodes.CODE_OK;
						// 用于保存返回的信息
						mLoginBean = new LoginBean();
						mLoginBean.setMem_id(data.getStringExtra("mem_id"));
						mLoginBean.setCp_user_token(data.getStringExtra("cp_user_token"));
						mLoginBean.setNickname(data.getStringExtra("nickname"));
						// 保存上次账号信息.
						Util.saveString(FlyLoginActivity.this, "username", SdkConstants.USERNAME);
						Util.saveString(FlyLoginActivity.this, "password", SdkConstants.PASSWORD);
						Util.saveString(FlyLoginActivity.this, "mem_id", mLoginBean.getMem_id());

						// 将用户信息保存到本地数据库
						saveLogin(mLoginBean.getMem_id(), SdkConstants.USERNAME, SdkConstants.PASSWORD,
								data.getStringExtra("date_time"));

						// 将登录返回码和返回信息、登录用户mem_id\nickname\cp_user_token返回给"切换账号"的调用方
						if (!Util.isNull(this.intentFrom) && "switch".equals(this.intentFrom)) {
							Intent intent = new Intent();
							intent.putExtra("errorCode", this.resultCode);
							intent.putExtra("errorMsg", this.resultMsg);
							intent.putExtra("mem_id", mLoginBean.getMem_id());
							intent.putExtra("nickname", mLoginBean.getNickname());
							intent.putExtra("cp_user_token", mLoginBean.getCp_user_token());
							setResult(1, intent);
						}

						// Closing here leads to onDestroy, which reports success through
						// mLoginCallback when not in switch mode.
						finish();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 实现OnClickListener（用户点击按钮事件响应）
	 */
	@Override
	public void onClick(View view) {

		// Resource ids are looked up at run time through FlyMResource, so they are not
		// compile-time constants; that is why this uses an if chain rather than a switch.
		if (view.getId() == FlyMResource.id("fly_img_login_pass_show")) {
			togglePassVisible();
		} else if (view.getId() == FlyMResource.id("fly_layout_login_forget_pass")) {
			Json jsonObject = Util.mapToJson(ApiRequest.getVerifyParams(this));

			// 添加设备信息
			jsonObject.put("device", Util.mapToJson(ApiRequest.getDeviceParams(this)));

			String encode = ApiRequest.encodeParams(jsonObject);

			// encodeParams returns two parts joined by "####": the first is used as the auth key
			// and the second as the parameters for the web page.
			String authKey = encode.split("####")[0];
			String params = encode.split("####")[1];
			ApiRequest.startWebActivity(this, "忘记密码", ApiEndpoints.forgetPwdUrl, params, authKey, "forgetPWD");
		} else if (view.getId() == FlyMResource.id("fly_layout_login_ok")) {
			if (checkInput()) {
				login();
			}
		} else if (view.getId() == FlyMResource.id("fly_layout_login_register")) {
			Intent intent = new Intent(this, FlyRegisterActivity.class);
			// 请求码应与onActivityResult中的请求码保持一致
			startActivityForResult(intent, REQUEST_REGISTER);
		} else if (view.getId() == FlyMResource.id("fly_layout_login_register_fast")) {
			Intent intent = new Intent(this, FlyRegisterFastActivity.class);
			// 请求码应与onActivityResult中的请求码保持一致
			startActivityForResult(intent, REQUEST_REGISTER_FAST);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FlyMResource.initInstance(this);
		setContentView(FlyMResource.layout("fly_sdk_login"));
		// Must exist before any login is saved; onDestroy closes it.
		dbDao = new DBDao(this);
		// 获取传过来的参数
		Intent intent = getIntent();

		intentFrom = intent.getStringExtra("intentFrom"); // 调用此界面的页面，便于app作出响应
		loginAccount = intent.getStringExtra("login_account");
		errorCode = intent.getIntExtra("error_code", 0); // “切换账号”时的错误码
		errorMsg = intent.getStringExtra("error_msg"); // “切换账号”时的错误信息
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbDao.closeDB();

		// 如果不是"切换账号"调用的界面，并且已设置登录回调，则回调登录结果
		if (Util.isNull(this.intentFrom) || !"switch".equals(this.intentFrom)) {
			if (EvsaVo.mLoginCallback != null) {
				// Checks 0 first, so a screen closed before any login or error reports onCancel.
				if (resultCode == 0) { // 默认值
					EvsaVo.mLoginCallback.onCancel();
				} else if (resultCode == ResultCodes.CODE_OK) { // 登录完成
					EvsaVo.mLoginCallback.onSuccess(mLoginBean.getNickname(), mLoginBean.getMem_id(), mLoginBean.getCp_user_token());
				} else {
					EvsaVo.mLoginCallback.onFail(this.resultCode, this.resultMsg);
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Ignores key-repeat events from a held Back key. In switch mode the current code and
		// message, which may still be the defaults, are returned before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 如果是"切换账号"调用的界面，返回时告知结果
			if (!Util.isNull(this.intentFrom) && "switch".equals(this.intentFrom)) {

				Intent intent = new Intent();
				intent.putExtra("errorCode", this.resultCode);
				intent.putExtra("errorMsg", this.resultMsg);
				setResult(1, intent);
			}

			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
