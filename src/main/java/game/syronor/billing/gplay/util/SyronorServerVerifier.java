/*
 * Checks a Google Play purchase off the main thread by sending the purchase data, its signature, a
 * key and locally stored account values to a verification server. The constructor only stores its
 * inputs. doInBackground then builds the request, posts it through HttpUtil.query, and reports
 * whether the reply body matches one expected string.
 */
package game.syronor.billing.gplay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.decryptstringmanager.DecryptString;

import jp.syronor.backup.HttpUtil;
import game.kemco.billing.SyronorBilling;

import java.util.HashMap;

/**
 * 
 * SyronorServerVerifier
 * <p>
 * GooglePlayの課金検証のため、課金検証サーバーと通信する
 *
 */
public class SyronorServerVerifier extends AsyncTask<String, Integer, Long> {
    final static String TAG = DecryptString.decryptString("9053555d4ffe79087745a88c6627c43edbeb0bc513079e0564f799fdfb2b8214");
    /**
     * The inputs are set once in the constructor and read only from the background thread.
     */
    Context mContext;
    String mPublicKey;
    String mData;
    String mSignature;
    
    public SyronorServerVerifier(final Context context, final String publicKey, final String data, final String signature) {
        mContext = context; 
        mPublicKey = publicKey;
        mData = data;
        mSignature = signature;
    }

    @Override
    protected Long doInBackground(String... params) {
        // The varargs params are ignored. The boolean result becomes 1 for a match and 0 for
        // anything else.
        return verifyPurchase()?1L:0L;
    }

    private boolean verifyPurchase() {
        String jsonData = mData;
        Log.d(TAG,jsonData);

        // An anonymous HashMap subclass fills itself in its instance initializer, reading the
        // outer fields at the moment the map is created.
        HashMap<String,String> param = new HashMap<String,String>() {
            {
                String key = mPublicKey;
                put(DecryptString.decryptString("79e7b4776e41dbeaece719a0c0f67c2c"),key);
                String dat = mData;
                put(DecryptString.decryptString("bc1469a49229b22a8a85d57b37009e86"), dat);
                String sig = mSignature;
                put(DecryptString.decryptString("63e16ad24f17a5332a20a9ace883ea72"), sig);
                // The purchase ID is empty when none of its three stored parts exist.
                String purchaseID = getPurchaseID(mContext);
                put(DecryptString.decryptString("2b24451fbfbb3f56ae068a3d05d5bf26"), purchaseID);
                // The "" + concatenation turns the numeric point values into strings for the
                // request.
                String point = "" + new SyronorBilling(mContext).getPoint();
                put(DecryptString.decryptString("37eda5510071887417bc9465562cd83b"), point);
                String monthly = "" + SyronorBilling.getMonthlyPoint(mContext);
                put(DecryptString.decryptString("26ce4bd33361bc6ce37e81e716aa5022"), monthly);
            }
        };
        
        String url = DecryptString.decryptString("346c76acc55019b536b4c3991ed0dd2c");
        
        // The comparison is exact, so any other body text, including extra whitespace, counts as a
        // failed verification.
        return HttpUtil.query(url, "",null, param, null).body.equals(DecryptString.decryptString("06c8cd2c1248feb2d95973f9e376a3e7"));
    }
    
    /**
     * Joins three strings, each read from a different private preference file; the last file is
     * named after the app package. A missing key adds "" to the result.
     */
    private static String getPurchaseID(Context context) {
        SharedPreferences settings = context.getSharedPreferences(DecryptString.decryptString("ecfee1cc0166f223b0b6e871fa9ad4e1"), Context.MODE_PRIVATE);
        SharedPreferences setmd = context.getSharedPreferences(DecryptString.decryptString("b1582e715bea2c14b683fd4771c50606"), Context.MODE_PRIVATE);
        SharedPreferences setvn = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return settings.getString(DecryptString.decryptString("af20617ca625e326dc5bc04e132f6e89"), "")+setmd.getString(DecryptString.decryptString("937a8805515def652ff2b0cafb2e2055"), "")+setvn.getString(DecryptString.decryptString("ecedc673812a1e7811c9e869a53b80e0"), "");
    }
    
}
