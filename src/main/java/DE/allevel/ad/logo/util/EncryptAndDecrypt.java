/*
 * encrypt and decrypt are inverses that share crypt, which derives the key and runs the cipher;
 * the cipher text is passed around as Base64 text.
 */
package DE.allevel.ad.logo.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text ciphers for values kept in project files.
 */
public class EncryptAndDecrypt {

	/**
	 * DES (ECB, PKCS#5 padding) over the UTF-8 text, Base64 encoded. The 8-byte key is taken from
	 * the SHA-256 hash of the key text.
	 */
	public static class SymmetricalDESEncoding {

		public static String encrypt(String text, String key) {
			// A null text or key throws NullPointerException instead of giving a result.
			byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key);
			return Base64.getEncoder().encodeToString(encrypted);
		}

		/** An empty string when there is no cipher text or it does not decrypt with this key. */
		public static String decrypt(String cipherText, String key) {
			if (cipherText == null) {
				return "";
			}
			try {
				// Surrounding whitespace is trimmed first. Bad Base64 and a key that breaks the
				// padding both end up as IllegalArgumentException, the latter through crypt's
				// wrapping, and both give an empty string.
				byte[] decrypted = crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(cipherText.trim()), key);
				return new String(decrypted, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return "";
			}
		}

		private static byte[] crypt(int mode, byte[] data, String key) {
			try {
				// Only the first 8 bytes of the 32-byte digest are kept, which is the DES key
				// length.
				byte[] keyBytes = Arrays.copyOf(
						MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 8);
				Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
				cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
				return cipher.doFinal(data);
			} catch (GeneralSecurityException e) {
				throw new IllegalArgumentException("DES failed", e);
			}
		}
	}
}
