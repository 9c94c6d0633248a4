/*
 * Boots the whole app under Robolectric with the local mall server running and prints what it
 * shows: the application class, the launcher activity, the URL each of its two web views loads and
 * the permissions it asks for. It then plays the main page finishing and waits for the session
 * cookie to be stored. Next it fetches the version URL from the server and hands that answer,
 * wrapped as the browser would show it, to the local_html script object. Finally it prints the
 * latest dialog and any activity that answer started.
 */
package com.rentalio.qyypos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.rentalio.qyypos.activity.MainActivity;
import com.rentalio.qyypos.util.GjtcUtils;

import java.util.Arrays;

import mall.MallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): Robolectric, the host, creates the app from its manifest with the stubs/ server
 * up, plays the browser's part for the two web views and prints what the app shows. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The server is started first because the cookie wait and the fetch of the version URL
		// below both need it.
		MallServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		WebView version = main.findViewById(R.id.webview_test);
		String versionUrl = shadowOf(version).getLastLoadedUrl();
		System.out.println("application: " + app.getClass().getName());
		System.out.println("launcher: " + launch.getComponent().getClassName());
		System.out.println("main web view loads: " + shadowOf(MainActivity.webview).getLastLoadedUrl());
		System.out.println("version web view loads: " + versionUrl);
		System.out.println("permissions asked for: "
				+ Arrays.toString(shadowOf(main).getLastRequestedPermission().requestedPermissions));
		Page.finish(MainActivity.webview, "http://www.mall.example");
		// await idles the main looper between checks and fails after 250 rounds of 20 ms, about
		// five seconds, if no cookie is stored.
		Page.await(() -> GjtcUtils.isCookId(main));
		System.out.println("session cookie kept: " + GjtcUtils.getPreference(main, "JsessionID"));
		Page.showSource(version, "local_html", Page.versionPage(Page.fetch(versionUrl)));
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println("dialog: " + ShadowDialog.getLatestDialog());
		System.out.println("next activity: " + (next == null ? "none" : next.getComponent().getClassName() + " " + next.getExtras()));
	}
}
