/*
 * Stand-in for the chat app SDK's reply: the chat app sends it back as Intent extras, which
 * IWXAPI.handleIntent turns into this object.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public class BaseResp {

	public static final String KEY_TYPE = "resp_type";
	public static final String KEY_ERR_CODE = "resp_err_code";
	public static final String KEY_ERR_STR = "resp_err_str";

	private final int type;

	public int errCode;

	public String errStr;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_TYPE, type);
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_ERR_STR, errStr);
	}

	public static BaseResp fromBundle(Bundle bundle) {
		BaseResp resp = new BaseResp(bundle.getInt(KEY_TYPE));
		resp.errCode = bundle.getInt(KEY_ERR_CODE);
		resp.errStr = bundle.getString(KEY_ERR_STR);
		return resp;
	}
}
