/*
 * Decrypts a UDF XML document in place and then hands it to the inherited compile methods. The
 * root holds a hex Header and a hex Body. The header yields a password flag, an IV and two
 * encrypted keys, both unwrapped with the subclass's diagram key. The body key is the AES key
 * alone, or the AES key XOR the password key when the flag is set. The decrypted body then
 * replaces the document's root before compiling.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.visitor.build.object.LogoPasswordException;
import DE.allevel.ad.logo.util.UDFXMLHandler;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.security.SecurityUtil;
import DE.allevel.ad.net.node.HasPasswordChecked;
import DE.allevel.ad.udf.CompileFromXmlInSecurity;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFSecurityException;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoSecurityConstants;
import com.siemens.logo.security.LogoSecurityUtil;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public abstract class AbstractCompileFromXmlUDFTemplate extends CompileFromXmlUDF implements
		CompileFromXmlInSecurity, HasPasswordChecked{

	/**
	 * Diagram compilation runs the password check, so a protected file can fail here with an
	 * exception before anything is compiled.
	 */
	@Override
	public WiringDiagram compileInSecurity(Hardware hw, Document document)
			throws UDFSecurityException {
		decrypt(document, true);
		return compile(hw, document);
	}
	
	/**
	 * Block compilation skips the password check but still rebuilds the body key from both
	 * decrypted keys.
	 */
	@Override
	public UDFBlock compileUDFBlockInSecurity(Hardware hw, Document document)
			throws UDFSecurityException {
		decrypt(document, false);
		return compileUDFBlock(hw, document);
	}
	
	/**
	 * Reads only the header's flag byte without decrypting anything; any nonzero byte counts as
	 * protected.
	 */
	@Override
	public boolean isHasPassword(String filePath) throws IOException{
		Document document = UDFXMLHandler.loadDocument(filePath);
		byte[] headerBytes = extractHeader(document);
		byte passwordFlag = headerBytes[0];
		if(passwordFlag == 0){
			return false;
		}
		return true;
	}
	
	protected abstract SecretKey getLogoDiagramKey();
	
	/**
	 * The steps depend on each other in this order: header fields, unwrapped keys, optional
	 * password check, body key, then body decryption and root replacement.
	 */
	private void decrypt(Document document, boolean isNeedInputPassword) throws UDFSecurityException{
		byte[] headerBytes = extractHeader(document);
		byte passwordFlag = headerBytes[0];
		byte[] ivData = new byte[12];
		byte[] encryptedAesKey = new byte[32];
		byte[] encryptedPwdKey = new byte[48];
		parseHeader(headerBytes, ivData, encryptedAesKey, encryptedPwdKey);
		
		byte[] decryptedAesKey = decryptAesKey(encryptedAesKey);
		// The header IV is used here with the diagram key and again later with the derived body
		// key.
		byte[] decryptedPwdKey = decryptPwdKey(encryptedPwdKey, ivData);
		//Input password to compare
    	if(isNeedInputPassword)
			passwordCheck(passwordFlag, decryptedPwdKey, document);
		
		// Example: flag 0 gives a copy of the 32 decrypted AES bytes; flag 1 gives each AES byte
		// XORed with the matching password-key byte.
		byte[] symKey = caclulateSymKey(passwordFlag, decryptedAesKey, decryptedPwdKey);
		
		byte[] encryptedBody = extractBody(document);
		byte[] decryptedBody = decryptBody(encryptedBody, symKey, ivData);
		// Mutates the caller's document, so the following compile call sees the plain XML tree
		// instead of Header and Body.
		updateDecryptedDocument(document, decryptedBody);
	}
	
	private byte[] extractHeader(Document document){
		Element header = document.getRootElement().element("Header");
		String headerHexStr = header.getData().toString();
		return Util.hexStringToBytes(headerHexStr);
	}
	
	/**
	 * Layout: byte 0 is the flag, bytes 1 to 12 the IV, 13 to 44 the encrypted AES key, and 45 to
	 * 92 the encrypted password key. A null or shorter header is rejected with code 100001; extra
	 * bytes are ignored.
	 */
	private void parseHeader(byte[] headerBytes, byte[] ivData, byte[] encryptedAesKey, byte[] encryptedPwdKey) throws UDFSecurityException{
		if(headerBytes == null)
			throw new UDFSecurityException(100001);
		
		//1 + 12 + 32 + 48
		int length =  93;
		if(headerBytes.length < length )
			throw new UDFSecurityException(100001);
		
		System.arraycopy(headerBytes, 1, ivData, 0, 12);
		System.arraycopy(headerBytes, 13, encryptedAesKey, 0, 32);
		System.arraycopy(headerBytes, 45, encryptedPwdKey, 0, 48);
	}
	
	/**
	 * ECB mode takes no IV, so only the diagram key is needed to unwrap the AES key.
	 */
	private byte[] decryptAesKey(byte[] encryptedAesKey) throws UDFSecurityException{
		SecretKey key = getLogoDiagramKey();
		Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants.getAESECBAlgorithm(), key, null);
		byte[] decryptedData = null;
		try {
			// Both cipher failures become code 100001, the same code parseHeader uses, so callers
			// see one error for a damaged header or a wrong key.
			decryptedData = decryptCipher.doFinal(encryptedAesKey);
		} catch (IllegalBlockSizeException e) {
			throw new UDFSecurityException(100001);
		} catch (BadPaddingException e) {
			throw new UDFSecurityException(100001);
		}
		return decryptedData;
	}
	
	/**
	 * Decrypted in GCM mode with the header IV. This runs even when the flag is 0, though the
	 * result is used only when the flag is set.
	 */
	private byte[] decryptPwdKey(byte[] encryptedPwdKey, byte[] ivData) throws UDFSecurityException{
		SecretKey key = getLogoDiagramKey();
		IvParameterSpec iv = null;
	     if(ivData != null)
	    	 iv = LogoSecurityUtil.getLIVParameterSpec(ivData);
		 Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants.getAESGCMAlgorithm(), key, iv);
		 byte[] decryptedData = null;
			try {
				decryptedData = decryptCipher.doFinal(encryptedPwdKey);
				} catch (IllegalBlockSizeException e) {
				throw new UDFSecurityException(100001);
				} catch (BadPaddingException e) {
				throw new UDFSecurityException(100001);
				}
		 return decryptedData;
	}
	
	/**
	 * The zero-filled array is kept only on the no-password branch, where the first 32 AES bytes
	 * are copied in; the XOR branch replaces it with Util.byteArrayXor's result.
	 */
	private byte[] caclulateSymKey(byte passwordFlag, byte[] decryptedAesKey, byte[] decryptedPwdKey){
		byte[] symKey = new byte[32];
	    if(isHadPassword(passwordFlag))
	    	symKey = Util.byteArrayXor(decryptedPwdKey, decryptedAesKey);
	    else
	    	System.arraycopy(decryptedAesKey, 0, symKey, 0, 32);
	    return symKey;
	}
	
	private boolean isHadPassword(byte passwordFlag){
		if((passwordFlag & 0xFF) == 0)
	    	   return false;
	    return true;
	}
	
	private byte[] extractBody(Document document){
		Element body = document.getRootElement().element("Body");
		String bodyHexStr = body.getData().toString();
		return Util.hexStringToBytes(bodyHexStr);
	}
	
	/**
	 * GCM with the derived body key and the header IV; a failing doFinal becomes code 100001.
	 */
	private byte[] decryptBody(byte[] encryptedBody, byte[] symKey, byte[] ivData) throws UDFSecurityException{
		Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants.getAESGCMAlgorithm(), symKey, ivData);
		byte[] decryptedData = null;
		try {
		    decryptedData = decryptCipher.doFinal(encryptedBody);
			} catch (IllegalBlockSizeException e) {
			 throw new UDFSecurityException(100001);
			} catch (BadPaddingException e) {
		     throw new UDFSecurityException(100001);
			}
		    return decryptedData;
	}
	
	private void updateDecryptedDocument(Document document, byte[] body){
		// Uses the platform default charset, matching the writer's getBytes call.
		String xmlData = new String(body);
		try {
			Document parsedDocument = DocumentHelper.parseText(xmlData);
			Element root = parsedDocument.getRootElement().createCopy();
			document.remove(document.getRootElement());
			document.add(root);
		} catch (DocumentException e) {
			// On a parse failure the document keeps its Header and Body root, and compilation
			// continues on that tree.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true at once when no password is set. Otherwise it passes the message keys, the
	 * document name and the decrypted password key to SecurityUtil.verifyPassword, and turns a
	 * LogoPasswordException into code 100002.
	 */
	private boolean passwordCheck(byte passwordFlag, byte[] decryptedPwdKey, Document document) throws UDFSecurityException{
		if(!isHadPassword(passwordFlag))
			return true;
		String titleKey = "dialog.info.udf.password.confirm.title";
    	String infoKey = "dialog.info.udf.password.confirm.content";
    	try{
    		SecurityUtil.verifyPassword(titleKey, infoKey, document.getName(),decryptedPwdKey, false);
    	return true;
    	}catch(LogoPasswordException exp){
    		throw new UDFSecurityException(100002);
    	}
	}

}
