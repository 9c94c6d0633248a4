/*
 * Builds request parameters and sends them through NetUtil; getversion passes apptype to
 * getAppVersionUpdate.do with the handler and returns NetUtil's string.
 */
package com.rentalio.qyypos.util;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

public class DataProvider {
	
	public static String getversion(Handler handler, int apptype,Context context) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("apptype", apptype);
		return NetUtil.get(map, "getAppVersionUpdate.do", handler);
	}
}
