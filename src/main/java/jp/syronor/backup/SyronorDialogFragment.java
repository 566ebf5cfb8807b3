/*
 * Builds a titled AlertDialog from values packed into the fragment arguments by the dialog
 * factories. Its buttons and cancellation go to a weakly held SyronorDialogListener. The listener
 * is resolved in two places: onAttach takes the host activity and onCreateDialog takes the target
 * fragment, whichever the factory recorded. Each dialog carries an integer id, and creating one
 * first dismisses any showing SyronorDialogFragment with the same id, so a new dialog replaces one
 * already showing with that id. The showDialog helpers add the fragment with
 * commitAllowingStateLoss.
 */
package jp.syronor.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.decryptstringmanager.DecryptString;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Dialog whose button presses go to a SyronorDialogListener. TARGET_IS_FRAGMENT is 2 when the
 * listener is the host activity and 1 when it is the target fragment. It is absent, so 0, when the
 * listener is neither, and then no callback fires.
 */
public class SyronorDialogFragment extends DialogFragment {

    public static final String TARGET_IS_FRAGMENT = DecryptString.decryptString("5bac23174244c9d162412c0776a6888bf5d15087c899d1285272e41215422dcc");
    /**
     * Argument keys: dialog() writes them and onCreateDialog reads them back through the same
     * constants.
     */
    public static final String DIALOG_ID = DecryptString.decryptString("f860f0afb794f0d5c1ec21f53b4b16fb");
    public static final String MESSAGE = DecryptString.decryptString("662af957f0c1b8c5df955a9e02e89bf8");
    public static final String HAS_YES_NO = DecryptString.decryptString("0806b175a4f759a28154c786d2e427fe");
    public static final String TITLE = DecryptString.decryptString("eb7d07c10670d9aa37f7d900b0a7bfca");
    public static final String POSITIVE_TEXT = DecryptString.decryptString("bf67723ba7e1300c2caf40ab99f9064c");
    public static final String NEGATIVE_TEXT = DecryptString.decryptString("a7a720be4c216ee91ea16b321d3d170c");
    public static final String HTML_MESSAGE = DecryptString.decryptString("d98c65fcb7f396cd215c81409bed3b88");

