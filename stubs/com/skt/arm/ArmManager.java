/*
 * Stand-in for the store's licence SDK, which can't be had here. It always refuses: the licence
 * check reports state 20 (the server refused) to its listener; it never reports 1.
 */
package com.skt.arm;

import android.content.Context;
import android.util.Log;

public class ArmManager {
    private static final int STATE_REFUSED = 20;

    public int nNetState = 0;
    private ArmListener listener;

    public ArmManager(Context context) {
    }

    public void setArmListener(ArmListener listener) {
        this.listener = listener;
    }

    public void ARM_Plugin_ExecuteARM(String aid) {
        nNetState = STATE_REFUSED;
        Log.i("ArmManager", "licence check for AID " + aid + ": refused");
        if (listener != null) listener.onArmResult();
    }
}
