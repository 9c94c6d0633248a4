/*
 * Checks the app's helpers against the local mall server: the raw version query and its failure
 * path, stored preferences and the first-launch flag, the session check, and a background task on
 * the application's limited pool. setUp starts the server before each test, and only the failure
 * test stops it.
 */
package com.rentalio.qyypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rentalio.qyypos.common.BaseAsynctask;
import com.rentalio.qyypos.common.MyApplication;
import com.rentalio.qyypos.guide.PrefManager;
import com.rentalio.qyypos.util.DataProvider;
import com.rentalio.qyypos.util.GjtcUtils;

import java.util.concurrent.ThreadPoolExecutor;

import mall.MallServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		MallServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void versionQueryReturnsTheServersRawAnswer() {
		// The answer comes back unparsed, and a null handler is accepted when the query succeeds.
		assertEquals("{\"id\":\"1\",\"apptype\":\"1\",\"appcurversion\":\"1.0.1\","
				+ "\"downloadurl\":\"http://cdn.mall.example/mall_1.0.1.apk\",\"isforcedupdate\":\"no\"}",
				DataProvider.getversion(null, 1, context));
	}

	@Test
	public void versionQueryWithTheServerDownReturnsNullAndTellsTheHandler() {
		// With the server down the request fails, so getversion returns null and sends what=0 to
		// the handler.
		MallServer.stop();
		Handler handler = new Handler(Looper.getMainLooper());
		assertNull(DataProvider.getversion(handler, 1, context));
		assertTrue(handler.hasMessages(0));
	}

	@Test
	public void storedFlagsAreReadBack() {
		GjtcUtils.savePreference(context, "JsessionID", "JSESSIONID=abc");
		assertEquals("JSESSIONID=abc", GjtcUtils.getPreference(context, "JsessionID"));
		// A key that was never stored reads back as the empty string, not null.
		assertEquals("", GjtcUtils.getPreference(context, "other"));
		PrefManager prefManager = new PrefManager(context);
		assertTrue(prefManager.isFirstTimeLaunch());
		prefManager.setFirstTimeLaunch(false);
		// A fresh PrefManager sees false, so setFirstTimeLaunch stored the flag instead of keeping
		// it only in the object.
		assertFalse(new PrefManager(context).isFirstTimeLaunch());
	}

	@Test
	public void sessionCountsOnlyWhenStoredNotEmptyAndNotNull() {
		// isCookId is false for no value, for an empty value and for the text "null", and true
		// only once a real cookie value is stored.
		assertFalse(GjtcUtils.isCookId(context));
		GjtcUtils.savePreference(context, "JsessionID", "");
		assertFalse(GjtcUtils.isCookId(context));
		GjtcUtils.savePreference(context, "JsessionID", "null");
		assertFalse(GjtcUtils.isCookId(context));
		GjtcUtils.savePreference(context, "JsessionID", "JSESSIONID=abc");
		assertTrue(GjtcUtils.isCookId(context));
	}

	@Test
	public void backgroundTaskRunsOnTheLimitedPoolAndDeliversItsResult() throws Exception {
		// The cast expects a ThreadPoolExecutor, whose completed task count shows the task ran on
		// this pool.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) MyApplication.LIMITED_TASK_EXECUTOR;
		final String[] delivered = new String[1];
		new BaseAsynctask<String>() {
			@Override
			protected String doInBackground(Object... params) {
				return "done " + params[0];
			}

			@Override
			protected void onPostExecute(String result) {
				delivered[0] = result;
			}
		}.excute("order");
		// onPostExecute is delivered through the main looper, which await idles, and waiting for a
		// completed count of 1 as well ties the result to this pool.
		Page.await(() -> delivered[0] != null && pool.getCompletedTaskCount() == 1);
		assertEquals("done order", delivered[0]);
	}
}
