/*
 * Rebuilds a UDF editor drawing from a dom4j XML document: the constructor applies the stored zoom
 * and page format, and layout() walks the /LOGO/Figures children and creates or reuses block, mini
 * input/output, line, cut-connection and comment figures in the view. Figures are looked up in the
 * drawing and created on demand by getBlockFigure and getCuttedConnFigure, so a figure may be made
 * by whichever node first refers to it. Lines are loaded after every other figure and free texts
 * last. Model connectors are joined while lines are connected, and the cut-figure map is shared
 * across these calls during one layout run.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.comm.ThreadTasks;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamInputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamOutputIfcFigure;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.InputLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.OutputLineConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockFigure;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.Element;

public class LayoutProducerXMLUDF {
	private DrawingView		 fView;
	private WiringDiagram fWD; 
	private Document fDocument;
	/**
	 * Parent of the figure elements read by layout(); the document must contain /LOGO/Figures for
	 * layout() to run.
	 */
	private Element fFiguresNode;
	/**
	 * Cut-connection figures keyed by the identifier strings from the XML, so a cut node and the
	 * line ends naming the same identifier or partner resolve to one figure; it is set to null at
	 * the end of layout(), so it serves a single layout run.
	 */
	private Hashtable<String, CutConnectFigure>	fCuttedFigureStorer;
	/**
	 * Blocks whose boxShowState was present but not "true"; they are handed to a ShowHideBox task
	 * after all figures are loaded.
	 */
	private ArrayList<BlockFigure> hiddenBlockList = new ArrayList<BlockFigure>();

	public LayoutProducerXMLUDF(DrawingView view, Document document){
		fCuttedFigureStorer = new Hashtable<String, CutConnectFigure>();
		fView = view;
		// The view's drawing must be a LogoDrawing; the same cast recurs throughout, and several
		// steps further require a LogoDrawingUDF.
		fWD = ((LogoDrawing)fView.drawing()).getWiringDiagram();
		fDocument = document;
		fFiguresNode = (Element) fDocument.selectSingleNode("/LOGO/Figures");
		// Properties must hold Zoom and PageFormat children with parsable text, or construction
		// ends with an exception.
		Element propertiesNode = (Element)fDocument.selectSingleNode("/LOGO/Properties");
		//zoom
		Element zoomNode = propertiesNode.element("Zoom");
		((LogoDrawingView)fView).getZoomManager().setZoom(Integer.valueOf(zoomNode.getText()));
		//pageformat
		((LogoDrawing)view.drawing()).setPageFormat(loadPageFormat(propertiesNode));
	}
	
	public void layout(){
		Element figureNode = null;
		Iterator<Element> figureIT = fFiguresNode.elementIterator();
		
		LinkedList<Element> lList = new LinkedList<Element>();
		List<Element> textFigures = new ArrayList<Element>();
		// Reorders the nodes: lines (type 2) go to the end, free texts (type 3) to a separate
		// list, and every other type to the front, which reverses their document order. Nodes
		// block, line, cut, block run as block, cut, block, line. Blocks come first so
		// getBlockFigure creates them with the flag from loadBlockFigure rather than the flagless
		// call made while connecting, and cut nodes come first so lines read their final
		// positions. Every child needs a type attribute.
		while(figureIT.hasNext()){
			figureNode = figureIT.next(); 
			if(figureNode.attributeValue("type").equals("2")) {
				lList.add(figureNode);
			} else if (figureNode.attributeValue("type").equals("3")) {
				textFigures.add(figureNode);
			} else {
				lList.add(0, figureNode);
			}
		}
		figureIT = lList.iterator();
		
		while(figureIT.hasNext()){
			figureNode = figureIT.next(); 
			
			String type = figureNode.attributeValue("type");
			// Types other than 0, 1, 2, 4 and 5 are skipped; type 5 reuses the drawing's existing
			// UDF comment figure instead of creating one.
			if(type.equals("0")){
				loadUDFFigure(figureNode);
			} else if (type.equals("1")){
				loadBlockFigure(figureNode);
			} else if(type.equals("2")){
				loadLineFigure(figureNode);
			} else if (type.equals("5")) {
				CommentTextFigure figure = ((LogoDrawingUDF) fView.drawing()).getUDFCommentTextFigure();
				loadCommentFigure(figure, figureNode);
			} else if(type.equals("4")){
				loadCuttedFigure(figureNode);
			}
		}
		// Free texts are created only after all blocks and lines exist.
		loadTextFigures(textFigures);
		
		// setNeedChangeModified(false) is applied before start(), and the drawing is marked
		// unmodified right after, so loading leaves the drawing unmodified.
		ThreadTasks.ShowHideBox showHideThread = new ThreadTasks.ShowHideBox(hiddenBlockList, false, null);
		showHideThread.setNeedChangeModified(false);
		showHideThread.start();
		
		((LogoDrawing)fView.drawing()).setModified(false);
		
		// Runs after every line is loaded, so each cut figure already has its partner when its
		// description is set.
		setDescription();
		
		// Later getCuttedConnFigure calls on this instance would dereference null, so layout() is
		// single-use.
		fCuttedFigureStorer = null;
	}
	
	/**
	 * Each text node gets a fresh CommentTextFigure that is added to the view before its
	 * attributes are applied.
	 */
	private void loadTextFigures(List<Element> textFigures) {
		for (Element textFigure : textFigures) {
			CommentTextFigure figure = new CommentTextFigure();
			fView.add(figure);
			loadCommentFigure(figure, textFigure);
		}
	}

	/**
	 * Reads the first two comma-separated integers: "12,34" gives (12,34). Extra tokens are
	 * ignored, and a missing or non-integer token gives (0,0).
	 */
	protected Point parsePoint(String pointString){
		Point ret = null;
		StringTokenizer sT = new StringTokenizer(pointString, ",");
		
		try{
			ret = new Point(	
					Integer.valueOf(sT.nextElement().toString()).intValue(),
					Integer.valueOf(sT.nextElement().toString()).intValue()
					);
		} catch (Exception e){
			ret = new Point(0, 0);
		}
		
		return ret;
	}
	
	/**
	 * Expects "x,y,width,height"; width and height are parsed as doubles, and Dimension.setSize
	 * rounds them up, so "5,6,10.2,3" yields x 5, y 6, width 11, height 3. Any parse failure gives
	 * an empty rectangle at the origin.
	 */
	protected Rectangle parseRectangle(String pointString){
		Rectangle ret = null;
		StringTokenizer sT = new StringTokenizer(pointString, ",");
		try{
			int pointX = Integer.valueOf(sT.nextElement().toString());
			int pointY = Integer.valueOf(sT.nextElement().toString());
			Dimension d = new Dimension();
			d.setSize(
					Double.valueOf(sT.nextElement().toString()).doubleValue(),
					Double.valueOf(sT.nextElement().toString()).doubleValue()
					);
			ret = new Rectangle(new Point(pointX, pointY), d);
		} catch (Exception  e){
			ret = new Rectangle();
		}

		return  ret;
	}

	/**
	 * Reads the line's ends from its first two Connector children, start then end; fewer than two
	 * makes the iterator throw. Each end resolves as a cut connector when type is "1", as a block
	 * pin when it has no identifier, and as a parameter-box pin otherwise.
	 */
	protected void connect(Element figureNode, FixedElbowConnection connection){
		Connector startConor, endConor;
		Iterator connectorIT = figureNode.elementIterator("Connector");
		
		Element startElement = (Element)connectorIT.next();
		Element endElement = (Element)connectorIT.next();
		
		//judge the type of connector
		if(startElement.attributeValue("type").equals("1")){
			startConor = getCuttedConnector(true, startElement, connection);
		}else if(startElement.attributeValue("identifier") == null){
			startConor = getBlockConnector(startElement);
		} else {
			startConor = getParameterBoxConnector(startElement);
		}
		
		if(endElement.attributeValue("type").equals("1")){
			endConor = getCuttedConnector(false, endElement, connection);
		}else if(endElement.attributeValue("identifier") == null){
			endConor = getBlockConnector(endElement);
		} else {
			endConor = getParameterBoxConnector(endElement);
		}
		
		connection.connectStart(startConor);
		connection.connectEnd(endConor);

		// Only a line that touched a cut figure carries these constraints; their shared
		// CuttedConnectionConstraint gathers the model connectors of both halves, and the model
		// link is made once the container holds both an in and an out connector.
		if(connection.getConstraint() instanceof InputLineConstraint ||connection.getConstraint() instanceof OutputLineConstraint){
			CuttedConnectionConstraint ccConstraint = (CuttedConnectionConstraint)connection.getConstraint().container;
			InBlockConnector inConnector = ccConstraint.getInBlockConnector();
			OutBlockConnector outConnector = ccConstraint.getOutBlockConnector();
			if (inConnector !=null &&outConnector != null) {
				inConnector.connect(outConnector);
			}
		} 
		
		// A wire from a parameter output pin to a parameter input pin also links their model
		// connectors directly.
		if(startConor.owner() instanceof ParamOutputIfcFigure){
			if(endConor.owner() instanceof ParamInputIfcFigure){
				InBlockConnector inConnector = (InBlockConnector)((ParamInputIfcFigure)endConor.owner()).getBlockConnector();
				OutBlockConnector outConnector = (OutBlockConnector)((ParamOutputIfcFigure)startConor.owner()).getBlockConnector();
				inConnector.connect(outConnector);
			}
		}
	}
	
	/**
	 * Looks up the block by opcode and blockNumber, creating its figure if needed, and moves it to
	 * the stored position.
	 */
	protected void updateIOFigurePosition(Element ioNode){
		Block block = fWD.getBlock(Integer.valueOf(ioNode.attributeValue("opcode")), Integer.valueOf(ioNode.attributeValue("blockNumber")));
		BlockFigure blockFigure = getBlockFigure(block);
		blockFigure.moveTo(parsePoint(ioNode.attributeValue("position")));

	}
	
	/**
	 * direction "0" selects the block's output pins and any other value the input pins; index
	 * picks from that list, and an out-of-range index throws.
	 */
	protected Connector getBlockConnector(Element connectorElement){
		Block block = fWD.getBlock(Integer.valueOf(connectorElement.attributeValue("opcode")), Integer.valueOf(connectorElement.attributeValue("blockNumber")));
		BlockFigure blockFigure = getBlockFigure(block);
		int index = Integer.valueOf((connectorElement.attributeValue("index"))).intValue();
		BlockIfcFigure ifcFigure = null;
		if(connectorElement.attributeValue("direction").equals("0")){
			ifcFigure = (BlockIfcFigure)blockFigure.getOutputIfcFigures().get(index);
		} else {
			ifcFigure = (BlockIfcFigure)blockFigure.getInputIfcFigures().get(index);
		}
		
		return ifcFigure.connectorAt(0, 0);
	}

	/**
	 * Scans the parameter-box pins of the chosen direction for one whose parameter item identifier
	 * equals the identifier attribute; returns null when none matches.
	 */
	protected Connector getParameterBoxConnector(Element connectorElement){
		Block block = fWD.getBlock(Integer.valueOf(connectorElement.attributeValue("opcode")), Integer.valueOf(connectorElement.attributeValue("blockNumber")));
		BlockFigure blockFigure = getBlockFigure(block);
		Map<Integer, OutputIfcFigure> paramOutputFigures;
		Map<Integer, InputIfcFigure> paramInputFigures;
		String identifier = connectorElement.attributeValue("identifier");
		if(connectorElement.attributeValue("direction").equals("0")){
			paramOutputFigures = blockFigure.getParameterBoxFigure().getOutputFiguresMap();
			for(Map.Entry<Integer, OutputIfcFigure> entry : paramOutputFigures.entrySet()) {
				if (((ParameterConnector)((ParamOutputIfcFigure) entry.getValue()).getBlockConnector()).getParameterItem().getIdentifier().equals(identifier)) {
					return  ((OutputIfcFigure)entry.getValue()).connectorAt(0, 0);
				}
			}
		} else {
			paramInputFigures = blockFigure.getParameterBoxFigure().getInputFiguresMap();
			for(Map.Entry<Integer, InputIfcFigure> entry : paramInputFigures.entrySet()) {
				if (((ParameterConnector)((ParamInputIfcFigure) entry.getValue()).getBlockConnector()).getParameterItem().getIdentifier().equals(identifier)) {
					return ((InputIfcFigure)entry.getValue()).connectorAt(0, 0);
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * One figure per identifier: the first request decides its kind (output for a start, input for
	 * an end), places it at the origin and adds it to the view. Later requests return that figure
	 * whatever start says.
	 */
	protected CutConnectFigure getCuttedConnFigure(boolean start, String hashcode){
		CutConnectFigure ret = (CutConnectFigure)fCuttedFigureStorer.get(hashcode);
		if(ret == null){
			if(start){
				ret = new OutputCutConnectFigure(new Point(0, 0));
			} else {
				ret = new InputCutConnectFigure(new Point(0, 0));
			}
			fCuttedFigureStorer.put(hashcode, ret);
			fView.add(ret);
		}

		return ret;
	}
	
	/**
	 * Resolves a cut end: the named figure and its partner are created if needed and paired both
	 * ways. A line start gets an InputLineConstraint and a line end an OutputLineConstraint. The
	 * connection joins the figure's CuttedConnectionConstraint if it has one; otherwise a new one
	 * is shared by connection, figure and partner, which is how the two halves of a cut connection
	 * meet in connect().
	 */
	protected Connector getCuttedConnector(boolean start, Element connectorElement, FixedElbowConnection connection){
		CutConnectFigure figure = getCuttedConnFigure(start, connectorElement.attributeValue("identifier"));
		CutConnectFigure partner = getCuttedConnFigure(!start, connectorElement.attributeValue("partner"));
		figure.setPartner(partner);
		partner.setPartner(figure);
		
		if(start){
		connection.setConstraint(new InputLineConstraint(connection));
		} else {
		connection.setConstraint(new OutputLineConstraint(connection));
		}
		
		
		if(figure.getConstraint().getContainer() != null) {
			CuttedConnectionConstraint cuttedConnectionConstraint = (CuttedConnectionConstraint)(figure.getConstraint().getContainer());
			
			connection.getConstraint().setContainer(figure.getConstraint().getContainer());
		} else {
			CuttedConnectionConstraint cuttedConnectionConstraint = new CuttedConnectionConstraint();
			connection.getConstraint().setContainer(cuttedConnectionConstraint);
			figure.getConstraint().setContainer(cuttedConnectionConstraint);
			partner.getConstraint().setContainer(cuttedConnectionConstraint);
		}
		
		// The connector is taken at the figure's current top-left corner, which is why cut nodes
		// are positioned before lines load.
		Point location = figure.displayBox().getLocation();
		
		return figure.connectorAt(location.x, location.y);
	}
	
	/**
	 * Returns the drawing's figure for the block, creating one only when none exists. Input,
	 * analog input, output and analog output blocks (exact class match) become mini figures inside
	 * the EditUDFFigure, registered in its input or output list; UDF blocks and all other classes
	 * get a top-level figure added to the view. flags reaches only those top-level constructors.
	 */
	protected BlockFigure getBlockFigure(Block block, boolean... flags){
		BlockFigure ret = ((LogoDrawing)fView.drawing()).getBlockFigure(block);
		
		if(ret == null){
			if((block.getClass() == InputBlock.class) ||
				(block.getClass() == AnalogInputBlock.class) ||
				(block.getClass() == OutputBlock.class) ||
				(block.getClass() == AnalogOutputBlock.class)){
				//input/analog Input block
				//output/analog Output block
				EditUDFFigure editUDFFigure = (((LogoDrawingUDF)fView.drawing()).getEditUDFFigure()); 
				ret = editUDFFigure.getMiniBlockFigure(block);
				if (ret == null) {
					ret = editUDFFigure.new MiniBlockFigure(block,  new Point());
					if ((block.getClass() == InputBlock.class) || (block.getClass() == AnalogInputBlock.class)) {
						editUDFFigure.getInputfigures().add((EditUDFFigure.MiniBlockFigure) ret);
					} else {
						editUDFFigure.getOutputfigures().add((EditUDFFigure.MiniBlockFigure) ret);
					}
					editUDFFigure.add(ret);
				}
			}   else if (block.getClass() == UDFBlock.class){
				ret = new UDFBlockFigure((UDFBlock)block, new Point(), flags);
				fView.add(ret);
			} else {
				ret = new BlockFigure(block, new Point(), flags);
				fView.add(ret);
			}
		}
	
		return ret;
	}
	
	protected void loadBlockFigure(Element figureNode){
		Block block = fWD.getBlock(Integer.valueOf(figureNode.attributeValue("opcode")), Integer.valueOf(figureNode.attributeValue("blockNumber")));
		Point point = parsePoint(figureNode.attributeValue("position"));
		BlockFigure blockFigure = getBlockFigure(block, true);
		blockFigure.moveTo(point);
		
		// new Boolean is true only for "true" in any letter case, so "false", "no" or "0" all mark
		// the block hidden; a missing attribute leaves it shown.
		if(figureNode.attributeValue("boxShowState") != null) {
			if(!new Boolean(figureNode.attributeValue("boxShowState"))) {
				hiddenBlockList.add(blockFigure);
			}
		}
	}
	
	/**
	 * Sets the editor area, then positions each block listed under InGroup and OutGroup; both
	 * groups must exist.
	 */
	protected void loadUDFFigure(Element figureNode){
		((LogoDrawingUDF)fView.drawing()).getEditUDFFigure().setEditArea(parseRectangle(figureNode.attributeValue("area")));
		
		Iterator<Element> inputIT = figureNode.element("InGroup").elementIterator();
		while(inputIT.hasNext()){
			updateIOFigurePosition(inputIT.next());
		}
		
		Iterator<Element> outputIT = figureNode.element("OutGroup").elementIterator();
		while(outputIT.hasNext()){
			updateIOFigurePosition(outputIT.next());
		}
	}
	
	/**
	 * A node with ContainedLines has no geometry of its own: each child is loaded recursively as a
	 * separate line. Otherwise the bend points are added in document order before the ends are
	 * connected and the line is added to the view.
	 */
	protected void loadLineFigure(Element figureNode){
		FixedElbowConnection connection = new FixedElbowConnection();
		
		Element containedLines = figureNode.element("ContainedLines");
		if(containedLines != null) {
			Iterator<Element> it = containedLines.elementIterator();
			while (it.hasNext()) {
				Element lineNode = (Element) it.next();
				loadLineFigure(lineNode);
			}
		} else {
			Iterator<Element> it = figureNode.element("Points").elementIterator();
			while(it.hasNext()){
				Element element = it.next();
				connection.addPoint(Integer.valueOf(element.attributeValue("x")), Integer.valueOf(element.attributeValue("y")));
			}
			
			connect(figureNode, connection);

			fView.add(connection);
		}
	}

	/**
	 * Applies position, font, colour and text from the Content element; style and size must parse
	 * as integers.
	 */
	protected void loadCommentFigure(CommentTextFigure figure, Element figureNode){
		Point position = parsePoint(figureNode.attributeValue("position"));
		figure.moveTo(position);
		
		Element contentNode = figureNode.element("Content");
		Font font = new Font(
				contentNode.attributeValue("type"), 
				Integer.valueOf(contentNode.attributeValue("style")).intValue(), 
				Integer.valueOf(contentNode.attributeValue("size")).intValue()
				);
		figure.setFont(font);
		// color holds a packed RGB int; new Color(int) ignores the top byte, so the colour is
		// opaque.
		figure.setAttribute("TextColor", new Color(Integer.valueOf(contentNode.attributeValue("color")).intValue()));

		String comment = contentNode.getText();
		figure.setText(comment);
		
		// With an opcode the comment is tied to that block; only when isBlockComment is "true"
		// (any case) does it also become the block's own comment, sharing its text with the
		// CommentParameter. A missing isBlockComment counts as false.
		if(figureNode.attributeValue("opcode") != null){
			BlockFigure observor = (getBlockFigure(fWD.getBlock(Integer.valueOf(figureNode.attributeValue("opcode")), Integer.valueOf(figureNode.attributeValue("blockNumber")))));
			
			CommentParameter commentParameter = ((LogoDrawing)fView.drawing()).getCommentManager().getCommentParameter(observor.getBlock());
			
			if(Boolean.valueOf(figureNode.attributeValue("isBlockComment"))){
				commentParameter.setText(comment);
				observor.setCommentFigure(figure);
				figure.setCommentParameter(commentParameter);
			}
			
			figure.connect(observor);
		}
		
		// Wrapping is optional; without WrapText neither the wrap size nor the wrap flag is set
		// here.
		Element wraptextNode = figureNode.element("WrapText");
		if(wraptextNode != null){
			figure.setWrapTextDimension(Integer.valueOf(wraptextNode.attributeValue("width")), Integer.valueOf(wraptextNode.attributeValue("height")));
			figure.setWrapText(true);
		}
	}
	
	/**
	 * direction "1" makes an input (end) figure and any other value an output (start) figure. Only
	 * this figure's partner link is set here; getCuttedConnector sets both directions.
	 */
	protected void loadCuttedFigure(Element figureNode){
		boolean start;
		if(figureNode.attributeValue("direction").equals("1")){
			start= false;
		} else {
			start= true;
		}

		CutConnectFigure figure = getCuttedConnFigure(start, figureNode.attributeValue("identifier"));
		CutConnectFigure partner = getCuttedConnFigure(!start, figureNode.attributeValue("partner"));
		figure.setPartner(partner);
		
		Point point = parsePoint(figureNode.attributeValue("position"));
		figure.moveTo(point);
	}
	
	/**
	 * Walks every figure in the drawing and refreshes the description of each cut figure.
	 */
	protected void setDescription() {
		Iterator it = ((LogoDrawing)fView.drawing()).getFigures().iterator();
		while (it.hasNext()) {
			Figure figure = (Figure) it.next();
			if(figure instanceof CutConnectFigure) {
				((CutConnectFigure) figure).setDescription((LogoDrawing)fView.drawing());
			}
		}
	}
	
	/**
	 * Reads margins, imageable size, paper size and orientation from PageFormat; all texts must
	 * parse as numbers. Orientation uses the PageFormat constants (0 landscape, 1 portrait, 2
	 * reverse landscape), and setOrientation rejects other values.
	 */
	protected PageFormat loadPageFormat(Element propertiesNode){
		Element paperformatNode = propertiesNode.element("PageFormat");
		
		Element marginNode = paperformatNode.element("Margin");
		double paperMarginX = Double.valueOf(marginNode.element("Left").getText()).doubleValue();
		double paperMarginY = Double.valueOf(marginNode.element("Top").getText()).doubleValue();
		
		Element paperImageNode = paperformatNode.element("Imagesize");
		double paperImageWidth = Double.valueOf(paperImageNode.element("Width").getText()).doubleValue();
		double paperImageHeight = Double.valueOf(paperImageNode.element("Height").getText()).doubleValue();
		
		Element paperNode = paperformatNode.element("Paper");
		double paperWidth = Double.valueOf(paperNode.element("Width").getText()).doubleValue();
		double paperHeight = Double.valueOf(paperNode.element("Height").getText()).doubleValue();

		int pageOrientation = Integer.valueOf(paperformatNode.element("Orientation").getText()).intValue();
		
		Paper paper = new Paper();
		paper.setImageableArea(paperMarginX, paperMarginY, paperImageWidth, paperImageHeight);
		paper.setSize(paperWidth, paperHeight);
		PageFormat pageFormat = new PageFormat();
		pageFormat.setOrientation(pageOrientation);
		pageFormat.setPaper(paper);
		
		return pageFormat;
	}
}
