/*
 * Enum that pairs each pay type with a code string and a display label; EHKPAY's code is empty,
 * and the others match PayChannel's codes.
 */
package pay.type;

public enum PayType {
    EHKPAY("", "易汇金收银台"), ALIPAY("APP-ALIPAY-P2P", "支付宝"), WXPAY("APP-WEIXIN-P2P", "微信支付");
    private final String code;
    private final String label;

    private PayType(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
