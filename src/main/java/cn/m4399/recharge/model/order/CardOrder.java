package cn.m4399.recharge.model.order;

/**
 * Card pay needs {@link CardOrder#cardNumber} and {@link CardOrder#cardPassword} as parameters.
 */
public class CardOrder extends Order {

    private String cardNumber;
    private String cardPassword;

    /**
     * Copies user, mark, money and subject from the given order but leaves signer null, so sign()
     * on this order returns null.
     */
    public CardOrder(Order basicOrder, String cardNumber, String cardPassword) {
        super();
        user = basicOrder.user;
        mark = basicOrder.mark;
        money = basicOrder.money;
        subject = basicOrder.subject;

        this.cardNumber = cardNumber;
        this.cardPassword = cardPassword;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardPassword() {
        return cardPassword;
    }

    @Override
    public String toString() {
        // The card password is masked, since orders are written to the log when signed.
        return "CardOrder: [ " + super.toString() + ", " + cardNumber + ", " + "******" + "]";
    }
}
