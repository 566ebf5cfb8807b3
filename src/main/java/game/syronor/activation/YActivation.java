/*
 * Drives activation and secret-key retrieval through YSecretDeliver, then hands the deliver object
 * to SyronorContainer. onCreate builds the deliver and a Handler, and each onResume runs
 * eventHandler, which reads the deliver's status and acts on it. Activation is started when the
 * status is NOT_ACTIVATED or CHECK_VERSION_UP, and the secret is requested once ACTIVATED. Success
 * is reported at SECRET_GETTED, and failure or cancellation opens an error dialog. SecretReceiver
 * stores the returned bytes in mSecret and posts eventHandler again, so the status switch is
 * re-run after each step. In error dialogs, matches of a URL pattern become links that open a
 * fixed URI.
 */
package game.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.decryptstringmanager.DecryptString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.weltalin.android.ymarket.secretdeliver.YSecretDeliver;
import jp.co.weltalin.android.ymarket.secretdeliver.common.IYSecretDeliverStatus;
import jp.co.weltalin.android.ymarket.secretdeliver.common.IYSecretReceiver;

public class YActivation extends Activity {

	/**
	 * SDK
	 */
	private YSecretDeliver mSecretDeliver;

	/**
	 * Countermeasure secret key
	 */
	private byte[] mSecret;

