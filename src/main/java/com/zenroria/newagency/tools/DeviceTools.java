/*
 * Static helpers that read SIM, device, display, network, app-version and location details from
 * Android system services and return them as strings. Each method works on its own and keeps no
 * state, apart from the shared appStoreList, which is filled once when the class loads. Many
 * methods catch exceptions and return a fallback such as an empty string, null or "0.0", so
 * callers should test for those values rather than expect an exception. Methods taking an Activity
 * or Context call getSystemService, the window manager or the package manager on it, so they need
 * a live one.
 */
package com.zenroria.newagency.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zenroria.newagency.activity.LocationUtil;
import com.zenroria.newagency.activity.MyLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @UseFor: 手机硬件信息的获取的工具类
 */
public class DeviceTools {

	/**
	 * 获取用户SIM卡的序列号
	 * 
	 * @param activity
	 *            传入该用户的Activity对象
	 * @return SIM卡序列号
	 */
	public static String getIMEI(Activity activity) {
		// Returns the SIM card serial number from TelephonyManager. String.valueOf turns a null
		// result into the text "null". There is no try block, so an exception such as a missing
		// permission reaches the caller.
		TelephonyManager mTelephonyMgr = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		return String.valueOf(mTelephonyMgr.getSimSerialNumber());
	}

