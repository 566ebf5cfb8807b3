/*
 * Stand-in for the hidden-string table that consentSaveData reads. It decodes nothing: each entry
 * is handed back as its number in text, which keeps the entries apart.
 */
package unnamed;

public class _u6e8u6e6u6e4 {
    public static String _۟ۦۥ(int index) {
        return String.valueOf(index);
    }
}
