/*
 * Drives the library's four stages from a game's side inside a Robolectric run: cloud backup, two
 * activation screens and billing. GameActivity serves as both the backup callback and the
 * activation callback, and each stage starts the real screen and prints the result through say.
 * The stages rely on the library's static state, so SyronorContainer.syronorCallback and skuList
 * are filled before the screens that read them are built. The main looper is idled so that work
 * queued on it, such as dialog clicks and store answers, runs before results are printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;

import game.kemco.billing.SyronorBillingBaseActivity;
import game.kemco.billing.SyronorSku;
import game.syronor.activation.SyronorContainer;
import game.syronor.activation.TstoreActivation;
import game.syronor.activation.YActivation;
import jp.syronor.backup.CloudBackup;
import jp.syronor.backup.CloudBackupActivity;
import jp.syronor.backup.CloudBackupInterface;

/**
 * The game's part, and no more: it hands in its callbacks, opens the backup screen, runs both
 * store activations and opens the billing screen, printing what each start did or where it stopped.
 * Run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's own activity. */
    public static class GameActivity extends FragmentActivity
            implements CloudBackupInterface, SyronorContainer.SyronorCallback {
        /**
         * Each callback only prints, so the output shows which ones the library reached and in
         * what order.
         */
        @Override public void onFinish() { say("backup screen closed"); }
        @Override public void requestDeviceChangeUpload() { say("asked for a device change upload"); }
        @Override public void requestClearAllData() { say("asked to clear all data"); }
        @Override public void requestDownload(byte[] data, String version) { say("got " + data.length + " bytes of save data"); }
        /**
         * The ByteBuffer form of the hand-over prints nothing, so only requestDownload shows up in
         * the output.
         */
        @Override public void requestDownloadForUnity(ByteBuffer data, String version) { }
        @Override public void onSuccessDialog(Activity activity) { say("activation succeeded in " + activity.getClass().getSimpleName()); }
        @Override public void onFailedDialog(Activity activity) { say("activation failed in " + activity.getClass().getSimpleName()); }
    }

    /**
     * The [game] prefix tells these lines apart from other output of the test run.
     */
    private static void say(String line) {
        System.out.println("[game] " + line);
    }

    @Test
    public void run() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so it can serve as the
        // Context and Activity that the library calls need.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // 1. cloud backup: not logged in yet, so init opens the login screen
        CloudBackup.init(game, game, "1");
        // The shadow records the start instead of launching anything; if init started nothing,
        // this is null and the next line throws.
        Intent login = shadowOf(game).getNextStartedActivity();
        say("CloudBackup.init started " + login.getComponent().getShortClassName());
        try {
            // The recorded intent is handed to the backup screen so it starts with the extras init
            // put in. A RuntimeException from its lifecycle is caught and printed so the later
            // stages still run.
            Robolectric.buildActivity(CloudBackupActivity.class, login).setup();
            say("backup screen is showing");
        } catch (RuntimeException e) {
            say("backup screen stopped: " + e);
        }

        // 2. the first store activation: the licence stand-in refuses
        SyronorContainer.syronorCallback = game;
        // The extra pause and resume drives the screen through a second onResume before the latest
        // dialog is read.
        YActivation yActivation = Robolectric.buildActivity(YActivation.class).setup().pause().resume().get();
        // This returns the most recently shown dialog of the whole run, which here is whatever
        // YActivation showed last.
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        say("YActivation shows \"" + shadowOf(refusal).getTitle() + "\": "
                + ((TextView) shadowOf(refusal).getView()).getText());
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() runs whatever the click left queued on the main looper before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        say("YActivation finishing: " + yActivation.isFinishing());

        // 3. the second store activation, with the AID that the game's manifest carries
        Bundle metaData = new Bundle();
        // The meta-data key is used exactly as written, and EXAMPLE_AID is the value stored under
        // it.
        metaData.putString("0a3a4a1ecfac0536677e422a37c34f0a", "EXAMPLE_AID");
        // The bundle is placed in the package info that Robolectric serves for this app, so the
        // activation sees it when it reads the application's meta-data.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData = metaData;
        // The outcome shows up only as a toast and as mTstoreCheck on the shared container, and
        // the next line prints both.
        Robolectric.buildActivity(TstoreActivation.class).setup();
        say("TstoreActivation toast: " + ShadowToast.getTextOfLatestToast()
                + "; store check passed: " + SyronorContainer.getInstance().mTstoreCheck);

        // 4. billing: there is no store app here, so the store SDK answers with a failure
        SyronorBillingBaseActivity.skuList.add(sku("example.coins.100", 100));
        SyronorBillingBaseActivity.skuList.add(sku("example.coins.500", 500));
        SyronorBillingBaseActivity billing = Robolectric.buildActivity(SyronorBillingBaseActivity.class).setup().get();
        say("billing screen asked the store for " + SyronorBillingBaseActivity.skuList.size() + " items; waiting for its answer");
        // The answer comes asynchronously. The loop idles the looper up to 100 times at 200 ms
        // each, about 20 seconds in all, and stops early once the screen finishes.
        for (int i = 0; i < 100 && !billing.isFinishing(); i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        say("billing screen finishing: " + billing.isFinishing() + "; message: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only itemCode and point are set here; title, price and availability come from the store's
     * product data.
     */
    private static SyronorSku sku(String itemCode, int point) {
        SyronorSku sku = new SyronorSku();
        sku.itemCode = itemCode;
        sku.point = point;
        return sku;
    }
}