	/**
	 * 获取用户IMSI.国际移动用户识别码，由MCC+MNC+MIN(4位用户识别码，唯一区分移动用户)三部分组成
	 * 
	 * @param activity
	 *            传入该用户的Activity对象
	 * @return 用户IMSI
	 */
	public static String getIMSI(Activity activity) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The subscriber ID comes from the SIM. As above, a null result becomes the text "null"
		// and any exception reaches the caller.
		return String.valueOf(mTelephonyMgr.getSubscriberId());
	}

	/**
	 * 返回用户手机的品牌
	 * 
	 * @return 用户的手机品牌
	 */
	public static String getDeviceBrand() {
		String brand = "";
		try {
			brand = Build.BRAND;// 手机的品牌如：+android.os.Build.BRAND
		} catch (Exception e) {
		}

		return brand;
	}

	/**
	 * 返回用户手机的型号
	 * 
	 * @return 用户的手机型号
	 */
	public static String getDeviceModel() {
		String model = "";
		try {
			model = Build.MODEL;// 手机的型号如：+android.os.Build.MODEL
		} catch (Exception e) {
		}

		return model;
	}

	/**
	 * 返回代表android的标志值(02)
	 * 
	 * @return 代表android的标志值
	 */
	public static String getMobileOS() {
		// A fixed code that is not read from the device, so every call returns the same
		// two-character string.
		return "02";
	}

	/**
	 * 返回用戶手机os的版本号(2.3.3)
	 * 
	 * @return 用戶手机os的版本号
	 */
	public static String getDeviceOSVersion() {
		String osVersion = "";
		try {

			osVersion = android.os.Build.VERSION.RELEASE;

		} catch (Exception e) {

		}
		return osVersion;
	}

	/**
	 * 返回用戶手机屏幕的分辨率(480*800)
	 * 
	 * @return 用戶手机屏幕的分辨率
	 */
	public static String getDeviceResolution(Activity activity) {
		String deviceResolution = "";
		try {
			DisplayMetrics dm = new DisplayMetrics();
			// getMetrics fills dm with the display's current size, so the values follow the
			// present orientation. A portrait 480 by 800 screen gives "480*800".
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			deviceResolution = dm.widthPixels + "*" + dm.heightPixels;

		} catch (Exception e) {

		}

		return deviceResolution;
	}

	/***
	 * 返回用戶的IP地址 10.1.7.77
	 * 
	 * @param activity
	 *            传入该用户的Activity对象
	 * @return
	 */
	public static String getLocalIp(Activity activity) {
		String localIp = null;
		// 取得系统服务
		WifiManager wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		// 关联取得wifi相关信息
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// 取得ip地址
		int ipAddress = wifiInfo.getIpAddress();

		// 格式转化
		if (ipAddress == 0) {
			// WifiInfo reports zero when Wi-Fi has no address, so no dotted text is built and an
			// empty string is returned.
			return "";
		}
		localIp = (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "."
				+ ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff);
		return localIp;
	}

	/**
	 * 获取本地时间
	 * 
	 * @return
	 */
	public static String getLocalTime() {
		String time = null;
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads. The pattern gives 24-hour local time in the default time zone.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		time = sd.format(date);
		return time;
	}

	// 获取程序版本名
	public static String getVersionName(Activity activity) {
		String versionName = "";
		try {
			PackageManager packageInfo = activity.getPackageManager();
			// The package name is fixed here, so the result belongs to that package whatever
			// activity is passed. If no such package is installed, the exception is logged and an
			// empty string is returned.
			versionName = packageInfo.getPackageInfo(
					"com.zenroria.newagency.activity", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Holds twenty-two fixed three-digit code strings, filled by the static block when the class
	 * loads. Because the list is public and static, every caller shares the one list and any
	 * caller can change it.
	 */
	public static List<String> appStoreList = new ArrayList<String>();

	static {
		appStoreList.add("001");
		appStoreList.add("002");
		appStoreList.add("003");
		appStoreList.add("004");
		appStoreList.add("005");
		appStoreList.add("006");
		appStoreList.add("007");
		appStoreList.add("008");
		appStoreList.add("009");
		appStoreList.add("010");
		appStoreList.add("011");
		appStoreList.add("012");
		appStoreList.add("013");
		appStoreList.add("014");
		appStoreList.add("015");
		appStoreList.add("016");
		appStoreList.add("017");
		appStoreList.add("018");
		appStoreList.add("019");
		appStoreList.add("020");
		appStoreList.add("021");
		appStoreList.add("999");
	}

	/**
	 * 获取当前的经度
	 * @param activity
	 * @return
	 */
	public static String getLongitude(Activity activity) {
		// The result stays "0.0" when location is switched off or when anything below throws,
		// including a null MyLocation. A result of "0.0" may therefore mean there was no fix
		// rather than a real position.
		String longitude = "0.0";
		try {
			// 定位管理器
			LocationUtil lutil = new LocationUtil(activity);

			// Each call builds its own LocationUtil and runs exec again. getLatitude does the same
			// separately, so reading both coordinates starts two lookups.
			if (!lutil.isEnbled()) {
			} else {
				// 开启定位
				lutil.exec();
				// 定位之后，获得经纬度
				MyLocation location = lutil.getMyLocation();
				// Appending "" turns the double into its decimal text; for example, 116.4 becomes
				// "116.4".
				longitude = location.getLongitude() + "";
			}
		} catch (Exception e) {

		}

		return longitude;
	}

	/**
	 * 获取当前的纬度
	 * @param activity
	 * @return
	 */
	public static String getLatitude(Activity activity) {
		// Same fallback and flow as getLongitude, reading the latitude instead.
		String latitude = "0.0";
		try {
			// 定位管理器
			LocationUtil lutil = new LocationUtil(activity);

			if (!lutil.isEnbled()) {
			} else {
				// 开启定位
				lutil.exec();
				// 定位之后，获得经纬度
				MyLocation location = lutil.getMyLocation();
				latitude = location.getLatitude() + "";
			}
		} catch (Exception e) {
		}

		return latitude;
	}
	/**
	 * 得到用户的手机号码
	 * 
	 * @param context
	 *            上下文
	 * @return
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String NativePhoneNumber = null;
		try {
			// getLine1Number may give null when the SIM stores no number. A thrown exception, such
			// as a missing permission, also leaves null, so callers must handle null.
			NativePhoneNumber = tm.getLine1Number();

		} catch (Exception e) {
		}
		return NativePhoneNumber;
	}

	/***
	 * 判断用户当前的网络状态
	 * @param context
	 * @return wifi,CDMA,EDGE,GPRS,UMTS,HSDPA,EVDOA,EVDO0,EVDOB,LTE,或空串
	 */
	public static String getCurrentNetType(Context context) {
		String type = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null info means there is no active network, and it gives an empty string.
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) {
				type = "";
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				type = "wifi";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Only the nine mobile subtypes tested below get a name. Any other subtype, and
				// any network type other than Wi-Fi or mobile, leaves the result as an empty
				// string.
				int subType = info.getSubtype();
				if (subType == TelephonyManager.NETWORK_TYPE_CDMA) {
					type = "CDMA";
				} else if (subType == TelephonyManager.NETWORK_TYPE_EDGE) {
					type = "EDGE";
				} else if (subType == TelephonyManager.NETWORK_TYPE_GPRS) {
					type = "GPRS";
				} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS) {
					type = "UMTS";
				} else if (subType == TelephonyManager.NETWORK_TYPE_HSDPA) {
					type = "HSDPA";
				}else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
					type = "EVDOA";
				}else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_0) {
					type = "EVDO0";
				}else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
					type = "EVDOB";
				}else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
					type = "LTE";
				}
			}
		} catch (Exception e) {
			// On failure the message goes to standard output and the empty default is returned.
			System.out.println("网络类型获取失败.");
		}
		return type;
	}
}
