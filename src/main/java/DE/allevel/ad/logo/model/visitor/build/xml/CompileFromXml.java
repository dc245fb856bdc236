package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.udf.UDFBlock;

import org.dom4j.Document;

/**
 * Compiles a wiring diagram or a UDF block from the data of an XML document.
 */
public interface CompileFromXml {

	/**
	 * Compile wiring diagram from data of the given document.
	 */
	public WiringDiagram compile(Hardware hardware, Document document);

	/**
	 * Compile udf block from data of the given document.
	 */
	public UDFBlock compileUDFBlock(Hardware hardware, Document document);
}
