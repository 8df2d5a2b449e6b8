/*
 * Online-game user that adds a token, user name and server to the uid. It overrides the three
 * accessors that User leaves throwing UnsupportedOperationException.
 */
package cn.m4399.recharge.model.order.user;

public final class OnlineUser extends User {

    private String token;
    private String uname;
    private String server;

    /**
     * The placeholders mark unset fields; the uid placeholder matches User's default.
     */
    public OnlineUser() {
        super();
        token = "(token)";
        uname = "(uname)";
        uid = "(uid)";
        server = "(server)";
    }

    public OnlineUser(String token, String uname, String uid, String server) {
        super(uid);
        this.token = token;
        this.uname = uname;
        this.server = server;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getUname() {
        return uname;
    }

    @Override
    public String getServer() {
        return server;
    }

    @Override
    public String toString() {
        return "OnlineUser: [" + token + ", " + uname + ", " + uid + ", " + server + "]";
    }
}
