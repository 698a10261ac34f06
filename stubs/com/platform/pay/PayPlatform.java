// Stands in for the payment platform SDK (not served): no payment is made here, so every order is
// answered unpaid; only a test's own PayPlatform.setPaid(true) changes that.
package com.platform.pay;

import android.app.Activity;

public class PayPlatform {
    private static boolean paid;

    public static void setPaid(boolean paid) {
        PayPlatform.paid = paid;
    }

    public static boolean pay(Activity activity, String payType, String orderInfo) {
        return paid;
    }
}
