/*
 * Tests the older billing helpers. PurchaseController forwards each response to the registered
 * PurchaseCallback and drops them once it is unregistered. SyronorInventory parses an item list
 * string, BillingMain.pay_result reacts to repeated or new purchase data, and IabResult builds its
 * messages. Inputs are joined with string constants that are compared exactly as written.
 */
package game.kemco.billing.gplay.inapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import game.kemco.billing.gplay.BillingMain;
import game.syronor.billing.gplay.util.IabHelper;
import game.syronor.billing.gplay.util.IabResult;
import game.syronor.billing.gplay.util.Security;

/**
 * The billing helpers, on input made with the separators the code passes (the hidden-string
 * stand-in hands them back as written).
 */
@RunWith(RobolectricTestRunner.class)
public class BillingPiecesTest {
    /**
     * SEPARATOR splits items, FIELD splits the parts of one item, and NO_ITEMS leads a list that
     * holds no items.
     */
    private static final String SEPARATOR = "fdae85338894153fcb95a2b6cbca8b2e";
    private static final String FIELD = "b18348a89cd5821e4b155bda76a51aba";
    private static final String NO_ITEMS = "d2eb026832c53c12aaa51ef1a7b2fef7";

    /**
     * A real started activity gives PendingIntent and the controller's activity start a context to
     * use.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    /**
     * Records each callback as a short string, so the order of calls can be compared as one list.
     */
    private class RecordingCallback extends PurchaseCallback {
        RecordingCallback() { super(activity); }
        @Override public void AsynchronousResponsCode(Consts.Syronor_ResponseCode code) { calls.add("async " + code); }
        @Override public void SynchronizationResponsCode(Consts.Syronor_ResponseCode code) { calls.add("sync " + code); }
        @Override public void lastChack(boolean flag) { calls.add("last " + flag); }
        @Override public void buyRequstChack(boolean mVal) { calls.add("buy " + mVal); }
        @Override public void MarketBillingSupported(boolean flag) { calls.add("supported " + flag); }
        @Override public void get_resulrData(int resultCode, ArrayList<String> item, ArrayList<String> data, ArrayList<String> sin) { calls.add("result " + resultCode + " " + item); }
    }

    /**
     * One call to each forwarding method, in the fixed order that the expected list mirrors.
     */
    private void callEach() {
        PurchaseController.checkBillingSupportedResponse(true);
        PurchaseController.chackBuyRequst(false);
        PurchaseController.SynchronizationResponsChack(Consts.Syronor_ResponseCode.RESULT_OK);
        PurchaseController.AsynchronousResponsChack(Consts.Syronor_ResponseCode.RESULT_USER_CANCELED);
        PurchaseController.last_checkResponseCode(true);
    }

    @Test
    public void theControllerReachesOnlyARegisteredCallback() {
        PurchaseCallback callback = new RecordingCallback();
        PurchaseController.regist(callback);
        callEach();
        // resulrData returns true while a callback is registered; here it passes code 7 and one
        // item.
        assertTrue(PurchaseController.resulrData(7, new ArrayList<>(Arrays.asList("coins")), null, null));
        assertEquals(Arrays.asList("supported true", "buy false", "sync RESULT_OK", "async RESULT_USER_CANCELED", "last true", "result 7 [coins]"), calls);

        Intent store = new Intent("store.BUY");
        // buyPage starts the PendingIntent's activity, and the shadow records that start on the
        // application.
        PurchaseController.buyPage(PendingIntent.getActivity(activity, 0, store, PendingIntent.FLAG_IMMUTABLE), new Intent());
        assertEquals("store.BUY", shadowOf(activity.getApplication()).getNextStartedActivity().getAction());

        // After unregistering, every forwarding call reaches nothing and resulrData returns false.
        PurchaseController.unregist(callback);
        calls.clear();
        callEach();
        assertFalse(PurchaseController.resulrData(7, null, null, null));
        assertEquals(new ArrayList<String>(), calls);
    }

