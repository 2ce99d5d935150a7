// Stand-in for the WeChat Open SDK's WXAPIFactory: its IWXAPI sends nothing and keeps the last request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The share service sends nothing anywhere; it keeps the last request handed to sendReq (lastReq), so a
 * run can see what was shared.
 */
public class WXAPIFactory {
	/** The last request any IWXAPI was handed through sendReq. */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// No WeChat app answers here, so no intent carries a WeChat callback.
				return false;
			}
		};
	}
}
