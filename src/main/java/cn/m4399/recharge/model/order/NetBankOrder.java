/*
 * Net-bank order that copies the user, mark, money and subject from a base Order and adds a bank
 * code.
 */
package cn.m4399.recharge.model.order;

public class NetBankOrder extends Order {

    /**
     * Null until setBankCode is called, and toString then prints "null".
     */
    private String bankCode;

    public NetBankOrder(Order basic) {
        super();

        user = basic.user;
        mark = basic.mark;
        money = basic.money;
        subject = basic.subject;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    @Override
    public String toString() {
        return "NetBankOrder: [ " + super.toString() + ", " + bankCode + "]";
    }
}
