// Stand-in for ActiveAndroid (stubs/): initialize opens, creating it where needed, the app's SQLite
// database.
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {

	public static void initialize(Context context) {
		context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null).close();
	}
}
