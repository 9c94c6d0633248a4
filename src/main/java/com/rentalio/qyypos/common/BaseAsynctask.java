/*
 * Wraps AsyncTask so callers start it through excute. On Honeycomb and later it runs on the shared
 * pool, which MyApplication.onCreate must create first; older devices use the default execute.
 */
package com.rentalio.qyypos.common;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class BaseAsynctask<T> extends AsyncTask<Object, T, T> {
	T result;

	@SuppressLint("NewApi")
	public void excute(String... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(MyApplication.LIMITED_TASK_EXECUTOR, params);
		} else {
			execute(params);
		}
	}

	@SuppressLint("NewApi")
	public void excute() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(MyApplication.LIMITED_TASK_EXECUTOR);
		} else {
			execute();
		}
	}

	@Override
	protected T doInBackground(Object... params) {
		// The base body does no work and returns the result field, which is null unless something
		// set it.
		return result;
	}
}
