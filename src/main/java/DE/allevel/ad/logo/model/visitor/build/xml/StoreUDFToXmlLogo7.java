/*
 * Serializes a UDF drawing view into a dom4j XML tree. compile writes a Properties element
 * (drawing metadata, change history, page format and an encrypted password), has the hardware's
 * blocks compiler add the blocks, then walks every figure into a Figures element. Each figure goes
 * through acceptVisit, which calls a visit method by name via ElementCodeBlock. Each visit
 * overload starts from the empty element made by saveFigureBasicInfo and adds a numeric "type"
 * attribute plus data for that kind of figure. compile stores the view and root element in fields
 * that later visits read, so it must run before any visit.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.DrawingHistoryEntry;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.ElementCodeBlock;
import DE.allevel.ad.logo.util.EncryptAndDecrypt;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputCutConnectFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFCommentTextFigure;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.Paper;
import java.util.Iterator;

import org.dom4j.Element;

public class StoreUDFToXmlLogo7 extends Visitor implements StoreToXml
{
    /**
     * Both fields are set only by compile; the CommentTextFigure visit reads fLogoDrawingView and
     * would fail if compile had not run first.
     */
    protected Element fRootElement;
    protected LogoDrawingView fLogoDrawingView;
	
	/**
	 * Stores the properties, blocks and figures of the drawing view
	 * @param view The drawing view with the block
	 * @param parent The dom element, which is used to store the block
	 * @return		Nothing
	 */
	@Override
	public Element compile(LogoDrawingView view, Element parent)
	{
	    // Stored before any serialization because visits triggered below read these fields.
	    fRootElement = parent;
	    fLogoDrawingView = view;
	    
	    
	    // Properties is added first, so it comes before the block data and Figures in the parent
	    // element.
	    saveProperties(view, parent);
    		    
	    WiringDiagram wd = view.drawing().getWiringDiagram();

	    // Block data goes into the same root element through the hardware-specific compiler, ahead
	    // of the Figures element.
	    wd.getHardware().getBlocksToXmlCompiler().compile(wd, fRootElement);
	    
	    Element figuresNode = parent.addElement("Figures");
	    
		// Figures come back as plain Objects and are cast, so every entry must be a Figure.
		for(Object obj : view.drawing().getFigures())
		{
			acceptVisit((Figure)obj, figuresNode);
		}
			
		// Always returns null; the output exists only as children added to parent.
		return null;
	}

	public Element visit(Figure figure, Element parent)
	{
		// Fallback for figure kinds with no closer overload: an empty Figure element with no type
		// attribute.
		return saveFigureBasicInfo(figure, parent);
	}
	
	public Element visit(FixedElbowConnection figure, Element parent)
	{
		// Type codes used in this class: 0 UDF edit area, 1 block or mini block, 2 connection, 3
		// comment, 4 cut connector, 5 UDF comment.
		Element figureNode = saveFigureBasicInfo(figure, parent).addAttribute("type", "2");
		
		// start=true makes the Connector direction "0" and the end connector gets "1", so readers
		// tell the two ends apart by direction, not by order.
		saveConnectorsInfo(true, figureNode, figure.startFigure());
		saveConnectorsInfo(false, figureNode, figure.endFigure());
		
		Element pointsNode = figureNode.addElement("Points");
		
		// Points are written in order; a connection with three points yields three Point children,
		// each with x and y attributes.
		for(int count = 0; count < figure.pointCount(); count++)
		{
			Point point = figure.pointAt(count);
			Element pointNode = pointsNode.addElement("Point");
			pointNode.addAttribute("x", String.valueOf(point.x)).addAttribute("y", String.valueOf(point.y));
		}
		
		return figureNode;
	}
	
	public Element visit(CutConnectFigure figure, Element parent)
	{
	    String dir;
	    // Input cut connectors are marked "1" and all other cut connectors "0".
	    if (figure instanceof InputCutConnectFigure)
	        dir = "1";
	    else
	        dir = "0";
        // identifier is this figure's hashCode and partner is the partner's hashCode, so a reader
        // pairs the two halves by matching these numbers; getPartner must not return null.
        Element figureNode = saveFigureBasicInfo(figure, parent).addAttribute("type", "4").
        addAttribute("direction", dir).addAttribute("identifier", String.valueOf(figure.hashCode())).
        addAttribute("partner", String.valueOf(figure.getPartner().hashCode())).
        addAttribute("position", pointFormatter(figure.parentDisplayBox().getLocation()));

        return figureNode;
	}

	
	public Element visit(CommentTextFigure figure, Element parent)
	{
		// The UDF comment subclass is stored as type 5 instead of 3.
		String type = "3";
        if(figure instanceof UDFCommentTextFigure)
        	type = "5";
		
	    Element figureNode = saveFigureBasicInfo(figure, parent).addAttribute("type", type).
        addAttribute("position", pointFormatter(figure.getOriginPoint()));
        
	    //add attributes for internal comments
        if(figure.getObservedFigure() != null && figure.getObservedFigure() instanceof BlockFigure)
        {
            // The observed figure is a BlockFigure here, so its block can be compared against the
            // current wiring diagram below.
            Block block = ((BlockFigure)figure.getObservedFigure()).getBlock();
            //adds the block's opcode and blocknumber only if the block is part of this wiring diagram
            if(fLogoDrawingView.drawing().getWiringDiagram().contains(block))
            	figureNode.addAttribute("opcode", String.valueOf(block.getOpcode(fLogoDrawingView.drawing().getWiringDiagram().getHardware(), 0))).
            	addAttribute("blockNumber", String.valueOf(block.getNumber()));
         
            // Identity comparison: true only when this figure is the block's own comment, false
            // when it merely observes the block.
            if(((BlockFigure)figure.getObservedFigure()).getCommentFigure() == figure)
            	figureNode.addAttribute("isBlockComment", String.valueOf(true));
            else
            	figureNode.addAttribute("isBlockComment", String.valueOf(false));
        }

		
		// The font name goes into the "type" attribute of Content; the colour is the packed RGB
		// int of the TextColor attribute, which must be a Color.
		figureNode.addElement("Content").addAttribute("type", figure.getFont().getName()).
		addAttribute("style", String.valueOf(figure.getFont().getStyle())).addAttribute("size", String.valueOf(figure.getFont().getSize())).
		addAttribute("color", String.valueOf(((Color)figure.getAttribute("TextColor")).getRGB())).addText(figure.getText());
        
		// Wrap size is written only for wrapped text and taken from textExtent.
		if(figure.isWrapText())
		{
			Element wrapTextNode = figureNode.addElement("WrapText");
			wrapTextNode.addAttribute("width", String.valueOf(figure.textExtent().width)).addAttribute("height", String.valueOf(figure.textExtent().height));
		}
		
		return figureNode;
	}

	public Element visit(BlockFigure figure, Element parent)
	{
	    Block ownerBlock = figure.getBlock();
	    
		// Position comes from the selection box location, while cut connectors use the location of
		// parentDisplayBox.
		Element figureNode = saveFigureBasicInfo(figure, parent).addAttribute("type", "1").
		addAttribute("opcode", String.valueOf(ownerBlock.getOpcode(ownerBlock.getHardware(), 0))).
		addAttribute("blockNumber", String.valueOf(ownerBlock.getNumber())).
		addAttribute("position", pointFormatter(figure.selectionBox().getLocation()));

		return figureNode;
	}
	
	public Element visit(EditUDFFigure.MiniBlockFigure figure, Element parent)
	{
	    Block ownerBlock = figure.getBlock();
	    // Written exactly like a full BlockFigure, with type 1, so readers cannot tell the two
	    // apart by type.
	    Element figureNode = saveFigureBasicInfo(figure, parent).addAttribute("type", "1").
		addAttribute("opcode", String.valueOf(ownerBlock.getOpcode(ownerBlock.getHardware(), 0))).
		addAttribute("blockNumber", String.valueOf(ownerBlock.getNumber())).
		addAttribute("position", pointFormatter(figure.selectionBox().getLocation()));

		return figureNode;
	}
	
	public Element visit(EditUDFFigure figure, Element parent)
	{
		// The edit area is written as "x,y,width,height" via rectangleFormatter.
		Element figureNode = saveFigureBasicInfo(figure, parent).addAttribute("type", "0").
		addAttribute("area", rectangleFormatter(figure.getEditArea()));
		
		Element inGroup = figureNode.addElement("InGroup");
		
		// Each input figure goes through acceptVisit, so nested figures get the same by-name visit
		// call as top-level ones.
		for(BlockFigure minBlockFigure : figure.getInputfigures())
			acceptVisit(minBlockFigure, inGroup);
		
		Element outGroup = figureNode.addElement("OutGroup");
		
		// Output figures go under OutGroup the same way, keeping the two groups separate for
		// readers.
		for(BlockFigure minBlockFigure : figure.getOutputfigures())
			acceptVisit(minBlockFigure, outGroup);

		return figureNode;
	}
	
	protected Element acceptVisit(Object parameter1, Object parameter2)
	{
		// The figure and parent element become the two arguments of a "visit" call made by
		// ElementCodeBlock.
		CodeBlock codeBlock = new ElementCodeBlock(this, "visit");
		codeBlock.addParameter(parameter1);
		codeBlock.addParameter(parameter2);
    	
    	Element returnValue = null;
    	
    	try
		{
    		returnValue = (Element)codeBlock.execMethod();
		}
		catch(NoSuchMethodException e)
		{
			// When no matching method is found, the trace is printed, null is returned and nothing
			// is written for that figure.
			e.printStackTrace();
		}
		
		return returnValue;
	}
	
	/**
	 * Creates only the empty Figure child; every visit overload builds on this element.
	 */
	protected Element saveFigureBasicInfo(Figure figure, Element parent)
	{
		return parent.addElement("Figure");
	}
	
	protected Element saveProperties(LogoDrawingView view, Element udfBlockNode)
	{
	    LogoDrawing drawing = view.drawing();
	    PropertiesIfc model = drawing.getWiringDiagram().getDrawingProperties();
	   
	    
	    // Child elements are written in a fixed order, starting with the descriptive drawing
	    // properties.
	    Element propertiesNode = udfBlockNode.addElement("Properties");

        propertiesNode.addElement("Creator").setText(model.getCreator());
        propertiesNode.addElement("Projectname").setText(model.getProjectname());
        propertiesNode.addElement("Installationname").setText(model.getInstallationname());
        propertiesNode.addElement("Customer").setText(model.getCustomer());
        propertiesNode.addElement("Diagramno").setText(model.getDiagramnr());
        propertiesNode.addElement("Checked").setText(model.getChecked());
        propertiesNode.addElement("Company").setText(model.getCompany());
        propertiesNode.addElement("Version").setText(model.getVersion());
        // The boolean is written as "true" or "false".
        propertiesNode.addElement("Show").setText(String.valueOf(model.getShowDialogAtNewFile()));
        propertiesNode.addElement("Comments").setText(model.getComment());
        propertiesNode.addElement("Horizontal").setText(String.valueOf(model.getPagesHorizontal()));
        propertiesNode.addElement("Vertical").setText(String.valueOf(model.getPagesVertical()));

        Element history = propertiesNode.addElement("History");
        //
        //displayed history;
        Iterator historyIT = drawing.getWiringDiagram().getDrawingProperties().getDrawingHistory().iterator();
        Element displayed = history.addElement("DisplayedHistory");
        DrawingHistoryEntry dhe = null;
        while (historyIT.hasNext())
        {
            dhe = (DrawingHistoryEntry)historyIT.next();
            // The change date is stored as the text of its getTime() value.
            displayed.addElement("Date").setText(String.valueOf(dhe.getChangeDate().getTime()));
            displayed.addElement("User").setText(dhe.getUser());
            displayed.addElement("Version").setText(dhe.getSoftwareVersion().toString());
            // A null change comment is written as empty text so the five-element grouping stays
            // intact.
            displayed.addElement("Comments").setText(dhe.getChangeComment()==null?"":dhe.getChangeComment());
            displayed.addElement("Saved").setText(String.valueOf(dhe.isSaved()));
        }
        //
        //deleted History
        Element deleted = history.addElement("DeletedHistory");
        // Deleted entries use the same flat five-element layout, ending with a Deleted flag
        // instead of Saved.
        historyIT = drawing.getWiringDiagram().getDrawingProperties().getDeletedHistory().iterator();
        while (historyIT.hasNext())
        {
            dhe = (DrawingHistoryEntry)historyIT.next();
            deleted.addElement("Date").setText(String.valueOf(dhe.getChangeDate().getTime()));
            deleted.addElement("User").setText(dhe.getUser());
            deleted.addElement("Version").setText(dhe.getSoftwareVersion().toString());
            deleted.addElement("Comments").setText(dhe.getChangeComment()==null?"":dhe.getChangeComment());
            deleted.addElement("Deleted").setText(String.valueOf(dhe.isDeleted()));
        }
        
        propertiesNode.addElement("Zoom").setText(String.valueOf(view.getZoomManager().getZoom()));
		
		// Paper values are doubles in points; the margins are the origin of the imageable area.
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
		// This is the java.awt.print.PageFormat orientation constant: 0 landscape, 1 portrait, 2
		// reverse landscape.
		pageFormatNode.addElement("Orientation").setText(String.valueOf(drawing.getPageFormat().getOrientation()));
		
        // the password is stored encrypted with the checksum as key:
        // length of the checksum (2 digits) + checksum + password
        UDFBlock udfBlock = ((WiringDiagramUDF)drawing.getWiringDiagram()).getUDFBlock();
        
        // Requires a WiringDiagramUDF whose hardware is a Logo; otherwise the casts throw
        // ClassCastException.
        int checksum = ((Logo)((WiringDiagramUDF)drawing.getWiringDiagram()).getHardware()).getChecksum(drawing.getWiringDiagram());
        
        StringBuffer cipherBf = new StringBuffer("");
        // Example: checksum 12345 has 5 digits, giving "05", and the buffer becomes "0512345"
        // followed by the password; a checksum of -42 gives "03-42".
        cipherBf.append(Util.addLeadingZeros(String.valueOf(String.valueOf(checksum).length()), 2));
        cipherBf.append(String.valueOf(checksum));
        cipherBf.append(udfBlock.getPassword());
 
        String cipher = new String("");
        
        try
        {
            // The key is the checksum's decimal text; if encryption throws, cipher keeps its
            // initial value and the Password element is written without text.
            cipher = EncryptAndDecrypt.SymmetricalDESEncoding.encrypt(cipherBf.toString(), String.valueOf(checksum));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        propertiesNode.addElement("Password").setText(cipher);

		return propertiesNode;
    }
	
	protected String pointFormatter(Point point)
	{
		// A point at (10, 20) becomes "10,20".
		return point.x + "," + point.y;
	}
	
	protected String rectangleFormatter(Rectangle r)
	{
		// getWidth and getHeight return doubles, so a 30 by 40 rectangle at (10, 20) becomes
		// "10,20,30.0,40.0".
		return r.getLocation().x + "," + r.getLocation().y + "," + r.getWidth() + "," + r.getHeight();
	}
	
	protected void saveConnectorsInfo(boolean start, Element blockFigureNode, Figure conorFigure)
	{
		Block block = null;
		String connType = "-1";
		// The Connector element is added before the connector kind is known, so it exists even for
		// unrecognised figures.
		Element endConorElement = blockFigureNode.addElement("Connector");
		
		if(conorFigure instanceof BlockIfcFigure)
		{
			// The container of a block interface figure is cast to BlockFigure, so it has to be
			// one.
			block = ((BlockFigure)((BlockIfcFigure)conorFigure).container()).getBlock();
			connType = "0";

			endConorElement.addAttribute("index", String.valueOf(getConnectionIndex((BlockIfcFigure)conorFigure))).addAttribute("opcode", String.valueOf(block.getOpcode(block.getHardware(), 0))).
			addAttribute("blockNumber", String.valueOf(block.getNumber()));
		}
		else if(conorFigure instanceof CutConnectFigure)
		{
			connType = "1";
			// Cut connectors are referenced by hashCode pairs, matching the identifier and partner
			// written by the CutConnectFigure visit.
			endConorElement.addAttribute("identifier", String.valueOf(conorFigure.hashCode())).
			addAttribute("partner", String.valueOf(((CutConnectFigure)conorFigure).getPartner().hashCode())); 
		}
		else
			System.err.println(conorFigure);
		

		String direction = start ? "0" : "1";
		
		endConorElement.addAttribute("direction", direction).addAttribute("type", connType);
	}
	
    protected int getConnectionIndex(BlockIfcFigure conorFigure)
    {
        // Exact class comparison, so subclasses of DeputyBlock take the ordinary
        // connector-position branch.
        if(conorFigure.getBlockConnector().getOwner().getClass() == DeputyBlock.class)
        {
            DeputyBlock deputy = ((DeputyBlock)conorFigure.getBlockConnector().getOwner());
            
            // 0: input connector
            if(conorFigure.getBlockConnector().getInputOutputType() == 0)
                return deputy.getParent().getIndexOfInputDeputy(deputy);
            else
                return deputy.getParent().getIndexOfOutputDeputy(deputy);
        }
        else
        {
            // Ordinary blocks use the connector's own position as the index.
            return conorFigure.getBlockConnector().getConnectorPosition();
        }
    }
}
