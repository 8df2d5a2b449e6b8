/*
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt here): it bills nothing
 * and answers every payment unpaid (resultStatus 4000) unless a test's own call sets the status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static int resultStatus = 4000;
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** For tests only: the status that the next payments answer. */
    public static void setResultStatus(int status) {
        resultStatus = status;
    }

    /** For tests only: the signed order string of the last payment. */
    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }

    public String pay(String orderInfo) {
        lastOrderInfo = orderInfo;
        return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
    }
}
