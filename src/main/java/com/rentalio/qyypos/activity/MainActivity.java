/*
 * Hosts the mall web site in a WebView and turns certain page loads into native actions. On start,
 * testUI loads a version endpoint into webview_test; when it finishes, injected script hands the
 * page HTML to InJavaScriptLocalHtml, which cuts out JSON and opens TestActivity if the version
 * differs. The main view's page-finished handler starts WeChat login or sharing, copies the stored
 * session cookie into the WebView, and refreshes that cookie over HttpClient. On the payment page,
 * injected script hands the HTML to InJavaScriptLocalObj, which fills the payment fields and calls
 * pay(); the task then builds a PayReq and sends it. myurl, written on every finished page, is
 * shared by the bridge, the retry dialog and the back key.
 */
package com.rentalio.qyypos.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.rentalio.qyypos.R;
import com.rentalio.qyypos.common.BaseActivity;
import com.rentalio.qyypos.guide.PrefManager;
import com.rentalio.qyypos.util.GjtcUtils;
import com.rentalio.qyypos.view.CustomDialog;
import com.rentalio.qyypos.view.MessageTool;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private TextView text_v;
    private WebView webview_test;
    private CustomDialog.Builder builder;
    /**
     * Static, so it can be reached without a reference to this activity; it is assigned in initUI,
     * and the retry dialog reloads pages through it.
     */
    public static WebView webview;
    private Button btn_share, btn_wx, btn_wxpay;
    private ScrollView scrollView;
    private StringBuffer sbs;
    private PayReq req;
    private boolean isNet;
    private Dialog progressDialog;
    private String myurl;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * Null until onCreate creates and registers it; sendauth relies on it, so no page-finished
     * callback may run before that.
     */
    public static IWXAPI wxApi;
    PrefManager prefManager;
    private String down_url = "http://cdn.mall.example/mall_1.0.0.apk";
    private String appcurversion;
    private String apptype;
    private String downloadurl;
    private String id;
    private String isforcedupdate;
    /**
     * Time of the last back press that showed the exit toast. With the start value of 1000,
     * currentTimeMillis minus 1000 is far above 2000, so the first press always shows the toast
     * rather than exiting.
     */
    private long exitTime = 1000;
    private String url = "http://www.mall.example/statics/attachment/share/201706170936525394.png";
    /**
     * Order number cut from the payment page by InJavaScriptLocalObj; stays empty until a payment
     * page has been parsed.
     */
    public static String str_osn = "";
    /**
     * Built with no app id; sendPayReq registers the id before each send.
     */
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * This and the following payment strings are written by InJavaScriptLocalObj and copied into
     * req by genPayReq; each stays empty until a payment page is parsed.
     */
    private String agent = "";
    private String appid = "";
    private String noncestr = "";
    private String packages = "";
    private String partnerid = "";
    private String prepayid = "";
    private String sign = "";
    private String timestamp = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starts the version check on the second WebView before the main view is set up.
        testUI();

        // 申请粗略定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_COARSE_LOCATION);
        }
        prefManager = new PrefManager(this);
        // wxApi has to exist before the first page finishes, because the login page calls sendauth
        // from onPageFinished.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        initUI();
        // Settings and the local_obj bridge are applied before the first loadUrl, so the first
        // page already sees them.
        initWeb();
        webview.loadUrl("http://www.mall.example");
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is reported many times per load. The null check keeps one dialog: for
                // 10, 40 and 70 only the first call creates it, and 100 dismisses it and clears
                // the field so the next load can show a new one.
                if (newProgress == 100) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } else {
                    if (progressDialog == null) {
                        showloading_dialog("加载中...");
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Records the page that just finished; the JS bridge, the retry dialog and
                // onKeyDown all read this value.
                myurl = webview.getUrl();
                // Plain substring matches on the URL: the WeChat login page starts an auth
                // request, and the promotional poster page opens the share panel.
                if (webview.getUrl().contains("weixin_login.html")) {
                    sendauth();
                } else if (webview.getUrl().contains("http://www.mall.example/promotional_poster.html?member_id=")) {
                    showShare();
                }
                //当前已有内核为Cookie赋值
                if (GjtcUtils.isCookId(MainActivity.this)) {
                    //同步webview Cookie
                    synCookies(MainActivity.this, "http://www.mall.example");
                }
                //使用httpclient访问页面得到服务器端Cookie
                startWeb("http://www.mall.example");
                // 支付页：读取页面html以获取支付参数
                if (myurl.contains("http://www.mall.example/pay_to_WxPayPlus.html")) {
                    // Injects script that passes the whole html element, wrapped in head tags, to
                    // local_obj.showSource, which parses the payment parameters.
                    webview.loadUrl("javascript:window.local_obj.showSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //判断是否有网络
                if (!isNetworkAvailable(MainActivity.this)) {
                    // The dialog's button reloads myurl, which holds the last finished page, not
                    // the one that failed to start.
                    showpopup_dialog(builder, "提示", "当前无网络连接,请打开网络", "确定");
                    isNet = false;
                } else {
                    isNet = true;
                }
            }
        });
    }

    //执行获取版本信息，并取得版本信息
    private void testUI() {
        webview_test = findViewById(R.id.webview_test);
        WebSettings settings = webview_test.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        // A bridge name separate from the main view's local_obj, so the version page reaches only
        // InJavaScriptLocalHtml.
        webview_test.addJavascriptInterface(new InJavaScriptLocalHtml(), "local_html");//local_html需与js中调用的名称一致
        settings.setSupportZoom(false);
        webview_test.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webview_test.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview_test.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings.setJavaScriptEnabled(true); // 设置支持Javascript
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许通过Javascript打开窗口
        settings.setAllowFileAccess(true); // 设置允许访问文件数据
        settings.setSupportZoom(false); // 不支持缩放
        settings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过Javascript打开新窗口
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        webview_test.loadUrl("http://www.mall.example/shop/getAppVersionUpdate.do?apptype=1");
        webview_test.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every page finished in this view, so each load of the version endpoint
                // repeats the check.
                webview_test.loadUrl("javascript:window.local_html.showSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                super.onPageFinished(view, url);
            }

        });
    }

    /**
     * 获取当前应用的版本名
     */
    public static String getAppVersionName(Context context) {
        // Empty when the package lookup throws (logged) or versionName is null or empty; the
        // caller compares it with the server version, so an empty value counts as different from
        // any non-empty server version.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * 提示对话框
     **/
    protected void showpopup_dialog(CustomDialog.Builder builder, String title, String Message, String success) {
        // A fresh builder replaces the parameter, so each call shows a new dialog.
        builder = new CustomDialog.Builder(MainActivity.this);
        builder.setMessage(Message);
        builder.setTitle(title);
        builder.setPositiveButton(success,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        webview.loadUrl(myurl);
                    }
                });
        builder.create().show();
    }

    //设置加载progressDialog
    private void showloading_dialog(String loadingmsg) {
        // Stored in the field that onProgressChanged checks, which ties this dialog to the
        // page-load progress.
        progressDialog = new Dialog(MainActivity.this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(loadingmsg);
        progressDialog.show();
    }

    /**
     * 将cookie同步到WebView
     *
     * @param url WebView要加载的url
     */
    @SuppressWarnings("deprecation")
    public void synCookies(Context context, String url) {

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared first, so the stored string becomes the only session cookie
        // for the site.
        cookieManager.removeSessionCookie();
        // The preference holds the "name=value; name=value" string built by getCookie, with domain
        // and path appended.
        cookieManager.setCookie(url, GjtcUtils.getPreference(MainActivity.this, "JsessionID") + ";domain=www.mall.example;path=/");//cookies是在HttpClient中获得的cookie
        // From API 21 on, flush writes cookies to storage; before that, CookieSyncManager must be
        // created with createInstance before getInstance can be used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(getApplicationContext());
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    private void initUI() {
        // sbs and req are created here and filled by genPayReq, so initUI must run before any
        // payment starts.
        sbs = new StringBuffer();
        req = new PayReq();
        scrollView = findViewById(R.id.scrollView);
        text_v = findViewById(R.id.textView2);
        webview = findViewById(R.id.webview);
        btn_wx = findViewById(R.id.btn_wx);
        btn_share = findViewById(R.id.btn_share);
        btn_wxpay = findViewById(R.id.btn_wxpay);
        btn_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendauth();
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });

        btn_wxpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    // 发起微信授权
    private void sendauth() {
        SendAuth.Req req = new SendAuth.Req();
        // Requests user-info scope; the state string is returned with the auth response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        wxApi.sendReq(req);

    }

    //微信分享
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        // Makes sharing use web authorization instead of signing in through the installed client.
        oks.disableSSOWhenAuthorize(); //关闭SSO授权
        oks.setTitle("示例商城");
        oks.setTitleUrl("http://www.mall.example");
        oks.setText("示例商城");
        oks.setUrl("http://www.mall.example");
        oks.setComment("示例商城");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.mall.example");
        // The shared image is the poster address held in the url field.
        oks.setImageUrl(url);
        oks.show(this);
    }

    @SuppressLint({"JavascriptInterface", "InlinedApi"})
    private void initWeb() {
        WebSettings settings = webview.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        // The name must match window.local_obj in the script injected on the payment page.
        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");//local_obj需与js中调用的名称一致
        settings.setSupportZoom(false);
        webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings.setJavaScriptEnabled(true); // 设置支持Javascript
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许通过Javascript打开窗口
        settings.setAllowFileAccess(true); // 设置允许访问文件数据
        settings.setSupportZoom(false); // 不支持缩放
        settings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过Javascript打开新窗口
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    private void startWeb(final String address) {
        // The request runs on its own thread because Android rejects network calls on the main
        // thread. Each finished page starts one.
        new Thread() {
            @Override
            public void run() {
                try {
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(address);
                    HttpResponse response = httpclient.execute(httpget);// 开始请求网络
                    // Cookies are saved only on HTTP 200; any other status leaves the stored
                    // JsessionID value as it was.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        //JsessionID
                        getCookie(httpclient);
                    }
                    // Releases the client's connections; if execute throws, the catch is reached
                    // before this line.
                    httpclient.getConnectionManager().shutdown();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void getCookie(HttpClient httpClient) {
        // SessionID
        List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String cookieName = cookie.getName();
            String cookieValue = cookie.getValue();
            // Cookies with an empty name or value are skipped. The rest are joined with "; ":
            // cookies a=1 and b=2 give "a=1; b=2".
            if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
                sb.append((sb.length() > 0 ? "; " : "") + cookieName + "=");
                sb.append(cookieValue);
            }
        }
        // Saved even when empty, which replaces any earlier value; this runs on the startWeb
        // thread.
        GjtcUtils.savePreference(MainActivity.this, "JsessionID", sb.toString());
    }

    // 生成订单
    private void pay() {
        final String urlString = "https://api.mch.weixin.qq.com/pay/unifiedorder";
        PrePayIdAsyncTask prePayIdAsyncTask = new PrePayIdAsyncTask();
        // The request parameters come from the fields parsed off the page, not from this task's
        // result, so onPostExecute builds the request whatever the background step returns.
        prePayIdAsyncTask.execute(urlString);
    }

    private void sendPayReq() {
        // The app id is registered again before each payment request.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
        Log.e(">>>>>", req.partnerId);

    }

    private void genPayReq() {
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.packageValue = packages;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        // Keeps a running log of each sign in sbs; nothing in this class reads it.
        sbs.append("sign\n" + req.sign + "\n\n");

    }

    @SuppressLint("HandlerLeak")
    private class PrePayIdAsyncTask extends AsyncTask<String, Void, Map<String, String>> {

        private ProgressDialog dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(MainActivity.this, "提示", "正在提交订单");
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            genPayReq();
            sendPayReq();
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            return null;
        }

    }

    //js获取版本信息，并取得版本信息 html版本信息
    final class InJavaScriptLocalHtml {
        @JavascriptInterface
        public void showSource(String html) {
            try {
                // If "pre-wrap" is not found, indexOf gives -1 and the +1 makes it 0, so the whole
                // HTML is kept. The next line drops 10 leading and 20 trailing characters around
                // the JSON.
                String site = html.substring(html.indexOf("pre-wrap") + 1);
                html = site.substring(10, site.length() - 20);
                // Any failure (short text, bad JSON, a missing key) is caught below, so no update
                // screen opens.
                JSONObject jsonObject = new JSONObject(html);
                //  ---返回的版本信息json ID isforcedupdate apptype downloadurl appcurversion----
                appcurversion = jsonObject.getString("appcurversion"); //当前版本信息

                apptype = jsonObject.getString("apptype"); //app 类型

                downloadurl = jsonObject.getString("downloadurl"); //下载地址

                id = jsonObject.getString("id"); //id

                isforcedupdate = jsonObject.getString("isforcedupdate"); //是否更新标志

                String currentVersion = getAppVersionName(MainActivity.this);//当前应用版本名
                // Exact string comparison: any difference, older or newer, opens the update
                // screen.
                if (!(appcurversion.equals(currentVersion))) {

                    Intent intent = new Intent(MainActivity.this, TestActivity.class);
                    // Only the literal "yes" forces the update; any other value, null included,
                    // sends "no". The download address is passed in both cases.
                    if("yes".equals(isforcedupdate)){
                        intent.putExtra("isforcedupdate","yes");
                        intent.putExtra("downloadurl",downloadurl);
                    }else {
                        intent.putExtra("isforcedupdate","no");
                        intent.putExtra("downloadurl",downloadurl);
                    }
                    MainActivity.this.startActivity(intent);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // Acts only while the last finished page is the payment page; other pages that call
            // local_obj are ignored.
            if (myurl.contains("http://www.mall.example/pay_to_WxPayPlus.html")) {
                if (html.contains("appPayData")) {
                    try {
                        // The order number is the text from just after the first "osn" up to the
                        // first quote-and-bracket, minus its first 11 characters.
                        String osn = html.substring(html.indexOf("osn") + 1);
                        str_osn = osn.substring(0, osn.indexOf("\">")).substring(11);
                        // Takes the text after id="appPayData up to the first "}]", turns &quot;
                        // entities back into quotes, drops 23 leading characters, and restores the
                        // closing brace that the end index cut off.
                        String str_code = html.substring(html.indexOf("id=\"appPayData") + 1, html.indexOf("}]")).replace("&quot;", "\"");
                        str_code = str_code.substring(23) + "}";
                        JSONObject jsonObject = new JSONObject(str_code);
                        //  ---返回的json agent appid  noncestr package partnerid prepayid sign timestamp----
                        agent = jsonObject.getString("agent");

                        appid = jsonObject.getString("appid");

                        noncestr = jsonObject.getString("noncestr");

                        packages = jsonObject.getString("package");

                        partnerid = jsonObject.getString("partnerid");

                        prepayid = jsonObject.getString("prepayid");

                        sign = jsonObject.getString("sign");

                        timestamp = jsonObject.getString("timestamp");

                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Bridge calls arrive off the UI thread, so pay(), which shows a dialog and
                    // starts an AsyncTask, is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pay();
                        }
                    });

                } else {
                    Log.e("no", "no");
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the poster page, back goes to the previous page if there is one. Elsewhere, back
        // needs two presses within 2000 ms to finish the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack() && myurl.contains("http://www.mall.example/promotional_poster.html?member_id")) {
            webview.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                MessageTool.showToast(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG);
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back key, so the default finish never runs on the first
        // press.
        return true;
    }
}
