/*
 * Shows a login prompt dialog whose browser and register buttons both call launchBrowser.
 * launchBrowser records STATE_BROWSER in CloudBackup and starts an activity for an Intent carrying
 * LOGIN_URL plus a query string built from the package name and locale. The skip button and
 * cancelling the dialog both close a hosting CloudBackupActivity; skip also stores a skip-login
 * flag when the checkbox is ticked. onCreateDialog reads its arguments without a null check, so
 * instances must come from dialog().
 */
package jp.syronor.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.decryptstringmanager.DecryptString;

import java.util.Locale;

public class LoginFragment extends DialogFragment {

    public static final String LOGIN_URL = DecryptString.decryptString("06048ae68f5381547dfa006d4d1adef531225d877d12963b7633b7aa0436b4af19666fc05021f629e4dae29b5f6c4c71");

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.cb_login, null);

        builder.setView(layout);

        // Buttons are null-checked so a layout without them still builds; this button and the
        // register button lead to the same launchBrowser.
        Button loginBrowserButton = layout.findViewById(R.id.cb_login_browser);
        if (loginBrowserButton != null) {
            loginBrowserButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchBrowser();
                }
            });
        }

        Button registerButton = layout.findViewById(R.id.cb_login_register);
        if (registerButton != null) {
            registerButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchBrowser();
                }
            });
        }

        final CheckBox doNotCheckBox = layout.findViewById(R.id.cb_never_checkbox);
        // Read with the same key that dialog() writes; when false, the checkbox is hidden.
        boolean hasDoNotCheckBox = getArguments().getBoolean(DecryptString.decryptString("ee34b63e4166eb1488d96740487fc88c"));
        if(!hasDoNotCheckBox){
            doNotCheckBox.setVisibility(View.GONE);
        }

        Button skipButton = layout.findViewById(R.id.cb_login_skip);
        if (skipButton != null) {
            skipButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a ticked checkbox saves the skip flag; either way the dialog is
                    // dismissed and a CloudBackupActivity host is closed.
                    if(doNotCheckBox.isChecked()){
                        CloudBackup.setSkipLogin(getActivity(), true);
                    }
                    dismiss();
                    if(getActivity() instanceof CloudBackupActivity) {
                        ((CloudBackupActivity)getActivity()).close();
                    }
                }
            });
        }

        return builder.create();
    }

    /**
     * Opens the login page in the browser.
     */
    private void launchBrowser() {
        try {
            final Locale locale = Locale.getDefault();
            // The query string is the package name after a fixed prefix. It ends with the current
            // language code when that matches one fixed language, and with a fixed default suffix
            // otherwise.
            String queryStr = DecryptString.decryptString("4b638cbc2e8f3a1dcee4d237f815c322") + getActivity().getPackageName();
            if (locale.getLanguage().equals(DecryptString.decryptString("1273c45b57d1bc966930bded19a2a888"))) {
                queryStr += DecryptString.decryptString("e4d150fde29af411394a15402bd63c89") + locale.getLanguage();
            }
            else {
                queryStr += DecryptString.decryptString("3b99c7383f3902855224290cd1de6363");
            }
            // The state is set before the intent is started, so it is already recorded when the
            // host activity is finished below.
            CloudBackup.setState(getActivity(), CloudBackup.STATE_BROWSER);
            /* launch browser */
            Intent intent = new Intent(DecryptString.decryptString("95410414e112bc0cc86b6898bb20568e7827c0eaf23e4a00f526b65f1cf06bbc"), Uri.parse(LOGIN_URL + queryStr));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            if(getActivity() instanceof CloudBackupActivity) {
                getActivity().finish();
            }
        }
        catch (Exception e) {
            // Any failure, such as no activity able to handle the intent, shows the offline error
            // dialog through SyronorDialogFragment.
            SyronorDialogFragment.showDialog(CloudBackupActivity.DIALOG_ERROR, getString(R.string.cb_offline), getActivity());
        }
    }

    public static LoginFragment dialog(boolean hasCheckBox) {
        LoginFragment fragment = new LoginFragment();

        Bundle args = new Bundle();
        args.putBoolean(DecryptString.decryptString("ee34b63e4166eb1488d96740487fc88c"), hasCheckBox);
        fragment.setArguments(args);
        // Being cancelable lets back or an outside touch cancel the dialog, which runs onCancel
        // below.
        fragment.setCancelable(true);
        return fragment;
    }

    /**
     * A CloudBackupActivity host is closed, as after a skip.
     */
    public void onCancel(DialogInterface dialog){
        if(getActivity() instanceof CloudBackupActivity) {
            ((CloudBackupActivity)getActivity()).close();
        }
        super.onCancel(dialog);
    }
}
