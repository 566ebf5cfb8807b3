/*
 * Stand-in for the string-hiding library that the code's hidden strings go through. It decodes
 * nothing: every hidden value is handed back exactly as written in the code.
 */
package com.decryptstringmanager;

public class DecryptString {
    public static String decryptString(String hidden) {
        return hidden;
    }
}
