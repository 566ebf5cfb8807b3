/*
 * Runs a license check through ArmManager when the activity starts and routes the outcome to
 * SyronorContainer. onStart reads the AID from the application's manifest meta-data and calls
 * runArmService. runArmService shows a progress dialog and asks ArmManager to execute the check,
 * with this activity registered as its ArmListener. When ArmManager calls onArmResult, the dialog
 * is dismissed and arm.nNetState decides between success and an error toast. The outcome then goes
 * to onSuccessDialog or, through fin, to onFailedDialog.
 */
package game.syronor.activation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.decryptstringmanager.DecryptString;
import com.skt.arm.ArmListener;
import com.skt.arm.ArmLog;
import com.skt.arm.ArmManager;

/**
 * Runs the ArmManager license check and reports the outcome through SyronorContainer.syronorCallback,
 * with mTstoreCheck holding the result.
 */
public class TstoreActivation extends Activity implements ArmListener {

	//AID
	private String AID;

	//T store arm
	private ArmManager arm;

	//Progress dialog box
	private ProgressDialog pDlg;



	/**
	 * Activation start
	 */
	@Override
	public void onStart() {
        Log.i(DecryptString.decryptString("ea35d080b83d7ef2bc1d56c7a9bef42f"), DecryptString.decryptString("939fbe5fcac4b7ab72f25cd47838b341"));

		super.onStart();

		//Read the AID from the manifest meta-data
		try {
			// The meta-data key comes from DecryptString. A failed package lookup finishes the
			// activity.
			AID = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString(DecryptString.decryptString("0a3a4a1ecfac0536677e422a37c34f0a"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			//Unknown Error
			finish();
		}

		runArmService();
	}


	/**
	 * T Store activation
	 */
	protected void runArmService() {
        String TAG = DecryptString.decryptString("ea35d080b83d7ef2bc1d56c7a9bef42f");
		try {
            Log.i(TAG, DecryptString.decryptString("9b3e7e3cc9f3b97ed25456ef9ab3759c"));
			// The dialog stays up until onArmResult dismisses it.
			pDlg = ProgressDialog.show(this, DecryptString.decryptString("1d866e6d0e3e4a5e0b94e3b80ec6290f"), DecryptString.decryptString("74af8d2ae934d39f0ab0b587fe6ad7cdba14af062dc31ed6eacb030bd5d83860"));
			arm = null;

			// ArmLog output is switched off before the manager is built.
			ArmLog.mBLogEnable = false;
			arm = new ArmManager(this);
			arm.setArmListener(this);
			// The result comes back through the onArmResult callback, which is why setArmListener
			// must run before this call.
			arm.ARM_Plugin_ExecuteARM(this.AID);
		} catch (Exception e) {
            // Any exception while building or starting the manager finishes the activity without
            // calling syronorCallback.
            Log.i(TAG, DecryptString.decryptString("9c871601ef1264bea01a321bc18289a5"));
			e.printStackTrace();
			//Unknown Error
			finish();
		}
	}


	/**
	 * Activation process
	 */
	@Override
	public void onArmResult() {
        String TAG = DecryptString.decryptString("ea35d080b83d7ef2bc1d56c7a9bef42f");

        Log.i(TAG, DecryptString.decryptString("96af58d2210963b00cf1cca2e5043b96"));
		if(pDlg == null) {
            Log.i(TAG, DecryptString.decryptString("1e6bb58df60e5e62c35adfdce55c46b3"));
		}
		pDlg.dismiss();

        Log.i(TAG, DecryptString.decryptString("2ba8441e52cfb7b2698a92c3b17d1e03"));

        Log.i(TAG, DecryptString.decryptString("c3a774d7465b57b17fbf2ed6861292e9"));
        Log.i(TAG, DecryptString.decryptString("ce99f22d17c1504a109e34ca1d87fbc5") + Integer.toString(arm.nNetState));
		boolean authCheck = false;
		CharSequence errorMsg = null;

		// Only state 1 counts as success. States 3 and 20 get their own messages, and every other
		// value falls to the unknown-error text; for example, state 7 shows
		// ka_tstore_unknown_error.
		switch (arm.nNetState) {
		case 1:
			//T-store authentication
			authCheck = true;
			break;
		case 3:
			//No T-store
			errorMsg = this.getText(R.string.ka_tstore_no_tstore_error);
			break;
		case 20:
			//server authentication error
			errorMsg = this.getText(R.string.ka_tstore_auth_error);
			break;
		default:
			//An unintended error, an unknown error
			errorMsg = this.getText(R.string.ka_tstore_unknown_error);
			break;
		}

        Log.i(TAG, DecryptString.decryptString("b0d55ec23c9c07124df1f7739fad2e4a"));
		if(!authCheck) {
            Log.i(TAG, DecryptString.decryptString("5ada526e058d2db20c3ef7f679d6b77efb2c30082b75a02d1145336b4a6e8211"));
			//Check a network connection
			if(!isOnline()) {
				errorMsg = this.getText(R.string.ka_tstore_no_internet_error);
			}

			SyronorContainer.getInstance().mTstoreCheck = false;
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			// Only state 3 delays the failure callback, by 2000 ms, leaving the toast on screen
			// before onFailedDialog. Every other failure calls it at once.
			if(arm.nNetState != 3) {
				fin();
			}
			else {
				//No T-store
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						fin();
					}
				}, 2000);
			}
		}
		else {
            Log.i(TAG, DecryptString.decryptString("b76d8cf78a31d89c6418398271816db59b5019a5b5ba8b78a7b41f6665ca1b69"));
			// The flag is set before the success callback runs, so the callback already sees true.
			SyronorContainer.getInstance().mTstoreCheck = true;
            SyronorContainer.syronorCallback.onSuccessDialog(this);
		}
	}


	/**
	 * Process at the time of an error
	 */
	private void fin() {
        SyronorContainer.syronorCallback.onFailedDialog(this);
	}


	/**
	 * Network confirmation
	 */
	private boolean isOnline() {
		boolean isOnline = false;
		// The service name comes from DecryptString and the result is cast to ConnectivityManager.
		// A null manager or null active network leaves the result false.
		final ConnectivityManager con = (ConnectivityManager)this.getSystemService(DecryptString.decryptString("ababda987e53476258fc13c84fded152"));
		if (con != null){
			final NetworkInfo info = con.getActiveNetworkInfo();
			if (info != null){
				// A network that is still connecting already counts as online.
				isOnline = info.isConnectedOrConnecting();
			}
		}
		return isOnline;
	}


	/**
	 * Back key closes the activation screen
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {  
		// Keys other than back go through normal dispatch.
		if( event.getKeyCode() != KeyEvent.KEYCODE_BACK ) {
			return super.dispatchKeyEvent(event);
		}

		final int action = event.getAction();
		// Only the back key's down event finishes the activity; its other actions are consumed.
		// Finishing here calls no syronorCallback method.
		if( action != KeyEvent.ACTION_DOWN ) return true;
		finish();
		return false;
	}
}
