/*
 * Tests the billing screen against the in-app purchasing SDK. start() builds the screen, which
 * registers its observer and sends a user data request. nextRequest pops each request the SDK sent
 * as a started service and parses its JSON. store() reaches the same observer as a
 * PurchasingListener, so a test can feed it a built response. A successful user data answer leads
 * to a product request for every listed sku, product data marks items available or not and shows
 * the list, and a purchase answer updates SyronorBilling's stored points or entitled items and
 * finishes the screen.
 */
package game.kemco.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The billing screen as the game starts it, with the real Amazon SDK in its sandbox mode: its
 * requests go to the store's tester app as service intents, which nothing here answers, so the
 * store's answers are built here and handed to the registered observer as the store would.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingScreenTest {
    /**
     * COINS comes back as a consumable product, SWORD as an entitled one, and productData reports
     * GONE as unavailable.
     */
    private static final String COINS = "coins.100";
    private static final String SWORD = "sword";
    private static final String GONE = "gone";
    /** The hidden brackets that handleError puts round the store's message, as the stand-in hands them back. */
    private static final String OPEN = "0da621f125d7102b5dc9b76f345bf4d4";
    private static final String CLOSE = "15e89cd63f116d7e29390012b518604a";

    /**
     * The screen's preferences belong to the application, so reading them through this context
     * sees what the activity wrote.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reused in every built response that carries user data.
     */
    private final UserData user = new UserDataBuilder().setUserId("user-1").setMarketplace("US").build();

    @Before
    public void setUp() {
        // Marks the app debuggable and sets the sandbox property before any screen is built. The
        // SDK then runs in sandbox mode and sends its requests as the service intents that
        // nextRequest reads.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ShadowSystemProperties.override("debug.amazon.sandboxmode", "debug");
        // skuList is static and would otherwise carry items over from an earlier test, so it is
        // cleared before the three items are added.
        SyronorBillingBaseActivity.skuList.clear();
        SyronorBillingBaseActivity.skuList.addAll(Arrays.asList(sku(COINS, 100, null), sku(SWORD, 0, "My sword"), sku(GONE, 5, null)));
    }

    /**
     * An itemDetail set here is kept over the store's description, as SWORD's My sword shows. Null
     * lets the description fill it, as with COINS.
     */
    private static SyronorSku sku(String itemCode, int point, String itemDetail) {
        SyronorSku sku = new SyronorSku();
        sku.itemCode = itemCode;
        sku.point = point;
        sku.itemDetail = itemDetail;
        return sku;
    }

    private SyronorBillingBaseActivity start() throws Exception {
        SyronorBillingBaseActivity activity = Robolectric.buildActivity(SyronorBillingBaseActivity.class).setup().get();
        // onCreate's getUserData sends the first appUserId request. Reading it here checks that it
        // is not a purchase-updates request and removes it, so later nextRequest calls see only
        // what follows.
        assertFalse(nextRequest("appUserId").getBoolean("isPurchaseUpdates"));
        return activity;
    }

    /** The next request that the SDK sent to the store. */
    private JSONObject nextRequest(String action) throws Exception {
        // Requests come back in the order they were started. If nothing more was sent this is
        // null, and the next line fails on getAction.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.amazon.testclient.iap." + action, request.getAction());
        Bundle extras = request.getExtras();
        // Only the value of the first extra key is read, and it is parsed as JSON.
        return new JSONObject(extras.getString(extras.keySet().iterator().next()));
    }

    private static PurchasingListener store(SyronorBillingBaseActivity activity) {
        // The observer the screen registered with PurchasingService is the listener the SDK would
        // call, so casting it lets a test answer as the store would.
        return (PurchasingListener) activity.billingObserver;
    }

    private UserDataResponse userData(UserDataResponse.RequestStatus status) {
        return new UserDataResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status).setUserData(user).build();
    }

    private ProductDataResponse productData(ProductDataResponse.RequestStatus status) {
        // Two products and one unavailable sku, so after a successful answer two of the three
        // listed items are available.
        Map<String, Product> products = new HashMap<>();
        products.put(COINS, product(COINS, ProductType.CONSUMABLE, "$0.99", "100 Coins"));
        products.put(SWORD, product(SWORD, ProductType.ENTITLED, "$4.99", "Sword"));
        return new ProductDataResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status)
                .setProductData(products).setUnavailableSkus(Collections.singleton(GONE)).build();
    }

    private static Product product(String sku, ProductType type, String price, String title) {
        return new ProductBuilder().setSku(sku).setProductType(type).setPrice(price).setTitle(title)
                .setDescription("about " + title).setSmallIconUrl("icon").build();
    }

    private static Receipt receipt(String sku, ProductType type) {
        // The receipt id is receipt- plus the sku, which is what the fulfilment request is checked
        // against.
        return new ReceiptBuilder().setReceiptId("receipt-" + sku).setSku(sku).setProductType(type).setPurchaseDate(new Date()).build();
    }

    private PurchaseResponse purchase(PurchaseResponse.RequestStatus status, String sku, ProductType type) {
        return new PurchaseResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status)
                .setUserData(user).setReceipt(receipt(sku, type)).build();
    }

    /**
     * hasMore tells the observer whether another page of updates follows.
     */
    private PurchaseUpdatesResponse updates(PurchaseUpdatesResponse.RequestStatus status, boolean hasMore, Receipt... receipts) {
        return new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status)
                .setUserData(user).setReceipts(Arrays.asList(receipts)).setHasMore(hasMore).build();
    }

    private Set<String> entitled() {
        // Empty when nothing has been written yet, so a test with no entitled purchase compares
        // against an empty set.
        return app.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getStringSet(SyronorBilling.KEY_ENTITLED_ITEMS, new HashSet<String>());
    }

    private static void assertResult(Activity activity, int resultCode, String itemCode) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // A missing result intent counts as a null item code, so a cancel is checked as
        // RESULT_CANCELED with no extra.
        assertEquals(itemCode, data == null ? null : data.getStringExtra(SyronorBillingBaseActivity.EXTRA_ITEM_CODE));
    }

    @Test
    public void purchaseListsTheItemsAndAddsTheBoughtPoints() throws Exception {
        SyronorBillingBaseActivity activity = start();

        store(activity).onUserDataResponse(userData(UserDataResponse.RequestStatus.SUCCESSFUL));
        // The product request names every sku in skuList, GONE included. Its order is not fixed,
        // so it is compared as a set.
        JSONArray asked = nextRequest("itemData").getJSONArray("skus");
        assertEquals(new HashSet<>(Arrays.asList(COINS, SWORD, GONE)),
                new HashSet<>(Arrays.asList(asked.getString(0), asked.getString(1), asked.getString(2))));

        store(activity).onProductDataResponse(productData(ProductDataResponse.RequestStatus.SUCCESSFUL));
        SyronorSku coins = activity.getSkuItem(COINS);
        assertEquals(Arrays.asList("$0.99", "100 Coins", "about 100 Coins", true),
                Arrays.asList(coins.priceString, coins.title, coins.itemDetail, coins.isAvailable));
        assertEquals("My sword", activity.getSkuItem(SWORD).itemDetail);
        assertFalse(activity.getSkuItem(GONE).isAvailable);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Only available items are listed, so the three-item skuList shows two rows.
        assertEquals(2, list.getListView().getAdapter().getCount());

        // Row 0 is COINS because it comes first among the available items in skuList order.
        shadowOf(list).clickOnItem(0);
        assertEquals(COINS, nextRequest("purchase").getString("sku"));

        // A consumable purchase adds its 100 points to both the total and the month's count, tells
        // the store it was fulfilled, and finishes with the item code.
        store(activity).onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.SUCCESSFUL, COINS, ProductType.CONSUMABLE));
        assertEquals(100, new SyronorBilling(activity).getPoint());
        assertEquals(100, SyronorBilling.getMonthlyPoint(activity));
        assertEquals("receipt-" + COINS, nextRequest("purchaseFulfilled").getString("receiptId"));
        assertResult(activity, Activity.RESULT_OK, COINS);

        // The screen is already finishing, but the observer still handles a later answer: an
        // entitled purchase adds SWORD to the entitled set and leaves the points unchanged.
        store(activity).onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.SUCCESSFUL, SWORD, ProductType.ENTITLED));
        assertEquals(Collections.singleton(SWORD), entitled());
        assertEquals(100, new SyronorBilling(activity).getPoint());
    }

    @Test
    public void failedAnswersReportTheirErrorAndAddNothing() throws Exception {
        // Each case pairs a purchase status with the string resource the toast begins with and the
        // message that appears between OPEN and CLOSE; all are compared as written.
        Object[][] cases = {
                {PurchaseResponse.RequestStatus.INVALID_SKU, R.string.kbz_error_invalid_sku, "bc1bcb13486162a802d6ad0a09a7aa04"},
                {PurchaseResponse.RequestStatus.ALREADY_PURCHASED, R.string.kbz_error_already_entitled, "0bb2d5eeaeccf90d8d8a84a434530b99"},
                {PurchaseResponse.RequestStatus.NOT_SUPPORTED, R.string.kbz_error_failed_notsupported, "b4030a26b9309d86d1e140f00aa65b26"},
        };
        for (Object[] c : cases) {
            // A fresh screen for each case, since every failure finishes the one it reached.
            SyronorBillingBaseActivity activity = start();
            store(activity).onPurchaseResponse(purchase((PurchaseResponse.RequestStatus) c[0], COINS, ProductType.CONSUMABLE));
            assertEquals(activity.getString((Integer) c[1]) + OPEN + c[2] + CLOSE, ShadowToast.getTextOfLatestToast());
            assertResult(activity, Activity.RESULT_CANCELED, null);
        }

        SyronorBillingBaseActivity activity = start();
        // Cleared so that the null check below sees only this answer's toast and none left by the
        // loop.
        ShadowToast.reset();
        // FAILED is treated as a cancel: the screen finishes with RESULT_CANCELED and shows no
        // toast.
        store(activity).onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.FAILED, COINS, ProductType.CONSUMABLE));
        assertNull("a cancelled purchase shows no error", ShadowToast.getTextOfLatestToast());
        assertResult(activity, Activity.RESULT_CANCELED, null);

        activity = start();
        // A failed user data answer stops the flow: the toast starts with the user data error and
        // no product request follows.
        store(activity).onUserDataResponse(userData(UserDataResponse.RequestStatus.FAILED));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.kbz_error_failed_userdata)));
        assertNull("no product data is asked for", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        activity = start();
        // A failed product answer toasts the item data error and never builds the list.
        store(activity).onProductDataResponse(productData(ProductDataResponse.RequestStatus.FAILED));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.kbz_error_failed_itemdata)));
        assertNull("no list is shown", ShadowAlertDialog.getLatestAlertDialog());

        // None of the failed answers added points, so both the total and the month's count stay 0.
        assertEquals(0, new SyronorBilling(activity).getPoint());
        assertEquals(0, SyronorBilling.getMonthlyPoint(activity));
    }

    @Test
    public void restoreRecordsTheListedEntitledItemsPageByPage() throws Exception {
        SyronorBillingBaseActivity activity = start();

        // Restoring asks for purchase updates with reset true, so the first page starts from the
        // beginning.
        activity.billingObserver.startRestore();
        JSONObject request = nextRequest("appUserId");
        assertTrue(request.getBoolean("isPurchaseUpdates") && request.getBoolean("reset"));

        // Only SWORD ends up in the entitled set. not.listed is not in skuList, and COINS is
        // consumable.
        store(activity).onPurchaseUpdatesResponse(updates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, true,
                receipt(SWORD, ProductType.ENTITLED), receipt("not.listed", ProductType.ENTITLED), receipt(COINS, ProductType.CONSUMABLE)));
        assertEquals(Collections.singleton(SWORD), entitled());
        // Because hasMore was true, the observer asks for the next page with reset false, and the
        // screen stays open.
        request = nextRequest("appUserId");
        assertTrue(request.getBoolean("isPurchaseUpdates") && !request.getBoolean("reset"));
        assertFalse(activity.isFinishing());

        // The last page, with hasMore false, finishes the screen with RESULT_OK and an empty item
        // code.
        store(activity).onPurchaseUpdatesResponse(updates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, false));
        assertResult(activity, Activity.RESULT_OK, "");

        activity = start();
        // A failed updates answer on a fresh screen still toasts the update error and cancels.
        store(activity).onPurchaseUpdatesResponse(updates(PurchaseUpdatesResponse.RequestStatus.FAILED, false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.kbz_error_failed_update)));
        assertResult(activity, Activity.RESULT_CANCELED, null);
    }
}
