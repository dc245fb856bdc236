/*
 * Draws the marker at the end of a cut connection as a notched outline whose right edge takes the
 * outgoing line, and labels it with the block that drives the signal. The point constructor builds
 * the outline around p and copies the same six points into fBasePoints. connectorAt and
 * connectorStartPoint anchor connections to the right middle of the figure. setDescription and
 * getTooltip read the connectors from the CuttedConnectionConstraint that contains this figure's
 * constraint and show only the out block's page and number, never a connector name.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.framework.Connector;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.standard.CCRightConnector;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * OutputCutConnectFigure is a cutted connection figure
 * at the end of a cutted connection figure between two pages
 * 
 */
public class OutputCutConnectFigure extends CutConnectFigure {
	static final long serialVersionUID = 2705584281821697674L;
	private int outputCutConnectFigureSerializedDataVersion = 1;

	public OutputCutConnectFigure() {
		super();
	}

	public OutputCutConnectFigure(Point p) {
		int diff = CutConnectFigure.FIGURE_SIZE;
		// Outline with d = FIGURE_SIZE: the right edge runs from (x, y-d) to (x, y+d), and the
		// left side is notched inward to (x-2d, y); the sixth point closes the shape. For
		// p=(30,20) and d=5 the points are (15,15), (30,15), (30,25), (15,25), (20,20), (15,15).
		addPoint(p.x - diff * 3, p.y - diff);
		addPoint(p.x, p.y - diff);
		addPoint(p.x, p.y + diff);
		addPoint(p.x - diff * 3, p.y + diff);
		addPoint(p.x - diff * 2, p.y);
		addPoint(p.x - diff * 3, p.y - diff);

		// store base points at the connector start point
		Point origin = new Point(p.x, p.y);
		// Copies the outline points into fBasePoints slots 0 to 5 in the same order.
		fBasePoints[0] = new Point(origin.x - FIGURE_SIZE * 3, origin.y	- FIGURE_SIZE);
		fBasePoints[1] = new Point(origin.x, origin.y - FIGURE_SIZE);
		fBasePoints[2] = new Point(origin.x, origin.y + FIGURE_SIZE);
		fBasePoints[3] = new Point(origin.x - 3 * FIGURE_SIZE, origin.y + FIGURE_SIZE);
		fBasePoints[4] = new Point(origin.x - 2 * FIGURE_SIZE, origin.y);
		fBasePoints[5] = new Point(origin.x - 3 * FIGURE_SIZE, origin.y - FIGURE_SIZE);
	}
	
	/**
    * Returns the connection point of the cutted connection
    */ 
	public Connector connectorAt(int x, int y) {
		// The position arguments are ignored; every call returns a new CCRightConnector.
		return new CCRightConnector(this);
	}

	/**
	 * Returns the corresponding starting point of the connector
	 * figure.
	 */
	public Point connectorStartPoint() {
		Rectangle r = parentDisplayBox();
		// Middle of the right edge: a box at (15,15) with width 15 and height 10 yields (30,20).
		return new Point(r.x + r.width, r.y + r.height / 2);
	}

	void newMethod() {
	}


	/* (non-Javadoc)
	 * @see DE.allevel.ad.pdraw.figures.CutConnectFigure#setDescription(DE.allevel.ad.pdraw.standard.LogoDrawing)
	 */
	public void setDescription(LogoDrawing logoDrawing) {
        StringBuffer description = new StringBuffer();

		// The cast throws if the container is another kind of constraint. The in connector is
		// looked up only so the in block's page can be compared with the out block's page.
		CuttedConnectionConstraint ccc = (CuttedConnectionConstraint)getConstraint().getContainer();
        
        OutBlockConnector outBlockConnector = ccc.getOutBlockConnector();
        InBlockConnector inBlockConnector = ccc.getInBlockConnector(); 
            
        Block outBlock = outBlockConnector.getOwner();
        Block inBlock  = inBlockConnector.getOwner();
                        
        BlockFigure outBlockFigure = logoDrawing.getBlockFigure(outBlock);
        BlockFigure inBlockFigure = logoDrawing.getBlockFigure(inBlock);
  
        // The page prefix appears only when both figures exist in logoDrawing and lie on different
        // pages. The page shown is the out block's, so the text reads like 3/N, or just N when
        // both blocks share a page.
        if (  (inBlockFigure != null) && (outBlockFigure != null) 
           && (inBlockFigure.getPageNumber() != outBlockFigure.getPageNumber()))
        {
            description.append(outBlockFigure.getPageNumber());
            description.append("/");
        }

        description.append(outBlock.getNumberString());   
     
		fCCTextFigure.setText(description.toString());
	}

	@Override
	public String getTooltip(LogoDrawing logoDrawing)
	{
		// The tooltip carries the same page and block facts as setDescription, with localized
		// labels that fall back to Page and Block and a br tag between lines.
		StringBuffer description = new StringBuffer("<html>");
		
        CuttedConnectionConstraint ccc = (CuttedConnectionConstraint)getConstraint().getContainer();
        
        OutBlockConnector outBlockConnector = ccc.getOutBlockConnector();
        InBlockConnector inBlockConnector = ccc.getInBlockConnector(); 
            
        Block outBlock = outBlockConnector.getOwner();
        Block inBlock  = inBlockConnector.getOwner();
                        
        BlockFigure outBlockFigure = logoDrawing.getBlockFigure(outBlock);
        BlockFigure inBlockFigure = logoDrawing.getBlockFigure(inBlock);
        
        
        if (  (inBlockFigure != null) && (outBlockFigure != null)   
           && (inBlockFigure.getPageNumber() != outBlockFigure.getPageNumber()))
        {
			description.append(Language.getString("figure.cuttedConnection.tooltip.page", "Page"));
			description.append(": ");
            description.append(outBlockFigure.getPageNumber());
			description.append("<br>");
        }

		description.append(Language.getString("figure.cuttedConnection.tooltip.block", "Block"));
		description.append(": ");
		description.append(outBlock.getNumberString());
		
		return description.toString();				
	}

} // end class OutputCutConnectFigure
