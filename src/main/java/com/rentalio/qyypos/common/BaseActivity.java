/*
 * Adds a connectivity check for the app's activities: isNetworkAvailable is true only when
 * ConnectivityManager reports an active network that is also connected.
 */
package com.rentalio.qyypos.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BaseActivity extends Activity {

	/**
	 * @param 判断是否有网络连接
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
