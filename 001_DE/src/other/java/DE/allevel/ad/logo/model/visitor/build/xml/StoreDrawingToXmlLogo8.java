/*
 * Serialises a logo drawing view into a dom4j XML tree. compile first writes a Properties element
 * (project data, displayed and deleted history, zoom, page format), then a Figures element holding
 * one Figure child per drawing figure. Each figure goes through acceptVisit, which asks
 * ElementCodeBlock to call a method named visit on this object by reflection. The visit overloads
 * tag each figure with a type code ("1" block, "2" elbow connection, "3" comment text, "4" cut
 * connector) plus position and link data. compile must set the view field before visiting, because
 * the comment-text visit reads it.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.DrawingHistoryEntry;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.ElementCodeBlock;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputCutConnectFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.Paper;
import java.util.Iterator;

import org.dom4j.Element;

/**
 * Visitor that stores the properties and figures of a drawing in an XML format
 * as children of the given DOM node.
 */
public class StoreDrawingToXmlLogo8 extends Visitor implements StoreToXml {

	protected Element fRootElement;
	/**
	 * View of the current compile run; the CommentTextFigure visit reads it, so visit methods
	 * depend on compile having been called first.
	 */
	protected LogoDrawingView fLogoDrawingView;

	/**
	 * Constructor for the visitor.
	 */
	public StoreDrawingToXmlLogo8() {
		super();
	}

	/**
	 * The tree is built inside parent; the return value is always null, so callers must read the
	 * result from the element they passed in.
	 */
	public Element compile(LogoDrawingView view, Element parent) {
		this.fRootElement = parent;
		this.fLogoDrawingView = view;
		//saveProperties
		saveProperties(view, parent);
		//save Figures
		Element figuresNode = parent.addElement("Figures");
		// Figure children appear in the iteration order of the drawing's figure list.
		for (Iterator theFIT = view.drawing().getFigures().iterator();
			theFIT.hasNext();
			) {
			Figure theFigure = (Figure) theFIT.next();

			acceptVisit(theFigure, figuresNode);
		}

		return null;
	}

	/**
	 * Save Classes for Figure.
	 */
	public Element visit(Figure figure, Element parent) {
		// Writes only a bare Figure element, with no type, position or link attributes.
		return saveFigureBasicInfo(figure, parent);

	}

	public Element visit(FixedElbowConnection figure, Element parent) {

		String type = "2";
		// Elbow connections get type "2". Two Connector children are written, start first and then
		// end, followed by the bend points.
		Element figureNode = saveFigureBasicInfo(figure, parent).addAttribute("type", type);

		// connection start figure
		saveConnectorsInfo(true, figureNode, figure.startFigure());
		// connection end figure
		saveConnectorsInfo(false, figureNode, figure.endFigure());

		//save points of Line figure
		Element pointsNode = figureNode.addElement("Points");
		// One Point child per point, in order; a line with three points yields three Point
		// elements, each holding x and y attributes.
		for (int count = 0; count < figure.pointCount(); count++) {
			Point point = figure.pointAt(count);
			pointsNode
				.addElement("Point")
				.addAttribute("x", String.valueOf(point.x))
				.addAttribute("y", String.valueOf(point.y));
		}

		return figureNode;
	}

	/**
	 * Cut connectors get type "4". Pairs are linked by hash codes: one figure's partner attribute
	 * equals the other's identifier, because both come from hashCode of the same objects in one
	 * run.
	 */
	public Element visit(CutConnectFigure figure, Element parent) {
		String type = "4";
		String dir;

		// Input cut connectors are stored with direction "1"; every other cut connector gets "0".
		// Position is the top-left of the parent display box.
		if (figure instanceof InputCutConnectFigure) {
			dir = "1";
		} else {
			dir = "0";
		}
		Element figureNode =
			saveFigureBasicInfo(figure, parent)
				.addAttribute("type", type)
				.addAttribute("direction", dir)
				.addAttribute(
					"identifier",
					String.valueOf(figure.hashCode()))
				.addAttribute(
					"partner",
					String.valueOf(figure.getPartner().hashCode()))
					.addAttribute("position", pointFormatter(figure.parentDisplayBox().getLocation()));
					
		return figureNode;
	}

