/*
 * Wraps a billing response code with two texts, both fixed when the object is built: a readable
 * message made from IabHelper.getResponseDesc and an optional caller message, and a second error
 * text picked by code from a fixed table. Callers read the code, the messages and a success flag,
 * which is true only for code 0.
 */
package game.syronor.billing.gplay.util;

import com.decryptstringmanager.DecryptString;

public class IabResult {

    int mResponse;
    String mMessage;
    String mAPI2ErrorMessage;

    /**
     * A null message, or one made only of whitespace, falls back to the description alone. For
     * example, a message of "   " trims to length 0 and gives just getResponseDesc(r). Any other
     * text is joined to the description between two decrypted separators.
     */
    public IabResult(int r, String message) {
        mResponse = r;
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(r);
        } else {
            mMessage = message + DecryptString.decryptString("0110f179f9711477eb69ea0bc5cb9e64") + IabHelper.getResponseDesc(r) + DecryptString.decryptString("15e89cd63f116d7e29390012b518604a");
        }
        // The table lookup is done once here, so getAPI2ErrorMessage only returns the stored
        // value.
        mAPI2ErrorMessage = errorMessageFromErrorCode(r);
        
    }
    
    /**
     * get the iab result code
     */
    public int getResponse() { return mResponse; }
    
    /**
     * get the iab result message
     */
    public String getMessage() { return mMessage; }
    
    /**
     * get the iab result status
     */
    public boolean isSuccess() { return mResponse == 0; }
    
    /**
     * get the iab result status
     */
    public boolean isFailure() { return !isSuccess(); }
    
    /**
     * The result is a decrypted prefix followed by the combined message.
     */
    @Override
    public String toString() { return DecryptString.decryptString("b022706d602c8944ed788e1fa495ceec") + getMessage(); }
    
    public String getAPI2ErrorMessage() { return mAPI2ErrorMessage; }

    /**
     * Starts from a decrypted default text, which codes -1005 and 1 keep. Codes -1004 to -1001 and
     * 3 to 8 each replace it with their own text. Every other code, including 0 and 2, gives an
     * empty string.
     */
    private String errorMessageFromErrorCode(int response) {
        String message = DecryptString.decryptString("d8273e8701b5844940ee8228261a0adeb81d0e97d691b190e2218f8817d99da1");
        switch(response) {
            case -1005:
            case 1:
                // keep the default message
                break;
            case -1004:
                message = DecryptString.decryptString("32f764c99029157e5130e1ada960e87fc726c736e4ab0abbfc379042357d5cd5");
                break;
            case -1003:
                message = DecryptString.decryptString("0f81beed6ce2c88a6da7c4ff2dec7cd14ac64a06e66a0e24d12b14d1b67726533647077454dadcc73b79e729a5a7d15b");
                break;
            case -1002:
                message = DecryptString.decryptString("f6d09112781dfd020ec0c422f4d87960");
                break;
            case -1001:
                message = DecryptString.decryptString("ac4b8b2cd0fdb7619ed7030c8f71e1f3");
                break;
            case 3:
                message = DecryptString.decryptString("06bf28aa398326fa0f63a990db62495429688e8f45fdb0dd87464ab11f9c2800ecb020d61cc71802fa96ad758c8bd404");
                break;
            case 4:
                message = DecryptString.decryptString("06bf28aa398326fa0f63a990db62495411403a687d8d518d03ead22f7cc956ef48710bdc2abfdec2265c0737d7688abc");
                break;
            case 5:
                message = DecryptString.decryptString("06bf28aa398326fa0f63a990db624954746c99119852f6f8cae8b479e5a29f5aa360fbe3a1ca977244c17b164196a27a");
                break;
            case 6:
                message = DecryptString.decryptString("06bf28aa398326fa0f63a990db624954d8eabf1db667b9e09ca8e31ba878094d");
                break;
            case 7:
                message = DecryptString.decryptString("3dc8293a5af35b01b1fc86e2d1eee0860335fa7362447f22550a720cc500f2b5");
                break;
            case 8:
                message = DecryptString.decryptString("3dc8293a5af35b01b1fc86e2d1eee086a1d876cdaeb461a61b3ae83ff9fa66d8");
                break;
            default:
                message = "";
                break;
        }
        return message;
    }
    
}
