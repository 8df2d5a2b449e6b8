/*
 * Process-wide access to the "paySDK.db" order store through a lazily created singleton. Every
 * database call runs under the static LOCK, so access is serialized across threads.
 * resumeProcessing fetches orders in the PROCESSING state and verifies each one with the server on
 * a worker pool. Confirmed orders get state 1, are passed to OrderHistory.submit and are reported
 * to the listener. All listener callbacks except onStart arrive on the main thread through
 * mHandler.
 */
package cn.m4399.recharge.provider.order;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.m4399.recharge.control.history.OrderHistory;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.network.HttpStack;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Management the order database.
 */
public class OrderManager {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Pool size is twice the core count plus one, e.g. 4 cores give 9 threads.
     */
    private static final int THREAD_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Guards both singleton creation and every orderDb call.
     */
    private static final Object LOCK = new Object();

    private final OrderDatabase orderDb;

    private static OrderManager instance;

    /**
     * Starts as a no-op so handler messages always have a target; each resumeProcessing call
     * replaces it.
     */
    private OrderListener listener = new OrderListener.EmptyOrderListener();

    private OrderManager() {
        this.orderDb = new OrderDatabase("paySDK.db");
    }

    public static OrderManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new OrderManager();
            }

            return instance;
        }
    }

    public void addOrder(HistoryOrder order) {
        synchronized (LOCK) {
            orderDb.insertOrder(order);
        }
    }

    public void removeOrder(String porder) {
        synchronized (LOCK) {
            orderDb.deleteOrder(porder);
        }
    }

    public HistoryOrder[] queryAllOrders() {
        synchronized (LOCK) {
            return orderDb.queryAllOrders();
        }
    }

    public HistoryOrder[] queryOrdersByState(PayState state) {
        synchronized (LOCK) {
            return orderDb.queryOrdersByState(state);
        }
    }

    /**
     * Runs on the main looper: what 1 carries the updated HistoryOrder in obj, and what 2 carries
     * the order count in arg1.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                listener.onOrderUpdated((HistoryOrder) msg.obj);
            } else if (msg.what == 2) {
                listener.onProcessingDone(msg.arg1);
            }
            return false;
        }
    });

    /**
     * onStart is called synchronously on the caller's thread, before the database is queried.
     */
    public void resumeProcessing(OrderListener uiListener) {
        this.listener = uiListener;

        listener.onStart();

        synchronized (LOCK) {
            // Find all processing orders.
            final HistoryOrder[] processing = orderDb.queryOrdersByState(PayState.PROCESSING);

            // Nothing pending: onProcessingDone(0) is posted and no worker thread starts.
            if (processing == null || processing.length == 0) {
                mHandler.obtainMessage(2, 0, 0).sendToTarget();

                return;
            }

            // Submit orders to server for verification.
            final int count = processing.length;
            // A separate thread waits on the latch, so the caller and LOCK are released as soon as
            // it starts.
            new Thread() {
                @Override
                public void run() {
                    // One count per order; each task counts down exactly once when it finishes.
                    final CountDownLatch latch = new CountDownLatch(count);
                    ExecutorService executorService = Executors
                            .newFixedThreadPool(THREAD_POOL_SIZE);
                    for (int i = 0; i < count; i++) {
                        executorService.execute(new OrderVerifyTask(processing[i], latch));
                    }

                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Sent in finally so completion is reported even after an interrupt; the
                        // count is the number of orders submitted, not the number confirmed.
                        mHandler.obtainMessage(2, count, 0).sendToTarget();
                    }
                }
            }.start();
        }
    }

    public void updateState(String porder, int state) {
        synchronized (LOCK) {
            orderDb.updateState(porder, state);
        }
    }

    /**
     * Verifies one order with the server and, on confirmation, updates it and notifies the main
     * thread.
     */
    private class OrderVerifyTask implements Runnable {
        private HistoryOrder order;
        private CountDownLatch latch;

        public OrderVerifyTask(HistoryOrder order, CountDownLatch latch) {
            this.order = order;
            this.latch = latch;
        }

        @Override
        public void run() {
            HttpStack httpService = HttpStack.newHttpStack();
            JSONObject json = httpService.performRequest(getUrl());

            FtnnLog.d("OrderDBTransactor", json);
            // Only a response with stat "success" and a non-null sign is examined further.
            if (json != null && "success".equals(json.optString("stat")) && !json.isNull("sign")) {
                String sign = json.optString("sign");
                final String[] signSections = SignUtils.nativeDecode(sign).split("\\|");

                FtnnLog.v("OrderDBTransactor", signSections);
                // Confirmation needs exactly three '|'-separated sections with "1" as the third.
                if (signSections != null && signSections.length == 3 && "1".equals(signSections[2])) {
                    order.setState(1);
                    OrderHistory.submit(order);

                    mHandler.obtainMessage(1, order).sendToTarget();
                }
            }
            // Runs whether or not the order was confirmed, so the latch still reaches zero.
            latch.countDown();
        }

        /**
         * Returns an empty string for a null order; otherwise the encoded payOrder, "|", uid sign
         * is URL-encoded into the sign parameter.
         */
        private String getUrl() {
            StringBuffer url = new StringBuffer();
            if (order != null) {
                String sign = SignUtils.nativeEncode(new String[] {
                        order.getPayOrder(), "|", order.getUid()
                });
                url.append("https://m.payment.example/pay/sdk_pay_notify.php?ac=offcall")
                        .append("&sign=").append(StringUtils.URLEncode(sign));
            }

            return url.toString();
        }
    }

}
