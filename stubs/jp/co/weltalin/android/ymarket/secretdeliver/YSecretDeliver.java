/*
 * Stand-in for the store's licence SDK, which can't be had here. It always refuses: startActivate
 * moves the status to ACTIVATE_FAILED with an error code, title and message of its own, and no
 * secret is ever delivered.
 */
package jp.co.weltalin.android.ymarket.secretdeliver;

import android.content.Context;

import jp.co.weltalin.android.ymarket.secretdeliver.common.IYSecretDeliverStatus.SecretDeliverStatus;
import jp.co.weltalin.android.ymarket.secretdeliver.common.IYSecretReceiver;

public class YSecretDeliver {
    private static final int ERROR_REFUSED = 901;

    private SecretDeliverStatus status = SecretDeliverStatus.NOT_ACTIVATED;
    private int errorCode = 0;
    private String returnClassName = "";

    public YSecretDeliver(Context context) {
    }

    public SecretDeliverStatus getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void startActivate(String returnClassName) {
        this.returnClassName = returnClassName;
        status = SecretDeliverStatus.ACTIVATE_FAILED;
        errorCode = ERROR_REFUSED;
    }

    public void getSecret(IYSecretReceiver receiver) {
        status = SecretDeliverStatus.SECRET_CANNOT_GETTED;
        errorCode = ERROR_REFUSED;
    }

    public String getErrorTitle(int code) {
        return "Activation refused";
    }

    public String getErrorMsg(int code) {
        return "The licence stand-in refused activation for " + returnClassName + " (error " + code + ")";
    }
}
