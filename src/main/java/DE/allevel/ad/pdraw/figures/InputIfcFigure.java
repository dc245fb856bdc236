/*
 * Draws the input pin of a block, anchors incoming connections to its left side, and pairs the pin
 * with an InConnectorConstraint. A negated input is drawn as a filled circle; otherwise the
 * inherited drawing is used. On printer graphics, or when the graphics transform scales x by 1.5
 * or more, inputs of a SpecialBlock also get their connector name drawn beside the pin through a
 * cached InputIfcTextFigure. drawSimulation1 recolours binary inputs for the length of one draw
 * call.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.framework.Connector;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.InConnectorConstraint;
import DE.allevel.ad.pdraw.standard.LeftConnector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.print.PrinterGraphics;

/**
 * InputIfcFigure
 *
 */
public class InputIfcFigure extends BlockIfcFigure
{
	static final long serialVersionUID = -8112483944798578788L;
	
	private int inputIfcFigureSerializedDataVersion = 1;
	
	/**
	 * Built lazily on the first labelled draw and not serialized, so it is rebuilt after loading.
	 * The name is captured when the figure is created and is not refreshed afterwards.
	 */
	protected transient InputIfcTextFigure fInputIfcTextFigure = null;
	
	public InputIfcFigure()
	{
		super();
	}

	public InputIfcFigure(BlockConnector bConnector)
	{
		super();
		fBlockConnector = bConnector;
		if (bConnector instanceof ParameterInBlockConnector)
		{
			// Parameter inputs get a fixed green frame colour at construction.
			setAttribute("FrameColor", new Color(51, 153, 51));
		}
	}

	public Connector connectorAt(int x, int y)
	{
		return new LeftConnector(this);
	}

	public FigureConstraint createConstraint()
	{
		return new InConnectorConstraint(this);
	}
	
	public void draw(Graphics g)
	{
		if (fBlockConnector.isNegated())
		{
			Rectangle displayBox = displayBox();
			int radius = displayBox.width/2;
			g.setColor(getFrameColor());
			// The diameter is the box width, and the top of the circle is half a width above the
			// box.
			g.fillOval(displayBox.x, displayBox.y-radius, displayBox.width, displayBox.width);
		}
		else
		{
			super.draw(g);
		}
		
		// At normal screen zoom on non-print graphics, no label is drawn.
		if ( (g instanceof PrinterGraphics)
		       || (g instanceof PrintGraphics)
		       || ((g instanceof Graphics2D) && ((Graphics2D)g).getTransform().getScaleX() >= 1.5))
		{
			if (fBlockConnector.getOwner() instanceof SpecialBlock) 
			{
				if (fInputIfcTextFigure == null) 
				{
					fInputIfcTextFigure = new InputIfcTextFigure();
					fInputIfcTextFigure.setText(((InBlockConnector)fBlockConnector).getName());
				}
				
				// Calculate the text of the input description. Size.width=Length of the text, size.height==height of one text row
				Dimension size = fInputIfcTextFigure.size();
				
				// Set the font for the string display
				Font originFont = g.getFont();

				// Get corresponding font
				Font textFont = fInputIfcTextFigure.getFont();
				if (textFont != null)
					g.setFont(textFont);				
				
				// draw the string		
				g.setColor(Color.black);
				
				// do move the text one pixel up and and left, so that it does not overlap the line
				Point p1 = fPoints.elementAt(0);
				Point p2 = fPoints.elementAt(1);
				
				// Right-aligns the text to end one pixel left of the line's second point, but the
				// text never starts right of p1.x-1. With p1.x=100, p2.x=110 and a width of 30, x
				// = min(99, 79) = 79; with a width of 5, x = min(99, 104) = 99.
				g.drawString(fInputIfcTextFigure.getText(), Math.min((p1.x-1),(p1.x-(size.width-(p2.x-p1.x)))-1), p1.y-1);
				

				// Reset old font
				if (originFont != null)
					g.setFont(originFont);

			}
		}
		
	}

	// Draws a binary input in the HIGH/LOW simulation colour.
	public void drawSimulation1(Graphics g)
	{
		InBlockConnector ibc = (InBlockConnector)getBlockConnector();
		
		// Only signal type 0 is treated as binary, and the connector is then cast to
		// BinaryInBlockConnector; other types are drawn without recolouring.
		if (ibc.getSignalType() == 0)
		{
			boolean value = ((BinaryInBlockConnector)ibc).getBinaryValue();

			Color oldColor = getFrameColor();
			Color color;

			if (value == true)
			{
				color = Global.SIMULATION_COLOR_HIGH;
			}
			else
			{
				color = Global.SIMULATION_COLOR_LOW;
			}
			
			// The colour is set for this draw and reset afterwards, so the stored frame colour is
			// unchanged.
			setColor(color);
			draw(g);
			setColor(oldColor);
		}
		else
		{
			draw(g);			
		}
	}
}
