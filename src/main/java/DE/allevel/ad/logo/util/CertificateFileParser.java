/*
 * Parses a binary certificate package made of two records in a row, product first and root second.
 * Each record is a one-byte type, a two-byte little-endian length and a payload.
 * parseCertificateFile slices the buffer and passes each payload to parseSubData, which splits it
 * into certificate bytes and signature bytes. It stores them in instance fields chosen by the
 * record's type. The getters read those fields afterwards, so they return null until a parse has
 * set them, and destroy clears them again. A small Swing main lets a user pick a file and run the
 * parse on it.
 */
package DE.allevel.ad.logo.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;

public class CertificateFileParser {
	
	private byte[] productCertData = null;
	private byte[] rootCertData = null;
	
	private byte[] productSubCertData = null;
	private byte[] productSubSigData = null;
	private byte[] rootSubCertData = null;
	private byte[] rootSubSigData = null;
	
	/**
	 * These two values are the only type bytes parseSubData accepts, and they also serve as the
	 * lookup keys for the getters and the static map.
	 */
	public static final int SECURITY_CERTIFICATE_PRODUCT_KEY = 4;

	public static final int SECURITY_CERTIFICATE_ROOT_KEY = 6;
	/**
	 * Static and shared by every instance. Insertion order keeps the product entry ahead of the
	 * root entry when iterating.
	 */
	static LinkedHashMap<Integer, String>
        trustAnchorUpdateFileMap = new LinkedHashMap<Integer, String>();
	
	static 
	{
		trustAnchorUpdateFileMap.put(SECURITY_CERTIFICATE_PRODUCT_KEY, "logo_product");
		trustAnchorUpdateFileMap.put(SECURITY_CERTIFICATE_ROOT_KEY, "logo_root");
	}
	
	public void parseCertificateFile(byte[] buffer) throws IOException, CertificateException{
				
		// Example: if the product length bytes are 0x10 0x01, the length is 0x0110 = 272. The
		// payload then spans bytes 3 to 274, and the root record's type byte sits at index 275.
		byte[] certType = Arrays.copyOfRange(buffer, 0, 1);
		byte[] productCrLengthArr = Arrays.copyOfRange(buffer, 1, 3);
		int cr1Length = getCrLengthFromStructure(productCrLengthArr);
		productCertData = Arrays.copyOfRange(buffer, 3, 3 + cr1Length);
		// The outer record's type byte, not the payload's own first byte, is what gets validated
		// and decides which fields receive the parts.
		byte[] prodCubCertData = parseSubData(productCertData,certType[0]);
		CertificateFactory cf =  CertificateFactory.getInstance("X.509");

		byte[] rootCertType = Arrays.copyOfRange(buffer, 3+cr1Length, 3+cr1Length+1);
		byte[] rootCrLengthArr = Arrays.copyOfRange(buffer, 3+cr1Length+1, 3+cr1Length+1+2);
		int cr2Length = getCrLengthFromStructure(rootCrLengthArr);
		rootCertData = Arrays.copyOfRange(buffer, 3+cr1Length+1+2, 3+cr1Length+1+2+cr2Length);
		byte[] rootSubCertData = parseSubData(rootCertData,rootCertType[0]);

		// Each record adds 3 header bytes, hence 6 plus both lengths. Arrays.copyOfRange zero-pads
		// ranges that run past the end, so this comparison is what rejects a buffer whose declared
		// lengths differ from its size. It runs only after the fields have already been filled.
		if(buffer.length != 6+cr1Length+cr2Length)
		{
			System.out.println("[Certificate check fail: length wrong]");
			throw new CertificateException();
		}
		System.out.println("[Certificate file parse success!]");
	}
	
