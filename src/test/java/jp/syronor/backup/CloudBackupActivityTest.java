/*
 * Tests CloudBackupActivity and its login and anshin dialogs with Robolectric. The helper stores
 * the game interface and a backup state in the static CloudBackup fields before the activity is
 * created, and each test then picks the lifecycle steps it needs. Assertions check the recorded
 * game calls, whether the activity finishes, the stored state and skip flag, and the browser
 * intents the buttons start. The dialog tests show fragments on a host activity and idle the main
 * looper so that the fragment transaction and the dialog appear before their views are used.
 */
package jp.syronor.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupActivityTest {

    /**
     * Only create() is run, so a test chooses whether to start or resume; the interface and state
     * must be set first because the activity reads them.
     */
    private ActivityController<CloudBackupActivity> created(String state, RecordingInterface game) {
        CloudBackup.cbInterface = game;
        CloudBackup.setState(RuntimeEnvironment.getApplication(), state);
        return Robolectric.buildActivity(CloudBackupActivity.class).create();
    }

    @Test
    public void opensWithToolbarAsActionBarAndTheConnectingProgress() {
        CloudBackupActivity activity = created(CloudBackup.STATE_START, new RecordingInterface()).get();

        ActionBar bar = activity.getSupportActionBar();
        // The display options must include home-as-up for the action bar to show the up button.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        Toolbar toolbar = activity.findViewById(R.id.kcb_tool_bar);
        assertNotNull("the Toolbar carries the up button", toolbar.getNavigationIcon());
        // The newest dialog after create is the progress, showing the connecting message.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getText(R.string.cb_connecting), shadowOf(progress).getMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resumedInStateCloseItClosesAndTellsTheGame() {
        RecordingInterface game = new RecordingInterface();
        // A state of close seen on resume makes the activity call onFinish once and finish.
        CloudBackupActivity activity = created(CloudBackup.STATE_CLOSE, game).start().resume().get();

        assertEquals(Arrays.asList("onFinish"), game.calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theUpButtonClosesIt() {
        RecordingInterface game = new RecordingInterface();
        CloudBackupActivity activity = created(CloudBackup.STATE_START, game).get();

        // Selecting home finishes the activity, tells the game once and stores the close state for
        // the next run.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        assertEquals(Arrays.asList("onFinish"), game.calls);
        assertTrue(activity.isFinishing());
        assertEquals(CloudBackup.STATE_CLOSE, CloudBackup.getState(activity));
    }

    private static final String VIEW_ACTION = "95410414e112bc0cc86b6898bb20568e7827c0eaf23e4a00f526b65f1cf06bbc";

    /**
     * Idling the main looper lets the fragment transaction commit so the dialog exists before it
     * is returned.
     */
    private AlertDialog showLogin(FragmentActivity host, boolean hasCheckBox) {
        LoginFragment.dialog(hasCheckBox).show(host.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginSkipStoresTheSkipFlagOnlyWhenTheBoxIsCheckedAndCancelLeavesTheHost() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Skipping with the box left unchecked does not store the skip flag.
        showLogin(host, true).findViewById(R.id.cb_login_skip).performClick();
        assertFalse(CloudBackup.getSkipLogin(host));

        AlertDialog login = showLogin(host, true);
        ((CheckBox) login.findViewById(R.id.cb_never_checkbox)).setChecked(true);
        login.findViewById(R.id.cb_login_skip).performClick();
        // With the box checked, skipping stores the flag.
        assertTrue(CloudBackup.getSkipLogin(host));
        CloudBackup.init(host, new RecordingInterface(), "1");
        // With the skip flag stored, init does not open the login screen.
        assertNull(shadowOf(host).getNextStartedActivity());

        // A dialog built without a checkbox hides it with GONE.
        assertEquals(View.GONE, showLogin(host, false).findViewById(R.id.cb_never_checkbox).getVisibility());

        showLogin(host, false).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the login dialog leaves its host running.
        assertFalse(host.isFinishing());
    }

    @Test
    public void loginAndRegisterOpenTheBrowserWithThePackageName() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (int button : new int[]{R.id.cb_login_browser, R.id.cb_login_register}) {
            // The state is reset to start on each pass, so the browser state asserted afterwards
            // comes from that pass's click.
            CloudBackup.setState(host, CloudBackup.STATE_START);
            showLogin(host, true).findViewById(button).performClick();

            Intent browser = shadowOf(host).getNextStartedActivity();
            assertEquals(VIEW_ACTION, browser.getAction());
            // The browser URL carries the host's package name.
            assertTrue(browser.getDataString().contains(host.getPackageName()));
            assertEquals(CloudBackup.STATE_BROWSER, CloudBackup.getState(host));
        }
    }

    @Test
    public void anshinDialogOffersUploadAndTheIdCheckAndClosesOnCancel() {
        // AsyncTask work is run inline on the calling thread, so anything the activity hands to a
        // task has finished before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RecordingInterface game = new RecordingInterface();
        CloudBackupActivity activity = created(CloudBackup.STATE_START, game).start().get();
        // The stored ID is what the check button appends to its URL.
        CloudBackup.setSyronorID(activity, "ID-42");

        AnshinFragment.showDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog anshin = (AlertDialog) ShadowDialog.getLatestDialog();

        // In this case the download button is hidden and only the upload button shows, labelled
        // with the upload text.
        assertEquals(View.GONE, anshin.findViewById(R.id.cb_anshin_download).getVisibility());
        assertEquals(activity.getString(R.string.cb_anshin_upload), ((Button) anshin.findViewById(R.id.cb_anshin_upload)).getText());
        anshin.findViewById(R.id.cb_anshin_check).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(VIEW_ACTION, browser.getAction());
        // The check button opens a browser URL that ends with the stored ID.
        assertTrue(browser.getDataString().endsWith("ID-42"));

        anshin.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the anshin dialog tells the game once and finishes the activity.
        assertEquals(Arrays.asList("onFinish"), game.calls);
        assertTrue(activity.isFinishing());
    }
}
