/*
 * Reports the locale held in an activity's current resource configuration, through the older
 * locale field.
 */
package game.kemco.utility;

import android.app.Activity;

import java.util.Locale;

public class system {
    /**
     * The device's current locale.
     */
    public static Locale getSystemLocal(Activity activity) {
        return activity.getResources().getConfiguration().locale;
    }
}
