/*
 * Static entry points launch CloudBackupActivity with a mode extra for login, login status,
 * alerts, uploads and downloads, and they also run the HTTP requests that send save bytes to a
 * server and fetch them back. Shared state lives in the static cbInterface field and in one
 * SharedPreferences file named by TAG, which holds the login ID, the last login time, the validity
 * period, the screen state, the save data version and two flags. Each launcher stores the
 * interface, sets the state to STATE_START and starts the activity. upload sends the bytes and
 * checks the server's reply against a local MD5. download first fetches device-change metadata
 * through checkDeviceChangeSave, then fetches the bytes and hands them to cbInterface together
 * with the version taken from that metadata.
 */
package jp.syronor.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.decryptstringmanager.DecryptString;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Has only static members, and every setting is read or written through the Context passed in, so
 * callers never need an instance.
 */
public class CloudBackup {

    //ここから呼び出し可能なメソッド
    /**
     * クラウドインターフェイスの定義、未ログインならログイン画面へ
     *
     * @param activity
     * @param cbInterface
     */
    public static final void init(Activity activity, CloudBackupInterface cbInterface, String saveDataVersion) {
        // The interface is stored in a static field shared by all callers, so any later start
        // method that takes an interface replaces this one for the upload and download callbacks.
        CloudBackup.cbInterface = cbInterface;
        // The version is rewritten on every init, so the header and query values built later
        // always carry the most recent value passed in.
        CloudBackup.setSaveDataVersion(activity, saveDataVersion);
        // The login screen opens only when there is no valid session and the skip flag is false;
        // isLogin also moves the stored login time forward when the session is still valid.
        if (!CloudBackup.isLogin(activity) && !getSkipLogin(activity)) {
            Intent intent = new Intent(activity, CloudBackupActivity.class);
            // Every launcher puts the same mode key, and only its value changes to pick the screen
            // the activity shows.
            intent.putExtra(DecryptString.decryptString("000a22e42d39a229c03071373ecb7d71"),
                    DecryptString.decryptString("06cb390698ac4bb0565a5931a196b162"));
            // Only init adds this boolean extra; startLogin sends the same mode value without it.
            intent.putExtra(DecryptString.decryptString("ee34b63e4166eb1488d96740487fc88c"), true);
            // Each launcher writes STATE_START to preferences before startActivity, so the stored
            // state has already changed when the activity starts.
            CloudBackup.setState(activity, STATE_START);
            activity.startActivity(intent);
        }
    }

    /**
     * ログイン画面へ
     *
     * @param activity
     * @param cbInterface
     */
    public static final void startLogin(Activity activity, CloudBackupInterface cbInterface) {
        // Opens the login screen whether or not a session is already valid, unlike init, which
        // checks isLogin first.
        CloudBackup.cbInterface = cbInterface;
        Intent intent = new Intent(activity, CloudBackupActivity.class);
        intent.putExtra(DecryptString.decryptString("000a22e42d39a229c03071373ecb7d71"),
                DecryptString.decryptString("06cb390698ac4bb0565a5931a196b162"));
        CloudBackup.setState(activity, STATE_START);
        activity.startActivity(intent);
    }

    /**
     * ログイン状態を表示
     *
     * @param activity
     * @param cbInterface
     */
    public static final void startShowLoginStatus(Activity activity, CloudBackupInterface cbInterface) {
        // Same launch sequence as startLogin, but with a different mode value for the status
        // screen.
        CloudBackup.cbInterface = cbInterface;
        Intent intent = new Intent(activity, CloudBackupActivity.class);
        intent.putExtra(DecryptString.decryptString("000a22e42d39a229c03071373ecb7d71"),
                DecryptString.decryptString("2cd09abc53165074f857da25e5baf2d8"));
        CloudBackup.setState(activity, STATE_START);
        activity.startActivity(intent);
    }

    /**
     * アラートを表示
     *
     * @param activity
     * @param title
     * @param body
     */
    public static final void startShowAlert(Activity activity, String title, String body) {
        // Leaves cbInterface unchanged and passes only the title and body strings as extras.
        Intent intent = new Intent(activity, CloudBackupActivity.class);
        intent.putExtra(DecryptString.decryptString("000a22e42d39a229c03071373ecb7d71"),
                DecryptString.decryptString("949fb84209af8c86cf1400eaaaa21baf"));
        intent.putExtra(DecryptString.decryptString("aff5bd32023a15b9dfa93ed0ec227434"), title);
        intent.putExtra(DecryptString.decryptString("baa11a4d6033c1055fbeac8edc210812"), body);
        CloudBackup.setState(activity, STATE_START);
        activity.startActivity(intent);
    }

    /**
     * SyronorIDをクリアしてログアウト
     *
     * @param c
     */
    public static final void logout(Context c) {
        // An empty ID makes isLogin return false at once, whatever the stored login time is.
        setSyronorID(c, "");
        setLoginTime(c, System.currentTimeMillis());
    }

