/*
 * Connects the game to the platform's account, payment and role services. initInstance stores the
 * app credentials and the channel value, asks for permissions and sends the startup request. After
 * that, login, logout, switchAccount, pay and roleInfo each check a status flag in SdkConstants.
 * Each then builds a parameter map and either sends a request handled by a callback class, or
 * opens an activity or the payment web page. The game's listeners sit in public static fields so
 * those callback classes can reach them. mActivity is overwritten by every getInstance and
 * initInstance call, so later work uses the most recently passed activity.
 */
package com.evsavo.sdk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.evsavo.sdk.bean.InitBean;
import com.evsavo.sdk.bean.LoginBean;
import com.evsavo.sdk.callback.IExitCallBack;
import com.evsavo.sdk.callback.IFloatCallback;
import com.evsavo.sdk.callback.IInitCallback;
import com.evsavo.sdk.callback.ILoginCallback;
import com.evsavo.sdk.callback.ILogoutCallback;
import com.evsavo.sdk.callback.IPayCallback;
import com.evsavo.sdk.callback.IRoleCallback;
import com.evsavo.sdk.callback.ISwitchCallback;
import com.evsavo.sdk.db.DBDao;
import com.evsavo.sdk.floatview.FloatManager;
import com.evsavo.sdk.http.ApiEndpoints;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.service.UpdateService;
import com.evsavo.sdk.utils.ApiRequest;
import com.evsavo.sdk.utils.DeviceUtil;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;
import com.evsavo.sdk.utils.encrypt.RSAUtils;
import com.evsavo.sdk.view.FlyLoginActivity;
import com.evsavo.sdk.view.FlySwitchActivity;

import java.util.HashMap;

public class EvsaVo {

	/**
	 * Listeners supplied by the game. Each public method stores its listener before checking
	 * state, so the listener is replaced even when the call is turned away with a toast.
	 */
	public static IInitCallback mInitCallback = null;
	public static ILoginCallback mLoginCallback = null;
	public static ISwitchCallback mSwitchCallback = null;
	public static IPayCallback mPayCallback = null;
	public static IRoleCallback mRoleCallback = null;
	public static ILogoutCallback mLogoutCallback = null;
	public static IExitCallBack mExitCallback = null;
	public static IFloatCallback mFloatCallback = null;
	/**
	 * Read directly by the callback classes in this package. mInitBean stays null until the
	 * startup request succeeds, and mLoginBean stays null until a login succeeds.
	 */
	static Activity mActivity;
	static InitBean mInitBean = null;
	static LoginBean mLoginBean = null;
	/**
	 * Passed as the download directory to UpdateService.
	 */
	private static String downPath = SdkConstants.UPDATE_DIR;
	/**
	 * Kept so the exit paths can stop the update service. It is null when no download was started,
	 * and reset to null once the service is stopped.
	 */
	static Intent intent_update = null;
	/**
	 * Null until createFloatView succeeds, and null again after removeFloatView. showFloatView and
	 * hideFloatView do nothing while it is null.
	 */
	private FloatManager manager = null;

	/**
	 * Builds the auto-login body from the common init params plus the username and password stored
	 * under those keys. loginAuto therefore depends on both having been stored.
	 */
	private HashMap<String, String> getAccountParam() {
		HashMap<String, String> map = ApiRequest.getInitParams(mActivity);
		map.put("user_token", SdkConstants.userToken);
		map.put("username", Util.getString(mActivity, "username"));
		map.put("password", Util.getString(mActivity, "password"));
		map.put("agentgame", SdkConstants.agentGame);
		return map;
	}

