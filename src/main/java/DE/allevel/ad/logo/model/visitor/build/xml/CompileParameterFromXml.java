package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.model.Block;

import org.dom4j.Element;

/**
 * Compiles the parameters of a block from its node in an XML document.
 */
public interface CompileParameterFromXml {

	/**
	 * @param block     the block whose parameters shall be compiled
	 * @param blockNode the node in the xml file which describes the block
	 */
	public void compile(Block block, Element blockNode);
}
