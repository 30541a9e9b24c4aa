/*
 * Static helpers shared across the SDK: SharedPreferences access under SdkConstants.PREFS_NAME,
 * asset and APK entry reading, network type detection, input checks, URL query building, and one
 * alert dialog and one loading dialog kept in static fields. The text helpers chain together.
 * loadAssetsText opens an asset, readText drains it with readStream and decodes it with
 * bytesToString, and getChannel parses that text as Json. Most helpers catch exceptions and return
 * null, an empty string or false rather than throwing.
 */
package com.evsavo.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavo.sdk.callback.IAlertCallback;
import com.evsavo.sdk.http.Json;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util {

    /**
     * Holds the most recent dialog built by showAlertDialog; closeAlertDialog reads it, so a show
     * must come first.
     */
    private static AlertDialog alert;
    /**
     * The loading dialog shown last; showProgressDialog checks it so that a second dialog is not
     * stacked on one that still shows.
     */
    private static LoadingDialog mLoadingDialog;
    /**
     * Reassigned by every preference getter and setter; clear_shared uses whichever instance was
     * loaded last, so one of them must have run before it.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * Starts a new, unpooled thread per call; nothing keeps a reference to it or joins it.
     */
    public static void addTask(Runnable runnable) {
        Thread t = new Thread(runnable);
        t.start();
    }

    public static final boolean assetExist(Context context, String fileName) {
        InputStream is = null;
        boolean exist = false;

        // open throws when the asset is missing, and the catch then leaves exist false; the stream
        // is opened only to test for existence and is closed straight away.
        try {
            is = context.getResources().getAssets().open(fileName);
            exist = is != null;
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exist;
    }

    public static final String bytesToString(byte[] data) {
        String result = null;

        try {
            int pos = 0;

            // 跳过 UTF-8 BOM
            if (data.length >= 3 && data[0] == (byte) 239 && data[1] == (byte) 187 && data[2] == (byte) 191) {
                pos = 3;
            }

            // Decodes from the offset past any BOM. Example: a 5-byte array starting with the
            // three BOM bytes decodes from offset 3 with length 2. A null array throws inside the
            // try, and the method returns null.
            result = new String(data, pos, data.length - pos, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns the first non-null argument in order, or the empty string when all are null;
     * getChannel relies on this for its precedence.
     */
    private static final Object choose(Object... candidates) {
        for (Object item : candidates) {
            if (null != item) return item;
        }
        return "";
    }

    public static void clear_shared() {
        // commit writes synchronously, and it empties the whole PREFS_NAME file, not one key.
        mSharedPreferences.edit().clear().commit();
    }

    public static void closeAlertDialog() {
        if (alert.isShowing()) {
            alert.dismiss();
        }
    }

    public static void closeProgressDialog() {
        // Nulling the field after cancel lets the next showProgressDialog build a fresh dialog.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }

    public static String doubleTrans(double num, boolean trimWhole) {
        String result = "";

        // Example: 3.0 with trimWhole true gives "3". 3.0 with trimWhole false gives "3.00". 2.5
        // gives "2.50" either way, because Math.round(2.5) - 2.5 is 0.5.
        if (Math.round(num) - num == 0 && trimWhole) {
            result = String.valueOf((long) num);
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            result = df.format(num);
        }

        return result;
    }

    public static String getChannel(Activity activity, String ver) {
        Bundle metaData = new Bundle();

        try {
            // If the package lookup fails or has no meta-data, metaData stays an empty Bundle, so
            // the get below returns null instead of throwing.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo != null && appInfo.metaData != null) {
                metaData = appInfo.metaData;
            }
        } catch (NameNotFoundException e) {
        }

        Json cp = assetExist(activity, "fly_app_info.txt") ? Json.parse(loadAssetsText(activity, "fly_app_info.txt")) : Json.parse("{}");

        // Precedence is the ver argument, then the FLY_CHANNEL manifest meta-data, then the
        // channel value from the fly_app_info.txt asset. If all three are null, the result is the
        // empty string.
        return choose(ver, metaData.get("FLY_CHANNEL"), cp.getStr("channel")).toString();
    }

    public static String getDateTime(String timestamp, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);

        // timestamp is in seconds as a decimal string, and non-numeric text throws
        // NumberFormatException. The 1000L makes the multiplication long, so values above 2147483
        // seconds do not overflow int. Example: "86400" with "yyyy-MM-dd" is one day after the
        // epoch in the device time zone.
        int s = Integer.parseInt(timestamp);

        return format.format(new Date(s * 1000L));
    }

    public static String getEditData(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static float getFloat(Context context, String key) {
        // Each accessor reopens the PREFS_NAME file with MODE_MULTI_PROCESS so that values written
        // by another process are reloaded. Missing keys give 0, 0L, 0.0f, the empty string or
        // false, depending on the type.
        mSharedPreferences = context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        return mSharedPreferences.getFloat(key, 0.0f);
    }

    public static int getInt(Context context, String key) {
        mSharedPreferences = context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        return mSharedPreferences.getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        mSharedPreferences = context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        return mSharedPreferences.getLong(key, 0L);
    }

    // 读取 APK 中第一个以 key 开头的条目的首行
    public static String getMETA_INF(Context context, String key) {
        String result = "";
        ZipFile zipFile = null;
        // sourceDir is the installed APK path, which is opened below as a zip archive.
        String apkPath = context.getApplicationInfo().sourceDir;

        try {
            zipFile = new ZipFile(apkPath);

            Enumeration<?> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();

                // An entry name containing ../ ends the scan with an empty result, even if a
                // matching entry would come later.
                if (entryName.contains("../")) {
                    result = "";
                    break;
                }

                if (entryName.startsWith(key)) {
                    // Only the first entry whose name starts with key is read. If its size is 0 or
                    // unknown (getSize gives -1), the result is the empty string and the scan does
                    // not go on to later matches.
                    if (entry.getSize() > 0) {
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(zipFile.getInputStream(entry)));
                        // readLine returns null for an entry with no line, so the result can be
                        // null rather than empty.
                        String line = br.readLine();
                        result = line;
                        br.close();
                        break;
                    }
                    result = "";
                    break;
                } else {
                    // Non-matching entries reset result, so a scan that finds no match returns the
                    // empty string.
                    result = "";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static String getNetType(Context context) {
        // Returns one of NONE, WIFI, 2G, 3G, 4G or WAP. NONE covers no active network, a mobile
        // link that is neither connected nor connecting, and any Throwable raised along the way.
        String netType = "NONE";
        NetworkInfo extraNetInfo = null;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                return netType;
            }

            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            if (netInfo == null || !netInfo.isAvailable()) {
                return netType;
            }

            // Wi-Fi is checked before mobile, so a device with both links up reports WIFI.
            extraNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (extraNetInfo != null) {
                State state = extraNetInfo.getState();

                if (state != null && (state == State.CONNECTED || state == State.CONNECTING)) {
                    netType = "WIFI";

                    return netType;
                }
            }

            extraNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (extraNetInfo != null) {
                State state = extraNetInfo.getState();
                String strSubTypeName = extraNetInfo.getSubtypeName();

                if (state != null && (state == State.CONNECTED || state == State.CONNECTING)) {
                    // The subtype comes from the active network's NetworkInfo, while the state
                    // check uses the mobile NetworkInfo; unlisted subtypes fall through to the
                    // name check below.
                    switch (netInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            netType = "3G";
                            break;
                        //LTE
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = "4G";
                            break;
                        default:
                            // Example: an unlisted subtype whose name is WCDMA gives 3G, and any
                            // other name gives WAP. A null subtype name throws here, is caught,
                            // and leaves NONE.
                            if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || strSubTypeName.equalsIgnoreCase("WCDMA")
                                    || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                netType = "3G";
                            } else {
                                netType = "WAP";
                            }

                            break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return netType;
    }

    public static String getString(Context context, String key) {
        mSharedPreferences = context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        return mSharedPreferences.getString(key, "");
    }

    public static String getTextData(TextView textView) {
        return textView.getText().toString().trim();
    }

    public static final String getUnixTime() {
        String result = null;

        try {
            // Whole seconds since the epoch, truncated; for example, 1999 ms gives "1".
            result = Long.toString(System.currentTimeMillis() / 1000L);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * PREFIX_QUESTION_MARK prefixes the result with ?, PREFIX_AMPERSAND with &, and any other mode
     * with nothing. Keys and values are appended without URL encoding, in HashMap iteration order.
     * Example: {a=1} with PREFIX_QUESTION_MARK gives "?a=1"; a null or empty map gives "".
     */
    public static String getUrlParams(HashMap<String, String> params, int mode) {
        String result = "";

        if (null != params) {
            StringBuffer urlSb = null;

            for (String key : params.keySet()) {
                String value = params.get(key);

                if (null == urlSb) {
                    urlSb = new StringBuffer();

                    if (mode == SdkConstants.PREFIX_QUESTION_MARK) {
                        urlSb.append("?");
                    } else if (mode == SdkConstants.PREFIX_AMPERSAND) {
                        urlSb.append("&");
                    }
                } else {
                    urlSb.append("&");
                }

                urlSb.append(key);
                urlSb.append("=");
                urlSb.append(value);
            }

            if (urlSb != null) {
                result += urlSb.toString();
            }
        }

        return result;
    }

    public static void hidePass(EditText editText) {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public static boolean isBoolean(Context context, String key) {
        mSharedPreferences = context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        return mSharedPreferences.getBoolean(key, false);
    }

    public static boolean isMatchAccount(String account) {
        // 6 to 16 ASCII letters or digits; matches() requires the whole string to fit, so 5 or 17
        // characters fail.
        String regex = "[0-9A-Za-z]{6,16}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(account);

        return matcher.matches();
    }

    public static boolean isMatchPassword(String password) {
        String regex = "[0-9A-Za-z]{6,16}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);

        return matcher.matches();
    }

    public static boolean isMatchVerify(String verifyCode) {
        // Exactly four ASCII letters or digits.
        String regex = "[0-9A-Za-z]{4}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(verifyCode);

        return matcher.matches();
    }

    public static boolean isMobileNumber(String mobile) {
        // Eleven digits with a leading 1; for example, 10000000000 matches, while 12 digits or a
        // leading 2 do not.
        String regex = "^((1[0-9][0-9]))\\d{8}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mobile);

        return matcher.matches();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();

            // Needs both isConnected and the CONNECTED state, so a CONNECTING link counts as
            // unavailable here even though getNetType counts it.
            if (info != null && info.isConnected() && info.getState() == State.CONNECTED) {
                return true;
            }
        }

        return false;
    }

    public static boolean isNull(String str) {
        boolean is = true;

        try {
            // True for null, the empty string or the literal text "null"; a string of only spaces
            // counts as not null.
            if (str != null && !"".equals(str) && !("null".equals(str))) {
                is = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return is;
    }

    /**
     * Returns null when the asset is missing or cannot be read, because the exception is caught
     * before result is set.
     */
    public static final String loadAssetsText(Context context, String fileName) {
        InputStream is = null;
        String result = null;

        try {
            is = context.getResources().getAssets().open(fileName);

            result = readText(is);

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return result;
    }

    public static final <T> Json mapToJson(HashMap<String, T> data) {
        Json result = Json.parse("{}");

        Set<Map.Entry<String, T>> temp = data.entrySet();

        for (Map.Entry<String, T> entry : temp) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Null values are stored as empty strings, so every key of the map appears in the
            // Json.
            if (value == null) {
                value = "";
            }

            result.put(key, value);
        }

        return result;
    }

    /**
     * Reads in 100000-byte chunks until read returns a value of 0 or less. It returns null if
     * reading fails, and readText passes that to bytesToString, which then yields null. The stream
     * is not closed here; the caller owns it.
     */
    public static final byte[] readStream(InputStream stream) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            BufferedInputStream bis = new BufferedInputStream(stream);

            byte[] buf = new byte[100000];

            int size = bis.read(buf);

            while (size > 0) {
                bos.write(buf, 0, size);

                size = bis.read(buf);
            }

            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return null;
    }

    public static final String readText(InputStream is) {
        return bytesToString(readStream(is));
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        mSharedPreferences = context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        // commit writes to disk synchronously before returning, so it blocks the calling thread;
        // each setter stores a single key.
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static void saveFloat(Context context, String key, float value) {
        mSharedPreferences = context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        mSharedPreferences.edit().putFloat(key, value).commit();
    }

    public static void saveInt(Context context, String key, int value) {
        mSharedPreferences = context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        mSharedPreferences.edit().putInt(key, value).commit();
    }

    public static void saveLong(Context context, String key, long value) {
        mSharedPreferences = context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        mSharedPreferences.edit().putLong(key, value).commit();
    }

    public static void saveString(Context context, String key, String value) {
        mSharedPreferences = context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        mSharedPreferences.edit().putString(key, value).commit();
    }

    public static void showAlertDialog(Context context, String message, String ok, String cancel, final IAlertCallback callback) {
        FlyMResource.initInstance(context);

        View alertView = LayoutInflater.from(context).inflate(FlyMResource.layout("fly_sdk_alert"), null);

        alert = new AlertDialog.Builder(context).create();

        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();

        // The dialog is shown before its window's content is set, because AlertDialog creates its
        // window contents on show; the inflated layout then replaces the default content. Back
        // presses and outside taps cannot dismiss it.
        alert.getWindow().setContentView(alertView);

        TextView messageText = (TextView) alertView.findViewById(FlyMResource.id("fly_tv_alert_message"));

        messageText.setText(message);

        TextView okText = (TextView) alertView.findViewById(FlyMResource.id("fly_tv_alert_ok"));

        okText.setText(ok);

        TextView cancelText = (TextView) alertView.findViewById(FlyMResource.id("fly_tv_alert_cancel"));

        cancelText.setText(cancel);

        okText.setOnClickListener(new AlertClickListener(callback));
        // Both listeners receive the same callback. The new dialog replaces alert, so
        // closeAlertDialog only reaches the latest one.
        cancelText.setOnClickListener(new AlertCancelListener(callback));
    }

    public static void showGravityToast(Context context, String message, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);

        // Offsets are in pixels from the position the gravity picks; the toast stays up for
        // Toast.LENGTH_LONG.
        toast.setGravity(gravity, xOffset, yOffset);

        toast.show();
    }

    public static void showPass(EditText editText) {
        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    public static void showProgressDialog(Context context, String message) {
        FlyMResource.initInstance(context);

        // Does nothing while the tracked dialog shows, so a second call's message is dropped until
        // it closes. setMessage comes before show because LoadingDialog copies the message into
        // its view only in onCreate.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = new LoadingDialog(context, FlyMResource.style("fly_loadingDialogStyle"));
            mLoadingDialog.setMessage(message);
            mLoadingDialog.show();
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static final byte[] stringToBytes(String str) {
        byte[] result = null;

        try {
            // A null string throws inside the try and the method returns null.
            result = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
        }

        return result;
    }

}