	/**
	 * Handler
	 */
	private Handler mHandler;

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This one deliver instance, built with this activity, serves every status check and is
		// later handed to SyronorContainer.
		mSecretDeliver = new YSecretDeliver(this);
		// Created in onCreate, so the handler is bound to the main thread's Looper and posted
		// runnables run there.
		mHandler = new Handler();
	}

	@Override
	protected void onResume() {
		// The status is re-read on every resume, so a status that changed while the activity was
		// paused is handled when it returns.
		eventHandler();
		super.onResume();
	}

	private void returnTo() {
        String status = mSecretDeliver.getStatus().toString();
        Log.d(DecryptString.decryptString("6de16a5a8615ef1c9dc29b8bd870d6b3bb6b4470851d7ba4ce0ec7fd066d5143"), status);
        // The deliver instance is handed to SyronorContainer so it stays reachable after this
        // activity, and the opened flag is cleared.
        SyronorContainer.opened = false;
        SyronorContainer.getInstance().yahooSecretDeliver = mSecretDeliver;
        // The success callback receives this activity. It runs only after opened is cleared and
        // the deliver is stored.
        SyronorContainer.syronorCallback.onSuccessDialog(this);
	}

	/**
	 * Event handler
	 */
	private void eventHandler() {
		IYSecretDeliverStatus.SecretDeliverStatus status = mSecretDeliver.getStatus();
		// The code is read once and used for the dialog titles and error messages below.
		int errorCode = mSecretDeliver.getErrorCode();
		String statusContt = status.toString();
        Log.d(DecryptString.decryptString("b124888c38c73a04d0c9ccb3e0029315"), statusContt);

        String confErrMsg = DecryptString.decryptString("89ea44001a73dcd5fc54291021630b614a8fcf3e776ad4439a5f44bbaf5ded6ef15c1926002a2be22e6b6e228eb36d28");
        String confErrMsg2 = DecryptString.decryptString("4767cabbcdb78a0ca3161e137eaf07c60c6671ea46306bc945dbc7e57aa1a815");
        String confirmationButtonLabel = DecryptString.decryptString("cb96463558eddf73b64c95a45fd79821");
        // All four strings come from DecryptString; the last is compiled as a regular expression
        // in each error case to find the link text.
        String openMessageUrlPatternText = DecryptString.decryptString("81457be04567f8675bc7db512309ddab8fa3a7c13c660ce40db8462be85dc634");
       
		switch (status) {
		case NOT_ACTIVATED:
			/**
			 * Start the activation
			 */
			mSecretDeliver.startActivate(getClass().getCanonicalName());
			break;
		case ACTIVATED:
			/**
			 * Activated: request the secret key
			 */
			mSecretDeliver.getSecret(new SecretReceiver());
			break;
		case SECRET_GETTED:
			{
				byte[] secret = mSecret;
				returnTo();
				break;
			}
		case SECRET_CANNOT_GETTED:
			// Message layout: the deliver's error message, then confErrMsg2, then the numeric
			// error code, then confErrMsg.
			final Spannable secretFailedText = new SpannableString(
					mSecretDeliver.getErrorMsg(errorCode) + confErrMsg2 + mSecretDeliver.getErrorCode() + confErrMsg);
			// If the place you want to link exists, it is replaced by the URL link settings
			final Matcher secretFailedMatcher = Pattern.compile(openMessageUrlPatternText).matcher(secretFailedText);
			// Each regex match gets its own LinkClickableSpan over exactly its characters. With no
			// match, the dialog shows plain text with no link.
			while (secretFailedMatcher.find()) {
				secretFailedText.setSpan(
						new LinkClickableSpan(), 
						secretFailedMatcher.start(),
						secretFailedMatcher.end(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			new AlertDialog.Builder(YActivation.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(mSecretDeliver.getErrorTitle(errorCode))
					.setView(getErrorTextView(secretFailedText))
					.setPositiveButton(confirmationButtonLabel, new DialogInterface.OnClickListener() {
						// Closing here ends the activity without calling syronorCallback.
						public void onClick(DialogInterface dialog,int whichButton) {
							/**
							 * Process for the end of the application
							 */
							YActivation.this.finish();
						}
					}).show();
			break;
		case ACTIVATE_CANCELLED:
			final Spannable cancelledText = new SpannableString(
					mSecretDeliver.getErrorMsg(errorCode) + DecryptString.decryptString("c68bb0ee973df865c003f7bfb954c71b2a15285a529ff3f7903548da1e90cf5b9e936178f50fa1ec751aa5c74c0d64f0"));
			// If the place you want to link exists, it is replaced by the URL link settings
			final Matcher cancelledMatcher = Pattern.compile(openMessageUrlPatternText).matcher(cancelledText);
			while (cancelledMatcher.find()) {
				cancelledText.setSpan(
						new LinkClickableSpan(),
						cancelledMatcher.start(),
						cancelledMatcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			new AlertDialog.Builder(YActivation.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(mSecretDeliver.getErrorTitle(errorCode))
					.setView(getErrorTextView(cancelledText))
					.setPositiveButton(DecryptString.decryptString("f391453aab66b4e303e5e762332230a9"), new DialogInterface.OnClickListener() {
						// Retrying restarts activation, and the next eventHandler run handles the
						// resulting status.
						public void onClick(DialogInterface dialog,	int whichButton) {
							/**
							 * Activation re-process
							 */
							mSecretDeliver.startActivate(YActivation.this.getClass().getCanonicalName());
						}
					})
					.setNegativeButton(confirmationButtonLabel, new DialogInterface.OnClickListener() {
						// Declining ends the activity without any syronorCallback call.
						public void onClick(DialogInterface dialog,	int whichButton) {
							/**
							 * Process for the end of the application
							 */
							YActivation.this.finish();
						}
					}).show();
			break;
		case ACTIVATE_FAILED:
			final Spannable activateFailedText = new SpannableString(
					mSecretDeliver.getErrorMsg(errorCode) + confErrMsg2 + mSecretDeliver.getErrorCode() + confErrMsg);
			// If the place you want to link exists, it is replaced by the URL link settings
			final Matcher activateFailedMatcher = Pattern.compile(openMessageUrlPatternText).matcher(activateFailedText);
			while (activateFailedMatcher.find()) {
				activateFailedText.setSpan(
						new LinkClickableSpan(), 
						activateFailedMatcher.start(),
						activateFailedMatcher.end(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(mSecretDeliver.getErrorTitle(errorCode))
					.setView(getErrorTextView(activateFailedText))
					.setPositiveButton(confirmationButtonLabel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							/**
							 * Process for the end of the application
							 */
							YActivation.this.finish();
						}
					}).show();
			break;
		// A required version check is handled the same way as the not-activated case.
		case CHECK_VERSION_UP:
			/**
			 * Start the activation again
			 */
			mSecretDeliver.startActivate(getClass().getCanonicalName());
			break;
		// Any other status does nothing, so the activity waits for the next resume or receiver
		// post.
		default:
			break;
		}
	}

	private TextView getErrorTextView(Spannable alertMessage) {
		final TextView mTextView = new TextView(this);
		// LinkMovementMethod is what lets a TextView pass taps to its ClickableSpans; without it
		// the links would not respond.
		mTextView.setMovementMethod(LinkMovementMethod.getInstance());
		// Text and links are white, at 18 sp, with 6 px left and right padding; setPadding works
		// in pixels.
		mTextView.setTextColor(0xFFFFFFFF);
		mTextView.setLinkTextColor(0xFFFFFFFF);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTextView.setPadding(6, 0, 6, 0);
		mTextView.setText(alertMessage);
		return mTextView;
	}

	/**
	 * SecretReceiver
	 */
	private class SecretReceiver implements IYSecretReceiver {
		@Override
		public void getSecret(byte[] data, int parameter2) {
			/**
			 * Temporary storage of confidentiality Key
			 */
			mSecret = data;
			// Posting through mHandler runs eventHandler on the main thread, whatever thread
			// delivers this callback.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					eventHandler();
				}
			});
		}
	}
	/**
	 * Click the URL link
	 */
	private class LinkClickableSpan extends ClickableSpan {
		@Override
		public void onClick(View view) {
			// Every link opens the same URI from DecryptString, whatever text the span covers.
			final Uri uri = Uri.parse(DecryptString.decryptString("43e3e7198463f6dff6fc54387f86ca64a204f2afc89f94757873df543932f0d0744f295fef47af9a63c94674704f71ce"));
            String actionVal = DecryptString.decryptString("95410414e112bc0cc86b6898bb20568e7827c0eaf23e4a00f526b65f1cf06bbc");
			// The intent action also comes from DecryptString and is paired with that URI.
			final Intent intent = new Intent(actionVal, uri);
			startActivity(intent);
		}
	}
}
