/*
 * Receives WeChat pay results and reports them to EasDelegate.moduleContext. The activity
 * registers with the WeChat API when created and again on each new intent. A pay response reports
 * "1" for errCode 0 and "0" for anything else, then closes the activity; other response types
 * leave it open.
 */
package com.belvebex.ping.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.dorrobex.moduleDemo.EasDelegate;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private static final String TAG = "WXPayEntryActivity";
	
	private IWXAPI api;
	private RelativeLayout mLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UZResourcesIDFinder.getResLayoutID("pay_results"));
		
    	// The same api object also handles later intents in onNewIntent, so it has to be created
    	// here first.
    	api = WXAPIFactory.createWXAPI(this, EasDelegate.APPID);
		api.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this delivery rather than the
		// launch one.
		setIntent(intent); 
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5 is the WeChat pay response type
		if (resp.getType() == 5) {
			Log.e(TAG, String.format("errCode==%d errStr==%s", resp.errCode, resp.errStr));
			
			if(resp.errCode == 0){
				EasDelegate.moduleContext.success("1", false, true);
				Log.e("kkk", "支付回调到js-------------------支付成功");
			}else{
				EasDelegate.moduleContext.success("0", false, true);
				Log.e("kkk", "支付回调到js-------------------支付失败");
			}

			finish();
		}
	}
}
