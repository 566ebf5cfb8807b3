package game.syronor.activation;

import android.app.Activity;

import jp.co.weltalin.android.ymarket.secretdeliver.YSecretDeliver;

/**
 * Holds what the activation screens leave behind for the game: the secret deliverer, the store
 * check result and the game's callback.
 */
public class SyronorContainer {

    /**
     * Implemented by the game and handed in through syronorCallback before an activation starts.
     */
    public interface SyronorCallback {
        void onSuccessDialog(Activity activity);

        void onFailedDialog(Activity activity);
    }

    private static final SyronorContainer instance = new SyronorContainer();

    public static boolean opened = false;

    public static SyronorCallback syronorCallback;

    public YSecretDeliver yahooSecretDeliver;

    public boolean mTstoreCheck = false;

    public static SyronorContainer getInstance() {
        return instance;
    }
}
