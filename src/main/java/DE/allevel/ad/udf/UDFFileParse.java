package DE.allevel.ad.udf;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.util.UDFXMLHandler;

import org.dom4j.Document;

public class UDFFileParse {
	public static UDFBlock parseProps(String filePath) {
		// Parses the whole block only to copy its guid manager, validity and identifier into a
		// lightweight props block.
		UDFBlock udfBlock = UDFFileParse.parse(filePath);
		if (udfBlock == null) {
			return null;
		}
		UDFBlock udfPropsBlock = new UDFBlock();
		udfPropsBlock.setGuidManager(udfBlock.getGuidManager());
		udfPropsBlock.setValidity(udfBlock.getValidity());
		udfPropsBlock.setIdentifier(udfBlock.getIdentifier());
		return udfPropsBlock;
	}

	/**
	 * Parses the UDF file with the hardware named in its root element.
	 * 
	 * @param filePath UDF file path
	 * @return UDFBlock or <code>null</code>
	 */
	public static UDFBlock parse(String filePath) {
		Document document = UDFXMLHandler.loadDocument(filePath);

		UDFBlock udfBlock = null;
		try {
			// The root element's "hardware" attribute names the hardware that compiles the file.
			// An unreadable file (document null) fails here and yields null as well.
			String UDFHardwareName = document.getRootElement().valueOf("@hardware");
			Hardware UDFHardware = HardwareFactory.getInstance().createInstance(UDFHardwareName);

			// Hardware implementing UDFSecurityDecrpty compiles through the security path. Its
			// UDFSecurityException, like any other exception, ends in a null result.
			if (UDFHardware instanceof UDFSecurityDecrpty) {
				udfBlock = ((UDFSecurityDecrpty) UDFHardware).compileUDFBlockFromXmlInSecurity(document);
			} else {
				udfBlock = UDFHardware.compileUDFBlockFromXml(document);
			}
		} catch (Exception e) {
			// any failure yields null
		}
		return udfBlock;
	}
}
