/*
 * Receives WeChat's payment answer. onCreate hands its intent to the WeChat API, which calls
 * onResp. onResp turns the error code into a word, starts PaymentResultsActivity with it under
 * paymentresults, and finishes this activity.
 */
package com.rentalio.qyypos.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rentalio.qyypos.activity.PaymentResultsActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：打开支付结果页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        String paymentresults;
        // Code 0 gives successful, -2 gives cancel, and any other code, such as -1, gives failure.
        if (resp.errCode == 0) {
            paymentresults = "successful";
        } else if (resp.errCode == -2) {
            paymentresults = "cancel";
        } else {
            paymentresults = "failure";
        }
        Intent intent = new Intent(this, PaymentResultsActivity.class);
        intent.putExtra("paymentresults", paymentresults);
        startActivity(intent);
        // Finishing here means back from the results page does not return to this activity.
        finish();
    }
}
