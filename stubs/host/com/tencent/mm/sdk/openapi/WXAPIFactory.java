/*
 * Stand-in for the chat app SDK's factory. The chat app cannot run here: a request is handed on as
 * the SDK hands it to the chat app, an Intent to its package carrying the request's fields, and a
 * reply is only what arrives in an Intent; nothing here makes one up.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static final String CHAT_APP_PACKAGE = "com.tencent.mm";
	public static final String KEY_APP_ID = "registered_app_id";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new ChatAppApi(context, appId);
	}

	private static class ChatAppApi implements IWXAPI {

		private final Context context;
		private String appId;

		ChatAppApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return !TextUtils.isEmpty(appId);
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (TextUtils.isEmpty(appId)) {
				return false;
			}
			Bundle extras = new Bundle();
			req.toBundle(extras);
			extras.putString(KEY_APP_ID, appId);
			Intent intent = new Intent().setPackage(CHAT_APP_PACKAGE).putExtras(extras);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
				return false;
			}
			// Only replies reach the handler in this stub: an Intent without the reply type key
			// gives false, and onReq is never called. The chat app SDK, unlike this stub, also
			// passes requests from the chat app to onReq.
			handler.onResp(BaseResp.fromBundle(extras));
			return true;
		}
	}
}