	/**
	 * The payload holds its own two sub-records: a certificate part (type byte, little-endian
	 * length, data) followed by a signature part with the same layout. A byte widens to int with
	 * its sign, so only the exact values 4 and 6 pass the check.
	 */
	private byte[] parseSubData(byte[] arr, int type) throws CertificateException{
		byte[] cerType = Arrays.copyOfRange(arr, 0, 1);
		if(type!=SECURITY_CERTIFICATE_PRODUCT_KEY && type!=SECURITY_CERTIFICATE_ROOT_KEY)
		{
			System.out.println("[Certificate check fail: type wrong]");
			throw new CertificateException();
		}
		byte[] cerDataLengthArr = Arrays.copyOfRange(arr, 1, 3);
		int cerDataLength = getCrLengthFromStructure(cerDataLengthArr);
		byte[] cerData = Arrays.copyOfRange(arr, 3, 3+cerDataLength);
		if(type==SECURITY_CERTIFICATE_PRODUCT_KEY)
		{
			productSubCertData = cerData;
		}
		else if(type==SECURITY_CERTIFICATE_ROOT_KEY)
		{
			rootSubCertData = cerData;
		}
		
		byte[] sinType = Arrays.copyOfRange(arr, 3+cerDataLength, 3+cerDataLength+1);
		byte[] sinDataLengthArr = Arrays.copyOfRange(arr, 3+cerDataLength+1,3+cerDataLength+1+2);
		int sinDataLength = getCrLengthFromStructure(sinDataLengthArr);
		// The signature data starts after the certificate data plus the signature part's 3 header
		// bytes (type and length).
		byte[] sinData = Arrays.copyOfRange(arr, 3+cerDataLength + 3, 3+cerDataLength + 3+sinDataLength);
		if(type==SECURITY_CERTIFICATE_PRODUCT_KEY)
		{
			productSubSigData = sinData;
		}
		else if(type==SECURITY_CERTIFICATE_ROOT_KEY)
		{
			rootSubSigData = sinData;
		}
		
		// Same rule one level down: two 3-byte headers plus both data lengths must equal the
		// payload size.
		if(arr.length != 6+cerDataLength+sinDataLength)
		{
			System.out.println("[Certificate check fail: sub-length wrong]");
			throw new CertificateException();
		}
		return cerData;
	}
	
	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
	public static String byteArrayToHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHexString(b[i]));
		}
		return resultSb.toString();
	}

	private static String byteToHexString(byte b) {
		// Java bytes are signed, so negative values are shifted into 0..255. For example, -1
		// becomes 255, which splits into digits 15 and 15 and gives "FF".
		int n = b;
		if (n < 0)
			n = 256 + n;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}
	
	// Reads a 16-bit length stored low byte first.
	public static int getCrLengthFromStructure(byte[] bytes){
		// The high byte comes from index 1 and the low byte from index 0. For example, {0x2C,
		// 0x01} gives "012C", which is 300, so the result always lies in 0..65535.
		String s = byteToHexString(bytes[1]) +byteToHexString(bytes[0]);


		return Integer.parseInt(s,16);
	}
	
	/**
	 * Any key other than the two record types yields null, as in the two lookups below.
	 */
	public byte[] getCertDataByKey(int key)
	{
		if(SECURITY_CERTIFICATE_PRODUCT_KEY == key)
		{
			return productCertData;
		}else if(SECURITY_CERTIFICATE_ROOT_KEY == key)
		{
			return rootCertData;
		}else
		{
			return null;
		}
	}
	
	public byte[] getSubCertDataByKey(int key)
	{
		if(SECURITY_CERTIFICATE_PRODUCT_KEY == key)
		{
			return productSubCertData;
		}else if(SECURITY_CERTIFICATE_ROOT_KEY == key)
		{
			return rootSubCertData;
		}else
		{
			return null;
		}
	}
	
	public byte[] getSubSigDataByKey(int key)
	{
		if(SECURITY_CERTIFICATE_PRODUCT_KEY == key)
		{
			return productSubSigData;
		}else if(SECURITY_CERTIFICATE_ROOT_KEY == key)
		{
			return rootSubSigData;
		}else
		{
			return null;
		}
	}
	
	/**
	 * Drops every reference to the parsed data. The getters return null afterwards until the next
	 * parse.
	 */
	public void destroy(){
		
		productCertData = null;
		rootCertData = null;

		productSubCertData = null;
		productSubSigData = null;
		rootSubCertData = null;
		rootSubSigData = null;
	}
	
	/**
     * Trust Anchor identifier => firmware file name.
     * @return Map from trust anchor identifier to file name.
     */
    public static LinkedHashMap<Integer, String> getTrustAnchorUpdateFileMap() {
        return trustAnchorUpdateFileMap;
    }

    /**
     * @return the productCertData
     */
    public byte[] getProductCertData() {
        return productCertData;
    }

    /**
     * @return the rootCertData
     */
    public byte[] getRootCertData() {
        return rootCertData;
    }

    /**
     * @return the productSubCertData
     */
    public byte[] getProductSubCertData() {
        return productSubCertData;
    }

    /**
     * @return the productSubSigData
     */
    public byte[] getProductSubSigData() {
        return productSubSigData;
    }

    /**
     * @return the rootSubCertData
     */
    public byte[] getRootSubCertData() {
        return rootSubCertData;
    }

    /**
     * @return the rootSubSigData
     */
    public byte[] getRootSubSigData() {
        return rootSubSigData;
    }
	
	/**
	 * Demo entry point: a frame with one button whose click opens a file chooser and parses the
	 * chosen file, printing a message on I/O or format failure.
	 */
	public static void main(String args[]){
		JFrame jf = new JFrame();
		jf.setVisible(true);
		jf.setSize(100,100);
		final JButton jb = new JButton();
		jf.add(jb);
		jb.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				byte[] buffer;
				try {
					buffer = uploadUserCaToLSC(jb);
					if (buffer == null) {
						return;
					}
					CertificateFileParser p = new CertificateFileParser();
					p.parseCertificateFile(buffer);
				} catch (IOException e) {
					System.out.println("Failed to upload file.");
				} catch (CertificateException e) {
					System.out.println("Incorrect certificate file.");
				}
			}
		});
	}
	
	/**
	 * Returns null when the dialog is cancelled, which the caller treats as "do nothing".
	 */
	private static byte[] uploadUserCaToLSC(JButton upload) throws IOException, CertificateException{
		byte[] buffer = null;
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
    	FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"*.lcu", "LCU");
		chooser.setFileFilter(filter);
    	
		int returnVal = chooser.showOpenDialog(upload);
	    if(returnVal == JFileChooser.APPROVE_OPTION) {
	       File f = chooser.getSelectedFile();
	       // Files under 50 or over 3072 bytes are refused before reading. The upper bound also
	       // keeps the int cast of the length below well within range.
	       if(f==null || f.length()<50||f.length()>3072)
	       {
	    	   throw new CertificateException();
	       }
	       else
	       {
	    	   FileInputStream input = null;
	    	   buffer = new byte[(int)f.length()];
	    	   
				input = new FileInputStream(f);
				input.read(buffer);
				input.close();
	       }
	    }
	    return buffer;
	}
}
