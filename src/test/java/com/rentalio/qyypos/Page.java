package com.rentalio.qyypos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Plays the browser's part, which Robolectric's WebView leaves out. */
public class Page {

	/** A page that the web view loads and finishes. */
	public static void finish(WebView view, String url) {
		view.loadUrl(url);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
	}

	/** The page's script handing its html to the script object registered under name, on the bridge thread. */
	public static void showSource(WebView view, String name, String html) throws Exception {
		Object scriptObject = shadowOf(view).getJavascriptInterface(name);
		Method showSource = scriptObject.getClass().getMethod("showSource", String.class);
		showSource.setAccessible(true);
		Exception[] thrown = new Exception[1];
		Thread bridge = new Thread(() -> {
			try {
				showSource.invoke(scriptObject, html);
			} catch (Exception e) {
				thrown[0] = e;
			}
		}, "JavaBridge");
		bridge.start();
		bridge.join();
		if (thrown[0] != null) {
			throw thrown[0];
		}
	}

	/** The html that the browser shows for a JSON answer, as the version page's script hands it on. */
	public static String versionPage(String json) {
		return "<head><head></head><body><pre style=\"word-wrap: break-word; white-space: pre-wrap;\">"
				+ json + "</pre></body></head>";
	}

	public static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper until done holds, for work that other threads hand back. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
