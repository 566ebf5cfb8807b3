package game.kemco.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing screen. The game fills skuList before starting it; the screen asks the store for the
 * user and product data, lists the available items and buys the one picked. It finishes with
 * RESULT_OK and the item code in EXTRA_ITEM_CODE ("" after a restore) on success, and with
 * RESULT_CANCELED otherwise. A game may subclass it and override onSuccess, onFailed and
 * onCancelled.
 */
public class SyronorBillingBaseActivity extends Activity {
    public static final String EXTRA_ITEM_CODE = "itemCode";

    public static List<SyronorSku> skuList = new ArrayList<>();

    protected ISyronorBillingObserver billingObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AmazonBillingObserver observer = new AmazonBillingObserver(this);
        PurchasingService.registerListener(getApplicationContext(), observer);
        billingObserver = observer;
        billingObserver.initializeBilling();
        PurchasingService.getUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        billingObserver.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        billingObserver.onActivityResult(requestCode, resultCode, data);
    }

    public SyronorSku getSkuItem(String itemCode) {
        for (SyronorSku sku : skuList) {
            if (sku.itemCode.equals(itemCode)) return sku;
        }
        return null;
    }

    /**
     * Lists the available items with their title and price; picking one starts its purchase.
     */
    public void showBillingList() {
        final List<SyronorSku> available = new ArrayList<>();
        for (SyronorSku sku : skuList) {
            if (sku.isAvailable) available.add(sku);
        }
        String[] labels = new String[available.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = available.get(i).title + "  " + available.get(i).priceString;
        }
        new AlertDialog.Builder(this)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        billingObserver.startBilling(available.get(which).itemCode);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    public void onSuccess(String itemCode) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ITEM_CODE, itemCode));
        finish();
    }

    public void onFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onCancelled(String message) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
