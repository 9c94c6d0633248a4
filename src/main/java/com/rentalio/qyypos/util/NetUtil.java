/*
 * Runs a GET query built from a map with the Apache HTTP client and hands back the body as UTF-8
 * text when the status is 200.
 */
package com.rentalio.qyypos.util;

import android.os.Handler;

import com.rentalio.qyypos.common.Constant;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetUtil {

	/**
	 * GET Constant.URL/method?name=value&...; returns the answer's body, or null (and one message to
	 * the handler, if any) when the request fails.
	 */
	public static String get(HashMap<String, Object> map, String method, Handler handler) {
		// Each pair is followed by &, so the last character is always a spare & or, for an empty
		// map, the ?; for example {apptype=1} with method m gives URL/m?apptype=1&, then
		// URL/m?apptype=1.
		StringBuilder url = new StringBuilder(Constant.URL + "/" + method + "?");
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			url.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url.substring(0, url.length() - 1)));
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This point is reached on a non-200 status as well as on an exception, so the handler
		// gets what=0 in both cases.
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
		return null;
	}
}
