/*
 * Base user for orders. The factories build either a ConsoleUser with a uid only, or an OnlineUser
 * with token, name, uid and server. Only the online type overrides getToken, getUname and
 * getServer, which throw UnsupportedOperationException here.
 */
package cn.m4399.recharge.model.order.user;

/**
 * User information in the SDK.
 */
public abstract class User {

    public static ConsoleUser createConsoleUser(String uid) {
        return new ConsoleUser(uid);
    }

    public static OnlineUser createOnlineUser(String token, String uname, String uid, String server) {
        return new OnlineUser(token, uname, uid, server);
    }

    // User's uid.
    protected String uid;

    public User() {
        uid = "(uid)";
    }

    public User(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Order.getToken, getUname and getServer delegate here, so calling them with a console user
     * throws.
     */
    public String getToken() {
        throw new UnsupportedOperationException("getToken() has not implemented yet.");
    }

    public String getUname() {
        throw new UnsupportedOperationException("getUname() has not implemented yet.");
    }

    public String getServer() {
        throw new UnsupportedOperationException("getServer() has not implemented yet.");
    }
}
