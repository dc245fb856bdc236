package DE.allevel.ad.udf;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;

import org.dom4j.Document;

/**
 * Compiles a UDF block or a whole wiring diagram from an XML document; a failed security check
 * ends with UDFSecurityException.
 */
public interface CompileFromXmlInSecurity {
	
	/**
	 * Compile udf block from data of the given document
	 * with security check.
	 * @param hardware
	 * @param doc
	 * @return
	 */
	public UDFBlock compileUDFBlockInSecurity(Hardware hardware, Document doc) throws UDFSecurityException;

	
	/**
	 * Compile wiring diagram from data of the given document
	 * with security check.
	 * @param hardware
	 * @param doc
	 * @return
	 */
	public WiringDiagram compileInSecurity(Hardware hardware, Document doc) throws UDFSecurityException;
}
