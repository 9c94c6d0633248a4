/*
 * Sets up process-wide state when the application starts: a fixed thread pool sized from the CPU
 * count, static references to the application for code without a Context, and ActiveAndroid
 * initialisation.
 */
package com.rentalio.qyypos.common;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {

	public static ExecutorService LIMITED_TASK_EXECUTOR;// 最大运行线程

	public static Context applicationContext;
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		int cpuCount = Runtime.getRuntime().availableProcessors();
		// Three threads per core plus two, so 4 cores give 14 threads; further tasks wait in the
		// pool's queue.
		LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool((cpuCount * 3 + 2));
		applicationContext = this;
		instance = this;
		ActiveAndroid.initialize(this);
	}
	
	public static MyApplication getInstance() {
		return instance;
	}

}
