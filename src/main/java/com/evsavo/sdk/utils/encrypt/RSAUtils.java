/*
 * RSA with the platform's public key, given as Base64 X.509 text (SdkConstants.RSA_PUBLIC_KEY).
 * encryptByPublicKey returns the Base64 text of the ciphertext as bytes, decryptByPublicKey takes
 * such Base64 bytes made with the private key and returns the plain bytes, and verify checks a
 * Base64 SHA1withRSA signature that the server made over the data with its private key.
 */
package com.evsavo.sdk.utils.encrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

	public static final String KEY_ALGORITHM = "RSA";
	public static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
	public static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

	public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKey));
		return Base64.encode(cipher.doFinal(data), Base64.NO_WRAP);
	}

	public static byte[] decryptByPublicKey(byte[] data, String publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, getPublicKey(publicKey));
		return cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
	}

	public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initVerify(getPublicKey(publicKey));
		signature.update(data);
		return signature.verify(Base64.decode(sign, Base64.DEFAULT));
	}

	private static PublicKey getPublicKey(String publicKey) throws Exception {
		byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
	}
}
