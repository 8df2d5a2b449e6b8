package cn.m4399.recharge.model.callbacks;

/**
 * Callback when working status update.
 */
public interface StatusCallback {

    /**
     * Callback when an error is occurred.
     *
     * @param errorCode Error code.
     * @param message   Error message.
     */
    void onError(int errorCode, String message);

    /**
     * Callback when working status is updated.
     *
     * @param message Status message.
     */
    void onStatus(String message);
}
