/*
 * Enum that pairs each pay channel with a code string; FenretixPay's code is empty.
 */
package pay.channel;

public enum PayChannel {

	FenretixPay("")
	,AliPay("APP-ALIPAY-P2P")
	,WeiXinPay("APP-WEIXIN-P2P");
	
	private final String code;
	private PayChannel(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
	
}
