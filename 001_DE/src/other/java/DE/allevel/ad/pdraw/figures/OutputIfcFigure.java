/*
 * Draws the output pin of a block, anchors outgoing connections to its right side, and pairs the
 * pin with an OutConnectorConstraint. Nothing is drawn while the block connector is hidden, and a
 * negated connector is drawn as a filled circle instead of the inherited figure. drawSimulation1
 * recolours binary outputs around a normal draw call.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.framework.Connector;

import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.OutConnectorConstraint;
import DE.allevel.ad.pdraw.standard.RightConnector;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * OutputIfcFigure
 *
 */

public class OutputIfcFigure extends BlockIfcFigure
{
	static final long serialVersionUID = -4327062603136931464L;
	
	private int outputIfcFigureSerializedDataVersion = 1;

	public OutputIfcFigure()
	{
		super();	
	}
	public OutputIfcFigure(BlockConnector bConnector)
	{
		super();
		// fBlockConnector is set only here. draw and drawSimulation1 dereference it, so a figure
		// made with the no-argument constructor needs it assigned before drawing.
		fBlockConnector = bConnector;
	}

	public Connector connectorAt(int x, int y)
	{
		return new RightConnector(this);
	}
	public FigureConstraint createConstraint()
	{
		return new OutConnectorConstraint(this);
	}
	
	public void draw(Graphics g) 
	{
		if (fBlockConnector.isVisible())
		{
			if(fBlockConnector.isNegated())
			{
				Rectangle displayBox = displayBox();
				int radius = displayBox.width/2;
				g.setColor(getFrameColor());
				// The circle's diameter equals the box width, and its top sits half a width above
				// the box: a box at (10,20) with width 6 gives a 6 by 6 oval at (10,17).
				g.fillOval(displayBox.x, displayBox.y-radius, displayBox.width, displayBox.width);
			}
			else
			{
				super.draw(g);
			}
		}		
	}

	// Der Kasten wird in HIGH- LOW- Farbe gezeichnet bei Anzeige im Simulatuon Debug Modus !!

	public void drawSimulation1(Graphics g)
	{
		boolean binaryConnector = true;
		boolean value = false;
		
		OutBlockConnector obc = (OutBlockConnector)getBlockConnector();

		if (obc instanceof BinaryOutBlockConnector)
		{
			value = ((BinaryOutBlockConnector)obc).getBinaryValue();
		}
		else
		{
			binaryConnector = false;
		}
		
		// The frame colour is saved here and restored after drawing, so the simulation colour does
		// not persist. Non-binary outputs are drawn in their current colour.
		Color oldColor = getFrameColor();
		
		if (binaryConnector == true)
		{
			if (value)
			{
				setColor(Global.SIMULATION_COLOR_HIGH);
			}
			else
			{
				setColor(Global.SIMULATION_COLOR_LOW);
			}
		}

		draw(g);

		setColor(oldColor);
	}
}
