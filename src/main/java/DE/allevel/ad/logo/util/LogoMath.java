/*
 * Static helpers put the JCA Cipher and MessageDigest APIs behind plain byte-array functions.
 * Every cipher call runs through crypt, which builds a new Cipher each time, so the class keeps no
 * state between calls. Checked crypto exceptions come out as IllegalArgumentException, and a
 * missing SHA-256 comes out as IllegalStateException. keyForBinFile is computed once, when the
 * class is loaded.
 */
package DE.allevel.ad.logo.util;

import com.siemens.logo.security.LogoKeyManager;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphers and encodings of the device protocols and program images.
 * <ul>
 * <li>sym: AES/ECB without padding, block by block, so the first blocks of a cipher text decrypt
 * on their own (data of whole 16-byte blocks).</li>
 * <li>asy: RSA/PKCS#1 with the public product key of the key manager.</li>
 * <li>triSym: two-key triple DES (k1, k2, k1) in ECB, the plain text padded with zero bytes to
 * whole 8-byte blocks (delRearNilElement removes them again).</li>
 * </ul>
 */
public class LogoMath {

	/**
	 * AES-128 key of the security bytes in program images and of user profiles. It is this
	 * program's own constant: the first 16 bytes of the SHA-256 hash of its name.
	 */
	public static final byte[] keyForBinFile = Arrays.copyOf(
			sha256("keyForBinFile".getBytes(StandardCharsets.US_ASCII)), 16);

	/**
	 * With NoPadding the data must be whole 16-byte blocks and the key 16, 24 or 32 bytes long,
	 * else crypt throws IllegalArgumentException. The output is as long as the input.
	 */
	public static byte[] symEncrypt(byte[] data, byte[] key) {
		return crypt(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", new SecretKeySpec(key, "AES"), data);
	}

	/**
	 * Input has the same block rule as symEncrypt; 32 bytes decrypt to 32 bytes.
	 */
	public static byte[] symDecrypt(byte[] data, byte[] key) {
		return crypt(Cipher.DECRYPT_MODE, "AES/ECB/NoPadding", new SecretKeySpec(key, "AES"), data);
	}

	/**
	 * The key is fetched from the key manager singleton on every call. PKCS#1 limits the input to
	 * the modulus length in bytes minus 11.
	 */
	public static byte[] asyEncrypt(byte[] data) {
		return crypt(Cipher.ENCRYPT_MODE, "RSA/ECB/PKCS1Padding",
				LogoKeyManager.getInstance().getLogoProductRSAKey(), data);
	}

	public static byte[] triSymEncrypt(byte[] data, byte[] key1, byte[] key2) {
		// Rounds the length up to a multiple of 8, filling with zeros: 13 bytes give (13+7)/8*8 =
		// 16, 16 stay 16, and empty data stays empty.
		byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
		return crypt(Cipher.ENCRYPT_MODE, "DESede/ECB/NoPadding", tripleDesKey(key1, key2), padded);
	}

	/**
	 * Input must be whole 8-byte blocks, and the zero padding added on encryption is still in the
	 * result.
	 */
	public static byte[] triSymDecrypt(byte[] data, byte[] key1, byte[] key2) {
		return crypt(Cipher.DECRYPT_MODE, "DESede/ECB/NoPadding", tripleDesKey(key1, key2), data);
	}

	public static String base64_encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] base64_decode(String text) {
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
		// wrapped text decodes; trim drops whitespace at both ends.
		return Base64.getMimeDecoder().decode(text.trim());
	}

	/** The data without its trailing zero bytes. */
	public static byte[] delRearNilElement(byte[] data) {
		int length = data.length;
		// Scans back from the end, so an all-zero array gives an empty one; zeros that really end
		// the data are removed as well.
		while (length > 0 && data[length - 1] == 0) {
			length--;
		}
		return Arrays.copyOf(data, length);
	}

	public static long parseString2Long(String text) {
		// Surrounding whitespace is ignored; text that is not a number throws
		// NumberFormatException.
		return Long.parseLong(text.trim());
	}

	/** The first 8 bytes of the SHA-256 hash of the UTF-8 text, most significant first. */
	public static long getHashValue(String text) {
		// getLong reads big-endian, so the first hash byte becomes the top byte and the result can
		// be negative.
		return ByteBuffer.wrap(sha256(text.getBytes(StandardCharsets.UTF_8))).getLong();
	}

	private static Key tripleDesKey(byte[] key1, byte[] key2) {
		// Lays the keys out as k1, k2, k1 in 24 bytes, the layout DESede uses for two-key triple
		// DES. Only the first 8 bytes of each key are used, and a key shorter than 8 bytes throws
		// ArrayIndexOutOfBoundsException.
		byte[] key = new byte[24];
		System.arraycopy(key1, 0, key, 0, 8);
		System.arraycopy(key2, 0, key, 8, 8);
		System.arraycopy(key1, 0, key, 16, 8);
		return new SecretKeySpec(key, "DESede");
	}

	private static byte[] crypt(int mode, String transformation, Key key, byte[] data) {
		try {
			// A new Cipher is created on each call, since one Cipher object keeps state from init
			// to doFinal and must not be shared across threads.
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// A bad key, a bad block length and a missing algorithm all end up here, with the
			// transformation named in the message.
			throw new IllegalArgumentException(transformation + " failed", e);
		}
	}

	private static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
