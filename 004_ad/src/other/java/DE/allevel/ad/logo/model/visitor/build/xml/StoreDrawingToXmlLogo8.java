/*
 * Writes a drawing view into a dom4j XML tree. The drawing's properties, history and page format
 * go under a "Properties" element, then each top-level figure of the drawing becomes a "Figure"
 * element under "Figures". Figures are dispatched through acceptVisit, which calls a method named
 * visit with the figure and its parent node, so the overload that runs depends on the figure at
 * run time. Each visit starts from the empty element that saveFigureBasicInfo adds and tags it
 * with a numeric "type": 1 block, 2 connection, 3 comment, 4 cut connector. compile stores the
 * view in fLogoDrawingView, which the comment visit reads, so compile has to run before any visit.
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

public class StoreDrawingToXmlLogo8 extends Visitor implements StoreToXml
{
    protected Element fRootElement;
    /**
     * Set by compile; the comment visit uses it to check whether a commented block belongs to the
     * drawing's wiring diagram.
     */
    protected LogoDrawingView fLogoDrawingView;

    /*****************************************************
     * hier wird jede Figure im Zeichenbereich im Visitor gespeichert
     */
    public Element compile(LogoDrawingView editor, Element rootElement)
    {
        fRootElement = rootElement;
        // Both fields are set before anything is written, because the visits called below read
        // fLogoDrawingView.
        fLogoDrawingView = editor;
        // Properties is added first, so it comes before Figures in document order.
        saveProperties(editor, fRootElement);
        Element figuresNode = fRootElement.addElement("Figures");
        // The figure list is raw, so each entry is cast to Figure; every visit appends its own
        // child to figuresNode.
        for (Object obj : editor.drawing().getFigures())
        {
            acceptVisit((Figure)obj, figuresNode);
        }
        // Callers get null; the result is the tree built under the rootElement they passed in.
        return null;
    }

    /**
     * Fallback for figures with no more specific overload: it writes a bare Figure element with no
     * type attribute.
     */
    public Element visit(Figure unhandledTarget, Element udfBlockNode)
    {
        return (saveFigureBasicInfo(unhandledTarget, udfBlockNode));
    }

    // --------------------speichern der verbindungen---------------------
    public Element visit(FixedElbowConnection connection, Element udfBlockNode)
    {
        Element figureNode = saveFigureBasicInfo(connection, udfBlockNode);
        figureNode.addAttribute("type", "2");
        // Start connector first (direction "0"), then end connector (direction "1"), as two
        // Connector children.
        saveConnectorsInfo(true, figureNode, connection.startFigure());
        saveConnectorsInfo(false, figureNode, connection.endFigure());
        Element pointsNode = figureNode.addElement("Points");
        Point point;
        // Points are written in pointAt order, one Point child each; a connection with three
        // points gives three Point elements.
        for (int count = 0; count < connection.pointCount(); count++)
        {
            point = connection.pointAt(count);
            pointsNode.addElement("Point").addAttribute("x", String.valueOf(point.x)).addAttribute("y", String.valueOf(point.y));
        }
        return figureNode;
    }

    public Element visit(CutConnectFigure cutFigure, Element blocksNode)
    {
        String dir;
        // An InputCutConnectFigure is stored with direction "1", any other cut connector with "0".
        if (cutFigure instanceof InputCutConnectFigure)
        {
            dir = "1";
        }
        else
        {
            dir = "0";
        }
        Element figureNode = saveFigureBasicInfo(cutFigure, blocksNode);
        // Identifier and partner are hash codes, so a cut pair can be linked when read by matching
        // one figure's partner to the other's identifier; position is the top-left of the parent
        // display box, e.g. (40,120) becomes "40,120".
        figureNode.addAttribute("type", "4").addAttribute("direction", dir).addAttribute("identifier",
            String.valueOf(cutFigure.hashCode())).addAttribute("partner",
            String.valueOf(cutFigure.getPartner().hashCode())).addAttribute("position", pointFormatter(cutFigure.parentDisplayBox().getLocation()));

        return figureNode;
    }

    // --------------------speichern der Kommentare---------------------
    public Element visit(CommentTextFigure commentobj, Element udfBlockNode)
    {
        String commentType = "3";
        Block block;
        int opCode;
        Element figureNode = saveFigureBasicInfo(commentobj, udfBlockNode);
        figureNode.addAttribute("type", commentType).addAttribute("position", pointFormatter(commentobj.getOriginPoint()));

        // opcode and blockNumber are written only when the observed figure is a BlockFigure whose
        // block is in the wiring diagram, but isBlockComment is written for any observed
        // BlockFigure.
        if ((commentobj.getObservedFigure() != null) && (commentobj.getObservedFigure() instanceof BlockFigure))
        {
            block = ((BlockFigure)commentobj.getObservedFigure()).getBlock();
            opCode = block.getOpcode();
            if (fLogoDrawingView.drawing().getWiringDiagram().contains(block))
            {
                figureNode.addAttribute("opcode", String.valueOf(opCode)).addAttribute("blockNumber",
                    String.valueOf(block.getNumber()));
            }
            // Identity test: true only if this exact object is the block figure's own comment
            // figure.
            if (((BlockFigure)commentobj.getObservedFigure()).getCommentFigure() == commentobj)
            {
                figureNode.addAttribute("isBlockComment", String.valueOf(true));
            }
            else
            {
                figureNode.addAttribute("isBlockComment", String.valueOf(false));

            }
        }
        // The font name goes into the "type" attribute; color is the packed int from Color.getRGB,
        // and the comment text becomes the element text.
        figureNode.addElement("Content").addAttribute("type", commentobj.getFont().getName()).addAttribute("style",
            String.valueOf(commentobj.getFont().getStyle())).addAttribute("size", String.valueOf(commentobj.getFont().getSize())).addAttribute(
            "color", String.valueOf(((Color)commentobj.getAttribute("TextColor")).getRGB())).addText(commentobj.getText());
        // WrapText is added only for wrapping comments and keeps the current text extent as width
        // and height.
        if (commentobj.isWrapText())
        {
            figureNode.addElement("WrapText").addAttribute("width", String.valueOf(commentobj.textExtent().width)).addAttribute("height",
                String.valueOf(commentobj.textExtent().height));
        }
        return figureNode;
    }

    // --------------------speichern der Blocks---------------------
    public Element visit(BlockFigure blockFigure, Element udfBlockNode)
    {
        Block ownerBlock = blockFigure.getBlock();
        int opCode = ownerBlock.getOpcode();
        Element figureNode = saveFigureBasicInfo(blockFigure, udfBlockNode);
        // Blocks are stored by opcode and block number, with the position taken from the top-left
        // of the selection box.
        figureNode.addAttribute("type", "1").addAttribute("opcode", String.valueOf(opCode)).addAttribute("blockNumber",
            String.valueOf(ownerBlock.getNumber())).addAttribute("position", pointFormatter(blockFigure.selectionBox().getLocation()));
        return figureNode;
    }

    // ruft die zur Laufzeit passende visit-Methode auf
    protected Element acceptVisit(Object block, Object udfBlockNode)
    {
        // Parameters are added in the order figure, node, matching the visit signatures.
        CodeBlock c = new ElementCodeBlock(this, "visit");
        c.addParameter(block);
        c.addParameter(udfBlockNode);
        Element returnValue = null;
        try
        {
            // On NoSuchMethodException the trace is printed and null is returned; compile does not
            // use the return value.
            returnValue = (Element)c.execMethod();

        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Every visit starts from this empty Figure element and adds its attributes to it.
     */
    protected Element saveFigureBasicInfo(Figure obj, Element udfBlockNode)
    {
        Element figureNode = udfBlockNode.addElement("Figure");
        return figureNode;

    }

    protected Element saveProperties(LogoDrawingView editor, Element udfBlockNode)
    {
        LogoDrawing drawing = editor.drawing();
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
        propertiesNode.addElement("Horizontal").setText(String.valueOf(model.getPagesHorizontal()));
        propertiesNode.addElement("Vertical").setText(String.valueOf(model.getPagesVertical()));
        Element history = propertiesNode.addElement("History");
        // Each entry writes five sibling elements straight into DisplayedHistory with no wrapper
        // per entry, so a reader has to group them by order: Date, User, Version, Comments, Saved.
        Iterator historyIT = drawing.getWiringDiagram().getDrawingProperties().getDrawingHistory().iterator();
        Element displayed = history.addElement("DisplayedHistory");
        DrawingHistoryEntry dhe = null;
        while (historyIT.hasNext())
        {
            dhe = (DrawingHistoryEntry)historyIT.next();
            displayed.addElement("Date").setText(String.valueOf(dhe.getChangeDate().getTime()));
            displayed.addElement("User").setText(dhe.getUser());
            displayed.addElement("Version").setText(dhe.getSoftwareVersion().toString());
            // A null change comment is stored as an empty string.
            displayed.addElement("Comments").setText((dhe.getChangeComment() == null ? "" : dhe.getChangeComment()));
            displayed.addElement("Saved").setText(String.valueOf(dhe.isSaved()));
        }
        // Deleted entries use the same flat layout, except that the fifth element is Deleted
        // instead of Saved.
        Element deleted = history.addElement("DeletedHistory");
        historyIT = drawing.getWiringDiagram().getDrawingProperties().getDeletedHistory().iterator();
        while (historyIT.hasNext())
        {
            dhe = (DrawingHistoryEntry)historyIT.next();
            deleted.addElement("Date").setText(String.valueOf(dhe.getChangeDate().getTime()));
            deleted.addElement("User").setText(dhe.getUser());
            deleted.addElement("Version").setText(dhe.getSoftwareVersion().toString());
            deleted.addElement("Comments").setText((dhe.getChangeComment() == null ? "" : dhe.getChangeComment()));
            deleted.addElement("Deleted").setText((String.valueOf(dhe.isDeleted())));
        }
        propertiesNode.addElement("Zoom").setText(String.valueOf(editor.getZoomManager().getZoom()));

        // Paper values are in units of 1/72 inch; the imageable X and Y are written as the left
        // and top margins.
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
        // Orientation is the PageFormat int constant, written as a number.
        pageFormatNode.addElement("Orientation").setText(String.valueOf(drawing.getPageFormat().getOrientation()));

        return propertiesNode;

    }

    protected String pointFormatter(Point p)
    {
        return (p.x + "," + p.y);
    }

    protected String rectangleFormatter(Rectangle r)
    {
        // getWidth and getHeight return double, so a rectangle at (10,20) of size 30x40 gives
        // "10,20,30.0,40.0".
        return (r.getLocation().x + "," + r.getLocation().y + "," + r.getWidth() + "," + r.getHeight());
    }

    /**
     * Adds one Connector child. Type "0" is a block pin with index, opcode and block number; type
     * "1" is a cut connector with identifier and partner hash codes; anything else keeps type "-1"
     * and is printed to stderr.
     */
    protected void saveConnectorsInfo(boolean start, Element blockFigureNode, Figure conorFigure)
    {
        Block block = null;
        String connType = "-1";
        Element endConorElement = blockFigureNode.addElement("Connector");
        if (conorFigure instanceof BlockIfcFigure)
        {
            // The pin figure's container is cast to BlockFigure to reach the owning block.
            block = ((BlockFigure)((BlockIfcFigure)conorFigure).container()).getBlock();
            int opCode = block.getOpcode();
            connType = "0";
            endConorElement.addAttribute("index", String.valueOf(getConnectionIndex((BlockIfcFigure)conorFigure))).addAttribute("opcode",
                String.valueOf(opCode)).addAttribute("blockNumber", String.valueOf(block.getNumber()));

        }
        else if (conorFigure instanceof CutConnectFigure)
        {
            connType = "1";
            endConorElement.addAttribute("identifier", String.valueOf(conorFigure.hashCode())).addAttribute("partner",
                String.valueOf(((CutConnectFigure)conorFigure).getPartner().hashCode()));
        }
        else
        {
            System.err.println(conorFigure);
        }
        // start selects "0", the end side "1".
        String direction = (start ? "0" : "1");
        endConorElement.addAttribute("direction", direction).addAttribute("type", connType);
    }

    private int getConnectionIndex(BlockIfcFigure conorFigure)
    {
        // Exact class comparison, so only a DeputyBlock itself takes this branch and not a
        // subclass of it.
        if (conorFigure.getBlockConnector().getOwner().getClass() == DeputyBlock.class)
        {
            DeputyBlock deputy = (DeputyBlock)conorFigure.getBlockConnector().getOwner();
            // 0 = Eingang
            if (conorFigure.getBlockConnector().getInputOutputType() == 0)
            {
                return deputy.getParent().getIndexOfInputDeputy(deputy);

            }
            else
            {

                return deputy.getParent().getIndexOfOutputDeputy(deputy);
            }

        }
        else
        {
            // Ordinary blocks use the connector's own position as the index.
            return conorFigure.getBlockConnector().getConnectorPosition();

        }

    }
}
