package game.kemco.billing;

import android.content.Intent;

/**
 * A store's billing, as SyronorBillingBaseActivity drives it.
 */
public interface ISyronorBillingObserver {
    void initializeBilling();

    void startBilling(String itemCd);

    void startRestore();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();
}
