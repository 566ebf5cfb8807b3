/*
 * Builds a SKU-to-points map from a delimited receipt string and answers inventory queries from
 * it. The input is split into records, and each record is split into fields, with field 0 as the
 * SKU and field 2 parsed as its point value. A value of 0 marks an item as not consumable. The
 * query methods only read the map built by the constructor.
 */
package game.kemco.billing.gplay.inapp;

import android.util.Log;

import com.decryptstringmanager.DecryptString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * レシート: アイテムをコードするクラス
 */
public class SyronorInventory {
    private static final String TAG = DecryptString.decryptString("237c84f431ef67d115ba870175587658");

    private static final int NOT_CONSUMABLE = 0;

    /**
     * 0 means not consumable; any other value is the item's consumable point count.
     */
    private Map<String, Integer> mInventory = new HashMap<String, Integer>();


    public SyronorInventory(String data) {
        // With limit 0, trailing empty strings are dropped, and an empty input yields one empty
        // element.
        String[] item = data.split( DecryptString.decryptString("fdae85338894153fcb95a2b6cbca8b2e"), 0);
        Log.i(TAG, DecryptString.decryptString("dd795e5a839304b508d80f41d0309fd3") + Integer.toString(item.length));
        Log.i(TAG, DecryptString.decryptString("3d778c0e09fd5fb359aae5baf8df02a0c7f9195fef914f322448c3cb8123abea") + item[0]);

        if(item.length > 0 && !item[0].equals("")) {
            // If the first record contains this marker, the whole input is ignored and the
            // inventory stays empty.
            if (!item[0].contains( DecryptString.decryptString("d2eb026832c53c12aaa51ef1a7b2fef7"))) {
                for (String data1 : item) {
                    String[] res = data1.split( DecryptString.decryptString("b18348a89cd5821e4b155bda76a51aba"), 0);
                    // A record needs at least three fields with an integer third field; fields A,
                    // x and 5 map A to 5, and a later duplicate SKU overwrites an earlier one.
                    if (res.length > 0 && !res[0].equals(""))
                        mInventory.put(res[0], Integer.parseInt(res[2]));
                }
            }
        }
        Log.i(TAG, DecryptString.decryptString("0f9c41956c6a554bfb36b2e3558026fe") + this.mInventory.toString());
    }

    public boolean isEmpty() {
        return mInventory.size() == 0;
    }

    public boolean exists(String sku) {
        return mInventory.containsKey(sku);
    }

    public boolean isConsumable(String sku) {
        // The stored Integer is unboxed, so the SKU must exist in the map; call exists first.
        if(mInventory.get(sku) != NOT_CONSUMABLE)
            return true;
        return false;
    }

    public Integer getConsumablePoint(String sku) {
        // Returns null for an unknown SKU.
        return mInventory.get(sku);
    }

    public String[] getConsumableItems() {
        List<String> consumable = new ArrayList<String>();
        for(Map.Entry<String, Integer> entry : mInventory.entrySet()){
            if(entry.getValue() == NOT_CONSUMABLE) continue;
            consumable.add(entry.getKey());
        }

        // Order follows HashMap iteration, not input order.
        return consumable.toArray(new String[0]);
    }

    public String[] getAllItems() {
        List<String> items = new ArrayList<String>();
        for(Map.Entry<String, Integer> entry : mInventory.entrySet()){
            items.add(entry.getKey());
        }

        return items.toArray(new String[0]);
    }
}
