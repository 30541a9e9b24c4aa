/*
 * The symmetric scheme that the platform's server speaks: the PHP "authcode" format. The key is
 * spread through MD5 into keya (cipher key), keyb (checksum key) and a random 4-character keyc
 * that is sent in front. The text, prefixed with a 10-digit expiry (0 = never) and 16 characters
 * of MD5(text + keyb), runs through an RC4-style box keyed by keya + MD5(keya + keyc), and goes out
 * as keyc + Base64 without '=' padding. Decoding text that does not check out under the key, or
 * has expired, gives "".
 */
package com.evsavo.sdk.utils.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public class AuthCodeUtil {

	private static final int CKEY_LENGTH = 4;

	public static String authcodeEncode(String content, String key) {
		try {
			String[] keys = splitKey(key);
			String keyc = md5(Long.toString(System.nanoTime()).getBytes(StandardCharsets.UTF_8))
					.substring(32 - CKEY_LENGTH);
			byte[] text = content.getBytes(StandardCharsets.UTF_8);
			String head = "0000000000" + md5(concat(text, keys[1])).substring(0, 16);
			byte[] result = crypt(concat(head.getBytes(StandardCharsets.UTF_8), text), keys[0], keyc);
			return keyc + Base64.encodeToString(result, Base64.NO_WRAP).replace("=", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String authcodeDecode(String content, String key) {
		try {
			String[] keys = splitKey(key);
			String keyc = content.substring(0, CKEY_LENGTH);
			byte[] data = Base64.decode(content.substring(CKEY_LENGTH), Base64.DEFAULT);
			byte[] result = crypt(data, keys[0], keyc);
			long expiry = Long.parseLong(new String(result, 0, 10, StandardCharsets.UTF_8));
			String check = new String(result, 10, 16, StandardCharsets.UTF_8);
			byte[] text = Arrays.copyOfRange(result, 26, result.length);
			if ((expiry == 0 || expiry > System.currentTimeMillis() / 1000)
					&& check.equals(md5(concat(text, keys[1])).substring(0, 16))) {
				return new String(text, StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// Text that is not ours, or too short to hold the header, does not check out.
		}
		return "";
	}

	/**
	 * Returns keya and keyb.
	 */
	private static String[] splitKey(String key) throws Exception {
		String md5Key = md5(key.getBytes(StandardCharsets.UTF_8));
		return new String[] { md5(md5Key.substring(0, 16).getBytes(StandardCharsets.UTF_8)),
				md5(md5Key.substring(16, 32).getBytes(StandardCharsets.UTF_8)) };
	}

	private static byte[] crypt(byte[] data, String keya, String keyc) throws Exception {
		byte[] cryptKey = (keya + md5((keya + keyc).getBytes(StandardCharsets.UTF_8)))
				.getBytes(StandardCharsets.UTF_8);
		int[] box = new int[256];
		for (int i = 0; i < 256; i++) {
			box[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + box[i] + (cryptKey[i % cryptKey.length] & 0xFF)) % 256;
			int tmp = box[i];
			box[i] = box[j];
			box[j] = tmp;
		}
		byte[] result = new byte[data.length];
		for (int i = 0, a = 0, j = 0; i < data.length; i++) {
			a = (a + 1) % 256;
			j = (j + box[a]) % 256;
			int tmp = box[a];
			box[a] = box[j];
			box[j] = tmp;
			result[i] = (byte) (data[i] ^ box[(box[a] + box[j]) % 256]);
		}
		return result;
	}

	private static byte[] concat(byte[] first, String second) {
		return concat(first, second.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] concat(byte[] first, byte[] second) {
		byte[] both = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, both, first.length, second.length);
		return both;
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b & 0xFF));
		}
		return hex.toString();
	}
}
