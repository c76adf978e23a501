/*
 * Starts payments in two ways. pay checks its inputs and launches FenretixPayActivity with the pay
 * data, callback URL and close icon id as extras, while tenpay hands appParams to TenpayPayTask.
 * getInstance returns a fresh object on every call. The Handler set by registerHandleCallback is
 * static and shared by all instances, so dispatchMessage needs it registered first.
 */
package com.fenretix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import pay.TenpayPayTask;

public class FenretixPayUtil {
	
	static final String PAY_CALLBACK_URL_KEY = "pay_cellback_url";
	static final String RESPONSE_DATA_KEY = "responseData";

	static final String DRAWABLE_ID_KEY = "drawableId";

    private static FenretixPayUtil instance;
    private static Handler handler;
	private Activity activity;
    
	private static final String LOCK_KEY = "lock";
	public static FenretixPayUtil getInstance(Activity activity) {
        return new FenretixPayUtil(activity);
	}
	private FenretixPayUtil(Activity activity) {
		this.activity = activity;
	}
	
    public void registerHandleCallback(Handler callback) {
    	FenretixPayUtil.handler = callback;
    }
    
    public void removeHandleCallback() {
    	FenretixPayUtil.handler = null;
    }

	public void pay(String responseData, String callbackUrl) {
		try {
			// Null or empty input posts fail right away without opening any screen, and so does
			// any exception while launching.
			if (responseData == null || "".equals(responseData) 
					|| callbackUrl == null || "".equals(callbackUrl)) {
				PayStatusNotifier.postStatus(PayStatusNotifier.fail);
				return;
			}
			Intent intent = new Intent();
			intent.setClass(activity, FenretixPayActivity.class);
			
			intent.putExtra(PAY_CALLBACK_URL_KEY, callbackUrl);
			intent.putExtra(RESPONSE_DATA_KEY, responseData);
			// Resolved by name in the caller's package; the result is 0 when no close_icon
			// drawable exists, which keeps the close button hidden.
			intent.putExtra(DRAWABLE_ID_KEY,activity.getResources().getIdentifier("close_icon", "drawable", activity.getPackageName()));
			activity.startActivity(intent);
		} catch (Exception e) {
			PayStatusNotifier.postStatus(PayStatusNotifier.fail);
		}
	}
	/**
	 * tenpay
	 * @param data
	 * @param wxappkey
	 * @throws JSONException 
	 * @throws NullPointerException 
	 */
	public void tenpay(String data, String wxappkey) throws JSONException,
			NullPointerException {
		// Throws JSONException if data is not JSON or lacks an appParams string, so the caller
		// must catch it.
		JSONObject jsonData = new JSONObject(data);
		new TenpayPayTask(activity, jsonData.getString("appParams"))
		.setAppId(wxappkey).onPayFinished();
	}
	
	/**
	 * Dispatch Message
	 */
	static void dispatchMessage(Message msg) {
		handler.sendMessage(msg);
	}

}
