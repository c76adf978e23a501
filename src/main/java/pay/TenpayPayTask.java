/*
 * Turns order JSON into a PayReq and sends it through the chat app's SDK when onPayFinished runs.
 * The constructor parses the fields. setAppId must come before onPayFinished, which registers that
 * appId and then sends.
 */
package pay;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import base.PayCallback;

/**
 * 微信支付: appParams 中的订单数据发给微信
 */
public class TenpayPayTask extends PayCallback {

	private final Activity activity;
	private final PayReq request = new PayReq();

	public TenpayPayTask(Activity activity, String appParams) throws JSONException {
		this.activity = activity;
		// getString throws JSONException for a missing key, so an order lacking any field, such as
		// prepayId, fails here before a request exists.
		JSONObject params = new JSONObject(appParams);
		request.partnerId = params.getString("partnerId");
		request.prepayId = params.getString("prepayId");
		request.sign = params.getString("sign");
		request.nonceStr = params.getString("nonceStr");
		request.packageValue = params.getString("packageValue");
		// The JSON key is timestamp, while the request field is timeStamp.
		request.timeStamp = params.getString("timestamp");
	}

	public TenpayPayTask setAppId(String appId) {
		request.appId = appId;
		// Returns this so construction and setting the appId can be chained.
		return this;
	}

	@Override
	public void onPayFinished() {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
		msgApi.registerApp(request.appId);
		msgApi.sendReq(request);
	}
}