	/**
	 * Reads the channel JSON packaged under META-INF/gamechannel, turns its agentgame string into
	 * bytes and decrypts them with the SDK public key. Any exception inside the try block is
	 * printed and an empty string is returned instead.
	 */
	private static String getAgentGame(Context context) {
		String agentgame = "";
		Json json = Json.parse(Util.getMETA_INF(context,
				"META-INF/gamechannel"));
		try {
			String data = json.getStr("agentgame");
			byte[] datas = Util.stringToBytes(data);
			data = Util.bytesToString(RSAUtils.decryptByPublicKey(datas,
					SdkConstants.RSA_PUBLIC_KEY));
			agentgame = data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return agentgame;
	}

	/**
	 * idfa and idfv are sent empty and ipaddrid is sent as "0". The MAC address, device info and
	 * local IP are read through the current activity.
	 */
	private static HashMap<String, String> getInitParam() {
		HashMap<String, String> map = ApiRequest.getInitParams(mActivity);
		map.put("agentgame", SdkConstants.agentGame);
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("mac", DeviceUtil.getMacAddress(mActivity));
		map.put("deviceinfo", ApiRequest.getDeviceInfo(mActivity));
		map.put("local_ip", DeviceUtil.getIpAddress(mActivity));
		map.put("ipaddrid", "0");
		return map;
	}

	/**
	 * Creates the single instance lazily. The activity is replaced on every call, even when the
	 * instance already exists.
	 */
	public static EvsaVo getInstance(Activity activity) {
		mActivity = activity;
		if (mInstance == null)
			mInstance = new EvsaVo();
		return mInstance;
	}

	/**
	 * Logout needs only the common params and the user token.
	 */
	private HashMap<String, String> getLogoutParam() {
		HashMap<String, String> map = ApiRequest.getInitParams(mActivity);
		map.put("user_token", SdkConstants.userToken);
		return map;
	}
	
	/**
	 * Unlike the other builders, this one starts from an empty map because it is nested as
	 * orderinfo inside the pay JSON. Its values come from the fields pay has just filled.
	 * product_price is the parsed double turned back into text, so an input of "6" is sent as
	 * "6.0".
	 */
	private HashMap<String, String> getOrderInfoParam() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cp_order_id", SdkConstants.cpOrderId);
		map.put("currency_name", SdkConstants.currencyName);
		map.put("exchange_rate", SdkConstants.exchangeRate);
		map.put("product_id", SdkConstants.productId);
		map.put("product_name", SdkConstants.productName);
		map.put("product_desc", SdkConstants.productDesc);
		map.put("product_count", SdkConstants.productCount);
		map.put("product_price", SdkConstants.sAmount + "");
		map.put("ext", SdkConstants.ext);
		return map;
	}

	/**
	 * The timestamp is the current Unix time, taken when the pay request is built.
	 */
	private HashMap<String, String> getPayParam() {
		HashMap<String, String> map = ApiRequest.getInitParams(mActivity);
		map.put("agentgame", SdkConstants.agentGame);
		map.put("packagename", DeviceUtil.getPackageName(mActivity));
		map.put("user_token", SdkConstants.userToken);
		map.put("timestamp", Util.getUnixTime());
		return map;
	}

	private HashMap<String, String> getRoleParam() {
		HashMap<String, String> map = ApiRequest.getInitParams(mActivity);
		map.put("user_token", SdkConstants.userToken);
		map.put("packagename", DeviceUtil.getPackageName(mActivity));
		map.put("agentgame", SdkConstants.agentGame);
		map.put("timestamp", Util.getUnixTime());
		return map;
	}
	/**
	 * Nests the orderinfo, roleinfo and device objects inside the pay JSON and then encodes it.
	 * The encoded text holds the auth key and the parameters joined by "####", and split takes
	 * part 0 and part 1. Text without the separator would make index 1 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private void goToPayWeb() {
		Json json = Util.mapToJson(getPayParam());
		json.put("orderinfo", Util.mapToJson(getOrderInfoParam()));
		json.put("roleinfo", Util.mapToJson(ApiRequest.getRoleParams()));
		json.put("device", Util.mapToJson(ApiRequest.getDeviceParams(mActivity)));
		final String encode = ApiRequest.encodeParams(json);
		final String authKey = encode.split("####")[0];
		final String params = encode.split("####")[1];

		// Opens the payment page in a web activity tagged "pay". Nothing in this method calls
		// mPayCallback.
		ApiRequest.startWebActivity(mActivity, "游戏充值", ApiEndpoints.sdkPayUrl, params, authKey,
				"pay");
	}

	/**
	 * Must run before login. Credentials come from the map, and a missing key sets its field to
	 * null. If any of the four permissions is missing, all four are requested.
	 */
	public static void initInstance(final Activity activity,
			final HashMap<String, String> map,
			final IInitCallback initCallback) {
		mActivity = activity;
		mInitCallback = initCallback;
		SdkConstants.appId = map.get("app_id");
		SdkConstants.appKey = map.get("app_key");
		SdkConstants.clientId = map.get("client_id");
		SdkConstants.clientKey = map.get("client_key");
		// getAgentGame runs twice, decrypting the file again for the assignment. When the result
		// is null or empty, agentGame is set to an empty string rather than left as it was.
		if (!Util.isNull(getAgentGame(mActivity))) {
			SdkConstants.agentGame = getAgentGame(mActivity);
		} else {
			SdkConstants.agentGame = "";
		}
		// 判断权限
		if (!DeviceUtil.checkPermission(activity, SdkConstants.ALL_PERMISSIONS[0])
				|| !DeviceUtil.checkPermission(activity, SdkConstants.ALL_PERMISSIONS[1])
				|| !DeviceUtil.checkPermission(activity, SdkConstants.ALL_PERMISSIONS[2])
				|| !DeviceUtil.checkPermission(activity, SdkConstants.ALL_PERMISSIONS[3])) {
			// Request code 1. initReq runs right after this call, whatever the permission outcome.
			DeviceUtil.requestPermissions(activity, SdkConstants.ALL_PERMISSIONS, 1);
		}
		initReq();
	}

