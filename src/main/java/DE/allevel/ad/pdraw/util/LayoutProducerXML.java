/*
 * Rebuilds the figures of a drawing view from a dom4j layout document. The constructor reads zoom
 * and page format from the Properties node at once, so both must be present. layout() then walks
 * the children of the Figures node in document order, creating or moving block figures, lines,
 * comments and cut-connection figures, and at the end gives every cut-connection figure its
 * description. Block and cut figures are found or created on demand, so a node may refer to
 * figures whose own nodes come later. Cut figures are shared through a map keyed by identifier
 * strings, which layout() sets to null when it finishes.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.OutputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.InputLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.OutputLineConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.Element;

public class LayoutProducerXML {
    private DrawingView fView;
    private WiringDiagram fWD;
    private Document fDocument;
    private Element fFiguresNode;
    /**
     * Cut-connection figures keyed by their identifier attribute, so a second reference to the
     * same identifier reuses the figure made for the first.
     */
    private Hashtable<String, CutConnectFigure> fCuttedFigureStorer = new Hashtable<String, CutConnectFigure>();    
        
    public LayoutProducerXML(DrawingView view, Document doc) {
        fView = view;
        // The drawing must be a LogoDrawing; its wiring diagram turns opcode and block-number
        // pairs into blocks.
        fWD = ((LogoDrawing)fView.drawing()).getWiringDiagram();
        fDocument = doc;        
        fFiguresNode = (Element)fDocument.selectSingleNode("/LOGO/Figures");
        
        Element propertiesNode = (Element)fDocument.selectSingleNode("/LOGO/Properties");
        // Zoom text must be an integer such as "100", or Integer.valueOf throws
        // NumberFormatException; a missing Properties or Zoom node gives a NullPointerException.
        Element zoomNode = propertiesNode.element("Zoom");
        ((LogoDrawingView)fView).getZoomManager().setZoom(Integer.valueOf(zoomNode.getText()));
        ((LogoDrawing)view.drawing()).setPageFormat(loadPageFormat(propertiesNode));
    }
    
    public void layout() {
		Element figureNode = null;
    	Iterator<Element> figureIT = fFiguresNode.elementIterator();    	
    	while (figureIT.hasNext()) {
    	    figureNode = figureIT.next();
    	    // The type is a string code; a node without it makes type null and equals throws.
    	    // Codes "0" and "5" create no figure, and unknown codes are skipped.
    	    String type = figureNode.attributeValue("type");
    	    if (type.equals("0")) {
    	        //LeafFigure
    	    } else if (type.equals("1")) {
    	        //FigureContainer
    	        loadBlockFigure(figureNode);
    	    } else if (type.equals("2")) {
    	        //LineFigure
    	        loadLineFigure(figureNode);
    	    } else if (type.equals("5")) {
    	        //IOFrameFigure
    	    } else if (type.equals("3")) {
    	        //TextFigure
    	        CommentTextFigure commentFigure = new CommentTextFigure();
    	        fView.add(commentFigure);
    	        loadCommentFigure(commentFigure, figureNode);
    	    } else if (type.equals("4")) {
    	        //CutConnectFigure
    	        loadCuttedFigure(figureNode);
    	    }
    	}
    	// Runs after every node is read, so each cut-connection figure takes its description from
    	// the complete drawing.
    	setDescription();
    	// getCuttedConnFigure reads this map, so cut figures can only be resolved during this
    	// pass.
    	fCuttedFigureStorer = null;
    }
    
    /**
     * Parses "x,y" into a Point, e.g. "120,40" gives (120,40); extra tokens are ignored, and a
     * missing token or non-integer text yields (0,0) instead of an exception.
     */
    protected Point parsePoint(String pointString) {
        Point ret = null;
         	
		StringTokenizer sT = new StringTokenizer(pointString, ",");
		try {
		    ret = new Point(Integer.valueOf(sT.nextElement().toString()).intValue(),
		                    Integer.valueOf(sT.nextElement().toString()).intValue());
		} catch (Exception e) {
			ret = new Point(0,0);
		}    
        return ret;
    }
    
    /**
     * Parses "x,y,width,height"; width and height may be fractional and Dimension.setSize rounds
     * them up, e.g. "10,20,30.5,40" gives a 31 by 40 rectangle at (10,20). Any parse failure
     * yields an empty rectangle at the origin.
     */
    protected Rectangle parseRectangle(String pointString) {
        Rectangle ret = null;
         	
		StringTokenizer sT = new StringTokenizer(pointString, ",");
		try {
		    int pointX = Integer.valueOf(sT.nextElement().toString());
		    int pointY = Integer.valueOf(sT.nextElement().toString());
		    Dimension d = new Dimension();
		    d.setSize(Double.valueOf(sT.nextElement().toString()).doubleValue(),
		              Double.valueOf(sT.nextElement().toString()).doubleValue());	             
		            
		    ret = new Rectangle(new Point(pointX, pointY), d);
		} catch (Exception e) {
			ret = new Rectangle();
		}    
        return ret;
    }
    
    /**
     * The first two Connector children are the start and end, so fewer than two makes next()
     * throw. Type "1" marks a cut-connection end; any other value a block interface.
     */
    protected void connect(Element figureNode, FixedElbowConnection connection) {
        Iterator connectorIT = figureNode.elementIterator("Connector");
        Element startElement = (Element)connectorIT.next();
        Element endElement = (Element)connectorIT.next();
        
        Connector startConor, endConor;
        if (startElement.attributeValue("type").equals("1")) {
            startConor = getCuttedConnector(true, startElement, connection);
        } else {
            startConor = getBlockConnector(startElement);
        }
        
        if (endElement.attributeValue("type").equals("1")) {
            endConor = getCuttedConnector(false, endElement, connection);
        } else {
            endConor = getBlockConnector(endElement);
        }
        
        connection.connectStart(startConor);
        connection.connectEnd(endConor);
    }

    /**
     * Moves the figure of the block named by opcode and blockNumber to the stored position,
     * creating the figure if needed.
     */
    protected void updateIOFigurePosition(Element ioNode) {
        Block block= fWD.getBlock(Integer.valueOf(ioNode.attributeValue("opcode")).intValue(),Integer.valueOf(ioNode.attributeValue("blockNumber")).intValue() );
        BlockFigure blockFigure = getBlockFigure(block);
        blockFigure.moveTo(parsePoint(ioNode.attributeValue("position")));
    }
    
    /**
     * Direction "0" picks from the block figure's output interfaces, any other value from its
     * inputs, with index as list position, e.g. direction "1" and index 2 is the third input.
     */
    protected Connector getBlockConnector(Element connectorElement) {
        int opcode = Integer.valueOf(connectorElement.attributeValue("opcode")).intValue();
        int blockNumber = Integer.valueOf(connectorElement.attributeValue("blockNumber")).intValue();       
        Block block = fWD.getBlock(opcode,blockNumber);
        BlockFigure blockFigure = getBlockFigure(block);
        int index = Integer.valueOf(connectorElement.attributeValue("index")).intValue();
        BlockIfcFigure ifcFigure;
        if (connectorElement.attributeValue("direction").equals("0")) {
            ifcFigure = (BlockIfcFigure)blockFigure.getOutputIfcFigures().get(index);
        } else {
            ifcFigure = (BlockIfcFigure)blockFigure.getInputIfcFigures().get(index);
        }            
        return ifcFigure.connectorAt(0, 0);
    }

    /**
     * On first sight of an identifier the figure is created at the origin, registered and added to
     * the view; start picks an output-side figure, otherwise an input-side one. The first call
     * fixes the kind, so later calls return that figure whatever start is.
     */
    protected CutConnectFigure getCuttedConnFigure(boolean start, String hashcode) {
        CutConnectFigure ret = fCuttedFigureStorer.get(hashcode);
        if (ret == null) {
            if (start) {
                ret = new OutputCutConnectFigure(new Point(0,0));
            } else {
                ret = new InputCutConnectFigure(new Point(0,0));
            }
            fCuttedFigureStorer.put(hashcode, ret);
            fView.add(ret);
        }
        return ret;        
    }
        
    /**
     * Links this end's cut figure and its partner both ways, then gives the line an input-line
     * constraint at its start or an output-line constraint at its end.
     */
    protected Connector getCuttedConnector(boolean start, Element connectorElement, FixedElbowConnection connection) {
        CutConnectFigure figure = getCuttedConnFigure(start, connectorElement.attributeValue("identifier"));
        CutConnectFigure partner = getCuttedConnFigure(!start, connectorElement.attributeValue("partner"));
        figure.setPartner(partner);
		partner.setPartner(figure);
		if (start) {
		    connection.setConstraint(new InputLineConstraint(connection));
		} else {
		    connection.setConstraint(new OutputLineConstraint(connection));
		}

		// One CuttedConnectionConstraint container is shared by a cut pair and its lines: the
		// first line to reach the figure creates it and sets it on figure, partner and line, and
		// later lines reuse the figure's container.
		if (figure.getConstraint().getContainer() != null) {
			CuttedConnectionConstraint cuttedConnectionConstraint = (CuttedConnectionConstraint)figure.getConstraint().getContainer();
			connection.getConstraint().setContainer(figure.getConstraint().getContainer());
		} else {
		    CuttedConnectionConstraint cuttedConnectionConstraint = new CuttedConnectionConstraint();		    
		    connection.getConstraint().setContainer(cuttedConnectionConstraint);
			figure.getConstraint().setContainer(cuttedConnectionConstraint);
			partner.getConstraint().setContainer(cuttedConnectionConstraint);
		}
		Point location = figure.displayBox().getLocation();
        return figure.connectorAt(location.x, location.y);
    }
    
    /**
     * Reuses the block figure already in the drawing; otherwise one is made at the origin and
     * added, so lines and comments may reach blocks whose own node comes later.
     */
    protected BlockFigure getBlockFigure(Block block) {    
        BlockFigure ret = ((LogoDrawing)fView.drawing()).getBlockFigure(block);
        if (ret == null) {
            ret = new BlockFigure(block, new Point());
            fView.add(ret);
        }
        return ret;
    }
    
    protected void loadBlockFigure(Element figureNode) {
        int opcode = Integer.valueOf(figureNode.attributeValue("opcode")).intValue();
        int blockNumber = Integer.valueOf(figureNode.attributeValue("blockNumber")).intValue();
        Block block = fWD.getBlock(opcode,blockNumber);
        Point point = parsePoint(figureNode.attributeValue("position"));
        getBlockFigure(block).moveTo(point);
    }
    
    protected void loadLineFigure(Element figureNode) {
    	FixedElbowConnection connection = new FixedElbowConnection();
        // Each child of Points adds one bend point from its x and y attributes in order; both ends
        // are attached before the line is added to the view.
        Iterator<Element> it = figureNode.element("Points").elementIterator();
   		while (it.hasNext()) {
   		    Element element = it.next();
       		connection.addPoint(Integer.valueOf(element.attributeValue("x")).intValue(),
                                Integer.valueOf(element.attributeValue("y")).intValue());
   		}        
        connect(figureNode, connection);

    	fView.add(connection);	        	    
    }
    
    protected void loadCommentFigure(CommentTextFigure figure, Element figureNode) {
        Point position = parsePoint(figureNode.attributeValue("position"));
        figure.moveTo(position);
        Element contentNode = figureNode.element("Content");
        // Font family, style and size come from the Content node and are scaled by FontScaleUtil;
        // color is a packed RGB integer, e.g. 16711680 gives red.
        Font font = FontScaleUtil.getScaleFont(contentNode.attributeValue("type"),
                                   Integer.valueOf(contentNode.attributeValue("style")).intValue(),
                                   Integer.valueOf(contentNode.attributeValue("size")).intValue());
        figure.setFont(font);
        figure.setAttribute("TextColor", new Color(Integer.valueOf(contentNode.attributeValue("color")).intValue()));
        String comment = contentNode.getText();
        figure.setText(comment);
        /*
         *get observed block; if its not null, this Comment belongs to a special block
         */
        if (figureNode.attributeValue("opcode") != null) {
        	// An opcode attribute ties the comment to a block, whose figure is created if needed.
        	// Only isBlockComment text equal to "true", ignoring case, fills the block's comment
        	// parameter and links figure and parameter; otherwise the figure is only connected to
        	// the block.
        	BlockFigure observor = getBlockFigure(fWD.getBlock(Integer.valueOf(figureNode.attributeValue("opcode")).intValue(), Integer.valueOf(figureNode.attributeValue("blockNumber")).intValue()));
        	/*
        	 *get CommentParameter from CommentManager for this block;
        	 */
        	CommentParameter commentParameter = ((LogoDrawing)fView.drawing()).getCommentManager().getCommentParameter(observor.getBlock());
        	/*
        	 *fill CommentParameter with the comment text if its
        	 *attribute isBlockComment is true
        	 */
        	if (Boolean.valueOf(figureNode.attributeValue("isBlockComment")).booleanValue()) {
                commentParameter.setText(comment);

                /*
            	 *create Block-CommentFigure Relation
            	 */
            	observor.setCommentFigure(figure);
            	figure.setCommentParameter(commentParameter);	                	     
        	}
        	
        	/*
        	 *always create connect between CommentFigure with its observed BlockFigure
        	 */
        	figure.connect(observor);
        }

        /*
         * If the wraptext element is present, assign these attributes to the comment figure 
         */
        Element wraptextNode = figureNode.element("WrapText");
        if(wraptextNode != null) {
        	// When a WrapText node exists, both width and height must be integers; the size is set
        	// before wrapping is turned on.
        	figure.setWrapTextDimension(Integer.valueOf(wraptextNode.attributeValue("width")).intValue(), Integer.valueOf(wraptextNode.attributeValue("height")).intValue());
            figure.setWrapText(true);
        }

    }
        
    protected void loadCuttedFigure(Element figureNode) {
        boolean start = true;
        // Direction "1" makes an input-side figure, any other value an output-side one, and an
        // unknown partner is created with the opposite kind. Only this figure's partner link is
        // set here; the reverse link comes from the partner's own node or from a line.
        if (figureNode.attributeValue("direction").equals("1")) {
            start = false;
        }

        CutConnectFigure figure = getCuttedConnFigure(start, figureNode.attributeValue("identifier"));
        CutConnectFigure partner = getCuttedConnFigure(!start, figureNode.attributeValue("partner"));
        figure.setPartner(partner);
		
        Point point = parsePoint(figureNode.attributeValue("position"));
        figure.moveTo(point);
    }
    
    /**
     * Walks every figure in the drawing and lets each cut figure build its description from that
     * drawing.
     */
    protected void setDescription() {
    	Iterator it = ((LogoDrawing)fView.drawing()).getFigures().iterator();
    	while (it.hasNext()) {
    	    Figure figure = (Figure)it.next();
    	    if (figure instanceof CutConnectFigure) {
    	        ((CutConnectFigure)figure).setDescription((LogoDrawing)fView.drawing());
    	    }
    	}
    }

    /**
     * Every node read here must exist with numeric text. Orientation must be a PageFormat
     * constant: 0 landscape, 1 portrait or 2 reverse landscape, else setOrientation throws
     * IllegalArgumentException.
     */
    protected PageFormat loadPageFormat(Element propertiesNode) {
        Element paperformatNode = propertiesNode.element("PageFormat");

        Element marginNode = paperformatNode.element("Margin");
        double paperMarginX = Double.valueOf(marginNode.element("Left").getText()).doubleValue();
        double paperMarginY = Double.valueOf(marginNode.element("Top").getText()).doubleValue();
        
        Element paperImageNode = paperformatNode.element("Imagesize");
        double paperImageWidth = Double.valueOf(paperImageNode.element("Width").getText()).doubleValue();
        double paperImageHeight = Double.valueOf(paperImageNode.element("Height").getText()).doubleValue();

        Element paperNode = paperformatNode.element("Paper");
        double paperWidth = Double.valueOf(paperNode.element("Width").getText()).doubleValue();
        double paperHeight =  Double.valueOf(paperNode.element("Height").getText()).doubleValue();
            
        int pageOrientation = Integer.valueOf(paperformatNode.element("Orientation").getText()).intValue();
        
        Paper paper = new Paper();
		// Left and top margins become the origin of the imageable area, e.g. margins 36,36 with
		// image 540 by 720 on 612 by 792 paper leave 36 points on every side.
		paper.setImageableArea(paperMarginX, paperMarginY, paperImageWidth, paperImageHeight);
		paper.setSize(paperWidth, paperHeight);
		
        PageFormat pageFormat = new PageFormat();
        pageFormat.setOrientation(pageOrientation);
        pageFormat.setPaper(paper);
        return pageFormat;       
    }
}
