/*
 * Tracks network changes for the script layer through one shared receiver instance. init registers
 * it on the app activity for connectivity broadcasts and unregisters it on the activity's
 * onDestroy callback. Each broadcast is classified into a NetworkType and reduced by getTargetName
 * to a coarse label ("wifi", "3/4g", "not_reachable" or "unknow"). That label is sent to the
 * script function "androidOnNetworkChanged" together with a JSON dump of the raw network info.
 * getName returns the same label on demand, without waiting for a broadcast.
 */
package com.lorrelix.commonutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

/**
 * 功能说明：网络变化监听
 */
public class ConnectivityHelper extends BroadcastReceiver {
	/**
	 * These values are finer than the labels sent to the script; getTargetName folds every mobile
	 * value into one label.
	 */
	private enum NetworkType {
		UNKNOWN("unknown"), // 未知
		NONE("none"), // 没有联网
		WIFI("wifi"), // wifi
		TWO_G("2g"), // 2G
		THREE_G("3g"), // 3G
		FOUR_G("4g"), // 4G
		FIVE_G("5g"), // 5G
		MOBILE("mobile");  // 其他手机网络

		private String typeValue;
		NetworkType(String val) {
			this.typeValue = val;
		}

		/**
		 * Returns the lowercase label, for example "4g" for FOUR_G.
		 */
		@Override
		public String toString() {
			return typeValue;
		}
	}

	private NetworkType networkType = null;
	private boolean isRegistered = false;

	public static void init() {
		getInstance().registerReceiver(CommonUtils.getAppActivity());
		CommonUtils.addLogicAppCallback("AppActivity-onDestroy", (CommonUtils.EmptyCallback) () -> {
			getInstance().unregisterReceiver(CommonUtils.getAppActivity());
		});
	}

	public static String getName() {
		return getInstance().getName(CommonUtils.getAppActivity());
	}

	private static ConnectivityHelper connectivityHelper;
	/**
	 * The instance is created lazily on the first call and reused after that.
	 */
	public static ConnectivityHelper getInstance() {
		if (connectivityHelper == null) connectivityHelper = new ConnectivityHelper();
		return connectivityHelper;
	}

	private ConnectivityHelper() {
	}

	public void registerReceiver(Context context) {
		// The flag stops the same receiver from being registered twice, and unregisterReceiver
		// checks it the same way.
		if (isRegistered) return;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			context.registerReceiver(this, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isRegistered = true;
	}

	public void unregisterReceiver(Context context) {
		if(!isRegistered) return;
		try {
			context.unregisterReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isRegistered = false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		// Only the connectivity-change action is handled, compared without regard to letter case.
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
			return;
		}
		NetworkInfo info = getNetworkInfo(context);
		try {
			this.networkType = getNetworkType(info);
			// 回调给JS层的为统一数据
			String data = getNetworkExtra(info);
			// The first argument is the coarse label and the second is the JSON detail string.
			CommonUtils.callScriptFunction("androidOnNetworkChanged", getTargetName(this.networkType), data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("fix it!");
		}
	}

	private NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	/**
	 * No active network, or one that is not available, gives NONE; Wi-Fi gives WIFI; mobile is
	 * split by radio subtype; any other transport, such as ethernet, gives UNKNOWN.
	 */
	private NetworkType getNetworkType(NetworkInfo info) throws Exception {
		NetworkType result = NetworkType.NONE;
		if (info != null && info.isAvailable()) {
			int netType = info.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				result = NetworkType.WIFI;
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				int subType = info.getSubtype();
				switch (subType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						result = NetworkType.TWO_G;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_TD_SCDMA: {
						result = NetworkType.THREE_G;
					}
					break;
					case TelephonyManager.NETWORK_TYPE_LTE:
					// IWLAN, where calls are carried over Wi-Fi, is counted as 4G here.
					case TelephonyManager.NETWORK_TYPE_IWLAN: {
						result = NetworkType.FOUR_G;
					}
					break;
					case TelephonyManager.NETWORK_TYPE_NR: {
						result = NetworkType.FIVE_G;
					}
					break;
					// Subtypes not listed above, including unknown ones, fall back to MOBILE.
					default:
						result = NetworkType.MOBILE;
						break;
				}
			} else {
				result = NetworkType.UNKNOWN;
			}
		} else {
			result = NetworkType.NONE;
		}
		return result;
	}

	private String getNetworkExtra(NetworkInfo info) throws Exception {
		// isInfoNull is always present, and the other keys appear only for a non-null info.
		// JSONObject.put drops a key whose value is null, so a null extra info or reason leaves
		// that key out. For example, no active network gives {"isInfoNull":true}.
		JSONObject data = new JSONObject();
		data.put("isInfoNull", info == null);
		if (info != null) {
			data.put("getType", info.getType()); // int
			data.put("getTypeName", info.getTypeName()); // String
			data.put("getSubtype", info.getSubtype()); // int
			data.put("getSubtypeName", info.getSubtypeName()); // String
			data.put("isAvailable", info.isAvailable()); // boolean
			data.put("isConnected", info.isConnected()); // boolean
			data.put("isConnectedOrConnecting", info.isConnectedOrConnecting()); // boolean
			data.put("isFailover", info.isFailover()); // boolean
			data.put("isRoaming", info.isRoaming()); // boolean
			data.put("getExtraInfo", info.getExtraInfo()); // String
			data.put("getReason", info.getReason()); // String
			data.put("getState", info.getState().toString()); // NetworkInfo.State
		}

		return data.toString();
	}

	private String getTargetName(NetworkType networkType) {
		// For example, a THREE_G network maps to "3/4g" and NONE maps to "not_reachable".
		String result = "unknow";
		if (networkType == NetworkType.UNKNOWN) {
			result = "unknow";
		} else if (networkType == NetworkType.NONE) {
			// none 非联网状态
			result = "not_reachable";
		} else if (networkType == NetworkType.WIFI) {
			// wifi 联网
			result = "wifi";
		} else if (networkType == NetworkType.TWO_G
			|| networkType == NetworkType.THREE_G
			|| networkType == NetworkType.FOUR_G
			|| networkType == NetworkType.FIVE_G
			|| networkType == NetworkType.MOBILE) {
			// 2g、3g、4g、mobile 上网
			result = "3/4g";
		}
		return result;
	}

	/**
	 * Any failure returns the text of NetworkType.UNKNOWN, which is "unknown".
	 */
	public String getName(Context context) {
		try {
			NetworkInfo info = getNetworkInfo(context);
			return getTargetName(getNetworkType(info));
		} catch (Exception e) {
		}
		return NetworkType.UNKNOWN.toString(); // 如果出错 默认unknown
	}
}
