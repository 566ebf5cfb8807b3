package game.kemco.billing.common.http;

/**
 * An HTTP exchange that BillingMain holds only to free it. Nothing in this library opens one, so
 * there is nothing to release.
 */
public class httpres {
    public void free_httpres() {
    }
}
