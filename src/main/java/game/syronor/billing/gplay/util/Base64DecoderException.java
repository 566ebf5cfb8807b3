package game.syronor.billing.gplay.util;

/**
 * Thrown when a string is not valid Base64.
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException(Throwable cause) {
        super(cause);
    }
}
