/*
 * Tests the two activation screens the game opens, YActivation and TstoreActivation, driven
 * through Robolectric activity lifecycles against licence checks that refuse. A static
 * SyronorContainer callback is replaced before each test and records success or failure reports
 * into a list, so each test can assert which report, if any, its screen made. The YActivation test
 * rebuilds the expected error title, code and message with its own YSecretDeliver and compares
 * them with the dialog's text. The Tstore test puts an AID into the application's meta-data before
 * the activity starts and checks the log, toast, container flag, callback and back-key handling
 * that follow.
 */
package game.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.ymarket.secretdeliver.YSecretDeliver;

/**
 * Both activation screens, started as the game starts them, against the licence stand-ins that
 * always refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    /** The hidden strings of YActivation's failure text and button, as the stand-in hands them back. */
    private static final String CONF_ERR_MSG = "89ea44001a73dcd5fc54291021630b614a8fcf3e776ad4439a5f44bbaf5ded6ef15c1926002a2be22e6b6e228eb36d28";
    private static final String CONF_ERR_MSG2 = "4767cabbcdb78a0ca3161e137eaf07c60c6671ea46306bc945dbc7e57aa1a815";
    private static final String CONFIRMATION_LABEL = "cb96463558eddf73b64c95a45fd79821";
    private static final String AID_KEY = "0a3a4a1ecfac0536677e422a37c34f0a";

    /**
     * Each entry is "success" or "failed" followed by the reporting activity's simple class name,
     * in call order.
     */
    private final List<String> callbacks = new ArrayList<>();

    @Before
    public void setUp() {
        // The callback is a static field, so each test installs a fresh one before it runs and the
        // list starts empty.
        SyronorContainer.syronorCallback = new SyronorContainer.SyronorCallback() {
            @Override public void onSuccessDialog(Activity activity) { callbacks.add("success " + activity.getClass().getSimpleName()); }
            @Override public void onFailedDialog(Activity activity) { callbacks.add("failed " + activity.getClass().getSimpleName()); }
        };
    }

    @Test
    public void yActivationShowsTheRefusalOnTheNextResumeAndItsButtonFinishes() {
        // setup() runs create, start and resume; that first resume must not show the refusal
        // dialog yet.
        ActivityController<YActivation> controller = Robolectric.buildActivity(YActivation.class).setup();
        assertNull("the first resume only starts the activation", ShadowAlertDialog.getLatestAlertDialog());

        // Pausing and resuming again is what makes the activity show the refusal dialog.
        YActivation activity = controller.pause().resume().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A second YSecretDeliver run through the same startActivate call gives the error code and
        // texts the activity should have shown.
        YSecretDeliver expected = new YSecretDeliver(activity);
        expected.startActivate(YActivation.class.getCanonicalName());
        int code = expected.getErrorCode();
        assertEquals(expected.getErrorTitle(code), shadowOf(dialog).getTitle());
        CharSequence text = ((TextView) shadowOf(dialog).getView()).getText();
        // The body is the error message, then CONF_ERR_MSG2, then the code as decimal text, then
        // CONF_ERR_MSG; for code 5 the text is message + CONF_ERR_MSG2 + "5" + CONF_ERR_MSG.
        assertEquals(expected.getErrorMsg(code) + CONF_ERR_MSG2 + code + CONF_ERR_MSG, text.toString());
        // the link pattern is a hidden string too, so it matches nothing in this text
        assertEquals(0, ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length);
        assertEquals(CONFIRMATION_LABEL, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());

        // After the click the main looper is idled so any work the button posts runs before the
        // activity is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The confirmation button finishes the screen without reporting success or failure to the
        // callback.
        assertEquals(new ArrayList<String>(), callbacks);
    }

    @Test
    public void tstoreActivationReportsTheRefusedLicenceCheck() {
        Bundle metaData = new Bundle();
        // The AID is stored under AID_KEY in the application's meta-data, where the activity reads
        // it on start.
        metaData.putString(AID_KEY, "AID-0001");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData = metaData;
        // The flag is raised here so the assertion after start can show that the refused check
        // clears it.
        SyronorContainer.getInstance().mTstoreCheck = true;

        TstoreActivation activity = Robolectric.buildActivity(TstoreActivation.class).setup().get();

        assertFalse("the progress is dismissed", ShadowDialog.getLatestDialog().isShowing());
        // The first ArmManager log line carries the AID that was put into the meta-data.
        assertTrue(ShadowLog.getLogsForTag("ArmManager").get(0).msg.contains("AID-0001"));
        assertEquals(activity.getString(R.string.ka_tstore_no_internet_error), ShadowToast.getTextOfLatestToast());
        assertFalse(SyronorContainer.getInstance().mTstoreCheck);
        // A refused check reports exactly one failure, named after the Tstore screen.
        assertEquals(Arrays.asList("failed TstoreActivation"), callbacks);

        // A back-key release is consumed and leaves the screen open.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        // A back-key press is not reported as consumed, yet it finishes the screen.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }
}