	public Element visit(CommentTextFigure figure, Element parent) {

		String type = "3";

		// Comment text gets type "3", with its origin point as position.
		Element figureNode =
			saveFigureBasicInfo(figure, parent).addAttribute("type", type).addAttribute("position", pointFormatter(figure.getOriginPoint()));
		
		// isBlockComment
		if (figure.getObservedFigure() != null && figure.getObservedFigure() instanceof BlockFigure) {
			Block block =
				((BlockFigure) figure.getObservedFigure()).getBlock();
				int opCode = block.getOpcode();
				
			// opcode and blockNumber are written only while the block is still part of the wiring
			// diagram, so comments on removed blocks keep just isBlockComment.
			if (fLogoDrawingView.drawing().getWiringDiagram().contains(block)) {
				figureNode
					.addAttribute("opcode", String.valueOf(opCode))
					.addAttribute("blockNumber", String.valueOf(block.getNumber()));
			}
		
			// isBlockComment is true only when this figure is the block's own comment figure, not
			// merely one that observes the block.
			if (((BlockFigure) figure.getObservedFigure()).getCommentFigure() == figure) {
				figureNode.addAttribute("isBlockComment", String.valueOf(true));
				
			} else {
				figureNode.addAttribute("isBlockComment", String.valueOf(false));
				
			}
		}
		// Add TextContent node
		figureNode
			.addElement("Content")
			.addAttribute("type", figure.getFont().getName() )
			.addAttribute("style", String.valueOf(figure.getFont().getStyle())  )
			.addAttribute("size", String.valueOf(figure.getFont().getSize()))
			.addAttribute("color", String.valueOf(((Color)figure.getAttribute("TextColor")).getRGB())  )
			.addText(figure.getText());
			
		
		// Before this step, a Content child stores the font name, style, size and TextColor as
		// Color.getRGB, a packed ARGB int (opaque red is stored as -65536), plus the text.
		// WrapText is added only for wrapping text and holds the text extent size.
		if (figure.isWrapText()){
			figureNode
				.addElement("WrapText")
				.addAttribute("width", String.valueOf(figure.textExtent().width))
				.addAttribute("height", String.valueOf(figure.textExtent().height));
		}
		return figureNode;
	}

    
	public Element visit(BlockFigure figure, Element parent) {
		Block ownerBlock = figure.getBlock();

		int opCode = ownerBlock.getOpcode();
		// Blocks get type "1" with opcode and block number; position is the top-left of the
		// selection box.
		Element figureNode =
			saveFigureBasicInfo(figure, parent)
			.addAttribute("type", "1")	
			.addAttribute("opcode", String.valueOf(opCode))
				.addAttribute(
					"blockNumber",
					String.valueOf(ownerBlock.getNumber())).addAttribute("position", pointFormatter(figure.selectionBox().getLocation()));
		return figureNode;
	}

	/**
	 * Method for the visitor mechanism.
	 * This method invokes the visitation method
	 * by reflection.
	 */
	protected Element acceptVisit(Object parameter1, Object parameter2) {

		// The target object is this visitor, the method name is "visit", and the figure and parent
		// are the two arguments.
		CodeBlock c = new ElementCodeBlock(this, "visit");
		c.addParameter(parameter1);
		c.addParameter(parameter2);
		Element returnValue = null;
		try {
			// If no matching method exists, the stack trace is printed and null is returned;
			// compile ignores the result, so the loop moves on to the next figure.
			returnValue = (Element) c.execMethod();
		} catch (NoSuchMethodException e) {

			e.printStackTrace();
		}
		return returnValue;
        }
        
    /**
     * adds a "Figure" element for the figure to the parent node
     * @param figure Figure
     * @param parent Element
     * @return Element
     */
    protected Element saveFigureBasicInfo(Figure figure, Element parent) {        
            // Every visit overload starts from this new element, so all attributes added
            // afterwards land on the same Figure child.
            Element figureNode =  parent.addElement("Figure");     
            return figureNode;
    }
    
   
    
