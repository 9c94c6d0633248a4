/*
 * Checks that each WeChat answer code reaches PaymentResultsActivity as its message. For each
 * code, the test starts WXPayEntryActivity with the code in the ERR_CODE extra, then builds the
 * results page from the intent that activity started. Codes 0, -2 and -1 map to the success,
 * cancel and failure texts in turn.
 */
package com.rentalio.qyypos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.rentalio.qyypos.R;
import com.rentalio.qyypos.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentResultsTest {

    @Test
    public void eachAnswerCodeShowsItsResultAndConfirmCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // -1 stands for every code other than 0 and -2, all of which map to failure.
        int[] errCodes = {0, -2, -1};
        String[] texts = {"支付结果：成功！", "您取消了支付", "支付结果：失败！"};
        PaymentResultsActivity results = null;
        for (int i = 0; i < errCodes.length; i++) {
            Intent answer = new Intent(app, WXPayEntryActivity.class).putExtra(WXAPIFactory.ERR_CODE, errCodes[i]);
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
            results = Robolectric.buildActivity(PaymentResultsActivity.class,
                    shadowOf(entry).getNextStartedActivity()).setup().get();
            assertEquals(texts[i], ((TextView) results.findViewById(R.id.tv_message)).getText().toString());
        }
        // Only the last page built, the failure one, is checked for closing on confirm.
        results.findViewById(R.id.lin_confirm).performClick();
        assertTrue(results.isFinishing());
    }
}
