/*
 * Builds the downloadable byte image for the Logo8 update 4 target on top of the update 3
 * compiler. compile runs the inherited build and then fills the email memory.
 * encryptSecurityHeader derives both security header parts from one random IV and one random AES
 * key. Network node blocks and S outputs each become a 14-byte record in the network memory, and
 * the layout is stored behind its own IV and key. Every write goes to a memory looked up by name.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.kop.app.LogoDrawingViewKOP;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.EmailEventMappingInfo;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.NetworkMemoryV8Update4;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.NetworkBlockUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityConstants;
import com.siemens.logo.security.LogoSecurityUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

public class CompilerToLogo8Update4 extends CompilerToLogo8Update3 {
	@Override
	public void compile(WiringDiagram wd, Hardware hw) {
		super.compile(wd, hw);
		// The email memory is written only after the inherited build has finished.
		writeEMailInfo(wd, hw);
	}

	@Override
	public void encryptSecurityHeader(WiringDiagram wd, Hardware hw, int checksum) throws ProgramException {
		// The hardware is set before either part looks up its memory by name.
		setHardware(hw);
		byte[] ivValue = LogoSecurityUtil.generateLRandomIVValue();
		byte[] randomAESKeyValue = LogoKeyManager.getInstance().generateLRandomAES256KeyValue();
		// Both parts get the same IV and random key: part 1 stores the IV and a wrapped copy of
		// the key, and part 2 is encrypted with that key.
		encryptHeaderPart1(wd, hw, ivValue, randomAESKeyValue);
		encryptHeaderPart2(wd, hw, checksum, ivValue, randomAESKeyValue);
	}

	/**
	 * Fills a 576-byte descriptor: signature, version, password flag, IV, encrypted random key,
	 * optional encrypted password hash and a zeroed tail. The fixed offsets leave 12 bytes for the
	 * IV (4 to 15), 32 for the wrapped key (16 to 47) and 512 for the encrypted password (48 to
	 * 559).
	 */
	private void encryptHeaderPart1(WiringDiagram wd, Hardware hw, byte[] ivValue, byte[] randomAESKeyValue) throws ProgramException {
		Memory securityHeaderPart1Memory = getMemory("Security Header Descriptor Memory");
		byte[] securityBytes = new byte[576];

		int signature = 27000;
		// The signature is stored low byte first in bytes 0 and 1.
		securityBytes[0] = (byte) (signature & 0x000000ff);
		securityBytes[1] = (byte) ((signature & 0x0000ff00) >> 8);
		securityBytes[2] = (byte) HEAD_PART1_VERSION;
		String password = wd.getDrawingProperties().getPassword();

		// A null password and an empty password both count as no password and give flag 0.
		if ((password != null) && !password.equals("")) {
			securityBytes[3] = 0x01;
		} else {
			securityBytes[3] = 0x00;
		}

		for (int i = 0; i < ivValue.length; i++) {
			securityBytes[i + 4] = ivValue[i];
		}
		// The random key is wrapped with the fixed diagram key under AES/ECB, so the IV is passed
		// as null.
		SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey(LogoSecurityConstants.LDKType.LDK83.getType());
		Cipher encryptCipher = LogoCipherFactory.getLEncryptCiher(LogoSecurityConstants.getAESECBAlgorithm(), key, null);
		byte[] encryptedAESKeyValue = null;
		try {
			encryptedAESKeyValue = encryptCipher.doFinal(randomAESKeyValue);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
			throw new ProgramException(Language.getString("error.bin.encrypt.wrong.header", "Encrypt bin file header failed."));
		}
		for (int i = 0; i < encryptedAESKeyValue.length; i++) {
			securityBytes[i + 16] = encryptedAESKeyValue[i];
		}
		// Without a password, bytes 48 to 559 stay zero from the array's creation.
		if ((password != null) && !password.equals("")) {
			byte[] encryptedPassword = encryptPassword(password);
			for (int i = 0; i < encryptedPassword.length; i++) {
				securityBytes[i + 48] = encryptedPassword[i];
			}
		}

		// Attestation signature zone, zero-filled.
		for (int i = 0; i < 16; i++) {
			securityBytes[i + 560] = 0x00;
		}

		// init runs before the puts so the 576 bytes are written from the memory's start.
		securityHeaderPart1Memory.init();
		for (int i = 0; i < 576; i++) {
			securityHeaderPart1Memory.put(securityBytes[i]);
		}
	}

	/**
	 * Hashes the password with SHA-256 and encrypts the 32-byte hash with the RSA product public
	 * key. A cipher failure is rethrown as a ProgramException.
	 */
	private byte[] encryptPassword(String password) throws ProgramException {
		byte[] pwdHashValue = LogoSecurityUtil.calculateLSHA256Hash(password);
		byte[] encryptedPassword = null;
		PublicKey key = LogoKeyManager.getInstance().getLogoProductKey(LogoSecurityConstants.LPKType.LPK84.getType());
		Cipher encryptCipher = LogoCipherFactory.getLEncryptCiher(LogoSecurityConstants.getRSAAlgorithm(), key, null);
		try {
			encryptedPassword = encryptCipher.doFinal(pwdHashValue);

		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
			throw new ProgramException(Language.getString("error.bin.encrypt.wrong.header", "Encrypt bin file header failed."));
		}
		return encryptedPassword;
	}

	/**
	 * Builds 32 metadata bytes (checksum plus zeroed zones), encrypts them with AES/GCM and stores
	 * 48 bytes: the 32 ciphertext bytes and the tag that GCM appends.
	 */
	private void encryptHeaderPart2(WiringDiagram wd, Hardware hw, int checksum, byte[] ivValue, byte[] randomAESKeyValue) throws ProgramException {
		Memory securityHeaderPart2Memory = getMemory("Security Header Metadata Memory");

		byte[] securityBytes = new byte[32];
		byte[] symKeyValue = null;

		// Checksum
		for (int i = 0; i < 4; i++) {
			// Stores the checksum low byte first. The shifted mask sign-extends, but the byte cast
			// keeps only the low 8 bits. For example, 0x12345678 gives bytes 78 56 34 12.
			securityBytes[3 - i] = (byte) ((checksum & (0xFF000000 >> (8 * i))) >> (24 - i * 8));
		}

		// SR zone, zero-filled
		for (int i = 0; i < 16; i++) {
			securityBytes[4 + i] = 0x00;
		}

		// SQ zone, zero-filled
		securityBytes[20] = 0x00;
		securityBytes[21] = 0x00;

		// 10 bytes reserved, zero-filled
		for (int i = 0; i < 10; i++) {
			securityBytes[22 + i] = 0x00;
		}

		// SHA-256 hash value of password string will be used for calculating a
		// symmetric key.
		String password = wd.getDrawingProperties().getPassword();
		if ((password != null) && !password.equals("")) {
			byte[] pwdHashValue = LogoSecurityUtil.calculateLSHA256Hash(password);
			// With a password, the GCM key is the random key XORed with the 32-byte password hash.
			// A reader therefore needs the password as well as the wrapped key from part 1 to
			// rebuild it.
			symKeyValue = Util.byteArrayXor(randomAESKeyValue, pwdHashValue);
		} else {
			symKeyValue = randomAESKeyValue;
		}

		// use AES/GCM to encrypt
		Cipher encryptCipher = LogoCipherFactory.getLEncryptCiher(LogoSecurityConstants.getAESGCMAlgorithm(), symKeyValue, ivValue);
		byte[] encryptDatas = null;
		try {
			encryptDatas = encryptCipher.doFinal(securityBytes);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
			throw new ProgramException(Language.getString("error.bin.encrypt.wrong.header", "Encrypt bin file header failed."));
		}

		securityHeaderPart2Memory.init();
		// Only the first 48 output bytes are copied, so doFinal must return at least that many.
		for (int i = 0; i < 48; i++) {
			securityHeaderPart2Memory.put(encryptDatas[i]);
		}
	}

	@Override
	protected void writeNetworkParameter(WiringDiagram wd, Hardware hw) {
		// The cast throws ClassCastException unless the hardware's network memory is a
		// NetworkMemoryV8Update4.
		NetworkMemoryV8Update4 memory = (NetworkMemoryV8Update4) getMemory("Network Memory");
		NetworkConfiguration config = wd.getNetworkInfo();

		memory.writeConnections(config);
		memory.writeBlockVMMappingInfo(wd.getBlockVMMappingInfo());
	}

	@Override
	protected void writeAdditionalInfo(WiringDiagram wd, Hardware hw) {
		// The parent's additional info is written first, then the IP flag and the DHCP flag, each
		// into its own named memory.
		super.writeAdditionalInfo(wd, hw);
		writeIPConfigFlag(wd, hw);
		writeDHCPFlag(wd, hw);
	}

	protected void writeIPConfigFlag(WiringDiagram wd, Hardware hw) {
		System.out.println(">>>>>DE.allevel.ad.logo.model.visitor.build.CompilerToLogo8Update4.writeIPConfigFlag(WiringDiagram, Hardware)");

		Memory memory = getMemory("IP Flag Memory");
		// The drawing properties are fetched but not used, because the flag value is fixed.
		wd.getDrawingProperties();

		// flag is always written as 0
		int value = 0;
		memory.put(value);
	}

	protected void writeDHCPFlag(WiringDiagram wd, Hardware hw) {
		System.out.println(">>>>>DE.allevel.ad.logo.model.visitor.build.CompilerToLogo8Update4.writeDHCPFlag(WiringDiagram, Hardware)");
		Memory memory = getMemory("DHCP Enable Memory");
		wd.getDrawingProperties();

		// flag is always written as 0
		int value = 0;
		memory.put(value);
	}

	/**
	 * Writes two tables: 16 trigger pairs (32 ints), then 16 email slots of 1024 bytes each (16384
	 * bytes). Event i uses pair i and slot i, and unused entries stay zero.
	 */
	protected void writeEMailInfo(WiringDiagram wd, Hardware hw) {
		Memory memory = getMemory("Email Memory");
		EmailEventMappingInfo emailEventMappingInfo = wd.getEmailEventMapping();
		Vector<EmailEventMappingInfo.EmailEventInfo> emailEventInfos = emailEventMappingInfo.getMappingInfo();

		// 1. write trigger info
		int arrayIndex = 0;
		int[] triggerBytes = new int[32];
		for (int i = 0; i < emailEventInfos.size(); i++) {
			EmailEventMappingInfo.EmailEventInfo emailEventInfo = emailEventInfos.get(i);
			Vector<Integer> groups = emailEventInfo.getReceiverGroup();
			int groupByte = 0;
			for (int j = 0; j < groups.size(); j++) {
				// Packs the receiver groups into a bitmask whose first list entry is the highest
				// bit. For example, groups [1, 0, 1] give 1<<2 | 0<<1 | 1<<0 = 5.
				groupByte |= groups.get(j) << (groups.size() - 1 - j);
			}
			int[] triggerInfo = new int[2];
			triggerInfo[0] = emailEventInfo.triggerId;
			triggerInfo[1] = groupByte;
			// Each event takes two ints, trigger id then group mask. A seventeenth event would
			// overrun the 32-int array and throw.
			System.arraycopy(triggerInfo, 0, triggerBytes, arrayIndex, 2);
			arrayIndex += 2;
		}
		// The trigger table is always written in full, 32 entries, whatever the number of events.
		memory.put(triggerBytes);
		// 2. write email content
		arrayIndex = 0;
		byte[] emailContentByte = new byte[16384];
		for (int i = 0; i < emailEventInfos.size(); i++) {
			EmailEventMappingInfo.EmailEventInfo emailEventInfo = emailEventInfos.get(i);

			byte[] emailBytes = new byte[1024];
			try {
				// UTF-8 is a charset every Java runtime supports, so the catch below is not
				// reached in practice.
				byte[] subjectBytes = emailEventInfo.emailSubject.getBytes("UTF-8");
				byte[] contentBytes = emailEventInfo.emailContent.getBytes("UTF-8");

				System.arraycopy(subjectBytes, 0, emailBytes, 0, subjectBytes.length);
				// Within a slot the subject starts at offset 0 and the content at offset 128.
				System.arraycopy(contentBytes, 0, emailBytes, 128, contentBytes.length);
				System.arraycopy(emailBytes, 0, emailContentByte, arrayIndex, emailBytes.length);

				arrayIndex += 1024;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// All 16384 bytes are put, including empty slots, so the email area always has the same
		// size.
		for (int i = 0; i < emailContentByte.length; i++) {
			memory.put(emailContentByte[i]);
		}
	}

	/**
	 * Writes the layout as MemoryLogo8Update4.download takes it and LogoComfort reads it back: the
	 * length, which includes the 16-byte authentication tag, a random IV and layout key, then the
	 * plain layout, which the download encrypts with that key.
	 */
	@Override
	public boolean compileLayout(LogoDrawingView view, Hardware hw) {
		System.out.println(">>>>>DE.allevel.ad.logo.model.visitor.build.CompilerToLogo8Update4.compileLayout(LogoDrawingView, Hardware)");
		// KOP views produce no layout data and count as success.
		if (view instanceof LogoDrawingViewKOP) {
			return true;
		}

		boolean ret = true;
		Memory layMemory = getMemory("Layout Memory");
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// The result of layoutByte is returned at the end, but the layout is written whether or
		// not it succeeded.
		ret = Util.layoutByte(view, hw, byteArrayOutputStream);

		try {
			byteArrayOutputStream.flush();
			byte[] layArray = byteArrayOutputStream.toByteArray();
			byte[] ivValue = LogoSecurityUtil.generateLRandomIVValue();
			byte[] layoutAESKey = LogoKeyManager.getInstance().generateLRandomAES256KeyValue();
			layMemory.putDoubleWord(layArray.length + 16);
			layMemory.put(ivValue, 0, ivValue.length);
			layMemory.put(layoutAESKey, 0, layoutAESKey.length);
			layMemory.put(layArray, 0, layArray.length);
			byteArrayOutputStream.close();
		} catch (IOException e) {
			throw new RuntimeException("calc layout memory exception", e);
		}

		return ret;
	}

	@Override
	public Object visit(NetworkNodeBlock block) {
		NetworkMemoryV8Update4 memory = (NetworkMemoryV8Update4) ((Logo8) fHardware).getMemory("Network Memory");

		NetworkNodeParameter param = (NetworkNodeParameter) block.getParameter();

		// Each block owns a 14-byte record starting at the offset for its number type. For
		// example, block number 3 starts 28 bytes past that offset.
		int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber() - 1) * 14;

		memory.setPosition(offset);
		// Flag byte: bit 3 diagnostic, bit 2 slave, bit 1 remote device, bit 0 VM. The branches
		// below test remote first, then VM, then fall back to diagnostic.
		memory.put((param.isForDiagnostic() ? 1 : 0) << 3 | (param.isForSlave() ? 1 : 0) << 2 | (param.isForRemoteDevice() ? 1 : 0) << 1 | (param.isForVM() ? 1 : 0));

		// The remote branch writes 8 fixed bytes (device type, connection id, transfer id, 4-byte
		// IP, block type). Each variant then adds 5 more, so with the flag byte the record is 14
		// bytes.
		if (param.isForRemoteDevice()) {
			memory.put(param.getDeviceType());
			memory.put(param.getConnectionId());
			memory.put(param.getTransferID());
			memory.putDoubleWord(IPV4Utils.getInstance().formatToInt(param.getIPAddress()));

			// The mask makes negative block types fit one byte, so -3 and -4 are written as 253
			// and 252.
			memory.put(param.getBlockType() & 0xff);
			if (param.getBlockType() == 8 || param.getBlockType() == 9 || param.getBlockType() == -3) {
				memory.putWord(param.getVMAddress());
				// The bit address is written only for connector value type 0; other types write 0
				// in its place.
				if (block.getOutConnectorValueType() == 0) {
					memory.put(param.getBitAddress());
				} else {
					memory.put(0);
				}
				memory.putWord(0);
			} else if (param.getBlockType() == -4) {
				memory.putWord(param.getDBAddress());
				memory.putWord(param.getVMAddress());
				if (block.getOutConnectorValueType() == 0) {
					memory.put(param.getBitAddress());
				} else {
					memory.put(0);
				}
			} else if (NetworkBlockUtil.isS7ConnectionModel(param.getDeviceType())) {
				memory.putWord(param.getVMAddress());
				if (block.getOutConnectorValueType() == 0) {
					memory.put(param.getBitAddress());
				} else {
					memory.put(0);
				}
				memory.putWord(0);
			} else if (Global.MODBUS_TYPE == param.getDeviceType()) {
				memory.put(getModbusAddressType(param.getModbusAddressType()));
				memory.putDoubleWord(param.getModbusAddress());
			} else {
				memory.put(param.getBlockNumber());
				memory.putDoubleWord(0);
			}
		} else if (param.isForVM()) {
			int vmAddress = param.getVMAddress();
			if (block.getOutConnectorValueType() == 0) {
				// Converts the byte address to a bit address. For example, VM address 10 with bit
				// 3 gives 10*8+3 = 83, and block type 8 then ORs in 0x4000, giving 0x4053.
				vmAddress = vmAddress * 8 + param.getBitAddress();
			} else {
				vmAddress = vmAddress * 8;
			}

			if (param.getBlockType() == 8) {
				vmAddress = 0x4000 | vmAddress;
			} else if (param.getBlockType() == 9) {
				vmAddress = 0x8000 | vmAddress;
			}
			// Two address bytes plus 11 zero bytes, together with the flag byte, fill the 14-byte
			// record.
			memory.putWord(vmAddress);
			memory.put(0);
			memory.putWord(0);
			memory.putDoubleWord(0);
			memory.putDoubleWord(0);
		} else {
			// Diagnostic records carry an address formed from a fixed base plus the diagnostic
			// type, padded to 14 bytes like the VM record.
			memory.putWord(7872 + param.getDiagnosticType());
			memory.put(0);
			memory.putWord(0);
			memory.putDoubleWord(0);
			memory.putDoubleWord(0);
		}
		return null;
	}

	@Override
	protected void writeSQInfo(SOutputBlock block) {
		NetworkMemoryV8Update4 memory = (NetworkMemoryV8Update4) ((Logo8) fHardware).getMemory("Network Memory");
		SOutputParameter param = (SOutputParameter) block.getParameter();

		int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber() - 1) * 14;

		memory.setPosition(offset);
		memory.put((param.isForSlave() ? 1 : 0) << 2 | (param.isForRemoteDevice() ? 1 : 0) << 1 | (param.isForVM() ? 1 : 0));

		if (param.isForRemoteDevice()) {
			memory.put(param.getDeviceType());
			memory.put(param.getConnectionId());
			memory.put(param.getTransferID());
			memory.putDoubleWord(IPV4Utils.getInstance().formatToInt(param.getIPAddress()));

			memory.put(param.getBlockType());
			if (param.getBlockType() == 8 || param.getBlockType() == 9 || param.getBlockType() == -3) {
				memory.putWord(param.getVMAddress());
				if (block.getOutConnectorValueType() == 0) {
					memory.put(param.getBitAddress());
				} else {
					memory.put(0);
				}
				memory.putWord(0);
			} else if (param.getBlockType() == -4) {
				memory.putWord(param.getDBAddress());
				memory.putWord(param.getVMAddress());
				if (block.getOutConnectorValueType() == 0) {
					memory.put(param.getBitAddress());
				} else {
					memory.put(0);
				}
			} else if (NetworkBlockUtil.isS7ConnectionModel(param.getDeviceType())) {
				memory.putWord(param.getVMAddress());
				if (block.getOutConnectorValueType() == 0) {
					memory.put(param.getBitAddress());
				} else {
					memory.put(0);
				}
				memory.putWord(0);
			} else if (Global.MODBUS_TYPE == param.getDeviceType()) {
				memory.put(getModbusAddressType(param.getModbusAddressType()));
				memory.putDoubleWord(param.getModbusAddress());

			} else {
				memory.put(param.getBlockNumber());
				memory.putDoubleWord(0);
			}
		} else {
			// The byte address is multiplied by 8, and for value type 0 the bit address is added,
			// as in the node visit. Types 8 and 9 then set 0x4000 or 0x8000.
			int vmAddress = param.getVMAddress();
			if (block.getOutConnectorValueType() == 0) {
				vmAddress = param.getVMAddress() * 8 + param.getBitAddress();
			} else {
				vmAddress = param.getVMAddress() * 8;
			}

			if (param.getBlockType() == 8) {
				vmAddress = 0x4000 | vmAddress;
			} else if (param.getBlockType() == 9) {
				vmAddress = 0x8000 | vmAddress;
			}
			memory.putWord(vmAddress);
			memory.put(0);
			memory.putWord(0);
			memory.putDoubleWord(0);
			memory.putDoubleWord(0);
		}
	}
}
