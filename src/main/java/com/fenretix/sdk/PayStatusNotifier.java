/*
 * Builds a JSON status object for a pay result and passes it to FenretixPayUtil.dispatchMessage as
 * the message's obj string. A status outside 0 to 2 sends "{}" with what left at its default.
 */
package com.fenretix.sdk;

import android.os.Message;

import org.json.JSONObject;

public class PayStatusNotifier {
	public static final int success = 0;
	public static final int fail = 1;
	public static final int waitConfirm = 2;
	/**
	 * Indexed by the status constants: fail (1) maps to what 10001 and waitConfirm (2) to 10002.
	 */
	public static final int[] codes = new int[]{0, 10001, 10002};
	
	public static void postStatus(int status) {
		Exception ex = null;
		JSONObject o = new JSONObject();
		Message msg = Message.obtain();
		switch (status) {
		case success:
			try {
				o.put("status", "SUCCESS");
				o.put("exceptionCode", "SUCCESS");
				o.put("message", "操作成功");
				msg.what = codes[success];
			} catch (Exception e) {
				ex = e;
			}
			break;
		case fail:
			try {
				o.put("status", "FAIL");
				o.put("exceptionCode", "fail");
				o.put("message", "操作失败");
				msg.what = codes[fail];
			} catch (Exception e) {
				ex = e;
			}
			break;
		case waitConfirm:
			try {
				o.put("status", "WAIT_CONFIRM");
				o.put("exceptionCode", "wait_confirm");
				o.put("message", "等待确认");
				msg.what = codes[waitConfirm];
			} catch (Exception e) {
				ex = e;
			}
			break;
		}
		if (ex != null) ex.printStackTrace();

		msg.obj = o.toString();
		FenretixPayUtil.dispatchMessage(msg);
	}
}
