/*
 * Persists consent records, the consent and privacy-policy form pages with their versions, and a
 * reset flag in one private SharedPreferences file named after the package. It also picks a
 * display language from the device locale and the stored version list. Consent records live under
 * a single key as one string of "key:status" entries, each followed by "#". An instance loads that
 * string once in its constructor into consentState and rewrites the whole string on each change,
 * while the static methods read and write the file directly. Static writes such as
 * consentStateReset leave an existing instance's cached string as it was, so that instance's next
 * save writes the old entries back.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.content.SharedPreferences;

import game.kemco.utility.DebugLog;
import game.kemco.utility.system;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed._u6e8u6e6u6e4;

public class consentSaveData {
    private static final String TAG = "consentSaveData";
    private Activity activity;
    private SharedPreferences consentStatus;
    private static final String PARAMETERS = ".CONSENT_PARAMETERS";
    private static final String VERSION = "CONSENT_VERSION";
    private static final String HTML = "CONSENT_HTML";
    private static final String STATUS = "CONSENT_STATUS";
    private static final String PP_VERSION = "PP_VERSION";
    private static final String PP_HTML = "PP_HTML";
    private static final String RESETKEY = "CONSENT_RESET_";

    /**
     * Cached copy of the stored consent string; every instance edit works on it and then commits
     * the whole result.
     */
    private String consentState;

    /**
     * Opens the same preferences file the static methods use and caches the consent string, or ""
     * if none is stored yet.
     */
    public consentSaveData(Activity a) {
        this.activity = a;
        this.consentStatus = activity.getSharedPreferences(activity.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(3516), activity.MODE_PRIVATE);
        this.consentState = consentStatus.getString(_u6e8u6e6u6e4._۟ۦۥ(3517), "");

    }

    public static String GetConsentData(Activity a) {
        SharedPreferences consentStatus = a.getSharedPreferences(a.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(3516), a.MODE_PRIVATE);
        return consentStatus.getString(_u6e8u6e6u6e4._۟ۦۥ(3517), "");

    }

    /**
     * Reads from storage rather than any instance cache and returns the first entry that begins
     * with key, such as "ad:1" for key "ad" in "ad:1#pp:0#", or "" when none does. Matching is by
     * prefix, so key "ad" also finds an entry "ads:1", and an empty key returns the first entry.
     */
    public static String GetConsentData(Activity a, String key) {
        String[] consentState = consentSaveData.GetConsentData(a).split("#");
        for (int i = 0; i < consentState.length; i++) {
            if (consentState[i].indexOf(key) == 0) {
                DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(3518), "BINGO!! -->" + consentState[i]);
                return consentState[i];
            }
        }
        return "";

    }

    public static String GetConsentPPVersionData(Activity a) {
        SharedPreferences consentStatus = a.getSharedPreferences(a.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(3516), a.MODE_PRIVATE);
        return consentStatus.getString(_u6e8u6e6u6e4._۟ۦۥ(3519), "");
    }

    public static String GetConsentPage(Activity a, String language) {
        SharedPreferences consentStatus = a.getSharedPreferences(a.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(3516), a.MODE_PRIVATE);
        return consentStatus.getString(_u6e8u6e6u6e4._۟ۦۥ(3520) + language, "");
    }

    /**
     * Reads the same key as GetConsentVersionData and so returns the same value.
     */
    public static String GetConsentVersion(Activity a) {
        SharedPreferences consentStatus = a.getSharedPreferences(a.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(3516), a.MODE_PRIVATE);
        return consentStatus.getString(_u6e8u6e6u6e4._۟ۦۥ(3521), "");
    }

    public static String GetConsentVersionData(Activity a) {
        SharedPreferences consentStatus = a.getSharedPreferences(a.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(3516), a.MODE_PRIVATE);
        return consentStatus.getString(_u6e8u6e6u6e4._۟ۦۥ(3521), "");
    }

    /**
     * Maps the device locale to a language code that has an entry in the stored consent version
     * list.
     */
    public static String GetLanguageData(Activity a) {

        // 端末言語を取得
        Locale locale = system.getSystemLocal(a);
        String language = locale.getLanguage();
        if (language.equals(_u6e8u6e6u6e4._۟ۦۥ(3507))) {
            String country = locale.getCountry();
            // Only one language code combined with one of two country codes is replaced by
            // "zh-Hant"; other locales keep the bare language code.
            if (country.equals(_u6e8u6e6u6e4._۟ۦۥ(3508)) || country.equals(_u6e8u6e6u6e4._۟ۦۥ(3509))) {
                language = "zh-Hant";
            }
        }


        DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(3518), "1-language=" + language);


        SharedPreferences consentStatus = a.getSharedPreferences(a.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(3516), a.MODE_PRIVATE);
        String consentVersion = consentStatus.getString(_u6e8u6e6u6e4._۟ۦۥ(3521), "");
        // With no stored consent version the device language is returned unchanged, without the
        // fallbacks.
        if (!consentVersion.equals("")) {
            // For "ja:2#en:3#" and language "ja", the split gives ["ja:2", "en:3"], the first
            // entry starts with "ja", and "ja" is kept.
            String[] codes = consentVersion.split("#");
            // Falls back to two fixed languages in turn when no version entry starts with the
            // current one. The second fallback is used even if it has no entry either.
            if (consentArrCheck(codes, language) == false) {
                // 端末言語が同意データになければ代替言語にする
                language = _u6e8u6e6u6e4._۟ۦۥ(663);
                if (consentArrCheck(codes, language) == false) {
                    language = _u6e8u6e6u6e4._۟ۦۥ(3414);
                }

            }
        }

        DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(3518), "2-language=" + language);

        return language;
    }

    public static String GetPPPage(Activity a, String language) {
        SharedPreferences consentStatus = a.getSharedPreferences(a.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(3516), a.MODE_PRIVATE);
        return consentStatus.getString(_u6e8u6e6u6e4._۟ۦۥ(3522) + language, "");
    }

    public static String GetPPVersion(Activity a) {
        SharedPreferences consentStatus = a.getSharedPreferences(a.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(3516), a.MODE_PRIVATE);
        return consentStatus.getString(_u6e8u6e6u6e4._۟ۦۥ(3519), "");
    }

    /**
     * The key ends in the package name; false is returned when the flag was never saved.
     */
    public static Boolean GetResetFlag(Activity a) {
        SharedPreferences consentStatus = a.getSharedPreferences(a.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(3516), a.MODE_PRIVATE);
        return consentStatus.getBoolean(_u6e8u6e6u6e4._۟ۦۥ(3523) + a.getPackageName(), false);
    }

    /**
     * Writes the full consent string with commit, which blocks until the write finishes, so
     * storage matches consentState once this returns.
     */
    private void SaveConsentState(String status) {
        DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(3518), "update -->" + status);
        SharedPreferences.Editor editor = this.consentStatus.edit();
        editor.putString(_u6e8u6e6u6e4._۟ۦۥ(3517), status);
        editor.commit();
    }

    public static void SaveResetFlag(Activity a, Boolean flag) {
        SharedPreferences consentStatus = a.getSharedPreferences(a.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(3516), a.MODE_PRIVATE);
        SharedPreferences.Editor editor = consentStatus.edit();
        editor.putBoolean(_u6e8u6e6u6e4._۟ۦۥ(3523) + a.getPackageName(), flag);
        editor.commit();
    }

    public static void SaveResetFlagOFF(Activity a) {
        SaveResetFlag(a, false);
    }

    public static void SaveResetFlagON(Activity a) {
        SaveResetFlag(a, true);
    }

    /**
     * Returns true as soon as one element starts with check; an empty array gives false.
     */
    private static boolean consentArrCheck(String[] arr, String check) {
        boolean result = false;

        for (int i = 0; i < arr.length; i++) {
            if (arr[i].startsWith(check) == true) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Clears only the stored string; an instance created earlier keeps its cached entries.
     */
    public static void consentStateReset(Activity a) {
        SharedPreferences consentStatus = a.getSharedPreferences(a.getPackageName() + _u6e8u6e6u6e4._۟ۦۥ(3516), a.MODE_PRIVATE);
        SharedPreferences.Editor editor = consentStatus.edit();
        editor.putString(_u6e8u6e6u6e4._۟ۦۥ(3517), "");
        editor.commit();
    }

    public static String getLanguage(Activity a) {

        // 端末言語を取得
        Locale locale = system.getSystemLocal(a);
        String language = locale.getLanguage();
        if (language.equals(_u6e8u6e6u6e4._۟ۦۥ(3507))) {
            String country = locale.getCountry();
            if (country.equals(_u6e8u6e6u6e4._۟ۦۥ(3508)) || country.equals(_u6e8u6e6u6e4._۟ۦۥ(3509))) {
                language = "zh-Hant";
            }
        }

        // Unlike GetLanguageData, this searches the version string at any position, not only the
        // start of its entries.
        String consentVersion = GetConsentVersion(a);
        // With an empty stored version, both searches fail for any non-empty code, so the second
        // fallback is returned, whereas GetLanguageData would keep the device language.
        if (consentVersion.indexOf(language) == -1) {
            language = _u6e8u6e6u6e4._۟ۦۥ(663);
            if (consentVersion.indexOf(language) == -1) {
                language = _u6e8u6e6u6e4._۟ۦۥ(3414);
            }
        }
        return language;
    }

    /**
     * Reports whether an entry starting with key exists, not the status it holds: for "ad:0#",
     * GetConsent("ad") is true. It reads the cached string, so it sees this instance's saves but
     * not static writes made after construction.
     */
    public Boolean GetConsent(String key) {
        String consentState = GetConsentState(key);
        if (consentState.indexOf(key) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same prefix search as the static GetConsentData, but over the cached string.
     */
    public String GetConsentState(String key) {
        String[] consentState = this.consentState.split("#");
        for (int i = 0; i < consentState.length; i++) {
            if (consentState[i].indexOf(key) == 0) {
                DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(3518), "BINGO!! -->" + consentState[i]);
                return consentState[i];
            }
        }
        return "";
    }

    /**
     * The key is a fixed prefix plus the language, so each language keeps its own page and a later
     * call for the same language replaces it; GetConsentPage reads it back with the same language.
     */
    public void SaveConsentFormPage(String html, String language) {
        DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(3518), "KEY_CODE=" + HTML + "_" + language);
        DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(3518), "SaveConsentFormPage=" + html);

        SharedPreferences.Editor editor = this.consentStatus.edit();
        editor.putString(_u6e8u6e6u6e4._۟ۦۥ(3520) + language, html);
        editor.commit();
    }

    /**
     * Overwrites the version list that GetLanguageData and getLanguage search for language codes.
     */
    public void SaveConsentFormVersion(String version) {
        DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(3518), "SaveConsentFormVersion=" + version);

        SharedPreferences.Editor editor = this.consentStatus.edit();
        editor.putString(_u6e8u6e6u6e4._۟ۦۥ(3521), version);
        editor.commit();
    }

    /**
     * Replaces any entry for key with key:status at the end of the list. Example: with cached
     * "ad:1#pp:0#", SaveConsentState("ad","0") first removes "ad:1" and commits "pp:0#". It then
     * splits that into ["pp:0"], appends "ad:0" and commits "pp:0#ad:0#", so storage is written
     * twice per call.
     */
    public void SaveConsentState(String key, String status) {
        delConsentState(key);
        String[] consentStateArr = this.consentState.split("#");
        List<String> list = new ArrayList<>(Arrays.asList(consentStateArr));
        list.add(key + ":" + status);
        DebugLog.Log(TAG, "save -->" + key + ":" + status);
        String consentState = "";
        for (int i = 0; i < list.size(); i++) {
            // Splitting "" yields one empty element, which this check drops, so an empty start
            // gives "ad:0#" rather than "#ad:0#".
            if (list.get(i).equals("") == false) {
                consentState = consentState + list.get(i) + "#";
            }
        }
        DebugLog.Log(TAG, "update -->" + consentState);
        this.consentState = consentState;
        SaveConsentState(consentState);
    }

    /**
     * Works like SaveConsentFormPage but under the privacy-policy prefix, which GetPPPage reads
     * back.
     */
    public void SavePPFormPage(String html, String language) {
        DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(3518), "KEY_CODE=" + PP_HTML + "_" + language);
        DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(3518), "SavePPFormPage=" + html);

        SharedPreferences.Editor editor = this.consentStatus.edit();
        editor.putString(_u6e8u6e6u6e4._۟ۦۥ(3522) + language, html);
        editor.commit();
    }

    /**
     * Overwrites the single stored privacy-policy version that GetPPVersion and
     * GetConsentPPVersionData return.
     */
    public void SavePPFormVersion(String version) {
        DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(3518), "SavePPFormVersion=" + version);

        SharedPreferences.Editor editor = this.consentStatus.edit();
        editor.putString(_u6e8u6e6u6e4._۟ۦۥ(3519), version);
        editor.commit();
    }

    public void consentStateUpdate(String status) {
    }

    /**
     * Removes every cached entry starting with key, rebuilds the string with "#" after each
     * remaining entry, commits it and returns whether anything was removed. It commits even when
     * nothing matched, which rewrites the string in its "#"-terminated form.
     */
    public Boolean delConsentState(String key) {
        String[] consentStateArr = this.consentState.split("#");
        Boolean result = false;
        for (int i = 0; i < consentStateArr.length; i++) {
            DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(3518), "consentState[" + i + "]=" + consentStateArr[i]);
            if (consentStateArr[i].indexOf(key) == 0) {
                DebugLog.Log(_u6e8u6e6u6e4._۟ۦۥ(3518), "BING!! -->" + consentStateArr[i]);
                consentStateArr[i] = "";
                result = true;
            }
        }
        String consentState = "";
        for (int i = 0; i < consentStateArr.length; i++) {
            if (consentStateArr[i].equals("") == false) {
                consentState = consentState + consentStateArr[i] + "#";
            }
        }
        this.consentState = consentState;
        SaveConsentState(consentState);
        return result;
    }
}
