/*
 * Stores three things in one private SharedPreferences file: bought points in total, points bought
 * in the current month, and the set of entitled item codes. The static methods add to these, and
 * an instance only reads the total. Each add reads the stored value, combines it and writes it
 * back with a synchronous commit. Monthly points are tagged with the yyyyMM month they were
 * written in and count as zero once that tag no longer matches the current month.
 */
package game.kemco.billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The points and entitled items bought, kept in the app's preferences.
 */
public class SyronorBilling {
    static final String PREFERENCE_NAME = "SyronorBilling";
    static final String KEY_POINT = "point";
    static final String KEY_MONTH = "month";
    static final String KEY_MONTHLY_POINT = "monthly_point";
    static final String KEY_ENTITLED_ITEMS = "entitled_items";

    private final Context context;

    public SyronorBilling(Context context) {
        this.context = context;
    }

    public int getPoint() {
        return preferences(context).getInt(KEY_POINT, 0);
    }

    public static void appendPoint(int point, Context context) {
        SharedPreferences preferences = preferences(context);
        // With nothing stored the sum starts from 0, so appendPoint(100) followed by
        // appendPoint(20) leaves 120.
        preferences.edit().putInt(KEY_POINT, preferences.getInt(KEY_POINT, 0) + point).commit();
    }

    /**
     * Adds to the points bought in the current month; those of an earlier month are dropped.
     */
    public static void appendMonthlyPoint(int point, Context context) {
        // getMonthlyPoint gives 0 when the stored month is stale, so writing the current month
        // together with the new sum restarts the count. For example, 500 under an old month plus
        // 30 now stores 30.
        preferences(context).edit()
                .putString(KEY_MONTH, currentMonth())
                .putInt(KEY_MONTHLY_POINT, getMonthlyPoint(context) + point)
                .commit();
    }

    /**
     * The points bought in the current month.
     */
    public static int getMonthlyPoint(Context context) {
        SharedPreferences preferences = preferences(context);
        // The empty default never equals a six-digit month string, so a file with no month stored
        // reads as 0.
        if (!currentMonth().equals(preferences.getString(KEY_MONTH, ""))) return 0;
        return preferences.getInt(KEY_MONTHLY_POINT, 0);
    }

    public static void appendEntitledItem(String[] itemCodes, Context context) {
        SharedPreferences preferences = preferences(context);
        // The items are copied into a new set because the set from getStringSet must not be
        // changed in place. Duplicates collapse, so adding sword twice keeps one entry.
        Set<String> items = new HashSet<>(preferences.getStringSet(KEY_ENTITLED_ITEMS, new HashSet<String>()));
        items.addAll(Arrays.asList(itemCodes));
        preferences.edit().putStringSet(KEY_ENTITLED_ITEMS, items).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static String currentMonth() {
        // Six digits, year then month, in the default time zone; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
    }
}
