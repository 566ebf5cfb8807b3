package jp.syronor.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupActivityTest {

    private ActivityController<CloudBackupActivity> created(String state, RecordingInterface game) {
        CloudBackup.cbInterface = game;
        CloudBackup.setState(RuntimeEnvironment.getApplication(), state);
        return Robolectric.buildActivity(CloudBackupActivity.class).create();
    }

    @Test
    public void opensWithToolbarAsActionBarAndTheConnectingProgress() {
        CloudBackupActivity activity = created(CloudBackup.STATE_START, new RecordingInterface()).get();

        ActionBar bar = activity.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        Toolbar toolbar = activity.findViewById(R.id.kcb_tool_bar);
        assertNotNull("the Toolbar carries the up button", toolbar.getNavigationIcon());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getText(R.string.cb_connecting), shadowOf(progress).getMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resumedInStateCloseItClosesAndTellsTheGame() {
        RecordingInterface game = new RecordingInterface();
        CloudBackupActivity activity = created(CloudBackup.STATE_CLOSE, game).start().resume().get();

        assertEquals(Arrays.asList("onFinish"), game.calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theUpButtonClosesIt() {
        RecordingInterface game = new RecordingInterface();
        CloudBackupActivity activity = created(CloudBackup.STATE_START, game).get();

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        assertEquals(Arrays.asList("onFinish"), game.calls);
        assertTrue(activity.isFinishing());
        assertEquals(CloudBackup.STATE_CLOSE, CloudBackup.getState(activity));
    }
}
