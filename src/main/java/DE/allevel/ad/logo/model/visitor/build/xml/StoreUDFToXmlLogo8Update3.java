/*
 * Produces the encrypted form of a user-defined function diagram. The parent class builds the XML,
 * then the whole document is replaced by a LOGO root holding a hex Header and a hex Body. encrypt
 * makes a random 32-byte key and an IV, derives the data key from that key and the SHA-256 of the
 * diagram's password, and encrypts the XML with AES/GCM. The random key and the password hash are
 * each encrypted under the key from getLogoDiagramKey and stored in the header with the password
 * flag and the IV.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.WiringDiagramUDF;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityUtil;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.dom4j.Document;
import org.dom4j.Element;

public class StoreUDFToXmlLogo8Update3 extends StoreUDFToXmlLogo8 {

    /**
     * Returns null rather than the element; the encrypted result is left in the element's
     * document.
     */
    @Override
    public Element compile(LogoDrawingView has, Element element)
    {
        super.compile(has, element);

        encrypt(has, element);

        return null;
    }

    private void encrypt(LogoDrawingView has, Element element)
    {
        // Each call draws a new random key and IV, so the same diagram encrypts to different
        // output every time.
        byte[] aes256KeyValue = LogoKeyManager.getInstance().generateRandomAES256KeyValue();

        byte[] ivValue = LogoSecurityUtil.generateRandomIVValue();

        String pwdKey = extractPwdKey(has);

        // Flag is 0 when the password is null or empty and 1 otherwise; it becomes the first
        // header byte.
        byte hf = getPasswordFalg(pwdKey);

        byte[] sha256PwdKey = hash256Password(pwdKey);

        byte[] symKey = caclulateSymKey(hf, aes256KeyValue, sha256PwdKey);

        byte[] xmlData = convertXMLdataToByteArray(element);

        byte[] encryptAesKey = encryptAesKey(aes256KeyValue);

        byte[] encryptData = encryptXMLdata(xmlData, symKey, ivValue);

        byte[] encryptPwdKey = encryptPwdKey(sha256PwdKey, ivValue);

        byte[] headerData = combineHeader(hf, ivValue, encryptAesKey, encryptPwdKey);

        updateEncryptedDocument(element, headerData, encryptData);

    }

    private String extractPwdKey(LogoDrawingView has)
    {
        LogoDrawing ld = has.drawing();
        UDFBlock udfBlock = ((WiringDiagramUDF)ld.getWiringDiagram()).getUDFBlock();
        return udfBlock.getPassword();
    }

    private byte getPasswordFalg(String pwdKey)
    {
        if(pwdKey == null || pwdKey.isEmpty())
        {
            return 0;
        }

        return 1;
    }

    private byte[] hash256Password(String pwdKey)
    {
        // Without a password this returns 32 zero bytes, so later steps always receive a 32-byte
        // array.
        if(pwdKey == null || pwdKey.isEmpty())
        {
            return new byte[32];
        }

        return LogoSecurityUtil.calculateSHA256Hash(pwdKey);
    }

    /**
     * With a password, the data key is the byte-wise XOR of the password hash and the random key;
     * without one, it is a copy of the random key.
     */
    private byte[] caclulateSymKey(byte hf, byte[] aes256KeyValue, byte[] pwdKey)
    {
        byte[] symKey = new byte[32];
        if(!isHadPassword(hf) || pwdKey == null)
        {
            System.arraycopy(aes256KeyValue, 0, symKey, 0, 32);
        }
        else
        {
            symKey = Util.byteArrayXor(pwdKey, aes256KeyValue);
        }

        return symKey;
    }

    private boolean isHadPassword(byte hf)
    {
        if((hf&0xFF) == 0)
        {
            return false;
        }

        return true;
    }

    private byte[] convertXMLdataToByteArray(Element element)
    {
        // String.getBytes() with no argument uses the platform default charset, so the encrypted
        // bytes depend on it.
        String xmlData = element.getDocument().asXML();

        return xmlData.getBytes();
    }

    /**
     * On a cipher exception the stack trace is printed and null is returned.
     */
    private byte[] encryptXMLdata(byte[] xmlData, byte[] symKey, byte[] ivData)
    {
        Cipher cipher = LogoCipherFactory.getEncryptCiher("AES/GCM/NoPadding", symKey, ivData);

        byte[] encryptData = null;
        try
        {
            encryptData = cipher.doFinal(xmlData);

        } catch (IllegalBlockSizeException | BadPaddingException e)
        {
            e.printStackTrace();
        }

        return encryptData;

    }

    /**
     * Encrypts the 32-byte random key under the diagram key; with no padding, the input must be a
     * whole number of AES blocks, which 32 bytes is.
     */
    private byte[] encryptAesKey(byte[] aes256KeyValue)
    {
        SecretKey secretKey = LogoKeyManager.getInstance().getLogoDiagramKey();

        Cipher cipher = LogoCipherFactory.getEncryptCiher("AES/ECB/NoPadding", secretKey, null);

        byte[] encryptData = null;
        try
        {
            encryptData = cipher.doFinal(aes256KeyValue);

        } catch (IllegalBlockSizeException | BadPaddingException e)
        {
            e.printStackTrace();
        }

        return encryptData;
    }

    /**
     * Encrypts the password hash under the diagram key, using the same IV as the XML body; a null
     * IV is passed to the factory as null.
     */
    private byte[] encryptPwdKey(byte[] pwdKey, byte[] ivValue)
    {
        SecretKey secretKey = LogoKeyManager.getInstance().getLogoDiagramKey();

        IvParameterSpec iv = null;
        if(ivValue != null)
        {
            iv = LogoSecurityUtil.getIVParameterSpec(ivValue);
        }

        Cipher cipher = LogoCipherFactory.getEncryptCiher("AES/GCM/NoPadding", secretKey, iv);

        byte[] encryptData = null;
        try
        {
            encryptData = cipher.doFinal(pwdKey);

        } catch (IllegalBlockSizeException | BadPaddingException e)
        {
            e.printStackTrace();
        }

        return encryptData;
    }

    /**
     * Returns null if any part is missing; otherwise it copies fixed-length slices, so each input
     * must be at least as long as its slot (12, 32 and 48 bytes).
     */
    private byte[] combineHeader(byte hf, byte[] ivValue, byte[] aesKey, byte[] pwdKey)
    {
        if(ivValue == null || aesKey == null || pwdKey == null)
        {
            return null;
        }

        // flag (1) + iv (12) + encrypted aes key (32) + encrypted password key (48)
        byte[] headerData = new byte[93];


        int startIndex = 0;
        headerData[0] = hf;
        startIndex++;
        System.arraycopy(ivValue, 0, headerData, startIndex, 12);
        startIndex += 12;
        System.arraycopy(aesKey, 0, headerData, startIndex, 32);
        startIndex += 32;
        System.arraycopy(pwdKey, 0, headerData, startIndex, 48);

        return headerData;
    }

    private void updateEncryptedDocument(Element element, byte[] headerData, byte[] bodyData)
    {
        // The hardware attribute is read first and carried over to the new root. The old root is
        // removed before LOGO is added, because a dom4j document holds only one root element.
        String notation = element.valueOf("@hardware");
        Document doc = element.getDocument();
        doc.remove(element);
        doc.addElement("LOGO").addAttribute("hardware", notation);
        doc.getRootElement().addElement("Header").setText(Util.bytesToHexString(headerData));
        doc.getRootElement().addElement("Body").setText(Util.bytesToHexString(bodyData));
    }
}
