/*
 * Derives the symmetric key and IV for a program security header. The stored key is decrypted with
 * AES/ECB under the diagram key from LogoKeyManager, then mixed with a password hash when the
 * header asks for one. The IV is sliced straight out of the header. MemoryLogo8Update3 passes the
 * first 320 header bytes to both public methods and feeds their results to an AES/GCM cipher.
 */
package DE.allevel.ad.logo.util;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityUtil;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

public class Logo8Update3SecurityUtil {

	public static byte[] getSymKeyValue(byte[] bSecurityHeaderPart1, String password) throws ProgramException {
		byte[] symKey = null;
		byte[] aesKey = getRandomAESKeyValue(bSecurityHeaderPart1);
		// Header byte 3 equal to 0 means no password, so the decrypted key is used as is. Any
		// other value requires a non-empty password; its SHA-256 hash is combined with the key by
		// Util.byteArrayXor.
		if (0 == bSecurityHeaderPart1[3]) {
			symKey = aesKey;
		} else {
			if (password == null || "".equals(password)) {
				throw new ProgramException(Language.getString("error.wrongPassword", "Wrong password."));
			}
			byte[] pwdHashValue = LogoSecurityUtil.calculateSHA256Hash(password);
			symKey = Util.byteArrayXor(aesKey, pwdHashValue);
		}
		return symKey;
	}

	// The encrypted AES key is stored in header bytes 16..47
	private static byte[] getRandomAESKeyValue(byte[] bSecurityHeaderPart1) throws ProgramException {
		byte[] aesKeyValue = new byte[32];
		byte[] encryptedAESKeyValue = new byte[32];
		for (int i = 16; i < 48; i++) {
			encryptedAESKeyValue[i - 16] = bSecurityHeaderPart1[i];
		}
		SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey();
		// The 32 bytes are exactly two AES blocks, so NoPadding can decrypt them without a length
		// error.
		Cipher decryptCipher = LogoCipherFactory.getDecryptCipher("AES/ECB/NoPadding", key, null);
		try {
			aesKeyValue = decryptCipher.doFinal(encryptedAESKeyValue);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
			throw new ProgramException(Language.getString("error.bin.decrypt.wrong.header",
					"Decrypt bin file header failed."));
		}
		return aesKeyValue;
	}

	// The IV is stored in header bytes 4..15
	public static byte[] getIVValue(byte[] bSecurityHeaderPart1) {
		byte[] ivValue = new byte[12];
		for (int i = 4; i < 16; i++) {
			ivValue[i - 4] = bSecurityHeaderPart1[i];
		}
		return ivValue;
	}

}
