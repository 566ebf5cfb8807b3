/*
 * Checks SyronorBilling's stored sums through the real preferences. Totals and entitled items
 * build up across calls and instances, and monthly points restart when the stored month is not the
 * current one.
 */
package game.kemco.billing;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SyronorBillingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pointsAndEntitledItemsAddUpAcrossInstances() {
        SyronorBilling.appendPoint(100, context);
        SyronorBilling.appendPoint(20, context);
        SyronorBilling.appendEntitledItem(new String[]{"sword"}, context);
        // sword is added twice but appears once, because the items are kept as a set.
        SyronorBilling.appendEntitledItem(new String[]{"shield", "sword"}, context);

        assertEquals(120, new SyronorBilling(context).getPoint());
        assertEquals(new HashSet<>(Arrays.asList("sword", "shield")),
                context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE)
                        .getStringSet(SyronorBilling.KEY_ENTITLED_ITEMS, null));
    }

    @Test
    public void monthlyPointsCountOnlyTheCurrentMonth() {
        // A month tag from the past makes its 500 points read as 0, and the first add starts again
        // from 0, so 30 plus 12 gives 42.
        context.getSharedPreferences(SyronorBilling.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(SyronorBilling.KEY_MONTH, "202001").putInt(SyronorBilling.KEY_MONTHLY_POINT, 500).commit();
        assertEquals(0, SyronorBilling.getMonthlyPoint(context));

        SyronorBilling.appendMonthlyPoint(30, context);
        SyronorBilling.appendMonthlyPoint(12, context);
        assertEquals(42, SyronorBilling.getMonthlyPoint(context));
    }
}
