/*
 * Decrypts a protected network project file and unpacks the files packed inside it into a
 * temporary directory. The file is a 110-byte header followed by an encrypted body. In the header,
 * byte 17 is the password flag, bytes 18–29 are the IV, 30–61 the encrypted AES key and 62–109 the
 * encrypted password key. Both keys are decrypted with a fixed diagram key from the key manager.
 * They are combined into the body key, the body is decrypted with AES-GCM, and its blocks are
 * written out as files. loadNetworkProject prompts for the password when one is set, while
 * isProjectFileBroken runs the same decryption without prompting or writing files.
 */
package DE.allevel.ad.net.security;

import DE.allevel.ad.logo.model.visitor.build.object.LogoPasswordException;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.security.SecurityUtil;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityConstants;
import com.siemens.logo.security.LogoSecurityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class SecurityLoadNetworkProject implements LoadNetworkProject {

	/**
	 * Holds the password entered during the last load. It stays null when the file has no password
	 * or no load has run.
	 */
	private String password = null;

	@Override
	public void loadNetworkProject(File projectFile, String tempDir)
			throws Exception {
		decrypt(projectFile, tempDir, true);
	}

	/**
	 * The password prompt happens before the body is decrypted, so nothing is written to the
	 * temporary directory until the password step has passed.
	 */
	private void decrypt(File projectFile, String tempDir,
			boolean isNeedPassword) throws IOException, LogoPasswordException {
		byte[] data = Util.readFile(projectFile);

		byte[] header = extractHeader(data);
		byte[] body = extractBody(data, header.length);

		byte passwordFlag = parsePasswordFlag(header);
		byte[] ivData = new byte[12];
		byte[] encryptedAesKey = new byte[32];
		byte[] encryptedPwdKey = new byte[48];

		parseHeader(header, ivData, encryptedAesKey, encryptedPwdKey);

		byte[] decryptedAesKey = decryptAesKey(encryptedAesKey);
		byte[] decryptedPwdKey = decryptPwdKey(encryptedPwdKey, ivData);

		if (isNeedPassword) {
			passwordCheck(projectFile.getAbsolutePath(), passwordFlag,
					decryptedPwdKey);
		}

		byte[] symKey = caclulateSymKey(passwordFlag, decryptedAesKey,
				decryptedPwdKey);

		byte[] decryptedBody = decryptBody(body, symKey, ivData);

		extractFileByData(decryptedBody, tempDir, Util.getFileName(projectFile));
	}

	private byte[] extractHeader(byte[] data) {
		// Files shorter than 110 bytes make arraycopy throw an IndexOutOfBoundsException, which
		// isProjectFileBroken reports as a broken file.
		byte[] header = new byte[110];
		System.arraycopy(data, 0, header, 0, header.length);

		return header;
	}

	private byte[] extractBody(byte[] data, int headerLength) {
		// The body is everything after the header; a file of exactly 110 bytes yields an empty
		// body.
		byte[] body = new byte[data.length - headerLength];
		System.arraycopy(data, headerLength, body, 0, body.length);

		return body;
	}

	private byte parsePasswordFlag(byte[] header) {
		int passwordFlagIndex = 17;
		return header[passwordFlagIndex];
	}

	private void parseHeader(byte[] header, byte[] ivData,
			byte[] encryptedAesKey, byte[] encryptedPwdKey) {
		// IV, encrypted AES key and encrypted password key follow the password flag
		int offset = 18;
		System.arraycopy(header, offset, ivData, 0, 12);

		offset += 12;
		System.arraycopy(header, offset, encryptedAesKey, 0, 32);

		offset += 32;
		System.arraycopy(header, offset, encryptedPwdKey, 0, 48);
	}

	/**
	 * Decrypted in ECB mode with no IV. Block size and padding failures become a LogoIOException
	 * without their cause.
	 */
	private byte[] decryptAesKey(byte[] encryptedAesKey) throws LogoIOException {
		SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey(
				LogoSecurityConstants.LDKType.LDK83.getType());
		Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(
				LogoSecurityConstants.getAESECBAlgorithm(), key, null);
		byte[] decryptedData = null;
		try {
			decryptedData = decryptCipher.doFinal(encryptedAesKey);
		} catch (IllegalBlockSizeException e) {
			throw new LogoIOException();
		} catch (BadPaddingException e) {
			throw new LogoIOException();
		}

		return decryptedData;
	}

	/**
	 * Decrypted in GCM mode with the header IV. A failed authentication tag surfaces as a
	 * BadPaddingException subclass and is mapped to LogoIOException like the other failures.
	 */
	private byte[] decryptPwdKey(byte[] encryptedPwdKey, byte[] ivData)
			throws LogoIOException {
		SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey(
				LogoSecurityConstants.LDKType.LDK83.getType());
		IvParameterSpec iv = null;
		if (ivData != null) {
			iv = LogoSecurityUtil.getLIVParameterSpec(ivData);
		}
		Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(
				LogoSecurityConstants.getAESGCMAlgorithm(), key, iv);
		byte[] decryptedData = null;
		try {
			decryptedData = decryptCipher.doFinal(encryptedPwdKey);
		} catch (IllegalBlockSizeException e) {
			throw new LogoIOException();
		} catch (BadPaddingException e) {
			throw new LogoIOException();
		}

		return decryptedData;
	}

	/**
	 * With a password, the key is the byte-wise XOR of the two decrypted keys, and the 32-byte
	 * array allocated above is discarded. Without one, the first 32 bytes of the decrypted AES key
	 * are used, and a shorter key throws.
	 */
	private byte[] caclulateSymKey(byte passwordFlag, byte[] decryptedAesKey,
			byte[] decryptedPwdKey) {
		byte[] symKey = new byte[32];
		if (isHadPassword(passwordFlag)) {
			symKey = Util.byteArrayXor(decryptedPwdKey, decryptedAesKey);
		} else {
			System.arraycopy(decryptedAesKey, 0, symKey, 0, 32);
		}

		return symKey;
	}

	private boolean isHadPassword(byte passwordFlag) {
		// Any non-zero flag byte counts as "has password"; masking with 0xff does not change the
		// zero test.
		if ((passwordFlag & 0xff) == 0) {
			return false;
		}

		return true;
	}

	private boolean passwordCheck(String filePath, byte passwordFlag,
			byte[] decryptedPwdKey) throws LogoPasswordException {
		// no password
		if (!isHadPassword(passwordFlag)) {
			return true;
		}

		String titleKey = "dialog.info.diagram.password.confirm.title";
		String infoKey = "dialog.info.diagram.password.confirm.content";

		// The dialog checks the entered text against the decrypted password key, and the returned
		// text is kept for getPassword.
		String inputPassword = SecurityUtil.verifyPassword(titleKey, infoKey,
				filePath, decryptedPwdKey, false);
		setPassword(inputPassword);

		return true;
	}

	private byte[] decryptBody(byte[] encryptedBody, byte[] symKey,
			byte[] ivData) throws LogoIOException {
		// The same header IV used for the password key is reused here with the derived key, so a
		// wrong key fails the GCM tag check.
		Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(
				LogoSecurityConstants.getAESGCMAlgorithm(), symKey, ivData);
		byte[] decryptedData = null;
		try {
			decryptedData = decryptCipher.doFinal(encryptedBody);
		} catch (IllegalBlockSizeException e) {
			throw new LogoIOException();
		} catch (BadPaddingException e) {
			throw new LogoIOException();
		}

		return decryptedData;
	}

	/**
	 * Each block is laid out as a 4-byte flag, a 4-byte name length, the name, a 4-byte data
	 * length and the data. For example, a name length of 8 and a data length of 100 advance i by 4
	 * + 4 + 8 + 4 + 100 = 120. The loop ends when i reaches the body length. A truncated block
	 * throws an IndexOutOfBoundsException, and a negative length throws a
	 * NegativeArraySizeException.
	 */
	private void extractFileByData(byte[] body, String tempDir,
			String projectName) throws IOException {
		int i = 0;
		byte[] blockFlag = new byte[4];
		byte[] fileNameLength = new byte[4];
		byte[] fileDataLength = new byte[4];

		while (i < body.length) {
			System.arraycopy(body, i, blockFlag, 0, blockFlag.length);
			i += blockFlag.length;

			System.arraycopy(body, i, fileNameLength, 0, fileNameLength.length);
			i += fileNameLength.length;
			int nameLength = Util.bytes2Int(fileNameLength);
			byte[] fileName = new byte[nameLength];
			System.arraycopy(body, i, fileName, 0, fileName.length);
			i += fileName.length;

			System.arraycopy(body, i, fileDataLength, 0, fileDataLength.length);
			i += fileDataLength.length;
			int dataLength = Util.bytes2Int(fileDataLength);
			byte[] fileData = new byte[dataLength];
			System.arraycopy(body, i, fileData, 0, fileData.length);
			i += fileData.length;

			saveFileToTempDir(fileName, fileData, tempDir, projectName);
		}
	}

	private void saveFileToTempDir(byte[] fileName, byte[] fileData,
			String tempDir, String projectName) throws IOException {
		// The name is decoded with the platform default charset, and the stored path is remapped
		// under tempDir before the containment check.
		String filePath = new String(fileName);
		File file = new File(getNewFilePath(filePath, tempDir, projectName));
		if (!isInsideDir(file, tempDir)) {
			throw new IOException("File path outside of temporary directory: "
					+ filePath);
		}
		// Missing parent directories are created, and an existing file is overwritten by the
		// stream below.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}

		OutputStream out = new FileOutputStream(file);
		out.write(fileData);
		out.flush();
		out.close();
	}

	/**
	 * Compares canonical paths, which resolves ".." and symbolic links. The separator is appended
	 * so that a target such as /tmp/ab is not taken as being inside base /tmp/a.
	 */
	private static boolean isInsideDir(File file, String dir)
			throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * If the stored path contains the project name as a directory, everything after that directory
	 * is appended to tempDir. For example, "/x/Proj/sub/a" with project "Proj" becomes tempDir +
	 * "/sub/a". Otherwise the LNP_TEMP_DIR_ component and the one after it are dropped, so
	 * "LNP_TEMP_DIR_1/P/sub/a" becomes tempDir + "/sub/a". A path matching neither form throws a
	 * StringIndexOutOfBoundsException.
	 */
	private String getNewFilePath(String filePath, String tempDir,
			String projectName) {
		int index = filePath
				.indexOf(File.separator + projectName + File.separator);

		String newFilePath = "";
		if (index != -1) {
			newFilePath = tempDir
					+ filePath.substring(index + 1 + projectName.length());
		} else { // use the path below the LNP_TEMP_DIR_ directory
			int filePathPrefixIndex = filePath.indexOf("LNP_TEMP_DIR_");
			String subFilePath = filePath.substring(filePathPrefixIndex);
			int firstFileSepIndex = subFilePath.indexOf(File.separator);
			String subFilePath2 = subFilePath.substring(firstFileSepIndex + 1);
			int secondFileSepIndex = subFilePath2.indexOf(File.separator);
			newFilePath = tempDir + subFilePath2.substring(secondFileSepIndex);
		}

		return newFilePath;
	}

	@Override
	public boolean isProjectFileBroken(File projectFile) {
		try {
			tryDecryptFile(projectFile);
		} catch (IOException e) {
			return true;
		} catch (RuntimeException e) {
			return true;
		}

		return false;
	}

	/**
	 * Repeats decrypt's steps but skips the password prompt and extraction. The decrypted body is
	 * discarded because only the GCM tag check matters here.
	 */
	private void tryDecryptFile(File projectFile) throws IOException {
		byte[] data = Util.readFile(projectFile);

		byte[] header = extractHeader(data);
		byte[] body = extractBody(data, header.length);

		byte passwordFlag = parsePasswordFlag(header);
		byte[] ivData = new byte[12];
		byte[] encryptedAesKey = new byte[32];
		byte[] encryptedPwdKey = new byte[48];

		parseHeader(header, ivData, encryptedAesKey, encryptedPwdKey);

		byte[] decryptedAesKey = decryptAesKey(encryptedAesKey);
		byte[] decryptedPwdKey = decryptPwdKey(encryptedPwdKey, ivData);

		byte[] symKey = caclulateSymKey(passwordFlag, decryptedAesKey,
				decryptedPwdKey);

		decryptBody(body, symKey, ivData);
	}

	private void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getPassword() {
		return password;
	}

}
