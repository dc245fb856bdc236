/*
 * Writes a drawing to a file in encrypted form. The editor's figures and drawing are serialized
 * with Java object serialization, and the fixed 22-byte start of that stream is kept in clear as
 * the old header. The rest is encrypted with AES-GCM under a key made for this save. A random AES
 * key, a random IV and the SHA-256 hash of the drawing's password feed the body key, and the
 * random key and the hash are themselves encrypted under the diagram key from the key manager. The
 * output is a 119-byte header followed by the encrypted body, and the password property holds the
 * hash only while the drawing is being serialized.
 */
package DE.allevel.ad.logo.model.visitor.build.object;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stateless: every call makes its own keys, IV and buffers, so nothing carries over between saves.
 */
public class CompilerObjectToFileLogo8Update3 implements CompilerObjectToFile {

	@Override
	public void compilerObjectToFile(File file, AbstractLogoDrawingEditor editor, ProgressListener progressListener)
			throws IOException {
		FileOutputStream fileOutputStream = null;
		try {
			// The whole file content is built in memory before the file is opened, so a failure
			// while encrypting leaves an existing file untouched.
			byte[] data = encrypt(editor, progressListener);
			fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(data);
			fileOutputStream.flush();
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private byte[] encrypt(AbstractLogoDrawingEditor editor, ProgressListener progressListener) throws IOException {
		//generate AES-256 key
		byte[] aesKey = LogoKeyManager.getInstance().generateRandomAES256KeyValue();
		// One IV serves both the body cipher and the password-hash cipher, and its 12 bytes are
		// also stored in clear in the header at offset 27.
		byte[] ivData = LogoSecurityUtil.generateRandomIVValue();
		String password = getPassword(editor);

		// The flag is 1 for a non-empty password, else 0, and it decides below whether the hash
		// replaces the password property and whether it enters the body key.
		byte passwordFlag = getPasswordFalg(password);

		// get hash value of password
		byte[] pwdKey = hash256Password(password);
		// store hashed password in drawing properties before serialization
		updateHashedPassword(passwordFlag, pwdKey, editor);

		// calculate symmetric key for encrypt body
		byte[] symKey = caclulateSymKey(passwordFlag, aesKey, pwdKey);

		// encrypt AES key
		byte[] encryptedAesKey = encryptAesKey(aesKey);

		//convert LogoDrawingEditor to bytes
		byte[] data = convertDiagramToBytes(editor, progressListener);

		// restore password in drawing with plain text string
		updatePlaintextPassword(passwordFlag, password, editor);

		// old header (MIME, block flag, data length, major version, minor version, zoom factor and counter)
		byte[] oldHeader = extractOldHeader(data);

		// get old body data
		byte[] body = extractBodyData(data);

		// encrypt body block by AES-256 in GCM mode
		byte[] encryptedBodyData = encryptBody(body, symKey, ivData);

		// encrypt password hash with diagram key
		byte[] encryptedPwdKey = encryptPwdKey(pwdKey, ivData);

		// get hardware ID(device ID)
		byte[] hardwareID = getHardwareID(editor);

		// combine new header
		byte[] header = combineNewHeader(oldHeader, hardwareID, passwordFlag, ivData, encryptedAesKey, encryptedPwdKey);

		// combine new header information and encrypted data block
		return combineData(header, encryptedBodyData);
	}

	private String getPassword(AbstractLogoDrawingEditor editor) {
		if (null == editor) {
			return null;
		}
		return editor.drawing().getDrawingProperties().getPassword();
	}
	
	private byte getPasswordFalg(String password) {
		if ((password == null) || password.isEmpty()) {
			return 0x00;
		} else {
			return 0x01;
		}
	}
	
	/**
	 * With no password the result is 32 zero bytes, the length of a SHA-256 hash, so the encrypted
	 * password field has the same size in both cases.
	 */
	private byte[] hash256Password(String password) {
		if ((password == null) || password.isEmpty()) {
			return new byte[32];
		} else {
			return LogoSecurityUtil.calculateSHA256Hash(password);
		}
	}
	
	/**
	 * Example: with a password, each of the 32 key bytes is a hash byte XOR a random key byte;
	 * without one, the first 32 random key bytes are used as they are. aesKey must hold at least
	 * 32 bytes or the copy throws.
	 */
	private byte[] caclulateSymKey(byte passwordFlag, byte[] aesKey, byte[] pwdKey) {
		byte[] symKey = new byte[32];
		if (isHadPassword(passwordFlag) && (pwdKey != null)) {
			// symmetric key is password hash XOR AES key
			symKey = Util.byteArrayXor(pwdKey, aesKey);
		} else {
			// symmetric key is the first 32 bytes of the AES key
			System.arraycopy(aesKey, 0, symKey, 0, 32);
		}
		return symKey;
	}
	
	private void updateHashedPassword(byte passwordFlag, byte[] hashedPassword, AbstractLogoDrawingEditor editor) {
		if (isHadPassword(passwordFlag)) {
			// The 32 hash bytes become a String through the platform default charset so they fit
			// the String-typed password property, and the serialized drawing then carries this
			// string instead of the typed password.
			String hashedPasswordStr = new String(hashedPassword);
			editor.drawing().getDrawingProperties().setPassword(hashedPasswordStr);
		}
	}
	
	/**
	 * Must run after convertDiagramToBytes, so the file holds the hash while the open drawing gets
	 * its plain password back.
	 */
	private void updatePlaintextPassword(byte passwordFlag, String password, AbstractLogoDrawingEditor editor) {
		if (isHadPassword(passwordFlag)) {
			editor.drawing().getDrawingProperties().setPassword(password);
		}
	}
	
	private byte[] convertDiagramToBytes(AbstractLogoDrawingEditor editor, ProgressListener progressListener) throws IOException {
		ObjectOutput output = null;
		byte[] bs = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		output = new ObjectOutputStream(byteArrayOutputStream);

		// A first pass only counts figures, because the count is written among the header ints
		// before any figure is serialized.
		FigureEnumeration enumeration = editor.drawing().figures();
		int counter = 0;
		while (enumeration.hasMoreElements()) {
			enumeration.nextFigure();
			counter++;
		}
		if (progressListener != null) {
			progressListener.setNote(Language.getString("msg.saveMessage", "Saving program..."));
			progressListener.setMinimum(0);
			// The maximum is counter + 1, while the values set in the figure loop run from 1 to
			// counter.
			progressListener.setMaximum(counter + 1);
			progressListener.setVisible(true);
		}

		Version version = Version.getCurrentVersion();
		// These four writeInt calls give 16 bytes of block data. With the 4-byte stream header and
		// the block marker and length byte that Java serialization puts in front of them, they
		// make up the 22-byte old header that is cut off later.
		output.writeInt(version.getMajorVersion());
		output.writeInt(version.getMinorVersion());
		output.writeInt(editor.view().getZoomManager().getZoom());
		output.writeInt(counter);

		// Progress restarts at 1, so the first figure shows as step 1.
		counter = 1;
		// write diagram objects
		enumeration = editor.drawing().figures();
		while (enumeration.hasMoreElements()) {
			if (progressListener != null) {
				progressListener.setValue(counter);
			}
			Figure f = enumeration.nextFigure();
			output.writeObject(f);
			counter++;
		}
		// The drawing object comes after all figures, so a reader has to read counter figures
		// before it.
		output.writeObject(editor.drawing());
		bs = byteArrayOutputStream.toByteArray();
		output.close();
		return bs;
	}

	private boolean isHadPassword(byte passwordFlag) {
		// Masking with 0xFF treats the byte as unsigned, and any non-zero flag counts as a
		// password.
		if((passwordFlag & 0x00FF) == 0x00) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Relies on data starting with the layout that convertDiagramToBytes produces; the copy throws
	 * if data is shorter than 22 bytes.
	 */
	private byte[] extractOldHeader(byte[] data) {
		// the first 22 bytes are the old header
		byte[] oldHeader = new byte[ObjectHeaderContants.OBJECT_OLD_HEADER_LENGTH];
		System.arraycopy(data, 0, oldHeader, 0, ObjectHeaderContants.OBJECT_OLD_HEADER_LENGTH);
		return oldHeader;
	}

	private byte[] extractBodyData(byte[] data) {
		// everything after the old header is body data
		int oldBodyLength = data.length - ObjectHeaderContants.OBJECT_OLD_HEADER_LENGTH;
		byte[] body = new byte[oldBodyLength];
		System.arraycopy(data, ObjectHeaderContants.OBJECT_OLD_HEADER_LENGTH, body, 0, oldBodyLength);
		return body;
	}

	// encrypt body data in GCM mode
	private byte[] encryptBody(byte[] data, byte[] symKey, byte[] ivData) {
		// On a block-size or padding exception the stack trace is printed and null is returned,
		// and combineData then returns null as well.
		Cipher cipher = LogoCipherFactory.getEncryptCiher("AES/GCM/NoPadding", symKey, ivData);
		byte[] encryptedData = null;
		try {
			encryptedData = cipher.doFinal(data);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
		}
		return encryptedData;
	}

	private byte[] encryptAesKey(byte[] aesKey) {
		// get secret
		SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey();
		
		// encrypt key in ECB mode
		Cipher cipher = LogoCipherFactory.getEncryptCiher("AES/ECB/NoPadding", key, null);
		// A 32-byte key gives 32 bytes of ciphertext, the size of the header's AES key field. A
		// length that is not a multiple of 16 raises IllegalBlockSizeException and yields null.
		byte[] encryptedData = null;
		try {
			encryptedData = cipher.doFinal(aesKey);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
		}
		return encryptedData;
	}

	private byte[] encryptPwdKey(byte[] pwdKey, byte[] ivData) {
		SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey();
		
		IvParameterSpec iv = null;
		if (ivData != null) {
			iv = LogoSecurityUtil.getIVParameterSpec(ivData);
		}
		// Uses the same diagram key as the AES key and the same IV as the body. combineNewHeader
		// copies exactly 48 bytes of this output, so a shorter result makes that copy throw.
		Cipher cipher = LogoCipherFactory.getEncryptCiher("AES/GCM/NoPadding", key, iv);
		byte[] encryptedData = null;
		try {
			encryptedData = cipher.doFinal(pwdKey);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
		}
		return encryptedData;
	}
	
	private byte[] getHardwareID(AbstractLogoDrawingEditor editor) {
		AbstractLogoDrawing logoDrawing = editor.drawing();
		// Drawings that are not a LogoDrawing are stored with hardware ID 0. The 4 bytes land at
		// header offset 22, where PrepareCompilerFileToObject reads them back.
		int id = 0;
		if (logoDrawing instanceof LogoDrawing) {
			Hardware hardware = ((LogoDrawing) logoDrawing).getWiringDiagram().getHardware();
			id = hardware.getID();
		}
		byte[] hardwareID = Util.int2Bytes(id);
		return hardwareID;
	}
	
	private byte[] combineNewHeader(byte[] oldHeader, byte[] hardwareID, byte passwordFlag, byte[] ivData,
			byte[] encryptedAesKey, byte[] encryptedPwdKey) {
		// Any missing part, such as a null from a failed encryption, makes the whole header null.
		if ((oldHeader == null) || (hardwareID == null) || (ivData == null)
				|| (encryptedAesKey == null) || (encryptedPwdKey == null)) {
			return null;
		}
		
		final int headerDataLengthIndex = ObjectHeaderContants.OBJECT_HEADER_MIME_LENGTH 
				+ ObjectHeaderContants.OBJECT_HEADER_BLOCK_FLAG_LENGTH;
		// Overwrites the length byte at index 5 in place, from 16 to 113 (119 minus the 6 bytes up
		// to and including it), so the length now spans the added fields.
		// PrepareCompilerFileToObject uses this byte to tell the two formats apart. The int
		// constant needs no cast only because it is a compile-time constant within byte range.
		oldHeader[headerDataLengthIndex] = ObjectHeaderContants.OBJECT_SECURITY_HEADER_DATA_LENGTH;
		
		byte[] header = new byte[ObjectHeaderContants.OBJECT_SECURITY_HEADER_LENGTH];
		int index = 0;
		
		// Layout of the 119 bytes: old header 0 to 21, hardware ID 22 to 25, password flag 26, IV
		// 27 to 38, encrypted AES key 39 to 70, encrypted password hash 71 to 118.
		System.arraycopy(oldHeader, 0, header, index, ObjectHeaderContants.OBJECT_OLD_HEADER_LENGTH);
		index += ObjectHeaderContants.OBJECT_OLD_HEADER_LENGTH;
		
		System.arraycopy(hardwareID, 0, header, index, ObjectHeaderContants.OBJECT_HEADER_HARDWARE_ID_LENGTH);
		index += ObjectHeaderContants.OBJECT_HEADER_HARDWARE_ID_LENGTH;
		
		header[index] = passwordFlag;
		index += ObjectHeaderContants.OBJECT_HEADER_PASSWORD_FLAG_LENGTH;
		
		System.arraycopy(ivData, 0, header, index, ObjectHeaderContants.OBJECT_HEADER_IV_DATA_LENGTH);
		index += ObjectHeaderContants.OBJECT_HEADER_IV_DATA_LENGTH;
		
		System.arraycopy(encryptedAesKey, 0, header, index, ObjectHeaderContants.OBJECT_HEADER_AES_KEY_LENGTH);
		index += ObjectHeaderContants.OBJECT_HEADER_AES_KEY_LENGTH;
		
		System.arraycopy(encryptedPwdKey, 0, header, index, ObjectHeaderContants.OBJECT_HEADER_PASSWORD_LENGTH);
		
		return header;
	}
	
	private byte[] combineData(byte[] header, byte[] encrypedBody) {
		if ((null == header) || (null == encrypedBody)) {
			return null;
		}

		// The output length is 119 plus the encrypted body length.
		byte[] data = new byte[header.length + encrypedBody.length];
		
		System.arraycopy(header, 0, data, 0, header.length);
		System.arraycopy(encrypedBody, 0, data, header.length, encrypedBody.length);
		
		return data;
	}
}
