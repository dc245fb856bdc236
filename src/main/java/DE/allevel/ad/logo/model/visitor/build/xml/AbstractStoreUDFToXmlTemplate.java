/*
 * Encrypts the UDF XML that the inherited Logo8 store builds. After super.compile fills the parent
 * element, a random AES-256 key and IV are drawn. When a password is set, its SHA-256 hash is
 * XORed into the AES key to form the body key, and the serialized document is encrypted with it.
 * The element is then replaced by a LOGO root holding the hardware attribute, a hex Header with
 * the flag, the IV and the wrapped keys, and a hex Body.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.WiringDiagramUDF;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityConstants;
import com.siemens.logo.security.LogoSecurityUtil;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.dom4j.Document;
import org.dom4j.Element;

public abstract class AbstractStoreUDFToXmlTemplate extends StoreUDFToXmlLogo8{

	/**
	 * Always returns null; the result lives in parent's document, whose root is replaced.
	 */
	@Override
	public  Element compile(LogoDrawingView view, Element parent){
		super.compile(view, parent);
		encrypt(view, parent);
		return null;
	}
	
	protected abstract SecretKey getLogoDiagramKey();
	
	private void encrypt(LogoDrawingView view, Element parent){
		byte[] aesKey = LogoKeyManager.getInstance().generateLRandomAES256KeyValue();
		byte[] ivData = LogoSecurityUtil.generateLRandomIVValue();
		String password = extractPwdKey(view);
		byte passwordFlag = getPasswordFalg(password);
		byte[] pwdKey = hash256Password(password);
		byte[] symKey = caclulateSymKey(passwordFlag, aesKey, pwdKey);
		// Serialized before updateEncryptedDocument removes parent, and from the whole document
		// rather than parent alone.
		byte[] xmlData = convertXMLdataToByteArray(parent);
		byte[] encryptedAesKey = encryptAesKey(aesKey);
		byte[] encryptedBodyData = encryptXMLdata(xmlData, symKey, ivData);
		// Reuses the body IV, but with the diagram key instead of the body key.
		byte[] encryptedPwdKey = encryptPwdKey(pwdKey, ivData);
		byte[] header = combineHeader(passwordFlag, ivData, encryptedAesKey, encryptedPwdKey);
		updateEncryptedDocument(parent, header, encryptedBodyData);
	}
	
	private String extractPwdKey(LogoDrawingView view){
		LogoDrawing drawing = view.drawing();
		UDFBlock udfBlock = ((WiringDiagramUDF)drawing.getWiringDiagram()).getUDFBlock();
		return udfBlock.getPassword();
	}
	private byte getPasswordFalg(String password) {
	    if(password == null || password.isEmpty())
	    	   return 0;
	    return 1;
	}
	
	/**
	 * Without a password the flag is 0, so these 32 bytes are never XORed into the body key. They
	 * are still encrypted so the header keeps its fixed password-key slot.
	 */
	private byte[] hash256Password(String password){
		 if(password == null || password.isEmpty())
	    	  return new byte[32];
		 return LogoSecurityUtil.calculateLSHA256Hash(password);
	}
	
	/**
	 * Example: with flag 1 the body key is hash XOR AES key, byte by byte; with flag 0, or a null
	 * hash, it is a copy of the first 32 AES bytes.
	 */
	private byte[] caclulateSymKey(byte passwordFlag, byte[] aesKey, byte[] pwdKey){
		byte[] symKey = new byte[32];
		if(isHadPassword(passwordFlag) && pwdKey != null)
			symKey = Util.byteArrayXor(pwdKey, aesKey);
		else
			System.arraycopy(aesKey, 0, symKey, 0, 32);
		return symKey;
	}
	
	private boolean isHadPassword(byte passwordFlag) {
		if((passwordFlag & 0xFF) == 0)
			return false;
		return true;
	}
	
	private byte[] convertXMLdataToByteArray(Element parent){
		String xmlData = parent.getDocument().asXML();
		return xmlData.getBytes();//Using default character set of the java vitual machine
	}
	
	private byte[] encryptXMLdata(byte[] xmlData, byte[] symKey, byte[] ivData){
		Cipher cipher = LogoCipherFactory.getLEncryptCiher(LogoSecurityConstants.getAESGCMAlgorithm(), symKey, ivData);
		byte[] encryptedData = null;
		try {
			encryptedData = cipher.doFinal(xmlData);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
		}
		return encryptedData;
	}
	
	/**
	 * Wrapped in ECB mode with the diagram key alone, so the reader can recover it from the header
	 * without an IV.
	 */
	private byte[] encryptAesKey(byte[] aesKey){
		SecretKey key = getLogoDiagramKey();
		Cipher cipher = LogoCipherFactory.getLEncryptCiher(
				LogoSecurityConstants.getAESECBAlgorithm(), key, null);
		byte[] encryptedData = null;
		try {
			encryptedData = cipher.doFinal(aesKey);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
		}
		return encryptedData;
	}
	
	private byte[] encryptPwdKey(byte[] pwdKey, byte[] ivData){
		SecretKey key = getLogoDiagramKey();
		IvParameterSpec iv = null;
	     if(ivData != null)
	    	 iv = LogoSecurityUtil.getLIVParameterSpec(ivData);
		Cipher cipher = LogoCipherFactory.getLEncryptCiher(
				LogoSecurityConstants.getAESGCMAlgorithm(), key, iv);
		byte[] encryptedData = null;	
		try {
			encryptedData = cipher.doFinal(pwdKey);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
		}
		return encryptedData;
	}
	
	/**
	 * Writes the same 93-byte layout the reader parses: flag at 0, IV at 1, wrapped AES key at 13,
	 * wrapped password key at 45. Returns null if any part is missing.
	 */
	private byte[] combineHeader(byte passwordFlag, byte[] ivData, byte[] encryptedAesKey, byte[] encryptedPwdKey){
		if(ivData == null || encryptedAesKey == null || encryptedPwdKey == null)
			return null;
		//1 + 12 + 32 + 48
		int length =  93;
		byte[] header = new byte[length];
		header[0] = passwordFlag;
		System.arraycopy(ivData, 0, header, 1, 12);
		System.arraycopy(encryptedAesKey, 0, header, 13, 32);
		System.arraycopy(encryptedPwdKey, 0, header, 45, 48);
		return header;
	}
	
	private void updateEncryptedDocument(Element parent, byte[] header, byte[] body){
		// The hardware attribute is read before the element is removed, so the new LOGO root can
		// carry it.
		String hardwareName = parent.valueOf("@hardware");
		Document document = parent.getDocument();
		// A dom4j document holds a single root, so parent must be the document's root for the new
		// LOGO element to be added after its removal.
		document.remove(parent);
		document.addElement("LOGO").addAttribute("hardware", hardwareName);
		document.getRootElement().addElement("Header").setText(Util.bytesToHexString(header));
		document.getRootElement().addElement("Body").setText(Util.bytesToHexString(body));
	}
}
