/*
 * Tests the static CloudBackup entry points as a game activity calls them: init, each start call,
 * the login period, the device-change response parser and the upload guards. Each start call
 * should open CloudBackupActivity with a status extra and the extras that go with it; the started
 * helper checks that intent and the stored state, then resets the state. Login is modelled by a
 * stored ID and login time, checked against an available period that can be changed. The parser
 * turns a separator-joined body into five named fields and a result flag.
 */
package jp.syronor.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * CloudBackup's start calls and login state, as the game drives them from its own activity. The
 * extra names and status values are the code's hidden strings, which the stand-in hands back as
 * they are written.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    static final String STATUS = "000a22e42d39a229c03071373ecb7d71";
    static final String HAS_CHECKBOX = "ee34b63e4166eb1488d96740487fc88c";
    static final String DATA = "d767e1203ebf588ce39623e16f8d58a8";
    static final String PATH = "5db2065c06bcb123a51e16c3e8350a89";
    static final String DEVICE_NAME = "374c79f18af4b9c0e753894c37cc055a";
    static final String TITLE = "aff5bd32023a15b9dfa93ed0ec227434";
    static final String BODY = "baa11a4d6033c1055fbeac8edc210812";
    static final String LOGIN = "06cb390698ac4bb0565a5931a196b162";
    static final String SHOW_LOGIN_STATUS = "2cd09abc53165074f857da25e5baf2d8";
    static final String ALERT = "949fb84209af8c86cf1400eaaaa21baf";
    static final String UPLOAD_NORMAL = "f76aeaff2014bfd4c77cd335deca5734";
    static final String UPLOAD_DEVICE_CHANGE = "b845407b8cb2bb155a88b809f7dd7788";
    static final String DOWNLOAD = "ed2e5116fc0f3033076ca7852a70dce7";
    static final String SEPARATOR = "fdae85338894153fcb95a2b6cbca8b2e";

    private Activity game;
    private final RecordingInterface cbInterface = new RecordingInterface();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes the next started intent and checks its target, its status extra and that the start
     * call set the state to start, then sets the state to close before the next call.
     */
    private Intent started(String status) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CloudBackupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(status, intent.getStringExtra(STATUS));
        assertEquals(CloudBackup.STATE_START, CloudBackup.getState(game));
        CloudBackup.setState(game, CloudBackup.STATE_CLOSE);
        return intent;
    }

    /**
     * Builds a response body the way the parser expects it: the values joined by the separator.
     */
    private static String fields(String... values) {
        return String.join(SEPARATOR, values);
    }

    /**
     * A login is simply a stored ID plus a login time; tests pass an older time to fall outside
     * the period.
     */
    static void logIn(Activity activity, long loginTime) {
        CloudBackup.setSyronorID(activity, "ID-42");
        CloudBackup.setLoginTime(activity, loginTime);
    }

    @Test
    public void initOpensTheLoginScreenOnlyWithoutLoginOrSkip() {
        // Without a login or the skip flag, init opens the login screen with the checkbox, stores
        // the save-data version and keeps the interface.
        CloudBackup.init(game, cbInterface, "v7");
        Intent intent = started(LOGIN);
        assertTrue(intent.getBooleanExtra(HAS_CHECKBOX, false));
        assertEquals("v7", CloudBackup.getSaveDataVersion(game));
        assertTrue(CloudBackup.cbInterface == cbInterface);

        logIn(game, System.currentTimeMillis());
        CloudBackup.init(game, cbInterface, "v7");
        // With a fresh login, init opens nothing.
        assertNull(shadowOf(game).getNextStartedActivity());

        CloudBackup.logout(game);
        CloudBackup.setSkipLogin(game, true);
        // After logout, the skip flag alone is enough for init to open nothing.
        CloudBackup.init(game, cbInterface, "v7");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void eachStartCallOpensTheScreenWithItsStatusAndData() {
        CloudBackup.startLogin(game, cbInterface);
        Intent intent = started(LOGIN);
        // A login opened by startLogin carries no checkbox extra, unlike the one from init.
        assertFalse(intent.hasExtra(HAS_CHECKBOX));

        CloudBackup.startShowLoginStatus(game, cbInterface);
        started(SHOW_LOGIN_STATUS);

        CloudBackup.startShowAlert(game, "title", "body");
        intent = started(ALERT);
        assertEquals("title", intent.getStringExtra(TITLE));
        assertEquals("body", intent.getStringExtra(BODY));

        byte[] save = {1, 2, 3};
        File file = new File(game.getFilesDir(), "save.dat");
        CloudBackup.startUploadNormalSave(save, game, cbInterface);
        intent = started(UPLOAD_NORMAL);
        // A byte-array save travels as the DATA extra; a File travels as its absolute path in the
        // PATH extra.
        assertArrayEquals(save, intent.getByteArrayExtra(DATA));
        CloudBackup.startUploadNormalSave(file, game, cbInterface);
        intent = started(UPLOAD_NORMAL);
        assertEquals(file.getAbsolutePath(), intent.getStringExtra(PATH));

        CloudBackup.startUploadDeviceChangeSave(save, game, cbInterface);
        intent = started(UPLOAD_DEVICE_CHANGE);
        assertArrayEquals(save, intent.getByteArrayExtra(DATA));
        CloudBackup.startUploadDeviceChangeSave(file, game, cbInterface);
        intent = started(UPLOAD_DEVICE_CHANGE);
        assertEquals(file.getAbsolutePath(), intent.getStringExtra(PATH));

        // Five fields parse into a response whose device name is passed as an extra.
        CloudBackup.startDownload(game, cbInterface, CloudBackup.ServerResponseDeviceChange.parse(fields("md5", "Pixel", "2026-12-16", "1.0", "3")));
        intent = started(DOWNLOAD);
        assertEquals("Pixel", intent.getStringExtra(DEVICE_NAME));
        CloudBackup.startDownload(game, cbInterface, CloudBackup.ServerResponseDeviceChange.parse("no fields"));
        intent = started(DOWNLOAD);
        // A body that does not parse adds no device name extra at all.
        assertFalse(intent.hasExtra(DEVICE_NAME));

        CloudBackup.commitUploadCompletion(game);
        // Completing an upload opens an alert whose title and body come from the app's
        // upload-complete strings.
        intent = started(ALERT);
        assertEquals(game.getString(R.string.cb_complete_upload_title), intent.getStringExtra(TITLE));
        assertEquals(game.getString(R.string.cb_complete_upload_body), intent.getStringExtra(BODY));
    }

    @Test
    public void loginLastsForThePeriodAndEachCheckMovesIt() {
        assertFalse(CloudBackup.isLogin(game));

        // A login one second old is inside the period.
        long before = System.currentTimeMillis() - 1000;
        logIn(game, before);
        assertTrue(CloudBackup.isLogin(game));
        // Checking the login moves the stored login time forward, so it is now later than the time
        // that was saved.
        assertTrue(CloudBackup.getLoginTime(game) > before);

        // One second older than the whole period is outside it, so the check fails.
        logIn(game, System.currentTimeMillis() - CloudBackup.getAvailablePeriodInMills(game) - 1000);
        assertFalse(CloudBackup.isLogin(game));

        logIn(game, System.currentTimeMillis());
        CloudBackup.logout(game);
        assertFalse(CloudBackup.isLogin(game));

        // With the period set to 10 milliseconds, a login 1000 milliseconds old has expired.
        CloudBackup.setAvailablePeriodInMills(game, 10);
        logIn(game, System.currentTimeMillis() - 1000);
        assertFalse(CloudBackup.isLogin(game));
    }

    @Test
    public void deviceChangeResponseNeedsFiveFields() {
        // Six fields still parse; the first five fill the fields in order and the sixth is
        // ignored.
        CloudBackup.ServerResponseDeviceChange res = CloudBackup.ServerResponseDeviceChange.parse(
                fields("md5", "Pixel", "2026-12-16", "1.0", "3", "extra"));
        assertTrue(res.result);
        assertArrayEquals(new String[]{"md5", "Pixel", "2026-12-16", "1.0", "3"},
                new String[]{res.serverMd5, res.deviceName, res.saveDate, res.appVersion, res.savedataVersion});

        // Four fields, or a null body, give a failed result with every field set to an empty
        // string rather than null.
        for (String body : new String[]{fields("md5", "Pixel", "2026", "1.0"), null}) {
            res = CloudBackup.ServerResponseDeviceChange.parse(body);
            assertFalse(res.result);
            assertArrayEquals(new String[]{"", "", "", "", ""},
                    new String[]{res.serverMd5, res.deviceName, res.saveDate, res.appVersion, res.savedataVersion});
        }
    }

    @Test
    public void uploadWithoutLoginOrReadableDataShowsItsToast() {
        // Without a login the upload shows only the not-logged-in toast.
        CloudBackup.upload(new byte[]{1}, game, UPLOAD_NORMAL);
        assertEquals(game.getString(R.string.cb_not_login), ShadowToast.getTextOfLatestToast());

        logIn(game, System.currentTimeMillis());
        CloudBackup.upload(null, game, UPLOAD_NORMAL);
        // Logged in but with null data, the upload shows the read-error toast and opens no screen.
        assertEquals(game.getString(R.string.cb_save_read_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
