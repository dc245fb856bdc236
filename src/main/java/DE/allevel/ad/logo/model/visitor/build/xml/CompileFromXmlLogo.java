/*
 * Builds a WiringDiagram from an XML document. compile stores the hardware, the document and a
 * fresh diagram in fields, then compileBlocks reads every Block element under the first Blocks
 * node. Each block is fetched or created by opcode and number, then handed with its element to a
 * visit method through ElementCodeBlock. visit sets the name, wires the inputs through connect and
 * runs the hardware's parameter compiler; the analog maths, PID and softkey variants read extra
 * parameter fields, and the constant variant skips the parameter compiler. Because connect creates
 * referenced blocks on demand, a block can be wired to before its own element is read.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.model.AnalogMathsParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.ElementCodeBlock;
import DE.allevel.ad.udf.UDFBlock;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class CompileFromXmlLogo extends Visitor implements CompileFromXml {

	protected Logo fHardware;
	protected WiringDiagram fWiringDiagram;
	protected Document fDocument;

	@Override
	public UDFBlock compileUDFBlock(Hardware hw, Document document) {
		throw new javax.help.UnsupportedOperationException();
	}

	@Override
	public WiringDiagram compile(Hardware hw, Document document) {
		// These fields must be set before compileBlocks runs, since every helper reads them.
		fDocument = document;
		fHardware = (Logo) hw;
		fWiringDiagram = new WiringDiagram(hw);

		compileBlocks();

		return fWiringDiagram;
	}

	protected void compileBlocks() {
		Node blocksNodes = fDocument.selectSingleNode("//Blocks");
		Iterator blocksIterator = ((Element) blocksNodes).elementIterator("Block");

		while (blocksIterator.hasNext()) {
			Element blockNode = (Element) blocksIterator.next();
			// A missing or non-numeric opcode or blockNumber throws here and stops the whole
			// compile, unlike failures inside the visit call below.
			int opcode = Integer.valueOf((blockNode.attributeValue("opcode")));
			int blockNumber = Integer.valueOf((blockNode.attributeValue("blockNumber")));
			Block block = getBlock(opcode, blockNumber);

			CodeBlock codeBlock = new ElementCodeBlock(this, "visit");
			codeBlock.addParameter(block);
			codeBlock.addParameter(blockNode);

			// A failure in one block's visit is printed, and the loop goes on with the next block.
			try {
				codeBlock.execMethod();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} // end while blocks
	}

	public void visit(Block block, Element blockNode) {
		block.setUserDefinedName(blockNode.attributeValue("name"));
		connect(block, blockNode);
		fHardware.getParameterCompiler().compile(block, blockNode);
	}

	public void visit(ConstantBlock block, Element blockNode) {
		block.setUserDefinedName(blockNode.attributeValue("name"));
		connect(block, blockNode);
	}

	public void visit(AnalogMathsBlock block, Element blockNode) {
		block.setUserDefinedName(blockNode.attributeValue("name"));
		connect(block, blockNode);
		fHardware.getParameterCompiler().compile(block, blockNode);
		AnalogMathsParameter parameter = (AnalogMathsParameter) block.getParameter();
		Element paramNode = blockNode.element("Parameter");
		parameter.setEnOutputOptionID(Integer.valueOf(paramNode.element("Mode").getText()));
		Iterator operators = paramNode.element("Operators").elementIterator();
		// Operators are numbered in document order, so the first Operators child sets slot 0
		// together with its priority.
		int i = 0;

		while (operators.hasNext()) {
			Element operatorNode = (Element) operators.next();
			parameter.setOperator(i, Integer.valueOf(operatorNode.getText()));
			parameter.setOpPRI(i, Integer.valueOf(operatorNode.attributeValue("priority")));
			i++;
		}
	}

	public void visit(PIDBlock block, Element blockNode) {
		block.setUserDefinedName(blockNode.attributeValue("name"));
		connect(block, blockNode);
		fHardware.getParameterCompiler().compile(block, blockNode);
		PIDParameter parameter = (PIDParameter) block.getParameter();
		parameter.setParameterset(Integer.valueOf(blockNode.element("Parameter").elementText("ParameterSet")));

	}

	public void visit(SoftkeyBlock block, Element blockNode) {
		block.setUserDefinedName(blockNode.attributeValue("name"));
		connect(block, blockNode);
		fHardware.getParameterCompiler().compile(block, blockNode);
		Element paramNode = blockNode.element("Parameter");
		
		// IsSwitch is optional; without it the mode is left untouched here.
		if (paramNode.element("IsSwitch") != null) {
			SoftkeyParameter parameter = (SoftkeyParameter) block.getParameter();
			parameter.setMode(Boolean.valueOf(paramNode.element("IsSwitch").getText()));
		}
	}
	
	/**
	 * Returns the existing block for this opcode and number, or creates it, so repeated references
	 * share one block.
	 */
	protected Block getBlock(int opcode, int blockNumber) {
		Block result = fWiringDiagram.getBlock(opcode, blockNumber);
		if (result == null) {
			result = fWiringDiagram.createBlock(opcode, blockNumber);
		}
		return result;
	}

	/**
	 * Each InConnector element picks an input by index. An opcode of "255" leaves that input
	 * unconnected; any other opcode wires it to output 0 of the referenced block, which is created
	 * if not yet seen. Negation is read only for inputs whose signal type is not 1.
	 */
	protected void connect(Block source, Element blockNode) {
		Iterator connectorsNode = blockNode.elementIterator("InConnector");
		while (connectorsNode.hasNext()) {
			Element connectorNode = (Element) connectorsNode.next();
			InBlockConnector inConnector = source.getInConnector(Integer.valueOf(connectorNode.attributeValue("index")));
			if (inConnector.getSignalType() != 1) {
				inConnector.setNegated(Boolean.valueOf(connectorNode.attributeValue("negate")));
			}
			String opcode = connectorNode.attributeValue("opcode");
			if (!opcode.equals("255")) {
				Block target = getBlock(Integer.valueOf(opcode), Integer.valueOf(connectorNode.attributeValue("blockNumber")));
				OutBlockConnector outConnector = target.getOutConnector(0);
				inConnector.connect(outConnector);
			}
		}
	}

}
