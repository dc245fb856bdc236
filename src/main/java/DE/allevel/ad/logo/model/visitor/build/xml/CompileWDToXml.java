package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.udf.UDFBlock;

import org.dom4j.Element;

/**
 * Compiles a wiring diagram or a UDF block into XML elements below a parent element.
 */
public interface CompileWDToXml {

	/**
	 * @return the element written for the UDF block
	 */
	public Element compile(UDFBlock udfBlock, Element parent);

	/**
	 * @return the element written for the wiring diagram
	 */
	public Element compile(WiringDiagram wd, Element parent);
}
