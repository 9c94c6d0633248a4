/*
 * Shows the update prompt that carries the extras isforcedupdate and downloadurl. The update
 * button opens downloadurl through ACTION_VIEW, and the later button finishes the prompt. Both the
 * later button and the back key depend on the same isforcedupdate string, read once in onCreate.
 */
package com.rentalio.qyypos.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.rentalio.qyypos.R;
import com.rentalio.qyypos.common.BaseActivity;

/**
 * 版本更新提示：isforcedupdate 为 "yes" 时不可关闭
 */
public class TestActivity extends BaseActivity {
    private String isforcedupdate;
    private String downloadurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // A missing extra leaves null, which counts as not forced because every check compares it
        // with "yes" by "yes".equals.
        isforcedupdate = getIntent().getStringExtra("isforcedupdate");
        downloadurl = getIntent().getStringExtra("downloadurl");
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadurl)));
            }
        });
        View btn_later = findViewById(R.id.btn_later);
        if ("yes".equals(isforcedupdate)) {
            btn_later.setVisibility(View.GONE);
        }
        btn_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only in the not-forced case is the default back handling reached, so a forced prompt
        // stays open on back.
        if (!"yes".equals(isforcedupdate)) {
            super.onBackPressed();
        }
    }
}