    /**
     * 引継ぎ情報のアップロード画面へ
     * 通常データ引継ぎ
     *
     * @param data
     * @param activity
     * @param cbInterface
     */
    public static final void startUploadNormalSave(byte[] data, Activity activity, CloudBackupInterface cbInterface) {
        Log.d(TAG, DecryptString.decryptString("f6a15823bd5ecc3c638be088dd161a6c84741de1a4d0d610514d757b73bfcd2b"));
        CloudBackup.cbInterface = cbInterface;
        // The byte[] overloads put the save bytes themselves into the intent, while the File
        // overloads put only the absolute path under a different key.
        Intent intent = new Intent(activity, CloudBackupActivity.class);
        intent.putExtra(DecryptString.decryptString("000a22e42d39a229c03071373ecb7d71"),
                DecryptString.decryptString("f76aeaff2014bfd4c77cd335deca5734"));
        // This data key is the same one the device-change byte[] launcher uses, so the mode value
        // alone tells the two uploads apart.
        intent.putExtra(DecryptString.decryptString("d767e1203ebf588ce39623e16f8d58a8"), data);
        CloudBackup.setState(activity, STATE_START);
        activity.startActivity(intent);
    }

    /**
     * 引継ぎ情報のアップロード画面へ
     * 機種変引継ぎ
     *
     * @param data
     * @param activity
     * @param cbInterface
     */
    public static final void startUploadDeviceChangeSave(byte[] data, Activity activity, CloudBackupInterface cbInterface) {
        // Differs from the normal byte[] launcher only in its log text and mode value.
        Log.d(TAG, DecryptString.decryptString("e31581a0724a339387cd607d6b85d95c7d0ae497f84ebb248076cd466d11aa2d"));
        CloudBackup.cbInterface = cbInterface;
        Intent intent = new Intent(activity, CloudBackupActivity.class);
        intent.putExtra(DecryptString.decryptString("000a22e42d39a229c03071373ecb7d71"),
                DecryptString.decryptString("b845407b8cb2bb155a88b809f7dd7788"));
        intent.putExtra(DecryptString.decryptString("d767e1203ebf588ce39623e16f8d58a8"), data);
        CloudBackup.setState(activity, STATE_START);
        activity.startActivity(intent);
    }

    /**
     * 引継ぎ情報のアップロード画面へ
     * 通常データ引継ぎ
     *
     * @param p
     * @param activity
     * @param cbInterface
     */
    public static final void startUploadNormalSave(File p, Activity activity, CloudBackupInterface cbInterface) {
        CloudBackup.cbInterface = cbInterface;
        Intent intent = new Intent(activity, CloudBackupActivity.class);
        intent.putExtra(DecryptString.decryptString("000a22e42d39a229c03071373ecb7d71"),
                DecryptString.decryptString("f76aeaff2014bfd4c77cd335deca5734"));
        // Only the path string travels in the intent, and the file is not opened here.
        intent.putExtra(DecryptString.decryptString("5db2065c06bcb123a51e16c3e8350a89"), p.getAbsolutePath());
        CloudBackup.setState(activity, STATE_START);
        activity.startActivity(intent);
    }

    /**
     * 引継ぎ情報のアップロード画面へ
     * 機種変引継ぎ
     *
     * @param p
     * @param activity
     * @param cbInterface
     */
    public static final void startUploadDeviceChangeSave(File p, Activity activity, CloudBackupInterface cbInterface) {
        CloudBackup.cbInterface = cbInterface;
        Intent intent = new Intent(activity, CloudBackupActivity.class);
        intent.putExtra(DecryptString.decryptString("000a22e42d39a229c03071373ecb7d71"),
                DecryptString.decryptString("b845407b8cb2bb155a88b809f7dd7788"));
        // Shares its path key with the normal File launcher, and the mode value tells the two
        // apart.
        intent.putExtra(DecryptString.decryptString("5db2065c06bcb123a51e16c3e8350a89"), p.getAbsolutePath());
        CloudBackup.setState(activity, STATE_START);
        activity.startActivity(intent);
    }

    /**
     * 機種変更モード引継ぎデータアップロード
     *
     * @param data
     * @param activity
     * @param isRewrite
     */
    protected static final void uploadDeviceChangeSave(byte[] data, Activity activity, boolean isRewrite) {
        // isRewrite picks one of two mode values; the upload callback treats both the same way,
        // logging out and asking the interface to clear all data once the upload is confirmed.
        if (!isRewrite) {
            upload(data, activity, DecryptString.decryptString("5570de1eb5c63d7022c22a5ed5a619ee"));
        } else {
            upload(data, activity, DecryptString.decryptString("4e270b6bf1fc876013633343a531951c"));
        }
    }

