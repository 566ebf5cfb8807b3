package game.syronor.billing.gplay.util;

public class Base64 {
    /**
     * Decodes Base64 text.
     * @throws Base64DecoderException if the text is not valid Base64
     */
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e);
        }
    }
}
