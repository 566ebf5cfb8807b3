/*
 * Hosts the cloud backup flow, driven by the caller's intent and by a state value that CloudBackup
 * stores between launches. onNewIntent() keeps each new intent, and onResume() passes the current
 * intent to handleIntentExtra() unless the state is STATE_CLOSE. handleIntentExtra() finishes a
 * browser login, dispatches on a status extra to show a dialog or upload data, or closes, and
 * after a dispatch marks the state STATE_VIEW. Dialog choices come back through onPositiveButton()
 * and onNegativeButton() keyed by the DIALOG_ ids, and close() notifies CloudBackup.cbInterface
 * when ending the flow.
 */
package jp.syronor.backup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.decryptstringmanager.DecryptString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CloudBackupActivity extends AppCompatActivity implements SyronorDialogFragment.SyronorDialogListener {

    /**
     * Dialog ids passed to SyronorDialogFragment and returned to onPositiveButton() and
     * onNegativeButton(); DIALOG_ERROR_WITHOUT_END matches no branch there, so its buttons trigger
     * nothing in this class.
     */
    public static int DIALOG_ERROR = 0;
    public static int DIALOG_ERROR_WITHOUT_END = 1;
    public static int DIALOG_CONFIRM_UPLOAD = 10;
    public static int DIALOG_CONFIRM_UPLOAD_REWRITE = 11;
    public static int DIALOG_CONFIRM_DOWNLOAD = 12;
    public static int DIALOG_LOGOUT = 13;
    public static int DIALOG_LOGIN_DEVICE_CHECK = 14;
    public static int DIALOG_LOGIN_NORMAL_SAVE = 15;

    private static final String TAG =DecryptString.decryptString("41f4ecf13dd774e8e69411cdb9b1a318b3c38c562f5f032674235b18df9e9275");

    /**
     * Connecting indicator shown from onCreate(); close() dismisses and clears it, and onDestroy()
     * dismisses it if still set.
     */
    private ProgressDialog pd = null;

    /**
     * Order matters: the progress dialog goes first, then STATE_CLOSE is stored so a later
     * onResume() closes straight away, then the callback interface is told, and only then does the
     * activity finish.
     */
    public void close(){
        if(pd != null) {
            pd.dismiss();
            pd = null;
        }
        CloudBackup.setState(this,CloudBackup.STATE_CLOSE);
        if(CloudBackup.cbInterface!=null)CloudBackup.cbInterface.onFinish();
        CloudBackupActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate() so it applies to the window and the
        // inflated views.
        setTheme(R.style.CloudBackupAppCompatTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cb_main_activity);
        Toolbar toolbar = findViewById(R.id.kcb_tool_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pd = new ProgressDialog(this);
        pd.setMessage(getText(R.string.cb_connecting));
        // Not cancelable, so the user cannot dismiss it; it stays until close() or onDestroy().
        pd.setCancelable(false);
        pd.show();

        String prevState = CloudBackup.getState(this);
        // STATE_VIEW is stored after an intent has been dispatched, so starting in that state
        // closes the activity at once.
        if(prevState.equals(CloudBackup.STATE_VIEW)){
            CloudBackupActivity.this.close();
        }
    }

    @Override
    protected void onDestroy() {
        if(pd != null){
            // Dismissing here keeps the dialog window from leaking when the activity is destroyed
            // without close().
            pd.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Does nothing while finishing or while the state is STATE_LOCK; otherwise requires network,
     * then chooses among completing a browser login, dispatching on the status extra, or closing.
     */
    private void handleIntentExtra(Intent intent) {
        if(!isFinishing()){
            String prevState = CloudBackup.getState(this);

            // STATE_LOCK is stored before the server checks of a browser login start, so a resume
            // while they run does not start them again.
            if(prevState.equals(CloudBackup.STATE_LOCK)) return;

            String status = intent.getStringExtra(DecryptString.decryptString("000a22e42d39a229c03071373ecb7d71"));
            if (HttpUtil.reachable(this)) {

                String deviceName =intent.getStringExtra(DecryptString.decryptString("374c79f18af4b9c0e753894c37cc055a"));
                // Defaults to an empty string so the download dialog title does not begin with
                // null.
                if(deviceName==null)deviceName="";
                if(status!=null)Log.d(TAG, DecryptString.decryptString("48b44a857f43f391cb7956f96be55b42") + status);
                // Trace of the two gates: a non-null status with state STATE_VIEW returns without
                // action; a non-null status with STATE_START skips to the status dispatch below;
                // any other case, including a null status, goes to the browser-login check and
                // otherwise closes.
                if (!(status!=null && CloudBackup.getState(this).equals(CloudBackup.STATE_VIEW))) {
                    if (!(status!=null && CloudBackup.getState(this).equals(CloudBackup.STATE_START))) {
                        // A browser login comes back as an intent whose action equals one fixed
                        // value while the state is STATE_BROWSER; its data URI host carries the
                        // ID.
                        if(CloudBackup.getState(this).equals(CloudBackup.STATE_BROWSER)){
                            String action = intent.getAction();
                            if(DecryptString.decryptString("95410414e112bc0cc86b6898bb20568e7827c0eaf23e4a00f526b65f1cf06bbc").equals(action)){
                                Uri uri = intent.getData();
                                // The host must split into at least two pieces, because the second
                                // piece is the one saved.
                                String [] array = uri.getHost().split(DecryptString.decryptString("b18348a89cd5821e4b155bda76a51aba"));
                                Log.d(TAG, DecryptString.decryptString("d226e74b42487d098d9a554f9375d8c2e5a2a6e97001b11287d40f945ba1ffce3647077454dadcc73b79e729a5a7d15b"));
                                CloudBackup.setSyronorID(getApplicationContext(),array[1]);//URLのホストからKemcoIDを取り出して保存
                                CloudBackup.setLoginTime(this, System.currentTimeMillis());
                                Log.d(DecryptString.decryptString("803772e7db0b4d47c0a83ec6427439a1"),array[1]);
                                CloudBackup.setState(this,CloudBackup.STATE_LOCK);
                                Log.d(TAG,DecryptString.decryptString("342d23d21b7ce50ad80f9883f5b3125cb63bda201aba37ed7e7dd0b9d007cc1c6741ee28eb64c4fce4aac99fa66c2663"));
                                // First looks for a device-change save and downloads it directly
                                // when found; otherwise checks for a normal save, closing when
                                // none exists (resultCnt 0 or less) or the activity is finishing,
                                // and asking with DIALOG_LOGIN_NORMAL_SAVE when one does.
                                CloudBackup.checkDeviceChangeSave(this, new CloudBackup.CheckServerSaveCallback() {
                                    @Override
                                    void callback(boolean isSuccess, int resultCnt, CloudBackup.ServerResponseDeviceChange serverResponse) {
                                        if (isSuccess) {
                                            CloudBackup.startDownload(CloudBackupActivity.this, CloudBackup.cbInterface, serverResponse);
                                        } else {
                                            CloudBackup.checkNormalSave(CloudBackupActivity.this, new CloudBackup.CheckServerSaveCallback() {
                                                @Override
                                                void callback(boolean isSuccess, int resultCnt, CloudBackup.ServerResponseDeviceChange serverResponse) {
                                                    if (resultCnt<=0||CloudBackupActivity.this.isFinishing()) {
                                                        CloudBackupActivity.this.close();
                                                    } else {
                                                        DialogFragment dialog = SyronorDialogFragment.dialog(
                                                                CloudBackupActivity.DIALOG_LOGIN_NORMAL_SAVE,
                                                                getString(R.string.cb_login_normal_save_title),
                                                                getString(R.string.cb_login_normal_save_body),
                                                                true,
                                                                CloudBackupActivity.this,
                                                                getString(R.string.cb_login_normal_save_yes),
                                                                getString(R.string.cb_login_normal_save_no),
                                                                false
                                                        );
                                                        SyronorDialogFragment.showDialog(dialog, CloudBackupActivity.this);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                // Returning here skips the STATE_VIEW update, so the state stays
                                // STATE_LOCK while the callbacks run.
                                return;
                            }
                        }
                        // Any intent that reaches here closes the activity, unless the state is
                        // already STATE_VIEW.
                        if(!CloudBackup.getState(this).equals(CloudBackup.STATE_VIEW)){
                            this.close();
                            Log.d(TAG,DecryptString.decryptString("f499fad24e1b916737d9365f87bf9661a87164ec6087b2bf24fc1b08850324ca"));
                        }
                        return;
                    }
                } else {
                    return;
                }

                // Each branch matches the status extra against one fixed value; an unmatched
                // status shows nothing but still sets STATE_VIEW below.
                if(DecryptString.decryptString("06cb390698ac4bb0565a5931a196b162").equals(status)){
                    boolean hasCheckBox = intent.getBooleanExtra(DecryptString.decryptString("ee34b63e4166eb1488d96740487fc88c"),false);
                    // Logged-in users get the AnshinFragment menu, which first queries the server;
                    // others get the login dialog, whose checkbox flag comes from the intent and
                    // is false if absent.
                    if(CloudBackup.isLogin(this)){
                        AnshinFragment.showDialog(this);
                    }else{
                        DialogFragment dialog = LoginFragment.dialog(hasCheckBox);
                        FragmentTransaction transaction = CloudBackupActivity.this.getSupportFragmentManager().beginTransaction();
                        transaction.add(dialog, null);
                        transaction.commitAllowingStateLoss();
                    }
                }else if(DecryptString.decryptString("f76aeaff2014bfd4c77cd335deca5734").equals(status)){
                    // The payload comes from the byte-array extra when present, else from the file
                    // named by the path extra; with neither, or an unreadable file, null is passed
                    // to the upload.
                    byte [] data = null;
                    if(intent.hasExtra(DecryptString.decryptString("d767e1203ebf588ce39623e16f8d58a8"))){
                        data = intent.getByteArrayExtra(DecryptString.decryptString("d767e1203ebf588ce39623e16f8d58a8"));
                    }else if(intent.hasExtra(DecryptString.decryptString("5db2065c06bcb123a51e16c3e8350a89"))){
                        data = loadFile(intent.getStringExtra(DecryptString.decryptString("5db2065c06bcb123a51e16c3e8350a89")));
                    }
                    CloudBackup.upload(data, this,DecryptString.decryptString("550af62f4709f21e586f8fb770151c11"));
                }else if(DecryptString.decryptString("b845407b8cb2bb155a88b809f7dd7788").equals(status)){
                    byte [] data = null;
                    if(intent.hasExtra(DecryptString.decryptString("d767e1203ebf588ce39623e16f8d58a8"))){
                        data = intent.getByteArrayExtra(DecryptString.decryptString("d767e1203ebf588ce39623e16f8d58a8"));
                    }else if(intent.hasExtra(DecryptString.decryptString("5db2065c06bcb123a51e16c3e8350a89"))){
                        data = loadFile(intent.getStringExtra(DecryptString.decryptString("5db2065c06bcb123a51e16c3e8350a89")));
                    }
                    // confirmRewrite carries the choice made in onPositiveButton(): true after the
                    // overwrite confirmation, false after the plain one.
                    CloudBackup.uploadDeviceChangeSave(data,this,CloudBackup.confirmRewrite);
                    CloudBackup.confirmRewrite = false;//CloudBackupの仕事が終わったらもとにもどす
                }else if(DecryptString.decryptString("ed2e5116fc0f3033076ca7852a70dce7").equals(status)){
                    DialogFragment dialog = SyronorDialogFragment.dialog(
                                CloudBackupActivity.DIALOG_CONFIRM_DOWNLOAD,
                                deviceName + getString(R.string.cb_download_confirm_title),
                                getString(R.string.cb_download_confirm_body),
                                true,
                                CloudBackupActivity.this,
                                getString(R.string.cb_download),
                                getString(R.string.cb_cancel),
                                true
                        );
                    SyronorDialogFragment.showDialog(dialog, CloudBackupActivity.this);
                }else if(DecryptString.decryptString("2cd09abc53165074f857da25e5baf2d8").equals(status)){
                    // Both login-status messages use DIALOG_ERROR, so their negative button closes
                    // the activity.
                    if(!CloudBackup.isLogin(this)){
                        DialogFragment dialog = SyronorDialogFragment.dialog(CloudBackupActivity.DIALOG_ERROR,
                                getString(R.string.cb_show_not_login_title),
                                getString(R.string.cb_show_not_login),
                                false,
                                CloudBackupActivity.this);
                        SyronorDialogFragment.showDialog(dialog,CloudBackupActivity.this);
                    }else{
                        DialogFragment dialogErrorFragment = SyronorDialogFragment.dialog(CloudBackupActivity.DIALOG_ERROR,
                                getString(R.string.cb_show_login_title),
                                getString(R.string.cb_show_login),
                                false,
                                CloudBackupActivity.this);
                        SyronorDialogFragment.showDialog(dialogErrorFragment, CloudBackupActivity.this);
                    }
                }else if(DecryptString.decryptString("949fb84209af8c86cf1400eaaaa21baf").equals(status)){
                    // Title and body come straight from the intent extras and are null if those
                    // extras are absent.
                    String title = intent.getStringExtra(DecryptString.decryptString("aff5bd32023a15b9dfa93ed0ec227434"));
                    String body = intent.getStringExtra(DecryptString.decryptString("baa11a4d6033c1055fbeac8edc210812"));
                    DialogFragment dialogErrorFragment = SyronorDialogFragment.dialog(CloudBackupActivity.DIALOG_ERROR,
                            title,
                            body,
                            false,
                            CloudBackupActivity.this);
                    SyronorDialogFragment.showDialog(dialogErrorFragment, CloudBackupActivity.this);
                }
                // Reached after every dispatch above, so a re-delivered status intent later
                // returns early and a fresh onCreate() closes at once.
                CloudBackup.setState(this,CloudBackup.STATE_VIEW);
            } else {
                Log.d(TAG, DecryptString.decryptString("a151846aed3ddc74d77b806131e5a23da983dd0ba70e587b0c81a3dd87467d2e3ede1009858dc3665b062a767cd1e6873647077454dadcc73b79e729a5a7d15b"));
                // Offline: the upload status, the same value matched by the upload branch, closes
                // silently, while any other status shows the offline error dialog, whose negative
                // button closes.
                if(!DecryptString.decryptString("f76aeaff2014bfd4c77cd335deca5734").equals(status)) {
                    SyronorDialogFragment.showDialog(CloudBackupActivity.DIALOG_ERROR,
                            getString(R.string.cb_offline),
                            CloudBackupActivity.this);
                }else{
                    this.close();
                }
            }
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and returns its bytes; a missing file
     * or read error returns null, and the stream is closed in every case.
     */
    private byte [] loadFile(String name){
        FileInputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            in = new FileInputStream(new File(name));
            byte [] buf=new byte[1024];
            int len;
            while((len = in.read(buf)) != -1){
                out.write(buf,0,len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if(in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out.toByteArray();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent() makes getIntent() in onResume() return this intent; without it the earlier
        // intent would be handled again.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, DecryptString.decryptString("cc2e531c1b5ea92310fb55f94cff7d14cc11d7984cdbbf9ab5bd555195bb4936"));
        super.onResume();
        // STATE_CLOSE means an earlier close() ran, so the activity finishes again instead of
        // handling the intent.
        if(!CloudBackup.getState(this).equals(CloudBackup.STATE_CLOSE)){
            handleIntentExtra(getIntent());
        }else{
            this.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        // The toolbar's up arrow ends the backup flow the same way cancel does.
        if (id == android.R.id.home) {
            CloudBackupActivity.this.close();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPositiveButton(int dialogId) {
        // Upload confirmations close first, then record in the static CloudBackup.confirmRewrite
        // whether overwrite was chosen and ask the host app for data through
        // requestDeviceChangeUpload(); the flag is read when the device-change upload status later
        // arrives.
        if(dialogId == DIALOG_CONFIRM_UPLOAD){
            CloudBackupActivity.this.close();
            CloudBackup.confirmRewrite = false;
            CloudBackup.cbInterface.requestDeviceChangeUpload();
        }
        if(dialogId == DIALOG_CONFIRM_UPLOAD_REWRITE){
            CloudBackupActivity.this.close();
            CloudBackup.confirmRewrite = true;
            CloudBackup.cbInterface.requestDeviceChangeUpload();
        }
        if(dialogId == DIALOG_CONFIRM_DOWNLOAD){
            // Download keeps the activity open; CloudBackup.download() receives it as context.
            CloudBackup.download(this);
        }
        if(dialogId == DIALOG_LOGOUT){
            CloudBackup.logout(this);
            CloudBackupActivity.this.close();
        }
        // For the normal-save question, yes only closes and keeps the login, while no in
        // onNegativeButton() logs out before closing.
        if(dialogId == DIALOG_LOGIN_NORMAL_SAVE){
            CloudBackupActivity.this.close();
        }
    }

    @Override
    public void onNegativeButton(int dialogId) {
        // Negative on an error dialog or a declined download ends the flow; ids without a branch
        // here are ignored.
        if(dialogId == DIALOG_ERROR){
            CloudBackupActivity.this.close();
        }
        if(dialogId == DIALOG_LOGIN_NORMAL_SAVE){
            CloudBackup.logout(this);
            CloudBackupActivity.this.close();
        }
        if(dialogId == DIALOG_CONFIRM_DOWNLOAD){
            CloudBackupActivity.this.close();
        }
    }

}