	/**
	 * Sends the startup request with a loading message and the device block. InitHttpCallback then
	 * sets isInitialized, the token and mInitBean.
	 */
	private static void initReq() {
		// 初始化
		Json json = Util.mapToJson(getInitParam());
		json.put("device", Util.mapToJson(ApiRequest.getDeviceParams(mActivity)));
		ApiRequest.sendRequest(mActivity, ApiEndpoints.startupUrl, json, "正在初始化...",
				true, new InitHttpCallback());
	}

	private static EvsaVo mInstance = null;

	/**
	 * Logs in silently with the stored credentials, and the loading text greets the stored
	 * username. If the request fails, LoginHttpCallback opens the login screen.
	 */
	private void loginAuto() {
		Json json = Util.mapToJson(getAccountParam());
		json.put("device", Util.mapToJson(ApiRequest.getDeviceParams(mActivity)));
		ApiRequest.sendRequest(mActivity, ApiEndpoints.loginUrl, json,
				Util.getString(mActivity, "username") + " 您好，欢迎回来", true,
				new LoginHttpCallback(this));
	}

	/**
	 * Package-private so that LogoutAlertCallback can call it once the user confirms. The reply is
	 * handled by LogoutHttpCallback.
	 */
	final void logoutReq() {
		// 注销
		Json json = Util.mapToJson(getLogoutParam());
		json.put("device", Util.mapToJson(ApiRequest.getDeviceParams(mActivity)));
		ApiRequest.sendRequest(mActivity, ApiEndpoints.logoutUrl, json, "正在注销...",
				true, new LogoutHttpCallback(this));
	}

	/**
	 * ApiRequest.getRoleParams supplies the role fields that roleInfo has just stored. This is the
	 * only request here that passes false as the flag after the message.
	 */
	private void roleInfoReq() {
		// 游戏角色登录信息上传
		Json json = Util.mapToJson(getRoleParam());
		json.put("roleinfo", Util.mapToJson(ApiRequest.getRoleParams()));
		json.put("device", Util.mapToJson(ApiRequest.getDeviceParams(mActivity)));
		ApiRequest.sendRequest(mActivity, ApiEndpoints.upRoleInfoUrl, json, "正在上传...",
				false, new RoleHttpCallback(this));
	}
	
	/**
	 * Needs mInitBean from a successful startup, since it reads the update URL from it. The
	 * service is started only when both storage permissions are held. Otherwise a toast is shown
	 * and the permissions are requested with code 2. The intent is kept in intent_update so exit
	 * can stop the service.
	 */
	static void startUpdateService() {
		if (DeviceUtil.checkPermission(mActivity, SdkConstants.STORAGE_PERMISSIONS[0])
			 && DeviceUtil.checkPermission(mActivity, SdkConstants.STORAGE_PERMISSIONS[1])) {
			intent_update = new Intent(mActivity, UpdateService.class);
			intent_update.putExtra("url", mInitBean.getUp_url());
			intent_update.putExtra("downPath", downPath);
			mActivity.startService(intent_update);
		} else {
			Util.showToast(mActivity, "检测到您未开启手机存储权限，请开启后重试！");
			// 判断权限
			DeviceUtil.requestPermissions(mActivity, SdkConstants.STORAGE_PERMISSIONS, 2);
		}
	}
	
