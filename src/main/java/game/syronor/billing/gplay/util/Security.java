package game.syronor.billing.gplay.util;

import android.text.TextUtils;
import android.util.Log;

import com.decryptstringmanager.DecryptString;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods. For a secure implementation, all of this code should be implemented on a server that communicates with the application on the device.
 * For the sake of simplicity and clarity of this example, this code is included here and is executed on the device.
 * If you must verify the purchases on the phone, you should obfuscate this code to make it harder for an attacker to replace the code with stubs that treat all purchases as valid.
 */
public class Security {
	
	private static final String TAG = DecryptString.decryptString("c6a439bee844f80a134b8abf4f1b96a83647077454dadcc73b79e729a5a7d15b");

	private static final String SIGNATURE_ALGORITHM = DecryptString.decryptString("8f81845868c306e753edb1640b04be40");

	private static final String KEY_FACTORY_ALGORITHM = DecryptString.decryptString("2523f6c08e06453f97f2951e32d31d92");
	
	/**
	 * Verifies the signed purchase data; an empty signature is accepted.
	 * @param base64PublicKey Base64-encoded public key
	 * @param signedData signed purchase data
	 * @param signature signature of the data
	 * @return false if the data is missing or the signature does not match
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		Log.e(TAG,DecryptString.decryptString("fe90089a77cb744569ef0c072ba13d22") + base64PublicKey);
		Log.e(TAG,DecryptString.decryptString("01b2c4a187038bf1144a2d989a505bf6") + signedData);
		Log.e(TAG,DecryptString.decryptString("ea058e988e009c3f4c9bc88c3fec10a8") + signature);
		if (signedData == null) {
			Log.e(TAG,DecryptString.decryptString("77ac645ed03b25c91cd998276df33d43"));
			return false;
		}
		boolean verified = false;
		if (!TextUtils.isEmpty(signature)) {
			PublicKey key = Security.generatePublicKey(base64PublicKey);
			verified = Security.verify(key, signedData, signature);
			if (!verified) {
				Log.w(TAG,DecryptString.decryptString("cf7ac8309c66e93f3cdaf140f06b8b06f48cfed501c0966b5f00c3cc5febcf9f"));
				return false;
			}
		}
		return true;
	}

	/**
	 * Generates a PublicKey instance from a string containing the Base64-encoded public key.
	 * @param encodedPublicKey Base64-encoded public key
	 * @throws IllegalArgumentException if encodedPublicKey is invalid
	 */
	public static PublicKey generatePublicKey(String encodedPublicKey) {
		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} 
        catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} 
        catch (InvalidKeySpecException e) {
			Log.e(TAG,DecryptString.decryptString("b5da1c9059c4aaf01cb7c324666cca344e4717ed27ed07072cc76484d2862ca9"));
			throw new IllegalArgumentException(e);
		} 
        catch (Base64DecoderException e) {
			Log.e(TAG,DecryptString.decryptString("716a6659309fd38efaa5ab45a73657cde30f8983c4afd89f8cad4233f0cb2a7c"));
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Verifies that the signature from the server matches the computed signature on the data.
	 * Returns true if the data is correctly signed.
	 * @param publicKey public key associated with the developer account
	 * @param signedData signed data from server
	 * @param signature server signature
	 * @return true if the data and signature match
	 */
	public static boolean verify(PublicKey publicKey, String signedData, String signature) {
		Signature sig;
		try {
			sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes());
			if (!sig.verify(Base64.decode(signature))) {
				Log.e(TAG,DecryptString.decryptString("1e0131d70fed0bd35e7f1bc5d6fda0c5406a335dcf5fc80e5728a0b518c73eb5"));
				return false;
			}
			return true;
		} 
        catch (NoSuchAlgorithmException e) {
			Log.e(TAG,DecryptString.decryptString("267db562391d10ec1e246e707d69584d66d1f9328594c15e29e75e2870fec028"));
		} 
        catch (InvalidKeyException e) {
			Log.e(TAG,DecryptString.decryptString("b5da1c9059c4aaf01cb7c324666cca344e4717ed27ed07072cc76484d2862ca9"));
		} 
        catch (SignatureException e) {
			Log.e(TAG,DecryptString.decryptString("8b4c227d9bc627df130d5d8fa327fc54baa4b51e60a8d8b5e3608cf7050124ba"));
		} 
        catch (Base64DecoderException e) {
			Log.e(TAG,DecryptString.decryptString("716a6659309fd38efaa5ab45a73657cde30f8983c4afd89f8cad4233f0cb2a7c"));
		}
		return false;
	}
}
