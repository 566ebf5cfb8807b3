/*
 * Connects the Amazon in-app purchasing callbacks to the game's billing activity, which owns the
 * SKU list and all purchase state while this observer keeps only a reference to it. A successful
 * user-data reply triggers a product-data request for every SKU in the activity's list, and that
 * reply fills in prices and titles, flags unavailable SKUs and shows the billing list.
 * startBilling and startRestore start purchases and restores, and their replies credit points or
 * entitlements before reporting success back to the activity. Failures pass through handleError to
 * the activity's onFailed, except a FAILED purchase, which goes to onCancelled.
 */
package game.kemco.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.decryptstringmanager.DecryptString;

import java.util.HashSet;
import java.util.Iterator;

public class AmazonBillingObserver implements PurchasingListener, ISyronorBillingObserver {
    private static final String TAG = DecryptString.decryptString("51de802a4813b29e90b9a58ecdde2c2a4cbbca7b7de6e7a4cdb5d7847e56a713");

    private SyronorBillingBaseActivity activity;

    public AmazonBillingObserver(Activity activity)
    {
        // The cast requires a SyronorBillingBaseActivity; any other Activity throws
        // ClassCastException here.
        this.activity = (SyronorBillingBaseActivity)activity;
    }

    public void onSdkAvailable(final boolean isSandboxMode) {
        String msg = DecryptString.decryptString("3127a272e192b2e6f4673cdd83f29c84d1ca46cc01274fb198bdc7f8918f1a31") + isSandboxMode;
        Log.d(TAG, msg);
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        if(response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL){
            // A set is used, so SKUs that share an item code are requested once.
            HashSet<String> productSKUs = new HashSet<>();
            for(SyronorSku skuItem : this.activity.skuList){
                productSKUs.add(skuItem.itemCode);
            }

            // The reply arrives later through onProductDataResponse.
            PurchasingService.getProductData(productSKUs);
        }
        else{
            // フェイルセーフエラー処理
            handleError(R.string.kbz_error_failed_userdata, DecryptString.decryptString("66f9fc40f85dc8e2787a3b014efaa171"));
        }
        Log.d(TAG,DecryptString.decryptString("c7ee32563df4e0c9a953773d42e506cd37fd609d0388e6be81874ee0e170ccaf"));
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        if(response == null)
            Log.d(TAG,DecryptString.decryptString("22804e6579b6e711268fd2e7fb9daac6700e9be73e2f9330b9959efa75a97289"));
        else
            Log.d(TAG, DecryptString.decryptString("4d3d402cc353f7ac011e10a9264a912f")+response.toString());

        // Any status other than FAILED, NOT_SUPPORTED included, takes the update path below.
        if(response.getRequestStatus() != ProductDataResponse.RequestStatus.FAILED){
            // AmazonPayServiceで利用できないSKU(IAPに設定されていないSKUが指定された場合など)
            if(response.getUnavailableSkus().size() > 0){
                for(Iterator it = response.getUnavailableSkus().iterator(); it.hasNext(); )
                {
                    String itemCode = (String)it.next();
                    // Each SKU has its own try, so an exception for one code does not stop the
                    // rest from being flagged.
                    try {
                        SyronorSku skuItem = this.activity.getSkuItem(itemCode);
                        if (skuItem != null)
                            skuItem.isAvailable = false;
                    }catch(Exception e){e.printStackTrace();}
                }
            }

            for(SyronorSku skuItem : this.activity.skuList){
                try {
                    // Only SKUs present in the returned product map are updated; the others keep
                    // their current price and title.
                    Product product = response.getProductData().get(skuItem.itemCode);
                    if (product != null){
                        skuItem.priceString = product.getPrice();
                        skuItem.title = product.getTitle();
                        // A description already set locally takes precedence over the store's
                        // description.
                        if(skuItem.itemDetail == null)
                            skuItem.itemDetail = product.getDescription();
                    }
                }catch(Exception e){e.printStackTrace();}
            }

            // アイテムリスト表示
            this.activity.showBillingList();
            Log.d(TAG, DecryptString.decryptString("e22339e9d4dfe2cae86d378e3f9634be8a55e9111e8717b44b857b62e9ddfefe"));
        }
        else {
            handleError(R.string.kbz_error_failed_itemdata, DecryptString.decryptString("e7665d1a9ded23baea4268c538a07453"));
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        PurchaseResponse.RequestStatus status = response.getRequestStatus();
        if(status == PurchaseResponse.RequestStatus.SUCCESSFUL){
            Log.d(TAG, DecryptString.decryptString("2ea692437606b37d786dc68ff0bfb2e9"));
            // A consumable credits item.point twice, once through appendMonthlyPoint and once
            // through appendPoint, so a 100-point SKU adds 100 to each.
            if(response.getReceipt().getProductType() == ProductType.CONSUMABLE) {
                SyronorSku item = this.activity.getSkuItem(response.getReceipt().getSku());
                if(item != null) SyronorBilling.appendMonthlyPoint(item.point, this.activity);
                if(item != null) SyronorBilling.appendPoint(item.point, this.activity);
            }
            else if (response.getReceipt().getProductType() == ProductType.ENTITLED) {
                SyronorSku item = this.activity.getSkuItem(response.getReceipt().getSku());
                if(item != null) SyronorBilling.appendEntitledItem(new String[]{item.itemCode}, this.activity);
            }
            // Fulfillment is reported for every successful receipt, including receipts whose SKU
            // is not in the list or whose type is neither branch above.
            PurchasingService.notifyFulfillment(response.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
            this.activity.onSuccess(response.getReceipt().getSku());
        }
        else if(status == PurchaseResponse.RequestStatus.INVALID_SKU){
            // フェイルセーフエラー処理
            handleError(R.string.kbz_error_invalid_sku, DecryptString.decryptString("bc1bcb13486162a802d6ad0a09a7aa04"));
        }
        else if(status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED){
            // フェイルセーフエラー処理
            handleError(R.string.kbz_error_already_entitled, DecryptString.decryptString("0bb2d5eeaeccf90d8d8a84a434530b99"));
            Log.d(TAG, DecryptString.decryptString("6388b3d7060f5cafa2656fbfd5e5514a29bce4bfc10ddc24f9720c0df031db6f3647077454dadcc73b79e729a5a7d15b"));
        }
        else if(status == PurchaseResponse.RequestStatus.FAILED){
            // フェイルセーフエラー処理
            handleCancelled(R.string.kbz_error_failed_purchase, DecryptString.decryptString("b4030a26b9309d86d1e140f00aa65b26"));
            Log.d(TAG, DecryptString.decryptString("6388b3d7060f5cafa2656fbfd5e5514a473061954215adfaa894e78b8e1d3fa5"));
        }
        else if(status == PurchaseResponse.RequestStatus.NOT_SUPPORTED){
            // フェイルセーフエラー処理
            handleError(R.string.kbz_error_failed_notsupported, DecryptString.decryptString("b4030a26b9309d86d1e140f00aa65b26"));
            Log.d(TAG, DecryptString.decryptString("6388b3d7060f5cafa2656fbfd5e5514a18dc300385228ea791fa191544ce3dc1"));
        }
        else{
            // フェイルセーフエラー処理
            handleError(R.string.kbz_error_failed_purchase, DecryptString.decryptString("b4030a26b9309d86d1e140f00aa65b26"));
            Log.d(TAG, DecryptString.decryptString("6388b3d7060f5cafa2656fbfd5e5514a473061954215adfaa894e78b8e1d3fa5"));
        }

        // Runs after every status branch.
        Log.d(TAG, DecryptString.decryptString("dc664707b6833a19e1e4e6ff86098ed88a55e9111e8717b44b857b62e9ddfefe"));
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if(response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            // 復元処理中(非消耗型、サブスクリプションのみ有効：有効なものすべて返す
            for(Receipt receipt : response.getReceipts()){
                // Only ENTITLED receipts are restored; consumable purchases are not credited
                // again.
                if(receipt.getProductType() == ProductType.ENTITLED){
                    SyronorSku skuItem = this.activity.getSkuItem(receipt.getSku());
                    if (skuItem == null) continue;
                    SyronorBilling.appendEntitledItem(new String[]{skuItem.itemCode}, this.activity);
                }
            }
            // While hasMore is true, getPurchaseUpdates(false) fetches the next page, which
            // returns to this method again; the last page ends the restore with onSuccess and an
            // empty SKU.
            if(response.hasMore() == false)
                this.activity.onSuccess("");
            else
                PurchasingService.getPurchaseUpdates(false);
        }
        else{
            // 復元失敗
            handleError(R.string.kbz_error_failed_update,DecryptString.decryptString("66f9fc40f85dc8e2787a3b014efaa171"));
        }

        Log.d(TAG,DecryptString.decryptString("53032b275a18e75d1aba3f6d7ccbc49c5f24f76a3d3d311f429e0b858b7eda1a"));
    }

    @Override
    public void initializeBilling() {
    }

    @Override
    public void startBilling(String itemCd) {
        // A null item code is ignored, and no callback follows.
        if(itemCd != null)
            PurchasingService.purchase(itemCd);
    }

    @Override
    public void startRestore(){
        // Passing true asks for purchase updates from the beginning, so a restore replays the full
        // history across as many pages as onPurchaseUpdatesResponse needs.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The string id is not used; only the message reaches the activity.
     */
    private void handleCancelled(int strId, String message){
        this.activity.onCancelled(message);
    }

    private void handleError(int strId, String message){
        handleError(strId, message, true);
    }

    private void handleError(int strId, String message, boolean showError){
        try {
            // Nothing is reported once the activity is finishing or destroyed.
            if (this.activity.isDestroyed() || this.activity.isFinishing())
                return;
            String errorMessage = this.activity.getString(strId);
            if (errorMessage == null) errorMessage = "";
            // The message must be non-null. When it is non-empty, it is wrapped in two fixed
            // strings and appended to the localized text, giving localized text, prefix, message,
            // suffix.
            if(!message.equals(""))
                errorMessage += DecryptString.decryptString("0da621f125d7102b5dc9b76f345bf4d4") + message +DecryptString.decryptString("15e89cd63f116d7e29390012b518604a");
            this.activity.onFailed(errorMessage);
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    public void onResume() {
    }
}
