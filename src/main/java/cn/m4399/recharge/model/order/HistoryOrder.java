package cn.m4399.recharge.model.order;

import cn.m4399.recharge.RechargeOrder;

/**
 * Recharge history information, including the uid, uname, money, subject, order, etc.
 */
public final class HistoryOrder {

    private String uid;
    private String uname;
    private String gameName;
    private String gameUnion;
    private String server;
    private String channelType;

    private String mark;
    private String money;
    private String subject;

    private String payTime;
    // Third-party payment channel's order id.
    private String payOrder;
    private PayState state;

    private int count;

    public HistoryOrder() {
    }

    public HistoryOrder(String uid, String uname, String gameName, String gameUnion,
                        String server, String ctype, String mark, String money,
                        String subject, String porder, int state) {
        this();

        this.uid = uid;
        this.uname = uname;

        this.gameName = gameName;
        this.gameUnion = gameUnion;
        this.server = server;

        this.channelType = ctype;
        this.mark = mark;
        this.money = money;
        this.subject = subject;
        // Pay time is the current epoch milliseconds as a string; the overload taking ptime
        // overwrites it.
        this.payTime = String.valueOf(System.currentTimeMillis());
        this.payOrder = porder;

        // An id other than 1, 2 or 3 leaves state null, and then isSuccess(), toArray() and
        // setState(PayState) callers see null.
        this.state = PayState.fromId(state);
    }

    public HistoryOrder(String uid, String uname, String gameName, String gameUnion,
                        String server, String ctype, String mark, String money,
                        String subject, String ptime, String porder, int state) {
        this(uid, uname, gameName, gameUnion, server, ctype, mark, money, subject, porder, state);

        this.payTime = ptime;
    }

    public RechargeOrder toRechargeOrder() {
        return new RechargeOrder(channelType, payOrder, money, subject);
    }

    /**
     * Is this history order is a successful order?
     *
     * @return true if payed success.
     */
    public boolean isSuccess() {
        // Throws NullPointerException when state is null.
        return state.getId() == 1;
    }

    public String getUid() {
        return uid;
    }

    public String getMark() {
        return mark;
    }

    public String getMoney() {
        return money;
    }

    public String getSubject() {
        return subject;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPayOrder() {
        return payOrder;
    }

    public PayState getState() {
        return state;
    }

    public void setState(PayState state) {
        this.state = state;
    }

    /**
     * Update current order state.
     *
     * @param state The state id.
     */
    public void setState(int state) {
        this.state = PayState.fromId(state);
    }

    public int getCount() {
        return count;
    }

    /**
     * To increase the count of refresh order.
     */
    public void incrementCount() {
        count++;
    }

    /**
     * Is this order is too old to keep alive?
     * Note: the limit count of refresh order is 100.
     *
     * @return true if expired, or false if not.
     */
    public boolean isOverLimit() {
        // Expires only once more than 100 refreshes have been counted, so count 100 is still
        // within the limit.
        return count > 100;
    }

    /**
     * Is this order should report to callback?
     *
     * @return True if need to notify pay result or false if not.
     */
    public boolean shouldNotify() {
        // Notify cadence by refresh count: counts 0..4 always notify, 5..9 only on even counts,
        // and from 10 on every (count / 5)th count, e.g. count 23 gives interval 4 and no notify,
        // count 24 notifies.
        final int interval = count / 5;
        if (interval == 0)
            return true;
        else if (interval == 1) {
            return count % (interval + 1) == 0;
        } else {
            return count % interval == 0;
        }
    }

    /**
     * Field order here is uid, uname, gameName, gameUnion, server, channelType, mark, money,
     * subject, payTime, payOrder, state id; readers of the array depend on it.
     */
    public Object[] toArray() {
        return new Object[]{uid, uname, gameName, gameUnion, server, channelType, mark,
                money, subject, payTime, payOrder, state.getId()};
    }

    @Override
    public String toString() {
        return "HistoryOrder [uid=" + uid + ", uname=" + uname
                + ", gname=" + gameName + ", gunion=" + gameUnion + ", server=" + server
                + ", ctype=" + channelType
                + ", mark=" + mark + ", money=" + money + ", subject=" + subject + ", ptime=" + payTime
                + ", porder=" + payOrder + ", state=" + state + "]";
    }
}
