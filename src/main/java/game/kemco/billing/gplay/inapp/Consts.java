package game.kemco.billing.gplay.inapp;

public class Consts {
    /**
     * The store's billing response codes, in the order of their numbers (0 to 8).
     */
    public enum Syronor_ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR,
        RESULT_ITEM_ALREADY_OWNED,
        RESULT_ITEM_NOT_OWNED
    }
}
