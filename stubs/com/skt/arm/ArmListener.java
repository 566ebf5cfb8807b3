/*
 * Stand-in for the store's licence SDK listener (see ArmManager in stubs/).
 */
package com.skt.arm;

public interface ArmListener {
    void onArmResult();
}
