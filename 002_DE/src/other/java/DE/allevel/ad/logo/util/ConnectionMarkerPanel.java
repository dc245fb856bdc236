/*
 * Previews the color of one of twelve marker lines drawn on a function block outline. The index
 * given to the constructor selects a y position from a shared table and a default color from
 * LogoConstants. The preview panel paints a 24-pixel-wide block with eight input stubs and four
 * output stubs, plus one marker line at that position: on the left for an input row, on the right
 * for an output row. The preview is built once and cached in fPreviewPanel.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.LogoConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConnectionMarkerPanel extends ConnectionPanel
{
	// Zu welcher Linie gehört diese Instanz?
	private int fLineNr;
	
	// Position dieser Linie, Y-Wert in Pixel
	protected int fOffset;
	
	// Liste der möglichen Linienpositionen, Y-Werte

	private static int fConnectorX[] =
	{
		// Eingangs-Connectors
		6, 10, 14, 18, 22, 26, 30, 34,
		// Ausgangs-Connectors
		 9, 17, 25, 33
	};
	
	/**
	 * Indexes 0 to 7 pick input rows at y 6 to 34 in steps of 4; indexes 8 to 11 pick output rows
	 * 9, 17, 25 and 33; any larger index gets offset 0.
	 */
	public ConnectionMarkerPanel (int lineNr)
	{
		super();
		
		fLineNr = lineNr;
		
		// Position der Linie auf dem FB
		if (lineNr < fConnectorX.length)
						fOffset = fConnectorX[lineNr];
		else
				fOffset = 0;
	}
	
	public Color getDefaultColor()
	{
				// Uses the same index as the position table, so fLineNr must lie within the bounds
				// of DEFAULT_MARK_LINE_COLORS.
				return LogoConstants.DEFAULT_MARK_LINE_COLORS[fLineNr];
	}
	
	public String getKey()
	{
    String key = "marker.line.color." + fLineNr;

    return key;
  }
	
	public String getPreviewName()
	{
		return Language.getString ("dialog.options.color.marker.line",
			"Marker Line %", fLineNr + 1);
	}
	
	public void setConnectionColor (Color color)
	{
		super.setConnectionColor (color);
	}
		
	protected JLabel getInputLabel()
	{
		if (fInputLabel == null)
		{
			// Blank labels pad the flow layout on either side of the block icon.
			fInputLabel = new JLabel ("           ");
		}
		return fInputLabel;
	}
	
	protected JLabel getOutputLabel()
	{
		if (fOutputLabel == null)
		{
			fOutputLabel = new JLabel ("           ");
		}
		return fOutputLabel;
	}
	
	
	protected JLabel getConnectionLabel()
	{
		return new JLabel (getFBImageIcon ("EmptyBlockIcon.gif", fFBBgColor));
	}
	
	protected JPanel getPreviewPanel()
	{
		if (fPreviewPanel == null)
		{
			fPreviewPanel = new JPanel()
			{
				public void paint (Graphics g)
				{
					Dimension size;
					int xCenter, figureLeftX, figureRightX;
					// Y-Koordinate der Connectoren
					int offset;
			
					super.paint (g);
				
					size = getSize();
			
					// X-Position des FB (24 Pixel breit)
					xCenter     = size.width / 2;
					figureLeftX = xCenter - 12;
					figureRightX = xCenter + 12;
					// Ausgangs- oder Eingangsleitung
					if (fOffset == 9 || fOffset == 17 || fOffset == 25 || fOffset == 33)
						g.drawLine (figureRightX, fOffset, figureRightX+50,
							fOffset);
					else
						g.drawLine (xCenter - 58,
							fOffset, figureLeftX, fOffset);
			
					// FB malen					
					g.setColor (Color.BLACK);
					// The block and its stubs are drawn in black after the marker line; the block
					// spans y 5 to 37.
					g.drawRect (figureLeftX, 5, 24, 32);
		
					// Connectoren für Eingänge
					offset = fConnectorX[0];
					// Eight input stubs, each 5 pixels long, at y 6 through 34 in steps of 4,
					// matching the first eight table entries.
					for (int i = 0; i < 8; i++)
					{
						g.drawLine (figureLeftX - 5, offset, figureLeftX, offset);
						offset += 4;
					}
		
					// Ausgänge
					offset = fConnectorX[8];
					// Four output stubs at y 9, 17, 25 and 33, in steps of 8.
					for (int i = 0; i < 4; i++)
					{
						g.drawLine (figureRightX, offset, figureRightX + 5, offset);
						offset += 8;
					}
				}	// void paint()
			};	// new JPanel()
			
			fPreviewPanel.setLayout (new FlowLayout());
			fPreviewPanel.setBackground (fBackgroundColor);
			
			fPreviewPanel.add (getInputLabel());
			fPreviewPanel.add (getConnectionLabel());
			fPreviewPanel.add (getOutputLabel());
			// Applies the current color once the panel and its labels exist.
			setConnectionColor (getColor());
		}
		return fPreviewPanel;
	}

}
