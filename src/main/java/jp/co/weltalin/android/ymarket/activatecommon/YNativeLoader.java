/*
 * Loads a native library named by a subclass, but only when the device's reported CPU ABI contains
 * a fixed marker string. load() takes the library name and an optional directory from the subclass
 * hooks. It then loads by name from the app's library search path or by a full path built from the
 * directory, the name and fixed strings. getFlagLoaded() reports whether the last load()
 * succeeded.
 */
package jp.co.weltalin.android.ymarket.activatecommon;

import android.os.Build;

import com.decryptstringmanager.DecryptString;

public abstract class YNativeLoader {

    // ライブラリファイル名
    private String libName = null;
    // ライブラリ保存Path（nullの場合は参照型共有ライブラリとして呼び出し）
    private String libPath = null;
    // ライブラリロード済み
    private boolean flagLoaded = false;

    // ***************************************************
    // 【状態管理】
    // ライブラリロード済みか？
    // ***************************************************
    protected boolean getFlagLoaded() {
        return flagLoaded;
    }

    // ***************************************************
    // 【初期設定】
    // ライブラリファイル名をデバイス情報から特定
    // ***************************************************
    private void getLibnameFromBuild() {
        // 対応しているCPUの時だけ
        if (Build.CPU_ABI.indexOf(DecryptString.decryptString("2a42747e6bb779da36ef240da54454e3")) >= 0) {
            libName = getLibNameArmeabi();
            libPath = getLibPathArmeabi();
        } else {
            // 未対応
            libName = null;
            libPath = null;
        }
    }

    protected abstract String getLibNameArmeabi();

    /**
     * The default null selects loading by library name instead of by full path.
     */
    protected String getLibPathArmeabi() {
        return null;
    }

    // ***************************************************
    // 【ライブラリロード】
    // ***************************************************
    protected void load() {
        getLibnameFromBuild();

        if (libName == null) {
            // デバイスに該当するライブラリがなければ何もしない
            flagLoaded = false;
        } else {
            try {
                // ライブラリロード
                if (libPath == null) {
                    System.loadLibrary(libName);
                } else {
                    System.load(libPath + DecryptString.decryptString("b66f4794b4cb9c506014046665bff593") + libName
                            + DecryptString.decryptString("0504861f86b6c4b4cb042f2bc92df326"));
                }
                flagLoaded = true;
            } catch (Error err) {
                flagLoaded = false;
            }
        }
    }
}
