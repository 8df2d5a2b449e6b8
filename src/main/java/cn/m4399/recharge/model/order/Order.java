package cn.m4399.recharge.model.order;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.strategy.sign.ConsoleSigner;
import cn.m4399.recharge.control.strategy.sign.OnlineSigner;
import cn.m4399.recharge.control.strategy.sign.Signer;
import cn.m4399.recharge.model.order.user.User;
import cn.m4399.recharge.provider.ContextProvider;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * Recharging order.
 * <p/>
 * This class contains the fields that needed to create a recharging order: {@link User},
 * {@code mark}, {@code money} and {@code subject}. The defaults of {@code mark}, {@code money}
 * and {@code subject} are {@code ""}, {@code (money)} and {@code (subject)}.
 * <p/>
 * {@link Order#signer} will be prepared after calling {@link #createFromParams(HashMap)}.
 */
public class Order {

    /**
     * Shared order filled by createFromParams; copy() reads its signer and mark.
     */
    private static Order instance;

    protected User user;
    protected Signer signer;
    protected String mark;
    protected String money;
    protected String subject;

    protected Order() {
        mark = "";
        money = "(money)";
        subject = "(subject)";
    }

    protected Order(User user, Signer signer, String mark, String money, String subject) {
        this.user = user;
        this.signer = signer;
        this.mark = mark;
        this.money = money;
        this.subject = subject;
    }

    /**
     * Create {@link HistoryOrder} with the specified channeltype and order from third channel.
     *
     * @param channeltype Channel type.
     * @param porder      Third-party channel's order id.
     * @return {@link HistoryOrder}
     */
    public HistoryOrder createHistoryOrder(String channeltype, String porder) {
        String gameName = RechargeSettings.getSettings().getGameName();
        String gameUnion = RechargeSettings.getSettings().getGameUnion();
        // Uname and server are left empty, and the state starts as PROCESSING.
        return new HistoryOrder(user.getUid(), "", gameName, gameUnion, "",
                channeltype, mark, money, subject, porder, PayState.PROCESSING.getId());
    }

    /**
     * Create {@link HistoryOrder} with the specified channeltype and order from third channel.
     *
     * @param channeltype Channel type.
     * @param porder      Third-party channel's order id.
     * @return {@link HistoryOrder}
     */
    public HistoryOrder createHistoryOrder(int channeltype, String porder) {
        return createHistoryOrder(String.valueOf(channeltype), porder);
    }

    public static Order getInstance() {
        if (null == instance) {
            instance = new Order();
        }

        return instance;
    }

    /**
     * Fill the shared {@link Order} from the raw order parameters.
     *
     * @param rawOrderInfo Raw order info from user{@code (developers)} implementation.
     * @return {@link Order} for user's recharging.
     * @throws IllegalArgumentException if no usable user can be created from the parameters.
     */
    public Order createFromParams(HashMap<String, String> rawOrderInfo) {
        // Only the shared instance is filled and returned, whatever object this method is called
        // on.
        if (instance == null) {
            instance = new Order();
        }

        final boolean consoleGame = RechargeSettings.getSettings().isConsoleGame();
        final String token = rawOrderInfo.get("token");
        final String uname = rawOrderInfo.get("uname");
        final String uid = rawOrderInfo.get("uid");
        final String server = rawOrderInfo.get("server");

        // Rejects the input unless an online game has all of token, uname, uid and server, or a
        // console game has uid.
        if ((consoleGame || token == null || uname == null || uid == null || server == null)
                && (!consoleGame || uid == null)) {
            throw new IllegalArgumentException("Sorry, you must provide 'uid' to create User at least.");
        }

        if (!consoleGame && token != null && uname != null && uid != null && server != null) {
            instance.user = User.createOnlineUser(token, uname, uid, server);
            instance.signer = new OnlineSigner();
            // User's mark.
            instance.mark = rawOrderInfo.get("mark");
        } else if (consoleGame && uid != null) {
            instance.user = User.createConsoleUser(uid);
            instance.signer = new ConsoleSigner();
            // Mark signed from the uid and the device id.
            instance.mark = signer.createMark(uid, generateDeviceId());
        }

        // Pay quota.
        instance.money = rawOrderInfo.get("je");
        // Subject of product.
        instance.subject = rawOrderInfo.get("subject");

        return instance;
    }

    /**
     * Create {@link RechargeOrder} with only the money and subject of product.
     *
     * @return {@link RechargeOrder} without channel type and channel order.
     */
    public RechargeOrder toRechargeOrder() {
        return new RechargeOrder(null, null, getMoney(), getSubject());
    }

    /**
     * Create {@link RechargeOrder} with the specified channel type and its order.
     *
     * @param payType          Third-party pay channel.
     * @param payOrderOnserver Third-party pay order from server.
     * @return Specified {@link RechargeOrder}.
     */
    public RechargeOrder toRechargeOrder(int payType, String payOrderOnserver) {
        return new RechargeOrder(String.valueOf(payType), payOrderOnserver, getMoney(), getSubject());
    }

    /**
     * Sign order info.
     *
     * @param rawOrder Raw order to sign.
     * @return Signed order info, or null if there is no signer.
     */
    public String sign(String rawOrder) {
        if (signer == null) {
            FtnnLog.e("Order", "Order signer is null!");
            return null;
        }
        // Logs the order; subclasses mask secrets in toString for this reason.
        FtnnLog.v("Order", "Sign order: " + rawOrder + ", " + this);
        return signer.sign(rawOrder, this);
    }

    /**
     * Copy current order.
     */
    public Order copy() {
        // Signer and mark come from the shared instance, while user, money and subject come from
        // this object.
        return new Order(user, instance.signer, instance.mark, money, subject);
    }

    public String getToken() {
        // Throws UnsupportedOperationException unless the user is an OnlineUser.
        return user.getToken();
    }

    public String getUname() {
        return user.getUname();
    }

    public String getUid() {
        // Returns "" when no user has been set yet.
        if (null != user) {
            return user.getUid();
        }
        return "";
    }

    /**
     * Fill the uid of the current user.
     */
    public void setUid(String uid) {
        user.setUid(uid);
    }

    public String getServer() {
        return user.getServer();
    }

    public String getMark() {
        return mark;
    }

    public String getMoney() {
        return money;
    }

    public int getMoneyAsInt() {
        // Returns -1 when money cannot be parsed as an int.
        return StringUtils.str2Int(money, -1);
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    private String generateDeviceId() {
        String deviceId;

        final Context context = ContextProvider.getContext();
        // Returns "" when no telephony service is available.
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm) {
            return "";
        }
        // Appending "" turns a null id into the text "null" so hashCode() does not throw.
        final String did = tm.getDeviceId() + "";
        final String aid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID) + "";
        final String sid = tm.getSimSerialNumber() + "";
        // High half is the ANDROID_ID hash; low half packs the device id hash into the top 32 bits
        // and the SIM serial hash into the bottom 32; a negative sid hash sign-extends and sets
        // all top bits.
        deviceId = new UUID(aid.hashCode(),
                ((long) did.hashCode() << 32) | sid.hashCode()).toString();

        return deviceId;
    }

    @Override
    public String toString() {
        return "Order: [" + user + ", " + mark + ", " + money + ", " + subject + "]";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
