package game.kemco.billing;

/**
 * One item of the billing list. The game sets itemCode, point and, if it likes, itemDetail; the
 * store's product data fills in the rest.
 */
public class SyronorSku {
    public String itemCode;
    public int point;
    public String title;
    public String priceString;
    public String itemDetail;
    public boolean isAvailable = true;
}
