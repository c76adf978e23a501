/*
 * Stand-in for the chat app SDK's API: register the app, send a request to the chat app, and read
 * the chat app's reply from the Intent it opens this app with.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
