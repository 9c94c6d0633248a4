/*
 * Drives MainActivity end to end under Robolectric with the local mall server. It covers startup,
 * the version prompt, WeChat sign-in and payment, sharing, the session cookie, the no-network
 * prompt, the loading dialog and the back key. setUp launches MainActivity fresh from the launcher
 * intent before each test. The tests reach page-driven paths by calling the web view's client and
 * script objects by hand through Page. WeChat requests are observed in the log under the tag
 * WXAPI, where WXAPIFactory's API records each one with its fields.
 */
package com.rentalio.qyypos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentalio.qyypos.Page;
import com.rentalio.qyypos.R;
import com.rentalio.qyypos.common.MyApplication;
import com.rentalio.qyypos.util.GjtcUtils;
import com.rentalio.qyypos.wxapi.WXPayEntryActivity;

import java.util.List;

import mall.MallServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "http://www.mall.example";
    /**
     * This pay page has an osn input holding A1 and a hidden appPayData holding one HTML-escaped
     * JSON object with eight pay fields. The payment test expects these values, under PayReq's
     * field names, in the logged request.
     */
    private static final String PAY_PAGE = "<head><input id=\"osn\" value=\"A1\"><input type=\"hidden\" id=\"appPayData\" value=\"[{"
            + "&quot;agent&quot;:&quot;ag&quot;,&quot;appid&quot;:&quot;wx1&quot;,&quot;noncestr&quot;:&quot;n1&quot;,"
            + "&quot;package&quot;:&quot;Sign=WXPay&quot;,&quot;partnerid&quot;:&quot;p1&quot;,"
            + "&quot;prepayid&quot;:&quot;pre1&quot;,&quot;sign&quot;:&quot;s1&quot;,&quot;timestamp&quot;:&quot;t1&quot;}]\"></head>";

    private Application app;
    private MainActivity main;
    private WebView webview;

    @Before
    public void setUp() throws Exception {
        MallServer.start();
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // webview is a static field of MainActivity, so it is the view of the activity built most
        // recently.
        webview = MainActivity.webview;
        // Clears what setup started, so each test's getNextStartedActivity sees only what that
        // test triggers.
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * Wraps a version answer the way the browser shows JSON; only the version number and the
     * forced flag vary.
     */
    private String version(String appcurversion, String isforcedupdate) {
        return Page.versionPage("{\"id\":\"1\",\"apptype\":\"1\",\"appcurversion\":\"" + appcurversion
                + "\",\"downloadurl\":\"http://cdn.mall.example/x.apk\",\"isforcedupdate\":\"" + isforcedupdate + "\"}");
    }

    /**
     * Gives the message of the last WXAPI log entry, which is the last request sent.
     */
    private String lastWeChatRequest() {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("WXAPI");
        return sent.get(sent.size() - 1).msg;
    }

    @Test
    public void startLoadsTheMallAndTheVersionPageAndAsksForLocation() {
        assertTrue(app instanceof MyApplication);
        assertTrue(MyApplication.LIMITED_TASK_EXECUTOR != null);
        // ActiveAndroid.initialize creates Application.db, so this file shows that the application
        // set up its database.
        assertTrue(app.getDatabasePath("Application.db").exists());
        assertEquals(HOME, shadowOf(webview).getLastLoadedUrl());
        // The second web view loads the version query for apptype 1 from the mall's own host.
        assertEquals(HOME + "/shop/getAppVersionUpdate.do?apptype=1",
                shadowOf((WebView) main.findViewById(R.id.webview_test)).getLastLoadedUrl());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void newVersionOpensThePromptThatDownloadsOrIsDismissed() throws Exception {
        // Unlike 1.0.0 in the next test, 1.0.1 starts TestActivity, and the flag no is passed on
        // in its extras.
        Page.showSource((WebView) main.findViewById(R.id.webview_test), "local_html", version("1.0.1", "no"));
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("no", prompt.getStringExtra("isforcedupdate"));
        TestActivity test = Robolectric.buildActivity(TestActivity.class, prompt).setup().get();
        test.findViewById(R.id.btn_update).performClick();
        Intent download = shadowOf(test).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://cdn.mall.example/x.apk", download.getDataString());
        test.findViewById(R.id.btn_later).performClick();
        assertTrue(test.isFinishing());
    }

    @Test
    public void sameVersionOpensNothingAndAForcedPromptCannotBeDismissed() throws Exception {
        WebView versionView = main.findViewById(R.id.webview_test);
        Page.showSource(versionView, "local_html", version("1.0.0", "yes"));
        // 1.0.0 starts nothing. 2.0.0 starts the prompt, and the flag yes hides the later button
        // and makes back do nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        Page.showSource(versionView, "local_html", version("2.0.0", "yes"));
        TestActivity test = Robolectric.buildActivity(TestActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, test.findViewById(R.id.btn_later).getVisibility());
        test.onBackPressed();
        assertFalse(test.isFinishing());
    }

    @Test
    public void weChatLoginFromTheButtonAndTheLoginPage() {
        main.findViewById(R.id.btn_wx).performClick();
        // The button sends a SendAuth request with scope snsapi_userinfo and state
        // wechat_sdk_demo, logged under its nested class name with a $.
        assertTrue(lastWeChatRequest().contains("SendAuth$Req scope=snsapi_userinfo state=wechat_sdk_demo"));
        Page.finish(webview, HOME + "/weixin_login.html");
        // Finishing the weixin_login page sends a second request.
        assertEquals(2, ShadowLog.getLogsForTag("WXAPI").size());
    }

    @Test
    public void shareFromTheButtonAndThePosterPage() {
        main.findViewById(R.id.btn_share).performClick();
        // The share arrives as a chooser wrapping an ACTION_SEND whose text is the title, a space
        // and the home URL.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("示例商城", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("示例商城 " + HOME, send.getStringExtra(Intent.EXTRA_TEXT));
        Page.finish(webview, HOME + "/promotional_poster.html?member_id=7");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void payPageSendsItsPayRequestAndTheAnswerOpensTheResult() throws Exception {
        // On the pay page the activity asks for the page's html by loading a javascript: URL that
        // calls local_obj.showSource, and Page.showSource then answers as that script would.
        Page.finish(webview, HOME + "/pay_to_WxPayPlus.html?osn=A1");
        assertTrue(shadowOf(webview).getLastLoadedUrl().startsWith("javascript:window.local_obj.showSource"));
        Page.showSource(webview, "local_obj", PAY_PAGE);
        // Waits, for at most about five seconds, until the WXAPI log has an entry.
        Page.await(() -> !ShadowLog.getLogsForTag("WXAPI").isEmpty());
        assertTrue(lastWeChatRequest(), lastWeChatRequest().endsWith("PayReq appId=wx1 partnerId=p1 prepayId=pre1"
                + " packageValue=Sign=WXPay nonceStr=n1 timeStamp=t1 sign=s1"));
        // The order number is taken from the page's osn input into a static field.
        assertEquals("A1", MainActivity.str_osn);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Intent result = shadowOf(entry).getNextStartedActivity();
        assertEquals(PaymentResultsActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("cancel", result.getStringExtra("paymentresults"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void payPageWithoutOrBrokenPayDataSendsNothing() throws Exception {
        Page.finish(webview, HOME + "/pay_to_WxPayPlus.html?osn=A1");
        // Neither a page without appPayData nor one whose JSON lacks sign leads to a request.
        Page.showSource(webview, "local_obj", "<head><p>订单已失效</p></head>");
        Page.showSource(webview, "local_obj", PAY_PAGE.replace("&quot;sign&quot;", "&quot;signature&quot;"));
        // No event marks that nothing happened, so the test sleeps and idles the looper once to
        // let any late request show up.
        Thread.sleep(100);
        shadowOf(main.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("WXAPI").isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sessionCookieIsKeptThenCopiedToTheWebView() throws Exception {
        Page.finish(webview, HOME);
        Page.await(() -> GjtcUtils.isCookId(main));
        String session = GjtcUtils.getPreference(main, "JsessionID");
        assertTrue(session.startsWith("JSESSIONID="));
        // The session is kept in the COOKIE shared preferences under JsessionID, the same value
        // getPreference reads.
        assertEquals(session, app.getSharedPreferences("COOKIE", Context.MODE_PRIVATE).getString("JsessionID", null));
        CookieManager.getInstance().setCookie(HOME, "JSESSIONID=site");
        CookieManager.getInstance().setCookie(HOME, "member=7; Expires=Fri, 01 Jan 2100 00:00:00 GMT");
        Page.finish(webview, HOME + "/goods.html");
        // After the next page finishes, member=7 is kept and the stored session replaces
        // JSESSIONID=site.
        assertEquals("member=7; " + session, CookieManager.getInstance().getCookie(HOME));
    }

    @Test
    public void noNetworkPromptClosesAndReloadsThePage() {
        Page.finish(webview, HOME + "/goods.html");
        // A null active network makes isNetworkAvailable false, so a page that starts now opens
        // the prompt.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        webview.loadUrl(HOME + "/cart.html");
        shadowOf(webview).getWebViewClient().onPageStarted(webview, HOME + "/cart.html", null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        assertEquals("当前无网络连接,请打开网络", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        TextView confirm = prompt.findViewById(R.id.positiveButton);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        assertFalse(prompt.isShowing());
        // Confirm reloads the last finished page, goods.html, not cart.html, which had only
        // started.
        assertEquals(HOME + "/goods.html", shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void loadingDialogShowsUnderFullProgressOfEachPage() {
        WebChromeClient chrome = shadowOf(webview).getWebChromeClient();
        // Progress below 100 shows the loading dialog, 100 hides it, and the next page's progress
        // shows it again.
        chrome.onProgressChanged(webview, 40);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("加载中...", ((TextView) loading.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
        chrome.onProgressChanged(webview, 100);
        assertFalse(loading.isShowing());
        chrome.onProgressChanged(webview, 10);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backKeyGoesBackOnThePosterElseExitsOnTheSecondPress() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Keys other than back are not consumed and do nothing, even when pressed twice.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume) || main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        assertFalse(main.isFinishing());
        // The history gives goBack something to return to, and on the poster page back calls
        // goBack once instead of counting toward exit.
        shadowOf(webview).pushEntryToHistory(HOME);
        shadowOf(webview).pushEntryToHistory(HOME + "/promotional_poster.html?member_id=7");
        Page.finish(webview, HOME + "/promotional_poster.html?member_id=7");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        Page.finish(webview, HOME + "/goods.html");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // On any other page the first back only shows this toast, and the second one finishes the
        // activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
