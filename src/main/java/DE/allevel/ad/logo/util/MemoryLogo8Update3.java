/*
 * Memory image for a device variant whose program area is transferred encrypted. download encrypts
 * the program area in place with AES/GCM, using the key and IV that Logo8Update3SecurityUtil
 * derives from the first 320 header bytes and the password. It then sends a 368-byte header
 * telegram followed by payload chunks. upload reads the header and the encrypted area, puts the
 * header into memory first, then decrypts the area using that stored header. Both directions
 * accept TcpLogo8DataTransfer and ImageFileDataTransferV8Update3 and throw
 * UnsupportedOperationException for any other DataTransfer.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8Update3;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;

import com.siemens.logo.security.LogoCipherFactory;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class MemoryLogo8Update3 extends MemoryLogo8 {
	
	/**
	 * Fallback chunk size when the hardware gives no DTDownBufferSize property.
	 */
	protected static final int MAX_DOWN_TELEGRAM_SIZE = 736;
	protected String password = null;
	
	protected MemoryLogo8Update3() {
	}
	
	protected MemoryLogo8Update3(int memorySize) throws IllegalArgumentException {
		if (memorySize < 1) {
			throw new IllegalArgumentException();
		}
		fMemory = new int[1][memorySize];
	}
	
	public MemoryLogo8Update3(String name, int transferAdress, int memorySize, String password) {
		this(memorySize);
		this.fName = name;
		this.fTansferStartAdress = transferAdress;
		this.password = password;
	}
	
	@Override
	protected int getDTDownBufferSize(DataTransfer dt) {
		int bufferSize = MAX_DOWN_TELEGRAM_SIZE;
		try {
			// Any failure reading the property, such as a missing entry, is printed and the 736
			// default is kept.
			bufferSize = dt.getHardware().getIntProperty("DTDownBufferSize");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bufferSize;
	}
	
	@Override
	public void download(DataTransfer dt) throws TransmissionFailedException {
		int securityHeaderSize = 368;
		int index=0;
		byte[] array = asByteArray();
		int offset = 0;
		// Encryption rewrites the array before any telegram is sent, so a failure stops the
		// download before anything reaches the device.
		boolean encryptedResult = encryptProgramData(array);
		if (!encryptedResult) {
			throw new UnsupportedOperationException();
		}
		int maxBufferSize = getDTDownBufferSize(dt);
		while (array.length-offset>0) {
			int size = Math.min(array.length - offset, maxBufferSize);
			// The first telegram carries exactly the security header
			if (0 == index) {
				// The first telegram is exactly the 368-byte header whatever the buffer size;
				// later ones take min(remaining, maxBufferSize). Example with 736: chunks start at
				// offsets 0, 368, 1104 and so on.
				size = securityHeaderSize;
			}
			byte[] buffer = new byte[size];
			System.arraycopy(array, offset, buffer, 0, size);
			try {
				if (dt instanceof TcpLogo8DataTransfer) {
					// TCP addresses the payload relative to the end of the header (offset - 368,
					// so 0 for the first payload chunk), while the image file takes the absolute
					// offset.
					if (0 == index) {
						((TcpLogo8DataTransfer) dt).downloadPrgHead(buffer);
					} else {
						((TcpLogo8DataTransfer) dt).downloadPayload(offset - securityHeaderSize, buffer, 0);
					}
				} else if (dt instanceof ImageFileDataTransferV8Update3) {
					((ImageFileDataTransferV8Update3) dt).downloadProgram(offset, buffer);
				} else {
					throw new UnsupportedOperationException();
				}
			} catch (Exception e) {
				// Every failure becomes a read timeout, except a TransmissionFailedException
				// carrying ERROR_CHECKSUM, whose cause is kept.
				int cause = DataTransfer.ERROR_READ_TIMEOUT;
				if (e instanceof TransmissionFailedException && ((TransmissionFailedException) e).getError() == DataTransfer.ERROR_CHECKSUM){
					cause = DataTransfer.ERROR_CHECKSUM;
				}
				e.printStackTrace();
				throw new TransmissionFailedException(cause);
			}
			if (Global.debug) System.out.println("index: " + index + ", size: " + size + ", offset: " + offset);
			offset += size;
			index++;
		}
	}
	
	private boolean encryptProgramData(byte[] allDiagramDatas) {
		boolean result = true;
		int securityHeaderSize = 368;
		
		byte[] securityHeaderPart1Bytes = new byte[320];
		// Only the first 320 of the 368 header bytes feed key and IV derivation.
		System.arraycopy(allDiagramDatas, 0, securityHeaderPart1Bytes, 0, 320);
		
		byte[] programDatas = new byte[104832];
		// The 104832-byte program area starts right after the header.
		System.arraycopy(allDiagramDatas, securityHeaderSize, programDatas, 0, 104832);
		
		byte[] sym_key = null;
		try {
			sym_key = Logo8Update3SecurityUtil.getSymKeyValue(securityHeaderPart1Bytes, password);
		} catch (ProgramException e) {
			e.printStackTrace();
			result = false;
		}
		byte[] ivValue = Logo8Update3SecurityUtil.getIVValue(securityHeaderPart1Bytes);
		
		Cipher encryptCipher = LogoCipherFactory.getEncryptCiher("AES/GCM/NoPadding", sym_key, ivValue);
		byte[] encryptDatas = null;
		try {
			encryptDatas = encryptCipher.doFinal(programDatas);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
			result = false;
		}
		
		for (int i = 0; i < encryptDatas.length; i++) {
			// The ciphertext replaces the plain program area from offset 368 onward.
			allDiagramDatas[i + securityHeaderSize] = encryptDatas[i];
		}
		
		return result;
	}

	@Override
	public void upload(DataTransfer dt) throws TransmissionFailedException {
		int offset = 0;
		int index=0;
		int securityHeaderSize = 368;
		// 104848 is 16 bytes more than the 104832 bytes encrypted on download; this buffer holds
		// the GCM output read back here.
		byte[] encryptedProgramDatas = new byte[104848];
		byte[] buffer = null;
		int totalSize = asArray().length;
		if (dt instanceof ImageFileDataTransferV8Update3) {
			// The image file returns the whole image in one call. Its first 368 bytes are stored
			// as the header, and the following bytes are taken as the encrypted area.
			buffer = ((ImageFileDataTransferV8Update3) dt).uploadProgram(totalSize);
			put(buffer, 0, 368);
			System.arraycopy(buffer, 368, encryptedProgramDatas, 0, encryptedProgramDatas.length);
		} else if (dt instanceof TcpLogo8DataTransfer) {
			while (totalSize-offset>0) {
				try{
					if (0 == index) {
						buffer = ((TcpLogo8DataTransfer) dt).uploadPrgHeaderV2();
					} else {
						buffer = ((TcpLogo8DataTransfer) dt).uploadPayload(offset - securityHeaderSize);
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
				}
				if (Global.debug) System.out.println("index: " + index + ", size: " + buffer.length + ", offset: " + offset);
				// Each response starts with a 16 byte prefix before the data
				int uploadDataLength = buffer.length - 16;
				if (uploadDataLength <= 0) {
					throw new TransmissionFailedException(DataTransfer.ERROR_RCV_BUFFER_EMPTY);
				}
				// The last chunk is cut to what remains: with totalSize - offset at 100 and a
				// 752-byte response, only 100 data bytes are used.
				if (uploadDataLength + offset > totalSize) {
					uploadDataLength = totalSize - offset;
				}

				// The header goes straight into memory because decryptProgramData reads it back
				// through asByteArray to derive the key and IV. Payload offsets are relative to
				// the header end, as on download.
				if (0 == index) {
					put(buffer, 16, uploadDataLength);
				} else {
					System.arraycopy(buffer, 16, encryptedProgramDatas,	offset - securityHeaderSize, uploadDataLength);
				}
				offset += uploadDataLength;
				index++;
			}
		} else {
			throw new UnsupportedOperationException();
		}
		
		// A decryption failure is reported as a transmission failure, and the header already put
		// into memory stays there.
		try {
			byte[] decryptBinDataBytes = decryptProgramData(encryptedProgramDatas);
			put(decryptBinDataBytes, 0, decryptBinDataBytes.length);
		} catch (Exception exp) {
			exp.printStackTrace();
			throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
		}
	}

	private byte[] decryptProgramData(byte[] encryptedProgramDatas) throws ProgramException {
		byte[] securityHeaderPart1Bytes = new byte[320];
		System.arraycopy(asByteArray(), 0, securityHeaderPart1Bytes, 0, 320);
		
		byte[] sym_key = Logo8Update3SecurityUtil.getSymKeyValue(securityHeaderPart1Bytes, password);
		byte[] ivValue = Logo8Update3SecurityUtil.getIVValue(securityHeaderPart1Bytes);
		
		byte[] decryptBinDataBytes = null;
		Cipher decryptCipher = LogoCipherFactory.getDecryptCipher("AES/GCM/NoPadding", sym_key, ivValue);
		try {
			// A wrong password gives a different key, so the GCM tag check fails with
			// AEADBadTagException, a BadPaddingException, and is reported as a ProgramException.
			decryptBinDataBytes = decryptCipher.doFinal(encryptedProgramDatas);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
			throw new ProgramException(Language.getString("error.bin.decrypt.wrong.program", "Decrypt bin file program data failed."));
		}
		
		return decryptBinDataBytes;
	}

}
