/*
 * Shows a Toast with the caller's text and duration on the given context.
 */
package com.rentalio.qyypos.view;

import android.content.Context;
import android.widget.Toast;

public class MessageTool {

	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
