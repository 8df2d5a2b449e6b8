/*
 * Pays an order through the Alipay SDK in two stages. startPay asks the backend, through an
 * asynchronous FtnnNtf request, to create the order; on success it stores and saves the returned
 * order id and builds a signed order string from the response. The blocking PayTask.pay call then
 * runs on a new thread, and its raw result string is posted as message 1 to mHandler. mHandler
 * parses it into a PayResult and either removes the order on user cancel or finishes the payment.
 * orderId is the state shared by the request callback, the worker thread and the handler.
 */
package cn.m4399.recharge.control.payment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.pay.PayHandler;
import cn.m4399.recharge.control.request.PassThroughRequest;
import cn.m4399.recharge.control.strategy.impl.InstantPayStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayFlowCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.FtnnNtf;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.StringUtils;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Alipay
 * 
 */
public class AlipayPayment extends PayHandler {

    /**
     * Maps Alipay result status codes to resource string keys; parseResult uses it only when the
     * result's memo is empty, and any code not listed falls back to the generic online-payment
     * failure key.
     */
    static SparseArray<String> resultMessages = new SparseArray<String>();
    static {
        resultMessages.put(9000, "m4399_rec_result_success");
        resultMessages.put(8000, "m4399_rec_result_inquriying_result");
        resultMessages.put(4000, "m4399_rec_result_system_abnormal");
        resultMessages.put(4001, "m4399_rec_result_error_data");
        resultMessages.put(6001, "m4399_rec_result_user_canclled");
    }
    
    public AlipayPayment(FragmentActivity context, int payType) {
        super(context, payType);
        strategy = new InstantPayStrategy();
    }

    @Override
    protected RequestParams buildRequest(String channelId) {
        RequestParams params = super.buildRequest(channelId);
        // The name of game will be shown on alipay page.
        params.put("body", RechargeSettings.getSettings().getGameName());

        return params;
    }

    @Override
    public boolean startPay(Order order, PayFlowCallback callback) {
        // A true return from the parent means it has already handled this call, so no new backend
        // request is sent.
        if (super.startPay(order, callback)) {
            return true;
        }

        RequestParams params = buildRequest(String.valueOf(channelId));

        new FtnnNtf<JSONObject>(
                activity, new PassThroughRequest(params),
                new FtnnNtf.OnResultListener<JSONObject>() {

                    @Override
                    public void onResult(boolean success, int statusCode, String errorMsg,
                        JSONObject result) {
                        if (success) {
                            orderId = result.optString("order");
                            // The order is saved before the SDK starts, so a payment the user
                            // cancels later is removed again by the handler.
                            saveOrder();
                            startAlipay(result);
                        } else {
                            showOrderError(errorMsg);
                        }
                    }
                }).execute(RStringStr("m4399_rec_on_processing"));
        return true;
    }

    protected void startAlipay(JSONObject json) {
        String payOrderInfo = buildSignedOrder(json);
        // PayTask.pay blocks until the user leaves the Alipay flow, so it runs off the calling
        // thread.
        Runnable payRunnable = new PayTaskRunnable(payOrderInfo);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private String buildSignedOrder(JSONObject json) {
        String unsignedOrder = json.optString("params");
        String signedOrder = json.optString("sign");
        try {
            signedOrder = URLEncoder.encode(signedOrder, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Appends the URL-encoded signature and the RSA type. For params a="1" and sign x+y= the
        // result is a="1"&sign="x%2By%3D"&sign_type="RSA". If the encoding threw, the raw
        // signature would be appended instead.
        unsignedOrder += "&sign=\"" + signedOrder + "\"&" + "sign_type=\"RSA\"";

        return unsignedOrder;
    }

    private class PayTaskRunnable implements Runnable {

        private String orderInfo;

        public PayTaskRunnable(String order) {
            this.orderInfo = order;
        }

        @Override
        public void run() {
            PayTask alipay = new PayTask(activity);
            String result = alipay.pay(orderInfo);
            // The result crosses back to the handler's thread as message 1; the handler ignores
            // any other what value.
            Message msg = mHandler.obtainMessage(1);
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    /**
     * Both parts are found with extractSubstring patterns. For
     * resultStatus={9000};memo={};result={...} the status is 9000, and the empty memo is replaced
     * by the text for key m4399_rec_result_success. 7020 is passed to str2Int as the fallback
     * status.
     */
    private PayResult parseResult(String result) {
        // Looks like this:
        // {resultStatus={9000};memo={};result={...}}
        int resultStatus = StringUtils.str2Int(
                StringUtils.extractSubstring(result, "resultStatus=\\{", "\\}"), 7020);
        String message = StringUtils.extractSubstring(result, "\\};memo=\\{", "\\}");
        // Use system message if nothing.
        if (StringUtils.isEmpty(message)) {
            message = RStringStr(resultMessages.get(resultStatus, "m4399_rec_result_failed_pay_online"));
        }

        return new PayResult(
                channelId, resultStatus, message, orderId, null, 1);
    }

    /**
     * Built with the Handler constructor that takes no Looper, so it binds to the Looper of the
     * thread that constructs this payment, and that thread must have one; results are then handled
     * there instead of on the SDK thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != 1) {
                return false;
            }

            String resultInfo = (String) msg.obj;
            handleResult(resultInfo);

            return false;
        }

        private void handleResult(String resultInfo) {
            PayResult result = parseResult(resultInfo);
            int status = result.getCode();
            // 6001 drops the saved order without finishing; 9000 and every other code both finish
            // with ADD display, but with the two flags swapped.
            if (status == 6001) {
                removeOrder();
            }else if (status == 9000) {
                finishConsolePay(result, DisplayMode.ADD, true, false);
            } else {
                finishConsolePay(result, DisplayMode.ADD, false, true);
            }
        }
    });

    /**
     * Creates an AlipayPayment for the given channel id.
     */
    public static class AlipayPaymentFactory implements PayHandler.Factory {

        @Override
        public PayHandler create(FragmentActivity activity, int channelId) {
            return new AlipayPayment(activity, channelId);
        }
    }
}