    /**
     * save drawing propeties in an Xml format
     * @param view LogoDrawingView
     * @param udfBlockNode Element
     * @return Element
     */
    protected Element saveProperties(LogoDrawingView view, Element udfBlockNode) {

        LogoDrawing drawing = view.drawing();
        // All metadata comes from the wiring diagram's drawing properties and is written as text
        // children of Properties.
        PropertiesIfc model = drawing.getWiringDiagram().getDrawingProperties();
        Element propertiesNode = udfBlockNode.addElement("Properties");
        propertiesNode.addElement("Creator").setText(model.getCreator());
        propertiesNode.addElement("Projectname").setText(model.getProjectname());
        propertiesNode.addElement("Installationname").setText(model.getInstallationname());
        propertiesNode.addElement("Customer").setText(model.getCustomer());
        propertiesNode.addElement("Diagramno").setText(model.getDiagramnr());
        propertiesNode.addElement("Checked").setText(model.getChecked());
        propertiesNode.addElement("Company").setText(model.getCompany());
        propertiesNode.addElement("Version").setText(model.getVersion());
        propertiesNode.addElement("Show").setText(String.valueOf(model.getShowDialogAtNewFile()));
        propertiesNode.addElement("Comments").setText(model.getComment());
        
        // Page counts across and down are stored as plain integers.
        propertiesNode.addElement("Horizontal").setText(String.valueOf(model.getPagesHorizontal()));
        propertiesNode.addElement("Vertical").setText(String.valueOf(model.getPagesVertical()));
        
        // History storage
        Element history = propertiesNode.addElement("History");
        // Each history entry appends five sibling elements directly under DisplayedHistory, with
        // no wrapper per entry. A reader must take them in groups of five: Date, User, Version,
        // Comments, Saved.
        Iterator historyIT =  drawing.getWiringDiagram().getDrawingProperties().getDrawingHistory().iterator();
        Element displayed = history.addElement("DisplayedHistory");
        DrawingHistoryEntry dhe = null;
        while ( historyIT.hasNext() ){
        	dhe = (DrawingHistoryEntry)historyIT.next();
        	displayed.addElement("Date").setText(String.valueOf(dhe.getChangeDate().getTime()));
        	displayed.addElement("User").setText(dhe.getUser());
        	displayed.addElement("Version").setText(dhe.getSoftwareVersion().toString());
        	// A missing change comment is written as empty text rather than being left out, which
        	// keeps the groups of five intact.
        	displayed.addElement("Comments").setText((dhe.getChangeComment() == null ? "" : dhe.getChangeComment()));
        	displayed.addElement("Saved").setText(String.valueOf(dhe.isSaved()));
        }
        
        // Deleted entries use the same five-element grouping, but the last element is Deleted
        // instead of Saved.
        Element deleted = history.addElement("DeletedHistory");
        historyIT =  drawing.getWiringDiagram().getDrawingProperties().getDeletedHistory().iterator();
        while ( historyIT.hasNext() ){
        	dhe = (DrawingHistoryEntry)historyIT.next();
        	deleted.addElement("Date").setText(String.valueOf(dhe.getChangeDate().getTime()));
        	deleted.addElement("User").setText(dhe.getUser());
        	deleted.addElement("Version").setText(dhe.getSoftwareVersion().toString());
        	deleted.addElement("Comments").setText((dhe.getChangeComment() == null ? "" : dhe.getChangeComment()));
        	deleted.addElement("Deleted").setText(String.valueOf(dhe.isDeleted()));
        }
        
       
        propertiesNode.addElement("Zoom").setText(String.valueOf(view.getZoomManager().getZoom()));

        // Paper values are in units of 1/72 inch. The margins are the imageable X and Y offsets.
        Paper paper = drawing.getPageFormat().getPaper();
        Element pageFormatNode = propertiesNode.addElement("PageFormat");
        Element marginNode = pageFormatNode.addElement("Margin");
        marginNode.addElement("Left").setText(String.valueOf(paper.getImageableX()));
        marginNode.addElement("Top").setText(String.valueOf(paper.getImageableY()));
        Element imagesizeNode = pageFormatNode.addElement("Imagesize");
        imagesizeNode.addElement("Height").setText(String.valueOf(paper.getImageableHeight()));
        imagesizeNode.addElement("Width").setText(String.valueOf(paper.getImageableWidth()));
        Element paperNode = pageFormatNode.addElement("Paper");
        paperNode.addElement("Height").setText(String.valueOf(paper.getHeight()));
        paperNode.addElement("Width").setText(String.valueOf(paper.getWidth()));
        // Orientation is the PageFormat int constant: 0 landscape, 1 portrait, 2 reverse
        // landscape.
        pageFormatNode.addElement("Orientation").setText(String.valueOf(drawing.getPageFormat().getOrientation()));

        return propertiesNode;
    }
    
