/*
 * Derives the AES key for a version 8.4 program from its header and the key for its layout data.
 * The program key is unwrapped with the LDK83 key in AES ECB mode, then mixed with the password
 * hash only when the header flag asks for it. Reading the IV is delegated unchanged to
 * Logo8Update3SecurityUtil.
 */
package DE.allevel.ad.logo.util;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityConstants;
import com.siemens.logo.security.LogoSecurityUtil;

import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

/**
 * The keys of a version 8.4 program, as CompilerToLogo8Update4 writes them: header part 1 holds
 * the password flag (byte 3), the IV (bytes 4..15) and the random AES key wrapped with the LDK83
 * diagram key (bytes 16..47).
 */
public class Logo8Update4SecurityUtil {

	/**
	 * The key of the program data: the random AES key, XORed with the SHA-256 hash of the password
	 * when the password flag is set.
	 */
	public static byte[] getSymKeyValue(byte[] bSecurityHeaderPart1, String password) throws ProgramException {
		// Unwrapping runs before the flag check, so a bad header fails even without a password. A
		// header of 16 to 47 bytes is zero-padded by copyOfRange, and a shorter one throws.
		byte[] aesKey = unwrapKey(Arrays.copyOfRange(bSecurityHeaderPart1, 16, 48));
		if (0 == bSecurityHeaderPart1[3]) {
			return aesKey;
		}
		// A set flag with a null or empty password throws here, before any XOR is done.
		if (password == null || "".equals(password)) {
			throw new ProgramException(Language.getString("error.wrongPassword", "Wrong password."));
		}
		return Util.byteArrayXor(aesKey, LogoSecurityUtil.calculateLSHA256Hash(password));
	}

	public static byte[] getIVValue(byte[] bSecurityHeaderPart1) {
		return Logo8Update3SecurityUtil.getIVValue(bSecurityHeaderPart1);
	}

	/**
	 * The key of the layout data: the (already unwrapped) layout AES key, XORed with the SHA-256
	 * hash of the password when the program has one.
	 */
	public static byte[] getLayoutSymKeyValue(byte[] layoutAESKey, String password) throws ProgramException {
		// No header flag is consulted here: any non-empty password changes the returned key.
		if (password == null || "".equals(password)) {
			return layoutAESKey;
		}
		return Util.byteArrayXor(layoutAESKey, LogoSecurityUtil.calculateLSHA256Hash(password));
	}

	private static byte[] unwrapKey(byte[] wrappedKey) throws ProgramException {
		SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey(LogoSecurityConstants.LDKType.LDK83.getType());
		Cipher cipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants.getAESECBAlgorithm(), key, null);
		try {
			return cipher.doFinal(wrappedKey);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			throw new ProgramException(Language.getString("error.bin.decrypt.wrong.header",
					"Decrypt bin file header failed."));
		}
	}
}
