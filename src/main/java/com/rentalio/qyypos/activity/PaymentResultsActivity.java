/*
 * Shows the result of a payment passed in the "paymentresults" extra and closes when the confirm
 * area is tapped. getData must run before initUI, which maps "successful", "failure" and "cancel"
 * to a message. Any other value, including a missing extra (null), leaves tv_message as the layout
 * sets it.
 */
package com.rentalio.qyypos.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.qyypos.R;
import com.rentalio.qyypos.common.BaseActivity;

public class PaymentResultsActivity extends BaseActivity {
    private String paymentresults;
    private TextView tv_message;
    private LinearLayout lin_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_results);
        getData();
        initUI();
    }

    private void getData() {
        // Null when the extra is missing; the log line then shows "null".
        paymentresults = getIntent().getStringExtra("paymentresults");
        Log.e("paymentresults","支付结果："+paymentresults);
    }

    private void initUI() {
        tv_message = findViewById(R.id.tv_message);
        lin_confirm = findViewById(R.id.lin_confirm);
        if("successful".equals(paymentresults)){
            tv_message.setText("支付结果：成功！");
        }else if("failure".equals(paymentresults)){
            tv_message.setText("支付结果：失败！");
        }else if("cancel".equals(paymentresults)){
            tv_message.setText("您取消了支付");
        }
        lin_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
