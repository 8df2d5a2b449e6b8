/*
 * Stand-in for the carrier's SMS billing SDK (a billing service, not rebuilt here): it sends no
 * SMS and answers every billing unpaid (code 1201) unless a test's own call sets the code; 1001 is
 * its paid code.
 */
package sms.purchasesdk.cartoon;

import android.content.Context;

import java.util.HashMap;

public class SMSPaycode {

    public static final int ORDER_OK = 1001;

    private static final SMSPaycode instance = new SMSPaycode();
    private static int billingCode = 1201;

    public static SMSPaycode getInstance() {
        return instance;
    }

    /** For tests only: the code that the next billings answer. */
    public static void setBillingCode(int code) {
        billingCode = code;
    }

    public void setAppInfo(String appId, String appKey) {
    }

    public void smsOrder(Context context, String paycode, OnSMSPaycodeListener listener, String orderId) {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("Paycode", paycode);
        result.put("OrderId", orderId);
        listener.onBillingFinish(billingCode, result);
    }

    public static String getDescription(int code) {
        return code == ORDER_OK ? "Billing succeeded" : getReason(code);
    }

    public static String getReason(int code) {
        return code == ORDER_OK ? "" : "Billing failed (" + code + ")";
    }
}
