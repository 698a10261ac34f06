/*
 * Parsed payment request: OverrideUrlUtils.pay passes paytype and orderInfo to PayPlatform.pay and
 * reports the result to the JavaScript function named by callbackMethod.
 */
package com.telvolio.webapp.modes;

public class PayModel {
    private String paytype;
    private String orderInfo;//支付平台的订单串
    private String callbackMethod;

    public String getPaytype() {
        return paytype;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
