/*
 * Holds SDK-wide values and shared mutable state: result and download status codes, plugin class
 * names, the preference file and key names, permission groups, storage paths, and public static
 * fields that other classes read and write. RSA_PUBLIC_KEY and EXTERNAL_STORAGE_DIR are computed
 * when the class initializes. Reading a compile-time constant such as SUCCESS is inlined by the
 * compiler and does not trigger that initialization, but reading any other static member does.
 */
package com.evsavo.sdk.utils;

import android.Manifest;
import android.os.Environment;

import com.evsavo.sdk.jni.NativeUtil;

import java.io.File;

public class SdkConstants {

    /**
     * Result codes are distinct negative or zero values, so callers compare them by equality, not
     * by sign. ApiRequest posts them to its handler, which calls onSuccess, onFail or onError.
     */
    public static final int FAIL = -1;
    public static final int SUCCESS = 0;
    public static final int ERROR = -2;
    /**
     * Download status values rise from pending to done in steps of one.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_DONE = 4;
    public static final String PLUGIN_PACKAGE = "com.evsavo.sdk.plugin";
    /**
     * Each name resolves under PLUGIN_PACKAGE; for example, this one is
     * com.evsavo.sdk.plugin.alipay.FlyAlipay.
     */
    public static final String ALIPAY_PLUGIN_CLASS = PLUGIN_PACKAGE + ".alipay.FlyAlipay";
    public static final String NOWPAY_PLUGIN_CLASS = PLUGIN_PACKAGE + ".nowpay.FlyNowpay";
    public static final String HEEPAY_PLUGIN_CLASS = PLUGIN_PACKAGE + ".heepay.FlyHeepay";
    public static final String ALIPAY_APP_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String WECHAT_APP_PACKAGE = "com.tencent.mm";

    public static final String TAG = "evsavo";
    public static final String VALUE_ONE = "1";
    public static final int INT_VALUE_TWO = 2;
    public static final String VALUE_THREE = "3";
    public static final String EMPTY_TEXT_A = "";
    public static final String EMPTY_TEXT_B = "";
    public static final String VALUE_ZERO = "0";
    /**
     * In Util.getUrlParams, PREFIX_QUESTION_MARK gives a leading ?, PREFIX_AMPERSAND a leading &,
     * and PREFIX_NONE no prefix.
     */
    public static final int PREFIX_QUESTION_MARK = 1;
    public static final int PREFIX_AMPERSAND = 2;
    public static final int PREFIX_NONE = 3;


    /**
     * The SharedPreferences file that every Util getter and setter opens.
     */
    public static final String PREFS_NAME = "evsavo";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_MEM_ID = "mem_id";
    public static final String KEY_LOGIN = "login";


    public static final boolean DEBUG = false;
    /**
     * These fields start empty and are public and non-final, so any class can overwrite them.
     * Their values last only as long as the process, since nothing here persists them.
     */
    public static String appId = "";
    public static String appKey = "";
    public static String clientId = "";
    public static String clientKey = "";
    public static String agentGame = EMPTY_TEXT_A;
    public static String DEFAULT_FLAG_VALUE = "1";
    public static String userToken = "";
    public static String authKeyPrefix = "";
    public static String initStatus = "";
    public static String nickname = "";
    public static String NICKNAME = "";
    public static String username = "";
    public static String USERNAME = EMPTY_TEXT_B;
    public static String loginUsername = "";
    public static String cpOrderId = "";
    public static String currencyName = EMPTY_TEXT_A;
    public static String exchangeRate = EMPTY_TEXT_A;
    public static String productId = EMPTY_TEXT_A;
    public static String productName = EMPTY_TEXT_B;
    public static String productDesc = "";
    public static String productCount = EMPTY_TEXT_A;
    public static String ext = "";
    public static String roleType = "";
    public static String serverId = "";
    public static String serverName = "";
    public static double sAmount = 0.0;
    public static String roleId = "";
    public static String roleName = "";
    public static boolean isInitialized = false;
    public static boolean isLoggedIn = false;
    public static boolean isFloatShowing = false;
    public static String partyName = "";
    public static String roleLevel = "";
    public static String roleVip = "";
    public static String roleBalence = "";
    public static String roleLevelCtime = "";
    public static String roleLevelMtime = "";
    public static String PASSWORD = "";

    /**
     * Fetched once from NativeUtil when the class initializes; since it is not a compile-time
     * constant, every read goes through the field.
     */
    public static final String RSA_PUBLIC_KEY = NativeUtil.getRSAPublicKey(2);

    /***********************************************************************************************
     * 需要用到的权限*
     **********************************************************************************************/


    public static final String[] ALL_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};

    /**
     * PHONE_PERMISSIONS and STORAGE_PERMISSIONS together hold the same four permissions as
     * ALL_PERMISSIONS.
     */
    public static final String[] PHONE_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};

    public static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};

    /**
     * Captured once at class initialization, so later changes in the storage location are not
     * reflected.
     */
    public final static File EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory();

    public static boolean isFloatDisabled = false;
    public static boolean isFloatClosed = false;
    public static boolean needRelogin = false;
    public static boolean exitFlag = false;

    /**
     * Same table name that UpdateDao hard-codes in its SQL.
     */
    public static final String TABLE_DOWNLOAD = "flydown";
    /**
     * Each path builds on the previous one, so UPDATE_DIR is /EvsaVo/download/update; the leading
     * slash lets it follow a base directory such as EXTERNAL_STORAGE_DIR.
     */
    public static final String GAME_DIR = "/EvsaVo";
    public static final String DOWNLOAD_DIR = GAME_DIR + "/download";
    public static final String UPDATE_DIR = DOWNLOAD_DIR + "/update";
    public static final String KEY_FLOAT_X = "float_x";
    public static final String KEY_FLOAT_Y = "float_y";
    public static final String KEY_IS_RIGHT = "is_right";

}
