/*
 * Shows the logged-in backup menu dialog for CloudBackupActivity. showDialog() first asks
 * CloudBackup whether a device-change save exists on the server, then builds the fragment with
 * that flag in its arguments and the server response in a field. onCreateDialog() uses the flag to
 * hide the download button and to pick the upload wording and confirmation id. Confirmations
 * report back to the host through SyronorDialogFragment.SyronorDialogListener, and cancelling
 * closes the whole activity.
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.decryptstringmanager.DecryptString;

import java.util.Locale;

public class AnshinFragment extends DialogFragment {

    /**
     * Set directly by showDialog() rather than through arguments, and handed to
     * CloudBackup.startDownload() by the download button.
     */
    CloudBackup.ServerResponseDeviceChange serverResponse;
    /**
     * Base address for the ID-check page; the package name, a language part and the stored ID are
     * appended when the check button is pressed.
     */
    private static final String CHECK_URL =DecryptString.decryptString("06048ae68f5381547dfa006d4d1adef539d9eaf494181df310a44dac77525101c163f934a5ccde257b315c10a451d8e9");

    public static void showDialog(final CloudBackupActivity activity){

        CloudBackup.checkDeviceChangeSave(activity, new CloudBackup.CheckServerSaveCallback() {
            @Override
            void callback(boolean isSuccess, int resultCnt, CloudBackup.ServerResponseDeviceChange serverResponse) {
                AnshinFragment instance = new AnshinFragment();
                Bundle args = new Bundle();
                args.putBoolean(DecryptString.decryptString("2bb7498c3c3e22f84f15fae48aa3801b446c294401e71018266e64c1819f4755"),isSuccess);
                instance.setArguments(args);
                instance.setCancelable(true);
                instance.serverResponse = serverResponse;
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(instance, null);
                // If the callback runs after the activity has saved its state, a plain commit()
                // would throw IllegalStateException; this variant does not.
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final boolean hasDeviceChangeSave = args.getBoolean(DecryptString.decryptString("2bb7498c3c3e22f84f15fae48aa3801b446c294401e71018266e64c1819f4755"));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.cb_anshin, null);

        builder.setView(view);
        // The positive slot carries the cancel label: it closes the whole backup activity, or only
        // this dialog when hosted elsewhere.
        builder.setPositiveButton(R.string.cb_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!(getActivity() instanceof CloudBackupActivity)){
                    dismiss();
                }else {
                    ((CloudBackupActivity) getActivity()).close();
                }
            }
        });

        String buttonText = getString(R.string.cb_anshin_devicechange);
        Button devicechange = view.findViewById(R.id.cb_anshin_download);
        devicechange.setText(buttonText);
        devicechange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then starts the download with the server response captured in
                // showDialog().
                AnshinFragment.this.dismiss();
                CloudBackup.startDownload(getActivity(), CloudBackup.cbInterface, serverResponse);
            }
        });
        // With no device-change save the download button is set to GONE, so it takes no space in
        // the layout.
        if(!hasDeviceChangeSave) devicechange.setVisibility(View.GONE);

        // For example, with a device-change save this button shows the overwrite text and confirms
        // with DIALOG_CONFIRM_UPLOAD_REWRITE; without one it shows the upload text and confirms
        // with DIALOG_CONFIRM_UPLOAD.
        buttonText = hasDeviceChangeSave ? getString(R.string.cb_anshin_overwrite) : getString(R.string.cb_anshin_upload);
        Button upload = view.findViewById(R.id.cb_anshin_upload);
        upload.setText(buttonText);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must implement SyronorDialogListener or this cast fails; it
                // receives the chosen dialog id in onPositiveButton().
                DialogFragment dialog = SyronorDialogFragment.dialog(
                        hasDeviceChangeSave ? CloudBackupActivity.DIALOG_CONFIRM_UPLOAD_REWRITE :  CloudBackupActivity.DIALOG_CONFIRM_UPLOAD,
                        getString(R.string.cb_upload_confirm_title),
                        getString(R.string.cb_upload_confirm_body),
                        true,
                        (SyronorDialogFragment.SyronorDialogListener) getActivity(),
                        getString(R.string.cb_upload),
                        getString(R.string.cb_cancel),
                        true
                );
                SyronorDialogFragment.showDialog(dialog, getActivity());

            }
        });

        Button findSyronorID = view.findViewById(R.id.cb_anshin_check);
        Button logOut = view.findViewById(R.id.cb_anshin_logout);
        // findViewById returns null when the inflated layout lacks this id, so the listener is
        // attached only when the button exists; the same holds for the check button below.
        if (logOut != null) {
        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is offered only inside CloudBackupActivity, which handles DIALOG_LOGOUT
                // by logging out and closing.
                if(getActivity() instanceof CloudBackupActivity) {
                    DialogFragment dialog = SyronorDialogFragment.dialog(CloudBackupActivity.DIALOG_LOGOUT,
                            getString(R.string.cb_anshin_logout),
                            getString(R.string.cb_anshin_logout_confirm),
                            true,
                            (SyronorDialogFragment.SyronorDialogListener) getActivity());
                    SyronorDialogFragment.showDialog(dialog, getActivity());
                }
            }
        });
        }
        if (findSyronorID != null) {
            findSyronorID.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = null;
                    if (getActivity() instanceof CloudBackupActivity) {
                        try {
                            Locale locale = Locale.getDefault();

                            // The address is the base plus a fixed piece and the package name; a
                            // language segment and the stored ID follow.
                            String address = CHECK_URL + DecryptString.decryptString("4b638cbc2e8f3a1dcee4d237f815c322")+ getActivity().getPackageName();
                            String url;
                            // When the default locale's language equals one fixed code, that
                            // language goes into the URL; any other language gets a fixed segment
                            // instead.
                            if (locale.getLanguage().equals(DecryptString.decryptString("1273c45b57d1bc966930bded19a2a888"))) {
                                url = address + DecryptString.decryptString("e4d150fde29af411394a15402bd63c89") + locale.getLanguage()
                                        + DecryptString.decryptString("72575c6a0ed19fb8036b00666a2d3440") + CloudBackup.getSyronorID(getActivity());
                            } else {
                                url = address + DecryptString.decryptString("3b99c7383f3902855224290cd1de6363")
                                        + DecryptString.decryptString("72575c6a0ed19fb8036b00666a2d3440") + CloudBackup.getSyronorID(getActivity());
                            }
                            browserIntent = new Intent(DecryptString.decryptString("95410414e112bc0cc86b6898bb20568e7827c0eaf23e4a00f526b65f1cf06bbc"), Uri.parse(url));
                            // FLAG_ACTIVITY_NEW_TASK lets the page open in its own task.
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            SyronorDialogFragment.showDialog(CloudBackupActivity.DIALOG_ERROR,
                                    getString(R.string.cb_offline),
                                    getActivity());

                        }
                    }
                }
            });

        }


        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((CloudBackupActivity) getActivity()).close();
        super.onCancel(dialog);
    }
}
