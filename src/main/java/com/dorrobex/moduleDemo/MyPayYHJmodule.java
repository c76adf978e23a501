/*
 * Bridges two payment flows for a UZModule. Each entry point reads a JSON string from the "data"
 * parameter, saves its module context in EasDelegate.moduleContext, and hands the parsed fields to
 * a pay SDK. The first flow forwards the responseData object to FenretixPayUtil.tenpay with
 * EasDelegate.APPID. The second builds a PayReq and sends it through IWXAPI; that outcome later
 * reaches WXPayEntryActivity, which answers through the saved context. Malformed input in either
 * flow shows a toast and reports "0" immediately.
 */
package com.dorrobex.moduleDemo;

import android.util.Log;
import android.widget.Toast;

import com.fenretix.sdk.FenretixPayUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPayYHJmodule extends UZModule {
    
    final static String TAG = "KKK";

    public MyPayYHJmodule(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_pay(final UZModuleContext moduleContext){
        // Saved before parsing so that a later asynchronous result can still answer this caller.
        EasDelegate.moduleContext=moduleContext;
        String data = moduleContext.optString("data");
        Log.e(TAG, "data=" + data);

        //生成易汇金支付入口方法
        FenretixPayUtil payUtil = FenretixPayUtil.getInstance(this.getContext());
      //易汇金支付调用
        try {
			JSONObject jsonObject = new JSONObject(data);
        	Log.e(TAG, "responseData="+jsonObject.getJSONObject("responseData").toString());
        	Log.e(TAG, "APPID="+EasDelegate.APPID);
			Log.e(TAG, "callBackUrl="+jsonObject.optString("callBackUrl"));
        	// Throws JSONException when responseData is absent or lacks an appParams string, and
        	// the catch below handles both cases; callBackUrl is only logged.
        	payUtil.tenpay(jsonObject.getJSONObject("responseData").toString(), EasDelegate.APPID);
        
		} catch (JSONException e) {
			Toast.makeText(getContext(), "支付数据异常", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			moduleContext.success("0", false, true);
		}

    }
    
    /**
     * 微信SDK支付
     * @param moduleContext
     */
    public void jsmethod_wxPay(final UZModuleContext moduleContext){
        EasDelegate.moduleContext=moduleContext;
    	String data = moduleContext.optString("data");
        Log.e(TAG, "data=" + data);
        
        try {
			JSONObject jsonObject = new JSONObject(data);
			PayReq request = new PayReq();
			request.appId = jsonObject.getString("appId");
			request.partnerId = jsonObject.getString("partnerId");
			request.prepayId = jsonObject.getString("prepayId");
			request.sign = jsonObject.getString("sign");
			request.nonceStr = jsonObject.getString("nonceStr");
			request.packageValue = jsonObject.getString("packageValue");
			// The JSON key is lowercase timestamp while the field is timeStamp; any missing key
			// throws and ends in the catch.
			request.timeStamp =jsonObject.getString("timestamp");
			
			Log.e(TAG, "appId="+request.appId);
			Log.e(TAG, "partnerId="+request.partnerId);
			Log.e(TAG, "prepayId="+request.prepayId);
			Log.e(TAG, "sign="+request.sign);
			Log.e(TAG, "nonceStr="+request.nonceStr);
			Log.e(TAG, "packageValue="+request.packageValue);
			Log.e(TAG, "timeStamp="+request.timeStamp);
			
			IWXAPI msgApi  = WXAPIFactory.createWXAPI(moduleContext.getContext(),null);
			// The registration result is only logged, and sendReq runs regardless of it.
			boolean register = msgApi.registerApp(request.appId);
			Log.e(TAG, "注册结果------------"+register);
			msgApi.sendReq(request);
			
		} catch (JSONException e) {
			Toast.makeText(getContext(), "支付数据异常", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			moduleContext.success("0", false, true);
		}
    }
}
