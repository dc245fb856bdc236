/*
 * Output interface figure that, when printing or drawn at a 1.5x scale or more, also labels
 * outputs owned by a DeputyBlock with the connector's name beside the line.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcTextFigure;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.print.PrinterGraphics;

public class UDFOutputIfcFigure extends OutputIfcFigure {

	private static final long serialVersionUID = -4463995044531777911L;
	
	/**
	 * Built on the first labelled draw with the name at that time, then reused; being transient,
	 * it is rebuilt after deserialization.
	 */
	protected transient OutputIfcTextFigure fOutputIfcTextFigure = null;
	
	public UDFOutputIfcFigure(){}
	
	public UDFOutputIfcFigure(OutBlockConnector outBlockConnector) {
		super(outBlockConnector);
	}
	
	public void draw(Graphics g) {
		super.draw(g);
		
		if (g instanceof PrinterGraphics || 
				g instanceof PrintGraphics ||
				((g instanceof Graphics2D) && ((Graphics2D)g).getTransform().getScaleX() >= 1.5)) {
			/* when printing or zoomed in, draw the connector name next to the line */
	
			if (fBlockConnector.getOwner() instanceof DeputyBlock) {
				if (fOutputIfcTextFigure == null) {
					fOutputIfcTextFigure = new OutputIfcTextFigure();
					fOutputIfcTextFigure.setText(((OutBlockConnector)fBlockConnector).getName());
				}
				Dimension size = fOutputIfcTextFigure.size();
				Font originFont = g.getFont();
				Font textFont = fOutputIfcTextFigure.getFont();
				if (textFont != null) {
					g.setFont(textFont);
				}
				g.setColor(Color.black);
				Point p1 = fPoints.elementAt(0);
				Point p2 = fPoints.elementAt(1);
				// Right-aligns the label 4 pixels past the second point when it is shorter than
				// the line, else starts it 4 pixels right of the first point: with p1.x 100, p2.x
				// 130 and width 20, x = max(104, 114) = 114; width 50 gives max(104, 84) = 104.
				g.drawString(fOutputIfcTextFigure.getText(), Math.max(p1.x + 4, p1.x - (size.width - (p2.x - p1.x)) + 4), p1.y - 1);
	
				// Restores the caller's font so later figures are unaffected.
				if (originFont != null) {
					g.setFont(originFont);	
				}
			}
		}
	}
}
