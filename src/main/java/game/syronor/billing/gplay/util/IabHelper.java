/*
 * Maps billing response codes 0 to 8 and the helper's own codes -1001 to -1005 to fixed texts of
 * the form code, colon, words. Any other code falls to the default and keeps its number, so 9
 * gives 9:Unknown and -1006 gives -1006:Unknown.
 */
package game.syronor.billing.gplay.util;

public class IabHelper {
    /**
     * A description of a billing response code (0 to 8) or a helper error code (-1001 to -1005).
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 2: return "2:Service Unavailable";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item Unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item Not Owned";
            case -1001: return "-1001:Remote exception during initialization";
            case -1002: return "-1002:Bad response received";
            case -1003: return "-1003:Purchase signature verification failed";
            case -1004: return "-1004:Send intent failed";
            case -1005: return "-1005:User cancelled";
            default: return code + ":Unknown";
        }
    }
}
