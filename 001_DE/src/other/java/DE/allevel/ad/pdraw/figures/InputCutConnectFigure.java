/*
 * Draws the marker at the start of a cut connection as an arrow-shaped outline whose left edge
 * takes the incoming line, and labels it with the input connector and its block. The point
 * constructor builds the outline and copies the same six points into fBasePoints. connectorAt and
 * connectorStartPoint anchor connections to the left middle of the figure. setDescription and
 * getTooltip read both connectors from the CuttedConnectionConstraint that contains this figure's
 * constraint, so that constraint must be set before either is called; they give the same facts as
 * short text and as HTML.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.standard.CCLeftConnector;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

/**
 * InputCutConnectFigure is a cutted connection figure at beginning of a
 * cutted connection figure between two pages
 * 
 */
public class InputCutConnectFigure extends CutConnectFigure
{

	static final long serialVersionUID = -718852490423570380L;
	
	private int inputCutConnectFigureSerializedDataVersion = 1;
	/**
	 * Point list handed in through setPointVector and returned unchanged by getPointVector; it
	 * stays null until set, and read, write and drawing here do not touch it.
	 */
	Vector fOldPointVector = null;


	public InputCutConnectFigure()
	{
		super();
	}

	public InputCutConnectFigure(Point p)
	{
		int diff = CutConnectFigure.FIGURE_SIZE;
		// Outline with d = FIGURE_SIZE: the left edge runs from (x, y-d) to (x, y+d) and the tip
		// is at (x+3d, y); the sixth point repeats the first to close the shape. For p=(10,20) and
		// d=5 the points are (10,15), (20,15), (25,20), (20,25), (10,25), (10,15).
		addPoint(p.x, p.y - diff);
		addPoint(p.x + diff * 2, p.y - diff);
		addPoint(p.x + diff * 3, p.y);
		addPoint(p.x + diff * 2, p.y + diff);
		addPoint(p.x, p.y + diff);
		addPoint(p.x, p.y - diff);
		
	    // Store base points at the connector start point.
		Point origin = new Point(p.x, p.y);
		// Writes the same six outline points into slots 0 to 5 of fBasePoints, so the array must
		// hold at least six entries.
		fBasePoints[0] = new Point(origin.x, origin.y - FIGURE_SIZE);
		fBasePoints[1] = new Point(origin.x + FIGURE_SIZE * 2, origin.y	- FIGURE_SIZE);
		fBasePoints[2] = new Point(origin.x + FIGURE_SIZE * 3, origin.y);
		fBasePoints[3] = new Point(origin.x + FIGURE_SIZE * 2, origin.y	+ FIGURE_SIZE);
		fBasePoints[4] = new Point(origin.x, origin.y + FIGURE_SIZE);
		fBasePoints[5] = new Point(origin.x, origin.y - FIGURE_SIZE);
	}
	/**
	 * Returns the connection point of the cutted connection
	 */ 
	public Connector connectorAt(int x, int y)
	{
		// The x and y arguments are ignored; every call returns a new CCLeftConnector.
		return new CCLeftConnector(this);
	}

	/**
	 * Returns the corresponding starting point of the connector
	 * figure.
	 */
	public Point connectorStartPoint()
	{
		Rectangle r = parentDisplayBox();
		// Middle of the left edge of the parent display box: a box at (10,15) with height 10 gives
		// (10,20).
		return new Point(r.x, r.y + r.height/2);
	}

	public Vector getPointVector()
	{
		return fOldPointVector;
	}

	public void read(StorableInput dr) throws IOException
	{
		super.read(dr);
	}
	public void setDescription(LogoDrawing logoDrawing)
	{
        // The cast throws ClassCastException if the container is another kind of constraint.
        CuttedConnectionConstraint ccc = (CuttedConnectionConstraint)getConstraint().getContainer();
		InBlockConnector inBlockConnector = ccc.getInBlockConnector();
		OutBlockConnector outBlockConnector = ccc.getOutBlockConnector();
        Block inBlock  = inBlockConnector.getOwner();
        Block outBlock   = outBlockConnector.getOwner();

        StringBuffer description = new StringBuffer();
        BlockFigure inBlockFigure = logoDrawing.getBlockFigure(inBlock);
        BlockFigure outBlockFigure = logoDrawing.getBlockFigure(outBlock);

        // The page prefix appears only when both block figures are found in logoDrawing and sit on
        // different pages. On the same page, or when either figure is missing, the label holds
        // only the block and the connector.
        if ((inBlockFigure != null) && (outBlockFigure != null)
               && (inBlockFigure.getPageNumber() != outBlockFigure.getPageNumber()))
        {
            description.append(inBlockFigure.getPageNumber());
            description.append("/");
        }
        
        description.append(inBlock.getNumberString() + "/");

        // A named connector shows its name. An unnamed one (empty string) shows its 1-based
        // position among the block's inputs, so page 2, number string 7 and the first unnamed
        // input give 2/7/1.
        if (!inBlockConnector.getName().equals(""))
        {
        	description.append(inBlockConnector.getName());
        }
        else
        {
        	description.append(inBlock.getInConnectorPosition(inBlockConnector) + 1);
	    }
	    fCCTextFigure.setText(description.toString());
	}

	@Override
	public String getTooltip(LogoDrawing logoDrawing)
	{
		// Carries the same data as setDescription, as HTML with localized labels that fall back to
		// Page, Block and Connector, each on its own line separated by br tags.
		CuttedConnectionConstraint ccc = (CuttedConnectionConstraint)getConstraint().getContainer();
		InBlockConnector inBlockConnector = ccc.getInBlockConnector();
		OutBlockConnector outBlockConnector = ccc.getOutBlockConnector();
        Block inBlock  = inBlockConnector.getOwner();
        Block outBlock   = outBlockConnector.getOwner();

        StringBuffer description = new StringBuffer("<html>");
        BlockFigure inBlockFigure = logoDrawing.getBlockFigure(inBlock);
		BlockFigure outBlockFigure = logoDrawing.getBlockFigure(outBlock);

        if ((inBlockFigure != null) && (outBlockFigure != null)
               && (inBlockFigure.getPageNumber() != outBlockFigure.getPageNumber()))
        {
            description.append(Language.getString("figure.cuttedConnection.tooltip.page", "Page"));
            description.append(": ");
            description.append(inBlockFigure.getPageNumber());
            description.append("<br>");
        }

        description.append(Language.getString("figure.cuttedConnection.tooltip.block", "Block"));
        description.append(": ");
        description.append(inBlock.getNumberString() + "<br>");

        description.append(Language.getString("figure.cuttedConnection.tooltip.connector", "Connector"));
        description.append(": ");
        if (!inBlockConnector.getName().equals(""))
        {
            description.append(inBlockConnector.getName());
        }
        else
        {
            description.append(inBlock.getInConnectorPosition(inBlockConnector) + 1);
        }
		description.append("</html>"); // HTML Code Ende
        
        return description.toString();
	}
	
	public void setPointVector(Vector oldVector)
	{
		fOldPointVector = oldVector;
	}
	public void write(StorableOutput dw)
	{
		super.write(dw);	
	}
}