    /**
     * アップロードリクエスト
     *
     * @param data
     * @param activity
     */
    protected static final void upload(byte[] data, Activity activity, String mode) {
        // This charset is used for every URLEncoder.encode call that builds the query.
        String charset = DecryptString.decryptString("023cf91438386caa7235e8a025373204");

        // When there is no valid session, no request is made and the not-logged-in error is shown
        // instead.
        if (CloudBackup.isLogin(activity)) {
            // Save data that could not be read is not sent, so the backup on the server stays.
            if (data == null) {
                showError(activity.getString(R.string.cb_save_read_error), activity);
                return;
            }
            // The hex MD5 of the exact bytes is sent as the last query parameter, and the server's
            // reply body is later compared with it.
            final String md5Str = md5(data);
            // The query starts from a fixed prefix and gets one encoded key and value appended per
            // step, in the order package name, app version, OS release, ID, mode, model, save data
            // version, MD5.
            String query = DecryptString.decryptString("81aa5e7d6ab7810a642c91100c841156");
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = null;
            // When the package lookup or an encoding step throws, the exception is only printed
            // and the request is still sent with whatever parameters were appended before the
            // failure.
            try {
                packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                query = query + DecryptString.decryptString("fa8b6069af619fe2b02954a1f7cca835")
                        + URLEncoder.encode(activity.getPackageName(), charset);
                query = query + DecryptString.decryptString("d2178f4e615927760c625c246cb46204")
                        + URLEncoder.encode(packageInfo.versionName, charset);
                query = query + DecryptString.decryptString("8180a722896b1ff548b6a6af4e906c33")
                        + URLEncoder.encode(Build.VERSION.RELEASE, charset);
                query = query + DecryptString.decryptString("72575c6a0ed19fb8036b00666a2d3440")
                        + URLEncoder.encode(getSyronorID(activity), charset);
                query = query + DecryptString.decryptString("e368ee07e462e7d8084c12a00ad41bf4")
                        + URLEncoder.encode(mode, charset);
                query = query + DecryptString.decryptString("61226029fc393ff9394f2c8b652d2f30")
                        + URLEncoder.encode(Build.MODEL, charset);
                query = query + DecryptString.decryptString("48cc34f15b6a2548694fc56065a8380c")
                        + URLEncoder.encode(getSaveDataVersion(activity), charset);
                query = query + DecryptString.decryptString("a53093194ba7caaa4c560e395dc80aa8")
                        + URLEncoder.encode(md5Str, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The save bytes go as the request body, and the callback runs when the request
            // finishes, after upload has already returned.
            HttpUtil.queryAsyncStream(SAVE_UPLOAD_PATH + query, data, new HttpUtil.HttpCallback() {

                @Override
                public void callback(HttpUtil.HttpResult httpResult) {

                    if (httpResult.body != null) Log.d(TAG, DecryptString.decryptString("644f2dedf2db49f525ff16aaf3f56bf5") + httpResult.body.toString());
                    if (md5Str != null) Log.d(TAG, DecryptString.decryptString("0d508d97b6f8ef6dff7855cde23a3a70") + md5Str);

                    // The result flag must be true before the reply is checked against the
                    // server-error marker or the local MD5.
                    if (md5Str != null && httpResult.result) {

                        // A body equal to this marker string means the server reported an error,
                        // even though the request itself succeeded.
                        if (DecryptString.decryptString("ad6100805f0b1a1c36a595eb1415cc2e").equals(httpResult.body)) {
                            //server error
                            showError(activity.getString(R.string.cb_server), activity);
                        } else {
                            // The upload counts as stored only when the body equals the local MD5,
                            // ignoring case, so a reply of "AB12…" matches a local "ab12…".
                            if (md5Str.toLowerCase().equals(httpResult.body.toLowerCase())) {
                                // This branch only closes the activity; it does not log out and
                                // does not call the interface.
                                if (DecryptString.decryptString("550af62f4709f21e586f8fb770151c11").equals(mode)) {
                                    Log.d(TAG, DecryptString.decryptString("bb4357d6e936caf9066a2a4c5dabb02d3bdc5bba231ecd749356d16e3d113f11a88d666fcb5cd2d0ccb56d28df8f66da0f70d11c9d2369e89b7936d163078238"));
                                    if (activity instanceof CloudBackupActivity) {
                                        ((CloudBackupActivity) activity).close();
                                    }
                                } else if (DecryptString.decryptString("5570de1eb5c63d7022c22a5ed5a619ee").equals(mode) || DecryptString.decryptString("4e270b6bf1fc876013633343a531951c").equals(mode)) {
                                    //機種変更
                                    Log.d(TAG, DecryptString.decryptString("9779c340fe1488729abe0eb8007d1cd9b306aa8efa86706022a9d242da349ea6b9d6f36bd86d37672d15456d348a5732c1ed6718f907fe68a42f250c3e71492d"));
                                    // Logging out first means isLogin returns false from here on,
                                    // before the interface is asked to clear the local data.
                                    CloudBackup.logout(activity);
                                    if (activity instanceof CloudBackupActivity) {
                                        ((CloudBackupActivity) activity).close();
                                    }
                                    // cbInterface is a static field that may never have been set,
                                    // so the call is skipped when it is null.
                                    if (cbInterface != null) {
                                        cbInterface.requestClearAllData();
                                    }
                                }

                            } else {
                                //server error
                                showError(activity.getString(R.string.cb_server), activity);
                            }
                        }
                    } else {
                        //server error
                        showError(activity.getString(R.string.cb_server), activity);
                    }
                }
            }, activity);
        } else {
            // Reached when isLogin is false, either because the ID is empty or because the login
            // period has run out.
            showError(activity.getString(R.string.cb_not_login), activity);
        }
    }

    /**
     * 引継ぎ情報のダウンロード画面へ
     */
    public static final void startDownload(Activity activity, CloudBackupInterface cbInterface, ServerResponseDeviceChange deviceChangeResponse) {
        // Launches the download screen; the metadata from checkDeviceChangeSave is passed in by
        // the caller.
        CloudBackup.cbInterface = cbInterface;
        Intent intent = new Intent(activity, CloudBackupActivity.class);
        intent.putExtra(DecryptString.decryptString("000a22e42d39a229c03071373ecb7d71"),
                DecryptString.decryptString("ed2e5116fc0f3033076ca7852a70dce7"));
        // The device name extra is added only when the metadata parsed into at least five fields,
        // so the activity gets no name otherwise.
        if (deviceChangeResponse.result) {
            intent.putExtra(DecryptString.decryptString("374c79f18af4b9c0e753894c37cc055a"), deviceChangeResponse.deviceName);
        }
        CloudBackup.setState(activity, CloudBackup.STATE_START);
        activity.startActivity(intent);
        Log.d(TAG, DecryptString.decryptString("4c1254b3eff9d4f92a99f85634c07f72"));
    }

    /**
     * ダウンロードリクエスト
     *
     */
    protected static final void download(final Activity activity) {
        // Downloading takes two requests: the metadata check runs first, and only its callback
        // sends the byte request, so the saved data version from the metadata can travel with the
        // bytes.
        checkDeviceChangeSave(activity, new CheckServerSaveCallback() {
            @Override
            void callback(boolean isSuccess, int resultCnt, final ServerResponseDeviceChange deviceChangeRes) {
                String charset = DecryptString.decryptString("023cf91438386caa7235e8a025373204");
                // isSuccess is false when the check request failed or its body was one of the two
                // marker strings, and then no byte request is made.
                if (!isSuccess) {
                    showError(activity.getString(R.string.cb_server), activity);
                    return;
                }
                // Built the same way as the upload query, except that the mode parameter carries a
                // fixed value and no MD5 is appended.
                String query = DecryptString.decryptString("81aa5e7d6ab7810a642c91100c841156");
                PackageManager pm = activity.getPackageManager();
                PackageInfo packageInfo = null;
                try {
                    packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                    query = query + DecryptString.decryptString("fa8b6069af619fe2b02954a1f7cca835")
                            + URLEncoder.encode(activity.getPackageName(), charset);
                    query = query + DecryptString.decryptString("d2178f4e615927760c625c246cb46204")
                            + URLEncoder.encode(packageInfo.versionName, charset);
                    query = query + DecryptString.decryptString("8180a722896b1ff548b6a6af4e906c33")
                            + URLEncoder.encode(Build.VERSION.RELEASE, charset);
                    query = query + DecryptString.decryptString("72575c6a0ed19fb8036b00666a2d3440")
                            + URLEncoder.encode(getSyronorID(activity), charset);
                    query = query + DecryptString.decryptString("fae681d67048fe3e1f023c839bae24ca")
                            + URLEncoder.encode(DecryptString.decryptString("af41c9bff7f41072fd339afac5147e43"), charset);
                    query = query + DecryptString.decryptString("61226029fc393ff9394f2c8b652d2f30")
                            + URLEncoder.encode(Build.MODEL, charset);
                    query = query + DecryptString.decryptString("48cc34f15b6a2548694fc56065a8380c")
                            + URLEncoder.encode(getSaveDataVersion(activity), charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // A null body is passed because this request only fetches data.
                HttpUtil.queryAsyncStream(SAVE_DOWNLOAD_PATH + query, null, new HttpUtil.HttpCallback() {
                    @Override
                    public void callback(HttpUtil.HttpResult httpResult) {
                        Log.d(TAG, DecryptString.decryptString("57ccdc100b1612b2bba17737a4262d3e") + httpResult.body.toString());
                        // Only a successful byte array response with data goes on to the marker
                        // checks. A failed request gives no bytes and shows the server error.
                        if (httpResult.result && httpResult.isByteArrayResult && httpResult.byteArrayBody.length > 0) {
                            // Even a response that contains bytes is rejected when its text body
                            // equals the server-error marker.
                            if (!DecryptString.decryptString("ad6100805f0b1a1c36a595eb1415cc2e").equals(httpResult.body)) {
                                // This second marker means the server holds no transfer data,
                                // which gets its own message instead of the server error.
                                if (!DecryptString.decryptString("d1186b5e57847050606c9657b34331f7").equals(httpResult.body)) {
                                    // 取得したbyte配列を外部に渡す
                                    Log.d(TAG, DecryptString.decryptString("b936c55e4714e2c0681b8318898bce301ff0fe252c4eca30efcc10b2246457c82bbc08ccd8d034dfe52f88eadee6bba22c9b7b83d7975787ff5b2d31e2510f0c8fe321af1a20bf0713afb39376382c312d985db3d5ec9923a56cf6f57037bb3ecbfb117ab17266a1384b88affbe7493f"));
                                    // The activity is closed before the bytes are handed over.
                                    if (activity instanceof CloudBackupActivity) {
                                        ((CloudBackupActivity) activity).close();
                                    }
                                    // The same bytes are delivered twice, first as the raw array
                                    // and then as a ByteBuffer, each with the version taken from
                                    // the metadata response.
                                    cbInterface.requestDownload(httpResult.byteArrayBody, deviceChangeRes.savedataVersion);

                                    // The buffer is exactly the array's length, and after put its
                                    // position is left at the end.
                                    ByteBuffer byteBuffer = ByteBuffer.allocate(httpResult.byteArrayBody.length);
                                    byteBuffer.put(httpResult.byteArrayBody);
                                    cbInterface.requestDownloadForUnity(byteBuffer, deviceChangeRes.savedataVersion);
                                } else {
                                    //転送データ無し
                                    showError(activity.getString(R.string.cb_no_device_change_data), activity);
                                }
                            } else {
                                //server error
                                showError(activity.getString(R.string.cb_server), activity);
                            }
                        } else {
                            //server error
                            showError(activity.getString(R.string.cb_server), activity);
                        }
                    }
                }, activity);
            }
        });
    }

    //----ローカル情報関連----

    /**
     * ログイン状態確認
     *
     * @param c
     * @return true:ログイン中 false:未ログイン
     */
    public static final boolean isLogin(Context c) {
        // An empty stored ID ends the check at once, without looking at the time.
        if (!getSyronorID(c).equals("")) {
            // The session is valid while now ≤ loginTime + period. With the default period of
            // 1209600000 ms (14 days), a check made 13 days after the last one passes and one made
            // after 15 days fails.
            if (System.currentTimeMillis() <= getLoginTime(c) + getAvailablePeriodInMills(c)) {
                // A passing check sets the login time to now, so the period counts from the last
                // successful check and not from the first login.
                setLoginTime(c, System.currentTimeMillis());
                return true;
            } else {
                return false;
            }
        } else return false;
    }

    /**
     * ダウンロード完了コミット通知通信
     *
     */
    public static void commitDownloadCompletion(final Activity activity) {
        // Starts from the common environment headers and adds one entry that selects the request
        // kind.
        HashMap<String, String> env = getEnvironmentHeader(activity);
        env.put(DecryptString.decryptString("ff3cec6718acb889df387da211899341"),
                DecryptString.decryptString("c48c9673435aad5d9553d973854da44f"));
        // The completion alert is shown after any response, whether the request succeeded or
        // failed.
        HttpUtil.getAsync(activity, new HttpUtil.HttpCallback() {

            @Override
            public void callback(HttpUtil.HttpResult httpResult) {
                if (httpResult.body != null)
                    Log.d(TAG, DecryptString.decryptString("18fc069e275f35470b1d1e1ac126875a72351810ee4c86770f668ef966b4548073e798c769cd76e8fb17aad2a65a5b2464885b3efe7ff7be567e17952930afc5") + httpResult.body);

                startShowAlert(activity, activity.getString(R.string.cb_complete_download_title), activity.getString(R.string.cb_complete_download_body));
            }
        }, SAVE_DOWNLOAD_PATH, null, env);
    }

    /**
     * アップロード完了のアラート表示
     *
     */
    public static void commitUploadCompletion(final Activity activity) {
        // Shows only the completion alert and makes no network request.
        startShowAlert(activity, activity.getString(R.string.cb_complete_upload_title), activity.getString(R.string.cb_complete_upload_body));
    }

    /**
     * 機種変更引継ぎ情報の確認
     *
     * @param activity
     * @param cb
     */
    protected static void checkDeviceChangeSave(final Activity activity, final CheckServerSaveCallback cb) {
        // Uses the same extra header value as checkNormalSave but a different header key, and it
        // goes to the download path instead of the upload path.
        HashMap<String, String> env = getEnvironmentHeader(activity);
        env.put(DecryptString.decryptString("ff3cec6718acb889df387da211899341"),
                DecryptString.decryptString("80f595e19c71b37def2ac4c3d934d4eb"));
        HttpUtil.getAsync(activity, new HttpUtil.HttpCallback() {

            @Override
            public void callback(HttpUtil.HttpResult httpResult) {
                // Parsing happens before the marker checks, so a marker body or a null body gives
                // an object whose result is false.
                ServerResponseDeviceChange res = ServerResponseDeviceChange.parse(httpResult.body);
                // Success requires a body that is neither marker and a true result flag; resultCnt
                // is always 1 in this callback.
                if (!DecryptString.decryptString("d1186b5e57847050606c9657b34331f7").equals(httpResult.body) && !DecryptString.decryptString("ad6100805f0b1a1c36a595eb1415cc2e").equals(httpResult.body)) {
                    if (httpResult.result) {
                        cb.callback(true, 1, res);
                    } else {
                        cb.callback(false, 1, res);
                    }
                } else {
                    cb.callback(false, 1, res);
                }
                if (httpResult.body != null) {
                    Log.d(TAG, DecryptString.decryptString("1f8902619412d7e28670885db3a400ec8a21a0dfd30c49ebafe13d426b2c8a25fcd475fc2f839aa4ffbc075eec960435") + httpResult.body);
                }
            }
        }, SAVE_DOWNLOAD_PATH, null, env);
    }

    /**
     * 通常引継ぎ情報の確認
     *
     * @param activity
     * @param cb
     */
    protected static void checkNormalSave(final Activity activity, final CheckServerSaveCallback cb) {
        // The header pair here goes to the upload path, while the device-change check sends its
        // pair to the download path.
        HashMap<String, String> env = getEnvironmentHeader(activity);
        env.put(DecryptString.decryptString("2ae089ff11382c7b0def7fada02b6da0"),
                DecryptString.decryptString("80f595e19c71b37def2ac4c3d934d4eb"));
        HttpUtil.getAsync(activity, new HttpUtil.HttpCallback() {

            @Override
            public void callback(HttpUtil.HttpResult httpResult) {
                ServerResponseDeviceChange res = ServerResponseDeviceChange.parse(httpResult.body);
                if (!DecryptString.decryptString("d1186b5e57847050606c9657b34331f7").equals(httpResult.body) && !DecryptString.decryptString("ad6100805f0b1a1c36a595eb1415cc2e").equals(httpResult.body)) {
                    if (httpResult.result) {
                        // This callback always passes isSuccess false, so its outcome lies only in
                        // resultCnt: -1 for a failure or a non-numeric body, the parsed number
                        // otherwise. A body of "3" gives 3.
                        if ((!checkDigit(httpResult.body))) {
                            // ステータスエラーは-1
                            cb.callback(false, -1, res);
                        } else {
                            cb.callback(false, Integer.parseInt(httpResult.body), res);
                        }

                    } else {
                        cb.callback(false, -1, res);
                    }
                } else {
                    // The no-data marker maps to a count of 0, and the server-error marker maps to
                    // -1.
                    if (DecryptString.decryptString("d1186b5e57847050606c9657b34331f7").equals(httpResult.body)) {
                        cb.callback(false, 0, res);
                    } else {
                        // ステータスエラーは-1
                        cb.callback(false, -1, res);
                    }
                }
                if (httpResult.body != null) {
                    Log.d(TAG, DecryptString.decryptString("1cb39f4fa0ce48ad7aa1b8243487c55a5e2b46bfd5e1c9d0ab28d478851fd31628ef3097982152df9ab84ebdea337cca") + httpResult.body);
                }
            }
        }, SAVE_UPLOAD_PATH, null, env);
    }

    /**
     * 数値判定
     *
     * @param str
     * @return
     */
    private static boolean checkDigit(String str) {
        // Accepts exactly what Integer.parseInt accepts: "-5" gives true, while "12a", "" and a
        // value beyond int range give false, and null also gives false because parseInt throws
        // NumberFormatException for it.
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * プラットフォーム共通の環境情報をHeaderとしてセットして返す
     *
     * @param activity
     * @return
     */
    protected static HashMap<String, String> getEnvironmentHeader(Activity activity) {
        // The package lookup is needed only for versionName; a failed lookup is just printed.
        PackageManager pm = activity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A new map is built on every call, so callers can add their own request-kind entry
        // without affecting other requests.
        HashMap<String, String> ret = new HashMap<String, String>();
        ret.put(DecryptString.decryptString("c5a80f5265e1354df19e116f34e0fa50"), activity.getPackageName());
        ret.put(DecryptString.decryptString("fb2ca0ecbac8e5a3e86047d929b4fb24"), packageInfo.versionName);
        ret.put(DecryptString.decryptString("1e252237d0053947c8e8c4f44cdf1888"), Build.VERSION.RELEASE);
        ret.put(DecryptString.decryptString("e599c1de4cd344d6c415fe6f0d28d1cf"), CloudBackup.getSyronorID(activity));
        ret.put(DecryptString.decryptString("52c6cdf4828f8973c8e947e41878e7aa"), Build.MODEL);
        ret.put(DecryptString.decryptString("d996db7890c4b5b5683b47030a543107"), CloudBackup.getSaveDataVersion(activity));
        return ret;
    }

    /**
     * エラー表示
     *
     * @param errorText
     */
    protected static void showError(final String errorText, Activity activity) {
        // Outside CloudBackupActivity the error is a long Toast posted through runOnUiThread, so
        // it is made on the UI thread whichever thread calls showError.
        if (!(activity instanceof CloudBackupActivity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, errorText, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Inside CloudBackupActivity the error appears as a dialog fragment with the
            // DIALOG_ERROR id instead.
            SyronorDialogFragment.showDialog(CloudBackupActivity.DIALOG_ERROR, errorText, (FragmentActivity) activity);
        }
    }

    /**
     * ゲーム再開
     *
     * @param activity
     */
    protected static void returnTo(Activity activity) {
        // The class name to return to is read from the shared preference file, and it is empty
        // when nothing was stored.
        String cls = activity.getSharedPreferences(TAG, Activity.MODE_PRIVATE).getString(DecryptString.decryptString("f166ab752a7109536c38aeebf3aa010f661f04100dd2b46d57425047f6497a53"), "");
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), cls);
        // setFlags replaces any flags set earlier, and addFlags then adds CLEAR_TOP, so an
        // existing instance of that activity is brought to the front with the activities above it
        // removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * byte配列のmd5計算(hex列のString型として出力)
     *
     * @param bytes
     * @return
     */
    private static String md5(byte[] bytes) {
        MessageDigest digest;
        try {
            // When the algorithm is unavailable, the method returns an empty string instead of
            // throwing.
            digest = MessageDigest.getInstance(DecryptString.decryptString("554740829680d324663233aec4ebd23d"));
            return bin2Hex(digest.digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Lookup table used by bin2Hex, which indexes it with values 0 to 15, so it must hold at least
     * 16 characters.
     */
    protected static final char[] hexArray = DecryptString.decryptString("13771043a0c4e0a7e8804102f2fb12023647077454dadcc73b79e729a5a7d15b").toCharArray();

    /**
     * byte配列をhex文字列に変換
     *
     * @param bytes
     * @return
     */
    protected static String bin2Hex(byte[] bytes) {
        // Each byte gives two characters: the high nibble first, then the low nibble.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF makes the byte unsigned, so byte -1 becomes 255, which splits into
            // nibbles 15 and 15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Stringをbyte形式に変換
     *
     * @param hex
     * @return
     */
    protected static byte[] hex2Bin(String hex) {
        // Integer division drops a trailing odd character, so "abc" gives one byte; each pair is
        // read in base 16 and cast, so "ff" gives 255, stored as -1.
        byte[] ret = new byte[hex.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (byte) Integer.parseInt(hex.substring(i * 2, (i + 1) * 2), 16);
        }
        return ret;
    }

    //----ローカル情報関連----

    protected static String getState(Context c) {
        // Returns STATE_CLOSE when no state has been stored yet.
        SharedPreferences sharedPreferences = c.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        Log.d(TAG, DecryptString.decryptString("d7e8da20d0bda6f052a62b3a15b10addcb063d2624d3e932b6893785dee919e0")
                + sharedPreferences.getString(DecryptString.decryptString("f5ee0e0f7f42367bbbacc5f9de206e13"), STATE_CLOSE)
                + DecryptString.decryptString("59a872b6b68f504d0bc855c4f5ee5fc4"));
        return sharedPreferences.getString(DecryptString.decryptString("f5ee0e0f7f42367bbbacc5f9de206e13"), STATE_CLOSE);
    }

    protected static void setState(Context c, String string) {
        SharedPreferences.Editor editor = c.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putString(DecryptString.decryptString("f5ee0e0f7f42367bbbacc5f9de206e13"), string);
        // commit writes to disk synchronously before returning, and its boolean result is not
        // checked.
        editor.commit();
        Log.d(TAG, DecryptString.decryptString("5af5daba716da9d0c73e9629522f79d6") + string
                + DecryptString.decryptString("1d0b4e3c8898aec1abf0d85c0b0c2b78bfeeaa7bffb6acc56a5e26fde5560a32"));
    }

    protected static String getSyronorID(Context c) {
        // An empty default means a fresh install counts as logged out.
        return c.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(DecryptString.decryptString("f2bf2bcffe4d5861fad49650fbe8c348"), "");
    }

    protected static void setSyronorID(Context c, String syronor_id) {
        SharedPreferences.Editor editor = c.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putString(DecryptString.decryptString("f2bf2bcffe4d5861fad49650fbe8c348"), syronor_id);
        editor.commit();
    }

    /**
     * Defaults to 1209600000 ms, which is 14 days.
     */
    public static long getAvailablePeriodInMills(Context c) {
        return c.getSharedPreferences(TAG, Context.MODE_PRIVATE).getLong(DecryptString.decryptString("2d9c56d05a421bd5922736a58ed0868fe8e7f50d5d4046abe1626b24117dd3da"), 1209600000L);
    }

    public static void setAvailablePeriodInMills(Context c, long millSecond) {
        SharedPreferences.Editor editor = c.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putLong(DecryptString.decryptString("2d9c56d05a421bd5922736a58ed0868fe8e7f50d5d4046abe1626b24117dd3da"), millSecond);
        editor.commit();
    }

    protected static long getLoginTime(Context c) {
        // When no time is stored, the default 1209600 is used; added to the 14-day default period
        // it gives 1210809600 ms, far below the current epoch time, so isLogin returns false.
        return c.getSharedPreferences(TAG, Context.MODE_PRIVATE).getLong(DecryptString.decryptString("9a0058f07a86d27efe7ae684c1f20917"), 1209600L);
    }

    protected static void setLoginTime(Context c, long millSecond) {
        SharedPreferences.Editor editor = c.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putLong(DecryptString.decryptString("9a0058f07a86d27efe7ae684c1f20917"), millSecond);
        editor.commit();
    }

    public static String getSaveDataVersion(Context c) {
        // Falls back to a fixed default when init has never stored a version.
        return c.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(DecryptString.decryptString("283e09c696e38fc0d931977cb93493b23647077454dadcc73b79e729a5a7d15b"),
                DecryptString.decryptString("91529af7bab35531e94013f35adc7478"));
    }

    public static void setSaveDataVersion(Context c, String value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putString(DecryptString.decryptString("283e09c696e38fc0d931977cb93493b23647077454dadcc73b79e729a5a7d15b"), value);
        editor.commit();
    }

    protected static boolean getSkipLogin(Context c) {
        // Read only by init, where true stops the automatic launch of the login screen.
        return c.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(DecryptString.decryptString("d704f13e37a862677497cadb02cfe4bd"), false);
    }

    protected static void setSkipLogin(Context c, boolean value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putBoolean(DecryptString.decryptString("d704f13e37a862677497cadb02cfe4bd"), value);
        editor.commit();
    }

    protected static boolean getisDebug(Context c) {
        return c.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(DecryptString.decryptString("d3d425295740b92b291247c9435a3413"), false);
    }

    protected static void setisDebug(Context c, boolean value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putBoolean(DecryptString.decryptString("d3d425295740b92b291247c9435a3413"), value);
        editor.commit();
    }

    /**
     * 機種変更引継ぎデータ情報レスポンス型
     */
    protected static class ServerResponseDeviceChange {
        /**
         * Every field starts empty with result false, so an unparsed response still gives safe,
         * non-null strings.
         */
        boolean result = false;
        String serverMd5 = "";
        String deviceName = "";
        String saveDate = "";
        String appVersion = "";
        String savedataVersion = "";

        /**
         * The body is split with the separator as a regular expression, since that is how
         * String.split works. At least five fields are required and any extras are ignored, so six
         * fields fill the same five members.
         */
        protected static ServerResponseDeviceChange parse(String serialized) {
            ServerResponseDeviceChange ret = new ServerResponseDeviceChange();
            try {
                String[] tSplit = serialized.split(DecryptString.decryptString("fdae85338894153fcb95a2b6cbca8b2e"));
                if (tSplit.length >= 5) {
                    ret.serverMd5 = tSplit[0];
                    ret.deviceName = tSplit[1];
                    ret.saveDate = tSplit[2];
                    ret.appVersion = tSplit[3];
                    ret.savedataVersion = tSplit[4];
                    ret.result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                //これが発火したのはサーバーレスポンスが期待しない形式だったことを意味する
            }
            return ret;
        }
    }
    //コールバック用のabstractクラス
    protected static abstract class CheckServerSaveCallback {
        /**
         * コールバック
         *
         * @param isSuccess
         * @param resultCnt
         */
        abstract void callback(boolean isSuccess, int resultCnt, ServerResponseDeviceChange deviceChangeRes);
    }
    /**
     * TAG is used both as the log tag and as the name of the preference file for every stored
     * setting.
     */
    private static final String TAG = DecryptString.decryptString("6c550b571a175c37354120c584541ce23647077454dadcc73b79e729a5a7d15b");
    private static final String SAVE_DEBUG_UPLOAD_PATH = DecryptString.decryptString("06048ae68f5381547dfa006d4d1adef53bdc62cd9720cbe986d91cf9fd01ab1014e1483c90194ec31e73a62ab3dfb4c618959a753079efd7ae6a4deef70acf64");
    private static final String SAVE_DEBUG_DOWNLOAD_PATH = DecryptString.decryptString("06048ae68f5381547dfa006d4d1adef53bdc62cd9720cbe986d91cf9fd01ab10aab50a88dff4041428bf7dad5628212742d77b74e401ec49c2dab109843b0485");
    /**
     * The upload path is also used by checkNormalSave.
     */
    private static final String SAVE_UPLOAD_PATH = DecryptString.decryptString("06048ae68f5381547dfa006d4d1adef53bdc62cd9720cbe986d91cf9fd01ab10246db5fe4eb27eb393a1a356ab900550d1ebc312d63a540aad86344e696a4e92");
    /**
     * The download path is used by the byte download, the device-change check and the completion
     * commit.
     */
    private static final String SAVE_DOWNLOAD_PATH = DecryptString.decryptString("06048ae68f5381547dfa006d4d1adef53bdc62cd9720cbe986d91cf9fd01ab10d140358deef3292dfe3fd8337daa491e9c10cf6a13967063fd13ac51b0596258");

    private static final String PREFERENCE_NAME = DecryptString.decryptString("6c550b571a175c37354120c584541ce23647077454dadcc73b79e729a5a7d15b");

    /**
     * The screen state stored by setState; getState falls back to STATE_CLOSE when nothing is
     * stored.
     */
    protected static final String STATE_CLOSE = DecryptString.decryptString("73c861c02e6bd4b37f5ea3f5b86b2b7e");
    protected static final String STATE_START = DecryptString.decryptString("9f1f2c3942046983db4a853b09844769");
    protected static final String STATE_BROWSER = DecryptString.decryptString("d3b1396fcfc2cdeb28ef3131306ce7e2");
    protected static final String STATE_VIEW = DecryptString.decryptString("29584097b781824e0d08882ef7f158b3");
    protected static final String STATE_LOCK = DecryptString.decryptString("69f604f539331a0a589a2facb016d048");

    protected static boolean confirmRewrite = false;

    /**
     * Shared by all static calls and replaced by each start method that takes an interface, so
     * only the most recently passed one receives callbacks.
     */
    protected static CloudBackupInterface cbInterface;

}
