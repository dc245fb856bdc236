package DE.allevel.ad.kop.figures;

import CH.ifa.draw.figures.ShortestDistanceConnector;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.util.Geom;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.figures.BlockConnectorOwner;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.LeftPowerRailConstraint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * Figure for the left power rail of a ladder diagram. It is bound to a Block whose output
 * connector 0 carries the rail state. It cannot be selected and ignores moves.
 */
public class LeftPowerRailFigure extends OutputIfcFigure implements BlockConnectorOwner {

	static final long serialVersionUID = 5827025921214762563L;

	private int serializedDataVersion = 1;
	
    protected Block fBlock;
    /**
     * Transient, so it is null after deserialization until connectorAt is called again.
     */
    protected transient Point fLastConnectorPosition;
  
    /**
     * Returns the Connector to be used for this figure depending on the
     * given position.
     * @see CH.ifa.draw.framework.Figure#connectorAt
     */
    public Connector connectorAt(int x, int y) {
        // Remembers the queried position so that draw can paint the connector at the same place
        // later.
        fLastConnectorPosition = new Point(x,y);
        return new ShortestDistanceConnector(this, fLastConnectorPosition);
    }
    
    public LeftPowerRailFigure() {
        setAttribute("FillColor", Color.black);
    }

    public LeftPowerRailFigure(Block block) {
        fBlock = block;
        setAttribute("FillColor", Color.black);
    }

    public void drawSimulation1(Graphics g) {
        // Requires fBlock to be set and its output connector 0 to be a BinaryOutBlockConnector,
        // otherwise the cast or the call fails.
        BinaryOutBlockConnector obc = (BinaryOutBlockConnector)fBlock.getOutConnector(0);
        if (obc.getBinaryValue()) {
            g.setColor(Global.SIMULATION_COLOR_HIGH);
        } else {
            g.setColor(Global.SIMULATION_COLOR_LOW);
        }
        Rectangle r = displayBox();
        g.fillRect(r.x, r.y, r.width, r.height);
    }

	/**
	 * Draws the figure the same way regardless of the draw info.
	 * @see CH.ifa.draw.framework.Figure#draw(java.awt.Graphics, FigureDrawInfo)
	 */
	public void draw(Graphics g, FigureDrawInfo drawInfo) {
		draw(g);
	}
      
    public void draw(Graphics g) {
        Rectangle r = displayBox();
        g.setColor(Color.black);
        g.fillRect(r.x, r.y, r.width, r.height);
        if (fConnectorVisibility && fLastConnectorPosition != null) {
            // Skipped until connectorAt has been called, because fLastConnectorPosition
            // starts as null.
            connectorAt(fLastConnectorPosition.x, fLastConnectorPosition.y).draw(g);
        }
    }

    public Block getBlock() {
        return fBlock;
    }

    public BlockConnector getBlockConnector() {
        // A figure made with the no-argument constructor has no block until setLeftPowerRailBlock
        // is called.
        if (fBlock == null) {
          return null;
        }

        return fBlock.getOutConnector(0);    
    }

    /**
    * Creats the constraint for this figure. A constraint digstributes the
    * change of the size of a figure - initially be the user - to its subcomponents.
    * @return the constraint for this figure
    */
    public FigureConstraint createConstraint() {
        return (new LeftPowerRailConstraint(this));
    }

    public boolean isSelectable() {
        return false;
    }

    /**
     * Deliberately empty, so move requests leave the rail where it is.
     */
    protected void basicMoveBy(int x, int y) {
    
    }

    /**
     * Gets the point where the figure snatches the connection.
     */
    public Point getSnatchPoint(Point cursorPosition) {
		// The x is fixed to the rail's centre and the y follows the cursor. For example, a box at
		// x=10 with width 4 and a cursor at y=57 gives (12, 57).
		return new Point(Geom.center(displayBox()).x, cursorPosition.y);
    }

    /**
     * Show / Hide the (graphically visible) Connector representation.
     * @param isVisible if true the representation will be shown
     */
    public void connectorVisibility(boolean isVisible) {
        fConnectorVisibility = isVisible;
        // changed() is needed so that the new connector visibility is redrawn.
        changed();
    }

    /**
     * Nothing is read or written here, so fBlock is not restored from storable input. It only
     * comes from the constructor or setLeftPowerRailBlock.
     */
    public void read(StorableInput input) throws IOException {
    }
    
    public void write(StorableOutput output) {
    }

    public void setLeftPowerRailBlock(Block leftPowerRailBlock) {
        fBlock = leftPowerRailBlock;
    }

}
