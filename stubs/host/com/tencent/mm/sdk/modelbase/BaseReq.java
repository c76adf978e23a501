/*
 * Stand-in for the chat app SDK's request base: a request travels to the chat app as Intent extras.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

	public static final String KEY_TYPE = "req_type";

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_TYPE, getType());
	}
}
