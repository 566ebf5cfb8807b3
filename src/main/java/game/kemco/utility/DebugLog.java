/*
 * Writes debug-level lines to the Android log under the given tag.
 */
package game.kemco.utility;

/**
 * Debug log lines.
 */
public class DebugLog {
    public static void Log(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
