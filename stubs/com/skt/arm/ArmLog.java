/*
 * Stand-in for the store's licence SDK log switch (see ArmManager in stubs/).
 */
package com.skt.arm;

public class ArmLog {
    public static boolean mBLogEnable = true;
}
