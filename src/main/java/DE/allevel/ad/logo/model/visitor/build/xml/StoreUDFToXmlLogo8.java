/*
 * Extends the UDF XML writer with data for parameter connections. Block figures also record
 * whether their arrow box is shown, and connectors gain type "2" for parameter input and output
 * figures and "3" for parameter virtual figures. A connection that is a VirtualElbowConnection
 * also gets a ContainedLines node listing each of its fixed lines with both parameter ends and
 * points. Dispatch through acceptVisit and the Properties output are inherited unchanged.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.ParameterConnector;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.ParamInputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamOutputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamVirtualIfcFigure;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;

import java.awt.Point;
import java.util.HashSet;
import java.util.Iterator;

import org.dom4j.Element;

public class StoreUDFToXmlLogo8 extends StoreUDFToXmlLogo7 {

	/**
	 * Same output as the parent, plus boxShowState when the block figure has an arrow figure;
	 * without one the attribute is absent rather than "false".
	 */
	@Override
	public Element visit(BlockFigure figure, Element parent) {
		Block ownerBlock = figure.getBlock();
		Element figureNode = saveFigureBasicInfo(figure, parent).addAttribute("type", "1")
				.addAttribute("opcode", String.valueOf(ownerBlock.getOpcode(ownerBlock.getHardware(), 0)))
				.addAttribute("blockNumber", String.valueOf(ownerBlock.getNumber()))
				.addAttribute("position",pointFormatter(figure.selectionBox().getLocation()));
		if (figure.getArrowFigure() != null)
			figureNode.addAttribute("boxShowState", getBoxShowState(figure));
		
		return figureNode;
	}

	/**
	 * Callers must check that getArrowFigure is not null first.
	 */
	private String getBoxShowState(BlockFigure figure) {
		if (figure.getArrowFigure().isShow())
			return "true";
		else
			return "false";
	}

	/**
	 * Same output as the parent's connection visit; a virtual line is detected by an instance
	 * check and gets a ContainedLines node after Points.
	 */
	public Element visit(FixedElbowConnection figure, Element parent) {
		Element figureNode = saveFigureBasicInfo(figure, parent).addAttribute("type", "2");
		saveConnectorsInfo(true, figureNode, figure.startFigure());
		saveConnectorsInfo(false, figureNode, figure.endFigure());
		
		Element pointsNode = figureNode.addElement("Points");
		for (int count=0; count<figure.pointCount(); count++) {
			Point point = figure.pointAt(count);
			pointsNode.addElement("Point").addAttribute("x", String.valueOf(point.x))
											.addAttribute("y", String.valueOf(point.y));
		}
		
		if ( VirtualElbowConnection.class.isInstance(figure))
			addContainedLinesNode((VirtualElbowConnection)figure, figureNode);
		
		return figureNode;
	}

	/**
	 * Parameter cases are tested before the general BlockIfcFigure case: parameter input and
	 * output figures are cast to BlockIfcFigure below, so testing the general case first would
	 * write them as type "0" with an index instead of an identifier.
	 */
	@Override
	protected void saveConnectorsInfo(boolean start, Element connectionFigureNode, Figure conorFigure) {
		Block block = null;
		String connType = "-1";
		Element endConorElement = connectionFigureNode.addElement("Connector");
		// Virtual parameter end, type "3": only opcode and block number, no index or identifier.
		if (conorFigure instanceof ParamVirtualIfcFigure) {
			block = ((BlockFigure)conorFigure.container()).getBlock();
			connType = "3";
			endConorElement.addAttribute("opcode", String.valueOf(block.getOpcode(block.getHardware(), 0)))
							.addAttribute("blockNumber", String.valueOf(block.getNumber()));
		} else if (conorFigure instanceof ParamInputIfcFigure || conorFigure instanceof ParamOutputIfcFigure) {
			block = ((BlockFigure)conorFigure.container()).getBlock();
			// The connector must be a ParameterConnector; its parameter item's identifier names
			// the parameter this end uses.
			String identifer = ((ParameterConnector)(((BlockIfcFigure)conorFigure).getBlockConnector())).getParameterItem().getIdentifier();
			connType = "2";
			endConorElement.addAttribute("opcode", String.valueOf(block.getOpcode(block.getHardware(), 0)))
							.addAttribute("blockNumber", String.valueOf(block.getNumber()))
							.addAttribute("identifier", identifer);
		} else if (conorFigure instanceof BlockIfcFigure) {
			block = ((BlockFigure)conorFigure.container()).getBlock();
			connType = "0";
			endConorElement.addAttribute("index", String.valueOf(getConnectionIndex(((BlockIfcFigure)conorFigure)))).addAttribute("opcode", String.valueOf(block.getOpcode(block.getHardware(), 0)))
			.addAttribute("blockNumber", String.valueOf(block.getNumber()));
		} else if (conorFigure instanceof CutConnectFigure) {
			connType = "1";
			endConorElement.addAttribute("identifier", String.valueOf(conorFigure.hashCode())).addAttribute("partner", String.valueOf(((CutConnectFigure)conorFigure).getPartner().hashCode()));
		} else {
			System.err.println(conorFigure);
		}
		String direction = start==true?"0":"1";		
		endConorElement.addAttribute("direction", direction).addAttribute("type", connType);

	}	
	

	/**add "ContainedLines" node into virtual line*/
	private void addContainedLinesNode(VirtualElbowConnection virtualLine, Element connectionFigureNode) {
		// getFixedLineSet is a HashSet, whose iteration order is not fixed, so Line elements may
		// come out in a different order from one save to the next.
		HashSet<VirtualElbowConnection.DecoratedConnectLine> containedLines = virtualLine.getFixedLineSet();
		Iterator<VirtualElbowConnection.DecoratedConnectLine> it = containedLines.iterator();
		Element linesNode = connectionFigureNode.addElement("ContainedLines");
		while (it.hasNext()) {
			addDecoratedLineNode(it.next(), linesNode);
		}
	}

	/**
	 * add "Line" node into "ContainedLines" node
	 */
	private void addDecoratedLineNode(VirtualElbowConnection.DecoratedConnectLine dLine, Element linesNode) {
		// Each Line holds a start Connector with direction "0" and an end Connector with direction
		// "1", both type "2" with opcode, block number and parameter identifier, then its points
		// in list order. Both connectors' owners must be BlockIfcFigures with ParameterConnectors,
		// or the casts throw.
		Element lineNode = linesNode.addElement("Line");
		Element startConnectorElement = lineNode.addElement("Connector");
		Block block = dLine.getStartBlockFigure().getBlock();
		String identifer = ((ParameterConnector)(((BlockIfcFigure)dLine.getStartConnector().owner()).getBlockConnector())).getParameterItem().getIdentifier();
		String connType = "2";
		startConnectorElement.addAttribute("opcode", String.valueOf(block.getOpcode(block.getHardware(), 0)))
						.addAttribute("blockNumber", String.valueOf(block.getNumber()))
						.addAttribute("identifier", identifer)
						.addAttribute("direction", "0")
						.addAttribute("type", connType);
		
		Element endConnectorElement = lineNode.addElement("Connector");
		block = dLine.getEndBlockFigure().getBlock();
		identifer = ((ParameterConnector)(((BlockIfcFigure)dLine.getEndConnector().owner()).getBlockConnector())).getParameterItem().getIdentifier();
		connType = "2";
		endConnectorElement.addAttribute("opcode", String.valueOf(block.getOpcode(block.getHardware(), 0)))
						.addAttribute("blockNumber", String.valueOf(block.getNumber()))
						.addAttribute("identifier", identifer)
						.addAttribute("direction", "1")
						.addAttribute("type", connType);
		
		Element pointsNode = lineNode.addElement("Points");
		for (int count=0; count<dLine.getPoints().size(); count++) {
			Point point = dLine.getPoints().get(count);
			pointsNode.addElement("Point").addAttribute("x", String.valueOf(point.x))
											.addAttribute("y", String.valueOf(point.y));
		}
	}

}