	/**
	 * Called from InitHttpCallback.onSuccess once mInitBean is filled. The update is offered only
	 * when up_status is 1, up_url is set and the server version is greater than the installed
	 * version name.
	 */
	static void updateDown() {
		// 自动更新
		if (mInitBean.getUp_status() == 1
				&& !Util.isNull(mInitBean.getUp_url())
				&& DeviceUtil.isVersionGreater(mInitBean.getVersion(),
						DeviceUtil.getVersionName(mActivity))) {
			// Permissions are requested with code 3, but the dialog below is shown without waiting
			// for the result.
			if (!DeviceUtil.checkPermission(mActivity, SdkConstants.STORAGE_PERMISSIONS[0])
					|| !DeviceUtil.checkPermission(mActivity, SdkConstants.STORAGE_PERMISSIONS[1])) {
				// 判断权限
				DeviceUtil.requestPermissions(mActivity, SdkConstants.STORAGE_PERMISSIONS, 3);
			}
			Util.showAlertDialog(mActivity, "发现新版本，是否更新？", "立即更新", "暂不更新",
					new UpdateCheckCallback());
		}
	}
	
	/**
	 * Called by LoginHttpCallback after a successful login with the current Unix time. It sets
	 * date_time on the login-table rows whose mem_id matches.
	 */
	final void updateUser(String mem_id, String date_time) {
		DBDao dao = new DBDao(mActivity);
		ContentValues values = new ContentValues();
		values.put("date_time", date_time);
		dao.update("login", values, "mem_id=?", new String[] { mem_id });
	}

	/**
	 * The float is created only once. It is skipped when a manager already exists, when a float is
	 * already showing, or when floats are disabled. The shared flag is set before the view is
	 * created.
	 */
	public void createFloatView(IFloatCallback floatCallback) {
		mFloatCallback = floatCallback;
		if (manager == null && !SdkConstants.isFloatShowing && !SdkConstants.isFloatDisabled) {
			SdkConstants.isFloatShowing = true;
			manager = new FloatManager(mActivity);
			manager.createView();
		}
	}

	/**
	 * With flag true, the outcome is left to ExitAlertCallback. With flag false, this method does
	 * what that dialog's confirm path does: it stops the update service and reports onSuccess at
	 * once.
	 */
	public void exitGame(boolean flag, IExitCallBack exitCallBack) {
		mExitCallback = exitCallBack;
		if (flag) {
			Util.showAlertDialog(mActivity, "是否退出游戏？", "确定", "取消", new ExitAlertCallback(this));
		} else {
			if (intent_update != null) {
				mActivity.stopService(intent_update);
				intent_update = null;
			}
			if (mExitCallback != null) {
				mExitCallback.onSuccess();
			}
		}
	}

	/**
	 * Keeps the manager so showFloatView can bring the view back. removeFloatView drops the
	 * manager, after which createFloatView is needed again.
	 */
	public void hideFloatView() {
		if (manager != null && SdkConstants.isFloatShowing) {
			SdkConstants.isFloatShowing = false;
			manager.removeView();
		}
	}

	/**
	 * With a stored username it logs in automatically; otherwise it opens the login screen. Before
	 * initialization succeeds, only a toast is shown and loginCallback is not called from here.
	 */
	public void login(ILoginCallback loginCallback) {
		mLoginCallback = loginCallback;
		if (SdkConstants.isInitialized) {
			if (!Util.isNull(Util.getString(mActivity, "username"))) {
				loginAuto();
			} else {
				Intent intent = new Intent(mActivity, FlyLoginActivity.class);
				mActivity.startActivity(intent);
			}
		} else {
			Util.showToast(mActivity, "请先初始化");
		}
	}
	