    /**
     * Held weakly so the dialog does not keep its activity or fragment alive. It stays null when
     * no listener was recorded, and every callback checks both the reference and its target for
     * null.
     */
    private WeakReference<SyronorDialogListener> listener;
    /**
     * Set by dialog() and read again from the arguments in onCreateDialog, because a fragment
     * recreated by the system gets its arguments back but not this field.
     */
    private int dialogId = 0;

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof SyronorDialogListener) {
            // The arguments must already be set, as dialog() does, since they are read here
            // without a null check; flag 2 means the activity is the listener.
            if( getArguments().getInt(TARGET_IS_FRAGMENT) == 2 ) {
                listener = new WeakReference<SyronorDialogListener>((SyronorDialogListener)activity);
            }
        }
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialogId = getArguments().getInt(DIALOG_ID);
        // Runs before this fragment's own dialog exists, so only other showing dialogs with the
        // same id are dismissed; for example, showing id 5 twice closes the first before the
        // second appears.
        deleteDialog(getFragmentManager(), dialogId);

        String title = getArguments().getString(TITLE);
        title = (title == null) ? "" : title;
        String message = getArguments().getString(MESSAGE);
        message = (message == null) ? "" : message;
        // Null button texts fall back to the yes and no string resources; title and message fall
        // back to empty strings.
        String positiveText = getArguments().getString(POSITIVE_TEXT);
        positiveText = (positiveText == null) ? getString(R.string.cb_yes) : positiveText;
        String negativeText = getArguments().getString(NEGATIVE_TEXT);
        negativeText = (negativeText == null) ? getString(R.string.cb_no) : negativeText;
        String oneButtonText = getArguments().getString(POSITIVE_TEXT);
        oneButtonText = (oneButtonText == null) ? DecryptString.decryptString("06c8cd2c1248feb2d95973f9e376a3e7") : oneButtonText;
        boolean hasYesNo = getArguments().getBoolean(HAS_YES_NO);

        if(!(listener instanceof SyronorDialogListener)) {
            // Flag 1 means the listener is the target fragment set by dialog(); it is picked up
            // here rather than in onAttach.
            if(getArguments().getInt(TARGET_IS_FRAGMENT) == 1 ) {
                if(getTargetFragment() instanceof SyronorDialogListener){
                    listener = new WeakReference<SyronorDialogListener>((SyronorDialogListener)getTargetFragment());
                }
            }
        }

        boolean htmlMessage = getArguments().getBoolean(HTML_MESSAGE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(DecryptString.decryptString("edc96e69cb652869542d125c44d721be"));
        View layout = inflater.inflate(R.layout.cb_dialog_title, getActivity().findViewById(R.id.layout_root));
        TextView titleText = layout.findViewById(R.id.cb_dialog_title_text);
        titleText.setText(title);

        builder.setCustomTitle(layout);
        builder.setCancelable(false);

        // With htmlMessage the message goes through Html.fromHtml, so markup such as <b> shows as
        // bold instead of as raw tags.
        if( !htmlMessage ) {
            builder.setMessage(message);
        }else{
            builder.setMessage(Html.fromHtml(message));
        }

        // In single-button mode the only button sits in the negative slot and reports
        // onNegativeButton, the same callback as the No button and as cancelling.
        if(!hasYesNo) {
            builder.setNegativeButton(oneButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listener != null && listener.get() != null) {
                        listener.get().onNegativeButton(dialogId);
                    }
                }
            });
        }
        else {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listener != null && listener.get() != null) {
                        listener.get().onNegativeButton(dialogId);
                    }
                }
            });

            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onPositiveButton(dialogId);
                    }
                }
            });
        }

        // DialogFragment applies its own cancelable flag to the dialog it manages, so this true
        // takes over from the builder's false. Back and outside touches then cancel the dialog and
        // reach onCancel.
        setCancelable(true);
        AlertDialog alertDialog = builder.create();
        /* Cancel on outside touch  */
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    public static SyronorDialogFragment dialog(int dialogId, String title, String message, boolean hasYesNo, SyronorDialogListener dialogListener,
                                             String positiveText, String negativeText, boolean htmlMessage) {
        SyronorDialogFragment fragment = new SyronorDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putInt(DIALOG_ID, dialogId);
        args.putBoolean(HAS_YES_NO, hasYesNo);
        args.putString(POSITIVE_TEXT, positiveText);
        args.putString(NEGATIVE_TEXT, negativeText);
        args.putBoolean(HTML_MESSAGE, htmlMessage);

        // A Fragment listener becomes the target fragment, with dialogId as the request code. A
        // FragmentActivity gets flag 2. Anything else, null included, stores no flag and receives
        // no callbacks.
        if(!(dialogListener instanceof Fragment)){
            if(dialogListener instanceof FragmentActivity){
                args.putInt(TARGET_IS_FRAGMENT, 2);
            }
        }else{
            args.putInt(SyronorDialogFragment.TARGET_IS_FRAGMENT, 1);
            fragment.setTargetFragment((Fragment) dialogListener, dialogId);
        }
        // Set directly so that showDialog(DialogFragment, ...) can build its tag before
        // onCreateDialog runs.
        fragment.dialogId = dialogId;
        fragment.setArguments(args);
        return fragment;
    }

    public static SyronorDialogFragment dialog(int dialogId, String title, String message, boolean hasYesNo, SyronorDialogListener dialogListener) {
        return dialog(dialogId, title, message, hasYesNo, dialogListener, null, null, false);
    }

    /**
     * The activity is passed as listener only when it implements the interface; the dialog has an
     * empty title and one button, and it is added without a tag.
     */
    public static void showDialog(int dialogId, String message, FragmentActivity activity) {
        SyronorDialogFragment dialog;
        if(!(activity instanceof SyronorDialogListener)){
            dialog = SyronorDialogFragment.dialog(dialogId, "", message, false, null);
        }else{
            dialog = SyronorDialogFragment.dialog(dialogId, "", message, false, (SyronorDialogListener)activity);
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, null);
        // commitAllowingStateLoss lets this run without throwing after the activity has saved its
        // state, though the dialog may then not be restored.
        transaction.commitAllowingStateLoss();
    }

    public static void showDialog(DialogFragment dialog, FragmentActivity activity) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The tag is a fixed prefix plus dialogId, and the cast means only a SyronorDialogFragment
        // may be passed here.
        transaction.add(dialog, DecryptString.decryptString("46777b098f6e0130a7b568896656888c") + ((SyronorDialogFragment) dialog).dialogId);
        transaction.commitAllowingStateLoss();
    }

    private static void deleteDialog(FragmentManager manager, int dialogId) {
        List<Fragment> fragments = manager.getFragments();
        if( fragments == null ){
            return;
        }
        // Only SyronorDialogFragments whose dialog is showing and whose id matches are affected.
        // Each gets onDismissExclusiveDialog before it is dismissed with state loss allowed.
        for (Fragment fragment : fragments) {
            if (!(fragment instanceof SyronorDialogFragment))
                continue;
            SyronorDialogFragment dialog = (SyronorDialogFragment) fragment;
            Dialog d = dialog.getDialog();
            if (d != null && d.isShowing() && dialogId == dialog.dialogId) {
                dialog.onDismissExclusiveDialog();
                dialog.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, by back or an outside touch, is reported as a negative answer with this
        // dialog's id.
        if(listener != null && listener.get() != null) {
            listener.get().onNegativeButton(dialogId);
        }
        super.onCancel(dialog);
    }

    /**
     * Empty hook run on a dialog just before deleteDialog dismisses it in favour of a newer one
     * with the same id; subclasses can override it.
     */
    protected void onDismissExclusiveDialog() {}

    /**
     * Both callbacks receive the id given to dialog(), so one listener can tell several dialogs
     * apart.
     */
    public interface SyronorDialogListener {
        public void onPositiveButton(int dialogId);
        public void onNegativeButton(int dialogId);
    }
}
