/*
 * Reads app and device facts from Android services: package version and label, model and OS
 * release, device id, phone number, operator, MAC and IP addresses, and status-bar state. It also
 * launches a few external intents. Nearly every method catches everything and returns a fallback
 * (null, 0, -1, "", "N/A", a fixed id or DEFAULT_MAC) instead of throwing, so callers must accept
 * those values. getImei and requestPermissions link into the runtime-permission flow, and
 * isVersionGreater compares dotted version strings.
 */
package com.evsavo.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class DeviceUtil {

	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			// getPackageInfo returns null on failure; the NullPointerException that follows is
			// caught below, so versionName stays null.
			PackageInfo packageInfo = getPackageInfo(context);
			versionName = packageInfo.versionName;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = getPackageInfo(context);
			versionCode = packageInfo.versionCode;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo packageInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static int getAppIcon(Context context) {
		int icon = 0;
		try {
			ApplicationInfo applicationInfo = getApplicationInfo(context);
			icon = applicationInfo.icon;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return icon;
	}

	public static String getAppName(Context context) {
		String appName = null;
		try {
			ApplicationInfo applicationInfo = getApplicationInfo(context);
			// loadLabel needs a PackageManager; if either lookup returned null, the exception is
			// caught and appName stays null.
			appName = applicationInfo.loadLabel(getPackageManager(context)).toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return appName;
	}

	private static ApplicationInfo getApplicationInfo(Context context) {
		ApplicationInfo applicationInfo = null;
		try {
			PackageManager packageManager = getPackageManager(context);
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return applicationInfo;
	}

	private static PackageManager getPackageManager(Context context) {
		PackageManager packageManager = null;
		try {
			packageManager = context.getPackageManager();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return packageManager;
	}

	public static String getModel() {
		String model = null;
		try {
			// The model is URL-encoded so that spaces and symbols are kept inside getDeviceInfo's
			// string; for example "Model X1" becomes "Model+X1".
			model = URLEncoder.encode(Build.MODEL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return model;
	}

	public static final String getSystemVersion() {
		String systemVersion = null;
		try {
			systemVersion = Build.VERSION.RELEASE;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return systemVersion;
	}

	public static void openQQChat(Activity activity, String qq) {
		try {
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
			// If no app handles this URL scheme, startActivity throws and a toast is shown
			// instead.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Util.showToast(activity, "未安装手机QQ或安装的版本不支持");
		}
	}

	public static boolean openQQQrCode(Activity activity, String key) {
		Intent intent = new Intent();
		// Returns true only if startActivity did not throw; the key is appended without encoding
		// after an inner URL that is already percent-encoded.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		boolean isSuccess = false;
		try {
			activity.startActivity(intent);
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			Util.showToast(activity, "未安装手机QQ或安装的版本不支持");
		}
		return isSuccess;
	}

	@SuppressLint("MissingPermission")
	public static String getImei(Activity activity) {
		try {
			TelephonyManager telephonyManager;
			// Only the first entry of PHONE_PERMISSIONS is checked, but the whole array is
			// requested with request code 2. The request is asynchronous, so this call still
			// returns the fallback, and a later call is needed after the user grants it.
			if (checkPermission(activity, SdkConstants.PHONE_PERMISSIONS[0])) {
				telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				return telephonyManager.getDeviceId();
			} else {
				requestPermissions(activity, SdkConstants.PHONE_PERMISSIONS, 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned whenever the permission is missing or the lookup throws.
		return "000000000000000";
	}

	public static String getUserAgent() {
		// System.getProperty returns null if http.agent is not set.
		return System.getProperty("http.agent");
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean flag = false;
		try {
			// getPackageInfo throws for a package that is not installed; the exception is caught
			// and leaves flag false.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static boolean hasStatusBar(Activity activity) {
		boolean flag = false;
		try {
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			if ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				flag = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static int getStatusBarHeight(Activity activity) {
		// -1 means the height could not be read, and 0 means the window is fullscreen.
		int statusBarHeight = -1;
		try {
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			if ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				statusBarHeight = 0; // 全屏
			} else {
				try {
					// Reads the status_bar_height resource id by reflection from the internal
					// R$dimen class, then converts it to pixels with this activity's resources;
					// any reflective failure leaves -1.
					Class<?> forName = Class.forName("com.android.internal.R$dimen");
					Object dimen = forName.newInstance();
					Field field = forName.getField("status_bar_height");
					Object value = field.get(dimen);
					int i = Integer.parseInt(value.toString());
					statusBarHeight = activity.getResources().getDimensionPixelSize(i);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	private static String readWifiMac(WifiManager wifiManager) throws IOException {
		// 打开wifi
		int wifiState = wifiManager.getWifiState();
		wifiManager.setWifiEnabled(true);
		// 读取在sys系统文件里面存储的mac地址
		File fl = new File(MAC_ADDRESS_FILE);
		FileInputStream fin = new FileInputStream(fl);
		String ret = readStream(fin);
		fin.close();

		// 恢复之前的wifi状态
		wifiManager.setWifiEnabled(WifiManager.WIFI_STATE_ENABLED == wifiState);
		return ret;
	}

	private static String readStream(InputStream is) throws IOException {
		// Returns "No Contents" for a null stream; otherwise returns the whole stream decoded as
		// UTF-8, untrimmed.
		String str = "No Contents";
		if (is != null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[2048];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				// The stream is closed even if reading fails, and the exception still propagates
				// to the caller.
				is.close();
			}
			str = writer.toString();
		}
		return str;
	}

	/**
	 * getMacAddress treats this value from WifiInfo as unusable and falls back to the interface
	 * list and then MAC_ADDRESS_FILE; it is also the final fallback.
	 */
	private static String DEFAULT_MAC = "02:00:00:00:00:00";
	private static String MAC_ADDRESS_FILE = "/sys/class/net/wlan0/address";

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Fallback order: WifiInfo's own address unless it equals DEFAULT_MAC, then the wlan0
			// interface, then the sysfs file. A null WifiInfo gives "" rather than DEFAULT_MAC.
			if (wifiInfo != null && DEFAULT_MAC.equals(wifiInfo.getMacAddress())) {
				try {
					String result = getWlanMacAddress();
					// getWlanMacAddress returns null when no wlan0 interface exists and "" when
					// wlan0 has no hardware address; only null falls through to the file.
					return result != null ? result : readWifiMac(wifiManager);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return wifiInfo != null && wifiInfo.getMacAddress() != null ? wifiInfo.getMacAddress() : "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DEFAULT_MAC;
	}

	private static String getWlanMacAddress() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				StringBuilder mac = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte becomes two uppercase hex digits followed by a colon; for example,
					// bytes 0x0A and 0xFF give "0A:FF:" before the trailing colon is removed.
					mac.append(String.format("%02X:", b));
				}

				if (mac.length() > 0) {
					mac.deleteCharAt(mac.length() - 1);
				}
				return mac.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getIpAddress(Context context) {
		try {
			final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// When Wi-Fi is enabled, only the Wi-Fi connection's address is used. Otherwise the
			// first non-loopback IPv4 address across all interfaces is returned, in enumeration
			// order.
			if (wifiManager.isWifiEnabled()) {
				final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				return intToIp(wifiInfo.getIpAddress());
			} else {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface networkinterface = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = networkinterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetaddress = enumIpAddr.nextElement();
						if (!inetaddress.isLoopbackAddress() && (inetaddress instanceof Inet4Address)) {
							return inetaddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (SocketException socketexception) {
			socketexception.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	@SuppressLint("MissingPermission")
	public static String getPhoneNumber(Context context) {
		// The placeholder is replaced by getLine1Number's result, which may be null; the
		// placeholder remains only when the lookup throws.
		String phoneNumber = "00000000000";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = telephonyManager.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phoneNumber;
	}

	@SuppressLint("MissingPermission")
	public static String getOperatorName(Context context) {
		try {
			final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = telephonyManager.getSubscriberId();
			// Maps the leading five digits of the subscriber id to an operator name. An unmatched
			// prefix, or a null id (startsWith then throws), gives "N/A".
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				return "中国移动";
			} else if (imsi.startsWith("46001")) {
				return "中国联通";
			} else if (imsi.startsWith("46003")) {
				return "中国电信";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "N/A";
	}

	public static boolean checkPermission(Activity activity, String permission) {
		// Starts as true because runtime permissions exist only from API 23 (M); below that level
		// every permission counts as granted.
		boolean hasPermission = true;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					hasPermission = (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
				} catch (Exception e) {
					hasPermission = false;
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			hasPermission = false;
			e.printStackTrace();
		}
		return hasPermission;
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
			} else {
				// Permissions cannot be requested at runtime below API 23, so this opens the app
				// settings screen instead.
				openAppSettings(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openAppSettings(Context context) {
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拨打电话
	 */
	public static void callPhone(Context context, String phone) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares dotted numeric versions part by part. A null or empty argument, as judged by
	 * Util.isNull, gives false, and a non-numeric part throws NumberFormatException to the caller.
	 */
	public static boolean isVersionGreater(String newVersion, String oldVersion) {
		boolean isUpdate = false;
		if (!Util.isNull(newVersion) && !Util.isNull(oldVersion)) {
			String[] newV = newVersion.split("\\.");
			String[] oldV = oldVersion.split("\\.");
			// With equal lengths, the first differing part decides, and identical versions give
			// false; for example, 1.2.3 against 1.2.4 gives false.
			if (newV.length == oldV.length) {
				for (int i = 0; i < newV.length; i++) {
					if (Integer.parseInt(newV[i]) > Integer.parseInt(oldV[i])) {
						isUpdate = true;
						return isUpdate;
					} else if (Integer.parseInt(newV[i]) < Integer.parseInt(oldV[i])) {
						return isUpdate;
					} else if (Integer.parseInt(newV[i]) == Integer.parseInt(oldV[i])) {
						continue;
					}
				}
			} else if (newV.length > oldV.length) {
				for (int i = 0; i < oldV.length; i++) {
					if (Integer.parseInt(newV[i]) > Integer.parseInt(oldV[i])) {
						isUpdate = true;
						return isUpdate;
					} else if (Integer.parseInt(newV[i]) < Integer.parseInt(oldV[i])) {
						return isUpdate;
					} else if (Integer.parseInt(newV[i]) == Integer.parseInt(oldV[i])) {
						if (i == oldV.length - 1) {
							for (int j = i + 1; j < newV.length; j++) {
								if (Integer.parseInt(newV[j]) != 0) {
									isUpdate = true;
									return isUpdate;
								} else if (j == newV.length - 1) {
									return isUpdate;
								}
							}
							isUpdate = true;
							return isUpdate;
						}
					}
				}
			} else {
				for (int i = 0; i < newV.length; i++) {
					if (Integer.parseInt(newV[i]) > Integer.parseInt(oldV[i])) {
						isUpdate = true;
						return isUpdate;
					} else if (Integer.parseInt(newV[i]) < Integer.parseInt(oldV[i])) {
						return isUpdate;
					} else if (Integer.parseInt(newV[i]) == Integer.parseInt(oldV[i])) {
						if (newV.length == 1) {
							continue;
						} else if (i == newV.length - 1) {
							return isUpdate;
						}
					}
				}
			}
		}
		return isUpdate;
	}

}