    @Test
    public void inventoryParsesItemsAndTheirPoints() {
        // Each item has a code, a second field and a point count. coins with 100 is consumable and
        // sword with 0 is not, so getConsumableItems holds only coins while getAllItems holds
        // both.
        SyronorInventory inventory = new SyronorInventory("coins" + FIELD + "x" + FIELD + "100" + SEPARATOR + "sword" + FIELD + "y" + FIELD + "0");
        assertTrue(inventory.exists("coins") && inventory.exists("sword"));
        assertTrue(inventory.isConsumable("coins"));
        assertFalse(inventory.isConsumable("sword"));
        assertEquals(Integer.valueOf(100), inventory.getConsumablePoint("coins"));
        assertArrayEquals(new String[]{"coins"}, inventory.getConsumableItems());
        assertEquals(2, inventory.getAllItems().length);

        // An empty string and a list led by NO_ITEMS both parse as empty.
        assertTrue(new SyronorInventory("").isEmpty());
        assertTrue(new SyronorInventory(NO_ITEMS + FIELD + "x" + FIELD + "1").isEmpty());
    }

    @Test
    public void payResultTogglesOnTheSameDataAndSplitsNewData() {
        // Built with old as the held purchase data; the overrides record which path pay_result
        // takes.
        BillingMain main = new BillingMain(activity, "old") {
            @Override public void access_Activity() { calls.add("access"); }
            @Override public void notBilling() { calls.add("notBilling"); }
            @Override public void item_Get(int response, String[] par, String data, String[] purchas) {
                calls.add("items " + response + " " + Arrays.toString(par) + " " + Arrays.toString(purchas));
            }
        };
        // Data equal to the held data alternates between the two paths: the first old call gives
        // access and the second gives notBilling. New data is split at SEPARATOR and passed to
        // item_Get with the purchase string, and repeating it right after gives access again.
        main.pay_result(0, "old", "");
        main.pay_result(0, "old", "");
        main.pay_result(0, "a" + SEPARATOR + "b", "p");
        main.pay_result(0, "a" + SEPARATOR + "b", "");
        assertEquals(Arrays.asList("access", "notBilling", "items 0 [a, b] [p]", "access"), calls);

        // Digits parse to their int value; text that is not a number gives -1, as 12x shows.
        assertEquals(120, main.payPoint_re("120"));
        assertEquals(-1, main.payPoint_re("12x"));
    }

    @Test
    public void iabResultDescribesItsCode() {
        // Code 0 is a success: its message is just the code's description, and its API2 message is
        // empty.
        IabResult ok = new IabResult(0, null);
        assertTrue(ok.isSuccess());
        assertEquals(IabHelper.getResponseDesc(0), ok.getMessage());
        assertEquals("", ok.getAPI2ErrorMessage());

        // A non-zero code is a failure. Its message joins the given text, a constant, the
        // description and a closing constant.
        IabResult cancelled = new IabResult(-1005, "Purchase");
        assertTrue(cancelled.isFailure());
        assertEquals("Purchase" + "0110f179f9711477eb69ea0bc5cb9e64" + IabHelper.getResponseDesc(-1005) + "15e89cd63f116d7e29390012b518604a", cancelled.getMessage());
        // The API2 message depends on the code, so -1005 and 3 give different strings, each
        // compared as written.
        assertEquals("d8273e8701b5844940ee8228261a0adeb81d0e97d691b190e2218f8817d99da1", cancelled.getAPI2ErrorMessage());
        assertEquals("06bf28aa398326fa0f63a990db62495429688e8f45fdb0dd87464ab11f9c2800ecb020d61cc71802fa96ad758c8bd404",
                new IabResult(3, "").getAPI2ErrorMessage());
    }

    @Test
    public void verifyPurchaseRefusesNoDataAndAcceptsAnEmptySignature() {
        assertFalse(Security.verifyPurchase("key", null, "signature"));
        assertTrue(Security.verifyPurchase("key", "{\"orderId\":\"1\"}", ""));
    }
}
