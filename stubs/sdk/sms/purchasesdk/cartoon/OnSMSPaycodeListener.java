/*
 * Stand-in for the carrier's SMS billing SDK (a billing service, not rebuilt here): the listener
 * of a billing.
 */
package sms.purchasesdk.cartoon;

import java.util.HashMap;

public interface OnSMSPaycodeListener {

    void onBillingFinish(int code, HashMap billingResult);
}
