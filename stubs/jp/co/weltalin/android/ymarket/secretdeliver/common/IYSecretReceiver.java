/*
 * Stand-in for the store licence SDK's secret callback (see YSecretDeliver in stubs/).
 */
package jp.co.weltalin.android.ymarket.secretdeliver.common;

public interface IYSecretReceiver {
    void getSecret(byte[] data, int parameter2);
}
