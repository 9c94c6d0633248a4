// Stand-in for the WeChat SDK, a sign-in and billing service that is not rebuilt (stubs/): it keeps
// the app id, logs each request with its fields and accepts it; a pay request is answered unpaid
// (errCode -2) at the app's wxapi.WXPayEntryActivity. Only a test's own intent makes a payment succeed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.lang.reflect.Field;

public class WXAPIFactory {

	/** The extra of an answer intent that holds its errCode. */
	public static final String ERR_CODE = "wxapi_errcode";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			@Override
			public boolean registerApp(String appId) {
				registeredAppId = appId;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				StringBuilder fields = new StringBuilder(req.getClass().getName());
				for (Field field : req.getClass().getFields()) {
					try {
						fields.append(' ').append(field.getName()).append('=').append(field.get(req));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
				Log.i("WXAPI", registeredAppId + ": " + fields);
				if (req instanceof PayReq) {
					context.startActivity(new Intent().setClassName(context,
							context.getPackageName() + ".wxapi.WXPayEntryActivity").putExtra(ERR_CODE, -2));
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(ERR_CODE)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
