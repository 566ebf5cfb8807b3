/*
 * Stand-in for the store licence SDK's status type (see YSecretDeliver in stubs/).
 */
package jp.co.weltalin.android.ymarket.secretdeliver.common;

public interface IYSecretDeliverStatus {
    enum SecretDeliverStatus {
        NOT_ACTIVATED,
        ACTIVATED,
        SECRET_GETTED,
        SECRET_CANNOT_GETTED,
        ACTIVATE_CANCELLED,
        ACTIVATE_FAILED,
        CHECK_VERSION_UP
    }
}
