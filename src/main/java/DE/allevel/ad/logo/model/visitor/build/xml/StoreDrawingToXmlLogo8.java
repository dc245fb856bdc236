/*
 * Writes a drawing view into a dom4j element tree. compile stores the view and root element in
 * fields, then writes a Properties node (drawing properties, change history, zoom and page format)
 * and a Figures node. Each top-level figure goes through acceptVisit, which calls a method named
 * visit reflectively, and the matching overload appends a Figure element tagged with a numeric
 * type: 1 block, 2 connection, 3 comment, 4 cut connector. Blocks are referenced by opcode and
 * blockNumber, and cut connectors by hashCode values written as identifier and partner. The
 * comment visit reads fLogoDrawingView, so compile must run before any visit.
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

public class StoreDrawingToXmlLogo8 extends Visitor implements StoreToXml {

    protected Element fRootElement;

    /**
     * View of the drawing being written; the comment visit uses its wiring diagram to decide
     * whether to write block references.
     */
    protected LogoDrawingView fLogoDrawingView;

    /**
     * Compiles the drawing into XML. Uses the visitor
     * pattern.
     *
     * @param view Drawing View
     */
    public Element compile(final LogoDrawingView view, final Element parent) {
        // These fields are assigned before any visit, because visits read fLogoDrawingView rather
        // than taking the view as an argument.
        fRootElement = parent;
        fLogoDrawingView = view;

        // Properties is added before Figures, so it is always the first of the two children under
        // parent.
        this.saveProperties(view, parent);

        final Element figuresNode = parent.addElement("Figures");

        for (Object obj: view.drawing().getFigures()) {
            acceptVisit((Figure)obj, figuresNode);
        }

        // The XML is built in place under parent; callers receive null rather than an element.
        return null;
    }

    /**
     * Fallback for figures without a specific visit method.
     */
    public Element visit(final Figure figure, final Element parent) {
        // Writes only a bare Figure element with no type attribute.
        return saveFigureBasicInfo(figure, parent);
    }

    /**
     * Stores a connection with its connectors and points.
     */
    public Element visit(final FixedElbowConnection figure, final Element parent) {
        final Element figureNode = this.saveFigureBasicInfo(figure, parent).addAttribute("type", "2");

        // The start connector is written first with direction 0, then the end connector with
        // direction 1.
        saveConnectorsInfo(true, figureNode, figure.startFigure());
        saveConnectorsInfo(false, figureNode, figure.endFigure());

        /* Write all points */
        Element pointsNode = figureNode.addElement("Points");
        
        // Each point is written in index order, so a connection with three points gets three Point
        // children, for example x="10" y="20".
        for (int count = 0; count < figure.pointCount(); count++) {
            final Point point = figure.pointAt(count);
            
            pointsNode.addElement("Point").addAttribute("x",
            		String.valueOf(point.x)).addAttribute("y",
            				String.valueOf(point.y));
        }

        return figureNode;
    }

    /**
     * Stores a cut connection with its partner reference.
     */
    public Element visit(final CutConnectFigure figure, final Element parent) {
    	String dir;
    	// Input cut connectors get direction 1 and all others get direction 0.
    	if (figure instanceof InputCutConnectFigure) {
    		dir = "1";
    	} else {
    		dir = "0";
    	}
    	
        // The partner attribute is the partner's hashCode, which equals the identifier attribute
        // that the partner writes for itself, linking the two ends. Position is the top-left of
        // the parent display box, for example "120,40".
        final Element figureNode = saveFigureBasicInfo(figure, parent).addAttribute("type", "4").
        addAttribute("direction", dir).
        addAttribute("identifier", String.valueOf(figure.hashCode())).
        addAttribute("partner", String.valueOf(figure.getPartner().hashCode())).
        addAttribute("position", pointFormatter(figure.parentDisplayBox().getLocation()));

        return figureNode;
    }

    /**
     * Stores a comment text figure.
     */
    public Element visit(final CommentTextFigure figure, final Element parent) {
    	String type = "3";
        final Element figureNode = saveFigureBasicInfo(figure, parent).addAttribute("type", type).
            addAttribute("position", pointFormatter(figure.getOriginPoint()));

        // Opcode, blockNumber and isBlockComment are written only when the comment observes a
        // BlockFigure; other comments get none of these attributes.
        if (figure.getObservedFigure() != null && figure.getObservedFigure() instanceof BlockFigure) {
        	final Block block = ((BlockFigure)figure.getObservedFigure()).getBlock();
            final int opCode = block.getOpcode();
            
            // Block references are omitted when the block is no longer in the view's wiring
            // diagram, although isBlockComment is still written.
            if (fLogoDrawingView.drawing().getWiringDiagram().contains(block)) {
                figureNode.addAttribute("opcode",
                    String.valueOf(opCode)).addAttribute("blockNumber",
                    String.valueOf(block.getNumber()));
            } 
            
            // Identity comparison: true only if this figure is the block's own comment figure, not
            // just one that observes the block.
            if (((BlockFigure)figure.getObservedFigure()).getCommentFigure() == figure) {
                figureNode.addAttribute("isBlockComment", String.valueOf(true));
            } else {
                figureNode.addAttribute("isBlockComment", String.valueOf(false));
            }
        }

        // Writes the font name as type, the style and size as integers, and the color as the
        // packed ARGB int from getRGB. A missing TextColor attribute throws NullPointerException
        // at getRGB.
        figureNode.addElement("Content").addAttribute("type",
            figure.getFont().getName()).addAttribute("style",
            String.valueOf(figure.getFont().getStyle())).addAttribute("size",
            String.valueOf(figure.getFont().getSize())).addAttribute("color",
            String.valueOf(((Color)figure.getAttribute("TextColor")).getRGB())).addText(figure.getText());

        // Wrapped text also records its text extent so the wrapping size is kept.
        if (figure.isWrapText()) {
            figureNode.addElement("WrapText")
                .addAttribute("width", String.valueOf(figure.textExtent().width))
                .addAttribute("height", String.valueOf(figure.textExtent().height));
        }

        return figureNode;
    }

    /**
     * Stores a block figure.
     */
    public Element visit(final BlockFigure figure, final Element parent) {
        final Block ownerBlock = figure.getBlock();
        final int opCode = ownerBlock.getOpcode();
        // Position comes from the selection box's top-left, not the display box used for cut
        // connectors.
        final Element figureNode = this.saveFigureBasicInfo(figure,parent).addAttribute("type", "1").addAttribute(
			"opcode", String.valueOf(opCode)).addAttribute("blockNumber",
			String.valueOf(ownerBlock.getNumber())).addAttribute("position",
			pointFormatter(figure.selectionBox().getLocation()));
        
        return figureNode;
    }

	/**
	 * Dispatches to the best matching visit method for the runtime types of the arguments.
	 */
	protected Element acceptVisit(Object visited, Object parent) {

		// Builds a call to a method named visit with the figure and parent as arguments; which
		// overload runs is decided inside ElementCodeBlock.
		CodeBlock codeBlock = new ElementCodeBlock(this, "visit");
		codeBlock.addParameter(visited);
		codeBlock.addParameter(parent);

		Element returnValue = null;

		try {
			returnValue = (Element) codeBlock.execMethod();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return returnValue;
	}
	
	protected Element saveFigureBasicInfo(final Figure figure, final Element parent) {
		// The figure argument is not read here, so each visit adds its own attributes to the
		// returned element.
		return parent.addElement("Figure");
	}

    /**
     * Hier wird der Knoten mit den Drawing Properties erzeugt.
     */
    protected Element saveProperties(final LogoDrawingView view, final Element udfBlockNode) {
    	
        final LogoDrawing drawing = view.drawing();
        
        final PropertiesIfc model = drawing.getWiringDiagram().getDrawingProperties();

        final Element propertiesNode = udfBlockNode.addElement("Properties");

        propertiesNode.addElement("Creator").setText(model.getCreator());
        propertiesNode.addElement("Projectname").setText(model.getProjectname());
        propertiesNode.addElement("Installationname").setText(model.getInstallationname());
        propertiesNode.addElement("Customer").setText(model.getCustomer());
        propertiesNode.addElement("Diagramno").setText(model.getDiagramnr());
        propertiesNode.addElement("Checked").setText(model.getChecked());
        propertiesNode.addElement("Company").setText(model.getCompany());
        propertiesNode.addElement("Version").setText(model.getVersion());
        // Booleans are written as "true" or "false".
        propertiesNode.addElement("Show").setText(String.valueOf(model.getShowDialogAtNewFile()));
        propertiesNode.addElement("Comments").setText(model.getComment());
        propertiesNode.addElement("Horizontal").setText(String.valueOf(model.getPagesHorizontal()));
        propertiesNode.addElement("Vertical").setText(String.valueOf(model.getPagesVertical()));
       
        Element history = propertiesNode.addElement("History");
        Iterator historyIT = drawing.getWiringDiagram().getDrawingProperties().getDrawingHistory().iterator();
        Element displayed = history.addElement("DisplayedHistory");
        DrawingHistoryEntry dhe = null;
        
        // Each entry appends five sibling elements (Date, User, Version, Comments, Saved) with no
        // wrapper per entry, so a reader must group them in fives.
        while(historyIT.hasNext()){
        	dhe = (DrawingHistoryEntry)historyIT.next();
        	
        	displayed.addElement("Date").setText(String.valueOf(dhe.getChangeDate().getTime()));
        	displayed.addElement("User").setText(dhe.getUser());
        	displayed.addElement("Version").setText(dhe.getSoftwareVersion().toString());
        	// A null change comment becomes empty text instead of being passed to setText as null.
        	displayed.addElement("Comments").setText(dhe.getChangeComment()==null?"":dhe.getChangeComment());
        	displayed.addElement("Saved").setText(String.valueOf(dhe.isSaved()));
        }
       
        Element deleted = history.addElement("DeletedHistory");
        historyIT = drawing.getWiringDiagram().getDrawingProperties().getDeletedHistory().iterator();
        
        // Deleted entries use the same flat layout, with Deleted in place of Saved as the fifth
        // element.
        while(historyIT.hasNext()){
        	dhe = (DrawingHistoryEntry)historyIT.next();
        	
        	deleted.addElement("Date").setText(String.valueOf(dhe.getChangeDate().getTime()));
        	deleted.addElement("User").setText(dhe.getUser());
        	deleted.addElement("Version").setText(dhe.getSoftwareVersion().toString());
        	deleted.addElement("Comments").setText(dhe.getChangeComment()==null?"":dhe.getChangeComment());
        	deleted.addElement("Deleted").setText(String.valueOf(dhe.isDeleted()));
        }
        
        propertiesNode.addElement("Zoom").setText(String.valueOf(view.getZoomManager().getZoom()));

        final Paper paper = drawing.getPageFormat().getPaper();
        final Element pageFormatNode = propertiesNode.addElement("PageFormat");
        final Element marginNode = pageFormatNode.addElement("Margin");

        // Margins are the imageable area's origin on the paper, in java.awt.print.Paper units of
        // 1/72 inch.
        marginNode.addElement("Left").setText(String.valueOf(paper.getImageableX()));
        marginNode.addElement("Top").setText(String.valueOf(paper.getImageableY()));

        final Element imagesizeNode = pageFormatNode.addElement("Imagesize");

        imagesizeNode.addElement("Height").setText(String.valueOf(paper.getImageableHeight()));
        imagesizeNode.addElement("Width").setText(String.valueOf(paper.getImageableWidth()));

        final Element paperNode = pageFormatNode.addElement("Paper");

        paperNode.addElement("Height").setText(String.valueOf(paper.getHeight()));
        paperNode.addElement("Width").setText(String.valueOf(paper.getWidth()));
        // Orientation is the PageFormat constant: 0 landscape, 1 portrait, 2 reverse landscape.
        pageFormatNode.addElement("Orientation").setText(String.valueOf(drawing.getPageFormat().getOrientation()));
        return propertiesNode;
    }

    /**
     * Erzeugt aus einem Point eine formatierte String Presentation.
     */
    protected String pointFormatter(final Point point) {
        // For example a point (12, 34) gives "12,34" with no spaces.
        return point.x+","+point.y;
    }

    protected String rectangleFormatter(final Rectangle r){
    	// Width and height come from getWidth and getHeight, which return doubles, so (10, 20, 30,
    	// 40) gives "10,20,30.0,40.0".
    	return r.getLocation().x + "," + r.getLocation().y + "," + r.getWidth() + "," + r.getHeight(); 
    }
    /**
     * Speichert die Informationen zum Start- bzw. End-Connector.
     */
    protected void saveConnectorsInfo(final boolean start, final Element blockFigureNode, final Figure conorFigure) {
        Block block = null;
        // The type stays "-1" when the figure is neither a block interface nor a cut connector;
        // that figure is printed to stderr and only direction and type are written.
        String type = "-1";
        
        final Element endConorElement = blockFigureNode.addElement("Connector");

        if (conorFigure instanceof BlockIfcFigure) {
            // The interface figure's container is cast to BlockFigure, so any other container type
            // throws ClassCastException.
            block = ((BlockFigure)((BlockIfcFigure)conorFigure).container()).getBlock();

            final int opCode = block.getOpcode();
            type = "0";
            
            // The index comes from getConnectionIndex, which uses the deputy's index for deputy
            // blocks instead of the connector position.
            endConorElement.addAttribute("index", 
            		String.valueOf(getConnectionIndex((BlockIfcFigure)conorFigure))).addAttribute(
            				"opcode", String.valueOf(opCode)).addAttribute(
            						"blockNumber", String.valueOf(block.getNumber()));
        } else if (conorFigure instanceof CutConnectFigure) {
            type = "1";
            endConorElement.addAttribute("identifier", String.valueOf(conorFigure.hashCode())).addAttribute("partner", String.valueOf(((CutConnectFigure)conorFigure).getPartner().hashCode()));   
        } else {
        	System.err.println(conorFigure);
        }
        
        // Start connectors get direction 0 and end connectors get direction 1.
        String direction = start ? "0" : "1";
        endConorElement.addAttribute("direction", direction).addAttribute("type", type);
    }
    
	private int getConnectionIndex(BlockIfcFigure conorFigure) {
		
		// An exact class match, so subclasses of DeputyBlock take the connector-position branch.
		if(conorFigure.getBlockConnector().getOwner().getClass() == DeputyBlock.class){
			DeputyBlock deputy = (DeputyBlock)conorFigure.getBlockConnector().getOwner();
			// 0 marks an input connector
			if(conorFigure.getBlockConnector().getInputOutputType() == 0){
				// For a deputy, the index is its position among the parent's input deputies, or
				// among the output deputies below, rather than a connector position.
				return deputy.getParent().getIndexOfInputDeputy(deputy);
			} else{
				return deputy.getParent().getIndexOfOutputDeputy(deputy);
			}
		} else{
			return conorFigure.getBlockConnector().getConnectorPosition();
		}
	}
}