	/**
	 * Requires isLoggedIn. With flag true, LogoutAlertCallback asks for confirmation before
	 * logoutReq runs.
	 */
	public void logout(boolean flag, ILogoutCallback logoutCallback) {
		mLogoutCallback = logoutCallback;
		if (SdkConstants.isLoggedIn) {
			if (flag) {
				Util.showAlertDialog(mActivity, "是否注销当前账号？", "是", "否", new LogoutAlertCallback(this));
			} else {
				logoutReq();
			}
		} else {
			Util.showToast(mActivity, "请先登录");
		}
	}

	/**
	 * Copies the order and role values into shared SdkConstants fields, which the param builders
	 * read later, so a later pay or roleInfo call overwrites them. product_price must parse as a
	 * double. A missing key throws NullPointerException, and text such as "abc" throws
	 * NumberFormatException, before the page opens.
	 */
	public void pay(HashMap<String, String> map, IPayCallback payCallback) {
		mPayCallback = payCallback;
		if (SdkConstants.isLoggedIn) {
			// 订单信息
			SdkConstants.cpOrderId = map.get("cp_order_id");
			SdkConstants.currencyName = map.get("currency_name");
			SdkConstants.exchangeRate = map.get("exchange_rate");
			SdkConstants.productId = map.get("product_id");
			SdkConstants.productName = map.get("product_name");
			SdkConstants.productDesc = map.get("product_desc");
			SdkConstants.productCount = map.get("product_count");
			SdkConstants.sAmount = Double.parseDouble(map.get("product_price"));
			SdkConstants.ext = map.get("ext");
			// 角色信息
			SdkConstants.roleType = map.get("role_type");
			SdkConstants.serverId = map.get("server_id");
			SdkConstants.serverName = map.get("server_name");
			SdkConstants.roleId = map.get("role_id");
			SdkConstants.roleName = map.get("role_name");
			SdkConstants.partyName = map.get("party_name");
			SdkConstants.roleLevel = map.get("role_level");
			SdkConstants.roleVip = map.get("role_vip");
			SdkConstants.roleBalence = map.get("role_balence");
			SdkConstants.roleLevelCtime = map.get("rolelevel_ctime");
			SdkConstants.roleLevelMtime = map.get("rolelevel_mtime");
			goToPayWeb();
		} else {
			Util.showToast(mActivity, "请先登录");
		}
	}

	/**
	 * Removes the view only if it is showing, but always drops the manager so a new float can be
	 * created.
	 */
	public void removeFloatView() {
		if (manager != null) {
			if (SdkConstants.isFloatShowing) {
				SdkConstants.isFloatShowing = false;
				manager.removeView();
			}
			manager = null;
		}
	}

	/**
	 * Takes the same role keys as pay, and an absent key sets its field to null. Unlike pay, the
	 * upload is sent as a request.
	 */
	public void roleInfo(HashMap<String, String> map, IRoleCallback roleCallback) {
		mRoleCallback = roleCallback;
		if (SdkConstants.isLoggedIn) {
			// 角色信息
			SdkConstants.roleType = map.get("role_type");
			SdkConstants.serverId = map.get("server_id");
			SdkConstants.serverName = map.get("server_name");
			SdkConstants.roleId = map.get("role_id");
			SdkConstants.roleName = map.get("role_name");
			SdkConstants.partyName = map.get("party_name");
			SdkConstants.roleLevel = map.get("role_level");
			SdkConstants.roleVip = map.get("role_vip");
			SdkConstants.roleBalence = map.get("role_balence");
			SdkConstants.roleLevelCtime = map.get("rolelevel_ctime");
			SdkConstants.roleLevelMtime = map.get("rolelevel_mtime");
			// 上传角色信息
			roleInfoReq();
		} else {
			Util.showToast(mActivity, "请先登录");
		}
	}

	/**
	 * Only re-shows a float that was created and then hidden; before createFloatView it does
	 * nothing.
	 */
	public void showFloatView() {
		if (manager != null && !SdkConstants.isFloatShowing) {
			SdkConstants.isFloatShowing = true;
			manager.createView();
		}
	}

	/**
	 * Opens the account switch screen only after a login has succeeded.
	 */
	public void switchAccount(ISwitchCallback switchCallback) {
		mSwitchCallback = switchCallback;
		if (SdkConstants.isLoggedIn) {
			Intent intent = new Intent(mActivity, FlySwitchActivity.class);
			mActivity.startActivity(intent);
		} else {
			Util.showToast(mActivity, "请先登录");
		}
	}
}
