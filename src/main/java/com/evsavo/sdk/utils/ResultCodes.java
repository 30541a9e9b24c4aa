/*
 * Holds the numeric result codes and the Chinese user-facing messages that the SDK reports to
 * callbacks. The class has no behaviour; ApiRequest and ApiResponseHandler read these constants
 * and pair each CODE_ERROR_* value with its MSG_* text when they report an error.
 */
package com.evsavo.sdk.utils;

public class ResultCodes {
	
	/**
	 * Codes 105 to 116 continue the numbering that ends at CODE_ERROR_VERIFY (104); nothing reports
	 * CODE_107, CODE_108, CODE_111 or CODE_116. Keep any new code distinct from 101–116 and from
	 * 200 so callers can tell the codes apart.
	 */
	public static final int CODE_108 = 108;

	public static final int CODE_UPLOAD_FAILED = 109;
	public static final int CODE_LOGOUT_FAILED = 110;
	public static final int CODE_111 = 111;
	public static final int CODE_PAY_FAILED = 112;
	public static final int CODE_PAY_CANCELLED = 113;
	public static final int CODE_PAY_PENDING = 114;
	public static final int CODE_SWITCH_ACCOUNT_FAILED = 115;
	public static final int CODE_116 = 116;
	
	/**
	 * These four messages pair, in order, with CODE_ERROR_NETWORK, CODE_ERROR_REQUEST,
	 * CODE_ERROR_PARSE and CODE_ERROR_VERIFY; the code and its message are always set together
	 * before an error is posted.
	 */
	public static final String MSG_NETWORK_ERROR = "网络异常";
	public static final String MSG_REQUEST_FAILED = "请求失败";
	public static final String MSG_PARSE_FAILED = "解析失败";
	public static final String MSG_VERIFY_FAILED = "验签失败";
	
	public static final String MSG_INIT_SUCCESS = "初始化成功";
	public static final String MSG_INIT_FAILED = "初始化失败";
	public static final String MSG_INIT_FIRST = "请先初始化";
	public static final String MSG_LOGIN_FIRST = "请先登录";
	public static final String MSG_LOGIN_SUCCESS = "登录成功";
	public static final String MSG_LOGIN_FAILED = "登录失败";
	public static final String MSG_REGISTER_SUCCESS = "注册成功";
	public static final String MSG_REGISTER_FAILED = "注册失败";
	public static final String MSG_SEND_SUCCESS = "发送成功";
	public static final String MSG_SEND_FAILED = "发送失败";
	public static final String MSG_LOGOUT_SUCCESS = "注销成功";
	public static final String MSG_LOGOUT_FAILED = "注销失败";
	public static final String MSG_UPLOAD_SUCCESS = "上传成功";
	
	/**
	 * The server's top-level "code" field is compared with CODE_OK; any other value sends the raw
	 * reply to onFail instead of onError.
	 */
	public static final int CODE_OK = 200;
	public static final int CODE_ERROR_NETWORK = 101;
	public static final int CODE_ERROR_REQUEST = 102;
	public static final int CODE_ERROR_PARSE = 103;
	public static final int CODE_ERROR_VERIFY = 104;
	
	public static final int CODE_INIT_FAILED = 105;
	public static final int CODE_LOGIN_FAILED = 106;
	public static final int CODE_107 = 107;
	
	
	public static final String MSG_UPLOAD_FAILED = "上传失败";
	public static final String MSG_ORDER_SUCCESS = "下单成功";
	public static final String MSG_ORDER_FAILED = "下单失败";
	public static final String MSG_PAY_SUCCESS = "支付成功";
	public static final String MSG_PAY_FAILED = "支付失败";
	public static final String MSG_PAY_CANCELLED = "支付取消";
	public static final String MSG_PAY_PENDING = "支付结果确认中";
	public static final String MSG_SWITCH_ACCOUNT_FAILED = "切换账号失败";
	public static final String MSG_TRIAL_ACCOUNT_SUCCESS = "获取玩家试玩账号成功";
	public static final String MSG_TRIAL_ACCOUNT_FAILED = "获取玩家试玩账号失败";

}
