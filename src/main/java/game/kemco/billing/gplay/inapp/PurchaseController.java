/*
 * Relays billing events from static callers to a single registered PurchaseCallback. Each
 * forwarding method checks callback_chack first and silently drops the event if no callback is
 * registered. regist replaces any earlier callback, and unregist clears the slot whatever callback
 * it is given. resulrData returns whether the purchase results were delivered.
 */
package game.kemco.billing.gplay.inapp;

import android.app.PendingIntent;
import android.content.Intent;

import java.util.ArrayList;

/**
 *	課金側からのコールバックを受け取るレシーバーI/F
 */
public class PurchaseController {

	/**
	 * Holds one slot, so the most recent regist call wins.
	 */
	private static PurchaseCallback sPurchaseCallback;


	/**
	 *
	 * コールバック受信登録
	 */
	public static void regist(PurchaseCallback observer){
		sPurchaseCallback =observer;
	}

	/**
	 *
	 * コールバック受信解除
	 */
	public static void unregist(PurchaseCallback observer){
		// The argument is not compared, so any unregist call also clears a callback registered
		// later.
		sPurchaseCallback=null;
	}

	public static boolean callback_chack(){
		return sPurchaseCallback!=null;
	}

	/**
	 *
	 * 課金サービスの接続状態を受け取る
	 */
	public static void checkBillingSupportedResponse(boolean supported) {
		if(callback_chack())
			sPurchaseCallback.MarketBillingSupported(supported);
	}

	/**
	 *
	 * 購入リクエスト
	 */
	public static void chackBuyRequst(boolean val){
		if(callback_chack())
			sPurchaseCallback.buyRequstChack(val);
	}


	/**
	 *
	 * 同期レスポンスコード通知メソッド
	 */
	public static void SynchronizationResponsChack(Consts.Syronor_ResponseCode kResultCode) {
		if(callback_chack()){
			sPurchaseCallback.SynchronizationResponsCode(kResultCode);
		}
	}

	/**
	 *
	 * 非同期レスポンスコード通知メソッド
	 */
	public static void AsynchronousResponsChack(Consts.Syronor_ResponseCode kResultCode) {
		if(callback_chack()){
			sPurchaseCallback.AsynchronousResponsCode(kResultCode);
		}
	}

	/**
	 *
	 * APPバックグラウンド復帰時にサービスに接続されているかどうか
	 */
	public static void last_checkResponseCode(boolean flag){
		if(callback_chack()){
			sPurchaseCallback.lastChack(flag);
		}
	}

	/**
	 *
	 * 購入クリエイトリクエスト
	 */
	public static void buyPage(PendingIntent pendingIntents,
			Intent bis){
		if(callback_chack()){
			// startBuyPageActivity is package-private, so it is reachable here because both
			// classes share a package.
			sPurchaseCallback.startBuyPageActivity(pendingIntents, bis);
		}
	}

	/**
	 *
	 * 購入完了レスポンス
	 * @param resultCode デバック用
	 * @param datas 購入完了アイテムリスト
	 * @param data 購入完了オリジナルJSONデータリスト
	 * @param sin 購入完了アイテム署名リスト
	 */
	public static boolean resulrData(int resultCode,
			ArrayList<String> datas,
			ArrayList<String> data,
			ArrayList<String> sin){

		if(callback_chack()){
			sPurchaseCallback.get_resulrData(resultCode, datas, data, sin);
			return true;
		}

		// False means no callback was registered and the results reached no one.
		return false;
	}


}