    /**
     * formats a point as "x,y" to 
     * save it as an attribute value
     * in the DOM tree
     * @param point Point
     * @return String
     */
    protected String pointFormatter(Point point) {
        // Point(10,20) becomes "10,20".
        return point.x + "," + point.y;
    }
    
    
    /**
     * compile Rectangle into a string to 
     * save them as childnodes in an Element node
     * of the DOM tree
     *
     * @param r Rectangle
     * @return String
     */
    protected String rectangleFormatter(Rectangle r) {
        // getWidth and getHeight return doubles, so Rectangle(1,2,30,40) becomes "1,2,30.0,40.0".
        return r.getLocation().x + "," + r.getLocation().y + "," + r.getWidth()
                + "," + r.getHeight();
    }
    
    /**
     * saves the info of a connection's start or end figure as a
     * "Connector" element and appends it to the DOM node passed
     * @param start boolean
     * @param blockFigureNode Element
     * @param conorFigure Figure
     */
    protected void saveConnectorsInfo(boolean start, Element blockFigureNode, Figure conorFigure) {
        Block block = null;
        // Stays "-1" when the figure is neither a block interface nor a cut connector; that figure
        // is printed to standard error and gets only the direction and type attributes.
        String connType = "-1";
        //save connector figure
        Element endConorElement = blockFigureNode.addElement("Connector");
        if(conorFigure instanceof BlockIfcFigure) {
            // The container of a block interface figure is cast to BlockFigure, so any other
            // container would throw ClassCastException here.
            block = ((BlockFigure)((BlockFigure)conorFigure.container())).getBlock();

            int opCode = block.getOpcode();
            connType = "0";
            endConorElement.addAttribute("index", String.valueOf(getConnectionIndex((BlockIfcFigure)conorFigure))).addAttribute("opcode", String.valueOf(opCode))
                    .addAttribute("blockNumber", String.valueOf(block.getNumber()));
        }
        else if(conorFigure instanceof CutConnectFigure) {
            // Cut connector ends reuse the hash-code identifier and partner pairing from the
            // CutConnectFigure visit, so they can be matched against those Figure elements.
            connType = "1";
            endConorElement.addAttribute("identifier", String.valueOf(conorFigure.hashCode()))
                    .addAttribute("partner", String.valueOf(((CutConnectFigure)conorFigure).getPartner().hashCode()));
        }
        else
            System.err.println(conorFigure);
        // In this element, direction "0" marks the connection's start and "1" its end. This
        // differs from the input/output meaning of direction on cut connector figures.
        String direction = start ? "0" : "1";
        endConorElement.addAttribute("direction", direction).addAttribute("type", connType);
    }
    
    /**
     * index of Connection figure
     * @param conorFigure BlockIfcFigure
     * @return int
     */
    private int getConnectionIndex( BlockIfcFigure conorFigure ){
		// The exact class is compared, so subclasses of DeputyBlock fall through to the plain
		// connector position.
		if (conorFigure.getBlockConnector().getOwner().getClass() == DeputyBlock.class) {
			DeputyBlock deputy = (DeputyBlock)conorFigure.getBlockConnector().getOwner();
			// input/output type 0 marks an input connector
			if (conorFigure.getBlockConnector().getInputOutputType() == 0) {
				// A deputy's index is its position in the parent's input list or output list,
				// chosen by the connector's input/output type.
				return deputy.getParent().getIndexOfInputDeputy(deputy);
			} else {
				return deputy.getParent().getIndexOfOutputDeputy(deputy);
			}
		}
     
		return conorFigure.getBlockConnector().getConnectorPosition();
        
    }
}
