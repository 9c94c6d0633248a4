/*
 * Reads and writes string values in the private preferences file named COOKIE, and checks whether
 * a session id is stored under the JsessionID key.
 */
package com.rentalio.qyypos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class GjtcUtils {
	
	private static String SID="JsessionID";
	private static String COOKIE="COOKIE";
	
	public static void savePreference(Context context, String key, String value) {
		SharedPreferences preference = context.getSharedPreferences(COOKIE,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * @param 获取数据
	 */
	public static String getPreference(Context context, String key) {
		SharedPreferences preference = context.getSharedPreferences(COOKIE,
				context.MODE_PRIVATE);
		// A missing key comes back as an empty string.
		return preference.getString(key, "");
	}

	/**
	 * @param 判断cookid是否存在
	 */
	public static boolean isCookId(Context context) {
		SharedPreferences preference = context.getSharedPreferences(COOKIE,
				context.MODE_PRIVATE);
		Log.d("cook", preference.getString(SID,""));
		// Returns false when the stored session id is missing, empty or the literal text null; any
		// other value counts as present.
		return preference.getString(SID, "") == null
				|| preference.getString(SID, "").equals("")
				|| preference.getString(SID, "").equals("null") ? false : true;
	}

}
