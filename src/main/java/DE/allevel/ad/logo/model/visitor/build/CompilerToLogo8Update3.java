/*
 * Builds the encrypted security header of the bin file and an extra DNS and S7/Modbus settings
 * block, on top of the parent compiler. encryptSecurityHeader draws one random IV and one random
 * AES-256 key and hands both to the two header parts. Part 1 stores the IV in plain form and the
 * key wrapped with the diagram key. Part 2 is encrypted with AES-GCM under that key, XORed with
 * the password hash when a password is set, and the same IV. Each part is built in a local array,
 * then copied into a named Memory after init().
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityUtil;

import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

public class CompilerToLogo8Update3 extends DE.allevel.ad.logo.model.visitor.build.CompilerToLogo8Update1 {
	
	/**
	 * Written as byte 2 of security header part 1.
	 */
	protected static int HEAD_PART1_VERSION = 9;

	public CompilerToLogo8Update3() {
		super();
	}
	
	/**
	 * Encrypt Security Header 
	 * @param wd
	 * @param hw
	 * @param checkSum
	 * @throws ProgramException
	 */
	@Override
	public void encryptSecurityHeader(WiringDiagram wd, Hardware hw, int checkSum) throws ProgramException {
		this.setHardware(hw);
		// The same IV and key must reach both parts, because part 2 is encrypted with the IV and
		// key that part 1 records.
		byte[] ivValue = LogoSecurityUtil.generateRandomIVValue();
		byte[] randomAESKeyValue = LogoKeyManager.getInstance().generateRandomAES256KeyValue();
		this.encryptHeaderPart1(wd, hw, ivValue, randomAESKeyValue);
		this.encryptHeaderPart2(wd, hw, checkSum, ivValue, randomAESKeyValue);
	}
	
	/**
	 * Security Header Part 1 - 320 bytes
	 * @param wd
	 * @param hw
	 * @param ivValue
	 * @param randomAESKeyValue
	 * @throws ProgramException
	 */
	private void encryptHeaderPart1(WiringDiagram wd, Hardware hw, byte[] ivValue, byte[] randomAESKeyValue) throws ProgramException {
		Memory securityHeaderPart1Memory = this.getMemory("Security Header Part1 Memory");
		byte[] securityBytes = new byte[320];
		//Signatur
		int signature = 27000;
		// 27000 is 0x6978, stored low byte first: byte 0 gets 0x78 and byte 1 gets 0x69.
		securityBytes[0] = (byte)(signature & 0x00FF);
		securityBytes[1] = (byte)((signature & 0xFF00) >> 8);
		//Version
		securityBytes[2] = (byte)HEAD_PART1_VERSION;
		//Password set or not
		String password = wd.getDrawingProperties().getPassword();
		// Byte 3 is 1 only for a non-null, non-empty password; the same test later decides whether
		// the password block is filled.
		if (password == null || password.equals("")) {
			securityBytes[3] = 0;
		}else {
			securityBytes[3] = 1;
		}
		//Copy IV(Initialization Vector) AES random Value
		for(int i=0; i<ivValue.length; i++) {
			// The IV starts at offset 4, so it must be at most 12 bytes or it overruns the wrapped
			// key at offset 16.
			securityBytes[4+i] = ivValue[i];
		}	
		//Encrypto AES key with Logo! Diagram Key 
		SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey();
		// ECB without padding keeps the output the same length as the input, which must be a
		// multiple of 16 bytes; a 32-byte AES-256 key fills offsets 16 to 47, just before the
		// password block.
		Cipher encryptCipher = LogoCipherFactory.getEncryptCiher("AES/ECB/NoPadding", key, null);
		byte[] encryptedAESKeyValue = null;
		try {
			encryptedAESKeyValue = encryptCipher.doFinal(randomAESKeyValue);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
			// The cause is printed and rethrown as a localized ProgramException before the header
			// memory is initialised, so nothing of part 1 is written.
			throw new ProgramException(Language.getString("error.bin.encrypt.wrong.header", "Encrypt bin file header failed."));
		}
		//Copy AES Key Value
		for(int i=0; i<encryptedAESKeyValue.length; i++) {
			securityBytes[16+i] = encryptedAESKeyValue[i];
		}
		if (password != null && !password.equals("")) {
			//Encrypt Password
			byte[] encryptedPassword = encryptPassword(password);
			//Copy encrypted Password 
			for(int i=0; i<encryptedPassword.length; i++) {
				// The RSA ciphertext is as long as the key's modulus; a 2048-bit key gives 256
				// bytes, filling offsets 48 to 303 just before the reserved bytes.
				securityBytes[48+i] = encryptedPassword[i];
			}
		}
		//Reserve - Must be Zero
		for(int i=0; i<16; i++) {
			securityBytes[304+i] = 0;
		}
		securityHeaderPart1Memory.init();
		for(int i=0; i<320; i++) {
			securityHeaderPart1Memory.put(securityBytes[i]);
		}
	}
	
	/**
	 * encrypt Password
	 * @param password
	 * @return
	 * @throws ProgramException
	 */
	private byte[] encryptPassword(String password) throws ProgramException {
		// Hashes the password to 32 SHA-256 bytes and encrypts them with the product RSA public
		// key; PKCS#1 v1.5 padding is random, so the same password gives different bytes on each
		// build.
		byte[] encryptedPassword = null;
		//hash Password with SHA-256
		byte[] pwdHashValue = LogoSecurityUtil.calculateSHA256Hash(password);
		//Encrypt Hashed Password with RSA Product Key
		PublicKey key = LogoKeyManager.getInstance().getLogoProductRSAKey();
		Cipher encryptCipher = LogoCipherFactory.getEncryptCiher("RSA/ECB/PKCS1Padding", key, null);
		try {
			encryptedPassword = encryptCipher.doFinal(pwdHashValue);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
			throw new ProgramException(Language.getString("error.bin.encrypt.wrong.header", "Encrypt bin file header failed."));
		}
		return encryptedPassword;
	}
	
	/**
	 *  Security Header Part 2 - 48 bytes
	 * @param wd
	 * @param hw
	 * @param checkSum
	 * @param randomAESKeyValue 
	 * @param ivValue 
	 * @throws ProgramException
	 */
	private void encryptHeaderPart2(WiringDiagram wd, Hardware hw, int checkSum, byte[] ivValue, byte[] randomAESKeyValue) throws ProgramException {
		Memory securityHeaderPart2Memory = this.getMemory("Security Header Part2 Memory");
		// Plaintext layout: checksum at 0-3, zero signature key index at 4-19, zero device key
		// index at 20, zero reserve at 21-31.
		byte[] securityBytes = new byte[32];
		byte[] symKeyValue = null;
		//Check sum in little-Endian order 
		for(int i=0; i<4; i++) {
			// The byte cast keeps only the low 8 bits of each shifted value, so index 0 receives
			// the lowest byte; checksum 0x12345678 is stored as 78 56 34 12.
			securityBytes[3 - i] = (byte)((checkSum & 0xFF000000 >> (i*8)) >> (24-i*8));
		}
		//Symmetric Signatur Key Index
		for(int i=0; i<16; i++) {
			securityBytes[4 + i] = 0;
		}
		//Symmetric Device Key Index
		securityBytes[20] = 0;
		//Symmetric Encryptionkey Index and Encryptionkey
		String password = wd.getDrawingProperties().getPassword();
		// With a password the GCM key is the random key XORed with the password's 32-byte SHA-256
		// hash, so decrypting part 2 needs the password as well as the key wrapped in part 1;
		// without one the random key is used as is.
		if (password != null && !password.equals("")) {
			byte[] pwdHashValue = LogoSecurityUtil.calculateSHA256Hash(password);
			symKeyValue = Util.byteArrayXor(randomAESKeyValue, pwdHashValue);
		}else {
			symKeyValue = randomAESKeyValue;
		}
		//Reserve - Must be Zero
		for(int i=0; i<11; i++) {
			securityBytes[21 + i] = 0;
		}
		//Encrypt BIN file Header Part2 (first 32bytes) with AES-256-GCM Algorithm
		Cipher encryptCipher = LogoCipherFactory.getEncryptCiher("AES/GCM/NoPadding", symKeyValue, ivValue);
		byte[] encryptDatas = null;
		try {
			encryptDatas = encryptCipher.doFinal(securityBytes);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
			throw new ProgramException(Language.getString("error.bin.encrypt.wrong.header", "Encrypt bin file header failed."));
		}
		securityHeaderPart2Memory.init();
		// GCM output is the 32 encrypted bytes followed by the authentication tag; copying 48
		// bytes matches a 16-byte tag.
		for(int i=0; i<48; i++) {
			securityHeaderPart2Memory.put(encryptDatas[i]);
		}
	}
	
	@Override
	protected void writeAdditionalInfo(WiringDiagram wd, Hardware hw) {
		// The DNS and S7 block is written after whatever the parent writes.
		super.writeAdditionalInfo(wd, hw);
		this.writeDnsS7Info(wd, hw);
	}
	
	/**
	 * DNS, S7, Modbus
	 * @param wd
	 * @param hw
	 */
	protected void writeDnsS7Info(WiringDiagram wd, Hardware hw) {
		Memory dnsS7Memory = this.getMemory("DNS S7 Memory");
		//DNS
		boolean dnsFlag = wd.getDrawingProperties().isDNSEnable();
		// Block layout: DNS flag byte, IPv4 address as a double word, a check byte, then the
		// S7/Modbus word.
		dnsS7Memory.put(dnsFlag ? 1 : 0);
		String dnsIp = wd.getDrawingProperties().getDNSIPAddress();
		if(dnsIp == null) {
			dnsIp = "";
		}
		int ip = IPV4Utils.getInstance().formatToInt(dnsIp);
		dnsS7Memory.putDoubleWord(ip);
		dnsS7Memory.put((~(this.getChecksum(ip))) & 0xFF);
		
		//S7, Modbus
		boolean s7Flag = wd.getDrawingProperties().isS7Access();
		boolean modFlag = wd.getDrawingProperties().isModbusAccess();
		String strS7Byte = "";
		for (int i = 0; i < 6; i++) {
			strS7Byte += "0";
		}
		// Bit 1 is Modbus and bit 0 is S7; both enabled gives "00000011", parsed as binary to 3.
		strS7Byte += (modFlag ? 1 : 0);
		strS7Byte += (s7Flag ? 1 : 0);
		int s7WordValue = Util.makeWord(Integer.valueOf(strS7Byte, 2), 0);
		dnsS7Memory.putWord(s7WordValue);
	}
	
	/**
	 * Adds the four bytes of value and keeps the low 8 bits through the byte cast, so any overflow
	 * past 255 wraps.
	 */
	private byte getChecksum(int value) {
		byte checkSum = (byte)0;
		int value0=0, value1=0, value2=0, value3=0;
		value0 = (value >> 0) & 0xff;
		value1 = (value >> 8) & 0xff;
		value2 = (value >> 16) & 0xff;
		value3 = (value >> 24) & 0xff;
		checkSum = (byte) (value0 + value1 + value2 + value3);
		return checkSum;
	}

}
