package game.kemco.billing.gplay.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.decryptstringmanager.DecryptString;

import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class PurchaseCallback{

	/**
	 * Parameter types of the activity method looked up by reflection.
	 */
	private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
			IntentSender.class, Intent.class, int.class, int.class, int.class };


	private Object[] mStartIntentSenderArgs;

	/**
	 * The Activity used to start In-app Billing flows
	 */
	private final Activity mActivity;

	/**
	 * Activity method found by reflection; null if it is not available.
	 */
	private Method mStartIntentSender;

	public PurchaseCallback(Activity ac){
		mStartIntentSenderArgs = new Object[5];
		mActivity=ac;
		initCompatibilityLayer();

	}

	/**
	 *
	 * 非同期レスポンスコード通知メソッド
	 */
	abstract public void AsynchronousResponsCode(Consts.Syronor_ResponseCode kResultCode);

	/**
	 *
	 * 同期レスポンスコード通知メソッド
	 */
	abstract public void SynchronizationResponsCode(Consts.Syronor_ResponseCode kResultCode);

	/**
	 *
	 * APPバックグラウンド復帰時にサービスに接続されているかどうか
	 */
	abstract public void lastChack(boolean flag);

	/**
	 *
	 * 購入リクエスト
	 */
	abstract public void buyRequstChack(boolean mVal);

	/**
	 *
	 * 課金サービスの接続状態を受け取る
	 */
	abstract public void MarketBillingSupported(boolean flag);

	/**
	 *
	 * 購入完了レスポンス
	 * @param resultCode デバック用
	 * @param item 購入完了アイテムリスト
	 * @param data 購入完了オリジナルJSONデータリスト
	 * @param sin 購入完了アイテム署名リスト
	 */
	abstract public void get_resulrData(int resultCode,ArrayList<String> item,ArrayList<String> data, ArrayList<String> sin);


	private void initCompatibilityLayer() {
		try {
			mStartIntentSender = mActivity.getClass().getMethod(
					DecryptString.decryptString("544e6c08b74c72d82ade96bc6421a5a3b64b6a7d9767b1dc02938b58c7b49ebc"), START_INTENT_SENDER_SIG);
		} catch (SecurityException e) {
			mStartIntentSender = null;
		} catch (NoSuchMethodException e) {
			mStartIntentSender = null;
		}
	}

	/**
	 * Starts an In-app Billing purchase or subscription flow.
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		if (mStartIntentSender == null) {
			try {
				pendingIntent.send(mActivity, 0, intent);
			} catch (PendingIntent.CanceledException e) {
			}
		} else {
			try {
				mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
				mStartIntentSenderArgs[1] = intent;
				mStartIntentSenderArgs[2] = Integer.valueOf(0);
				mStartIntentSenderArgs[3] = Integer.valueOf(0);
				mStartIntentSenderArgs[4] = Integer.valueOf(0);
				mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
			} catch (Exception e) {
			}
		}
	}

}
