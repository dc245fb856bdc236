/*
 * Draws a coloured marker over an observed polyline and can label both ends with the names of the
 * output and input connectors the line joins. The constructor registers the marker as an observer
 * of the line. Each change of the line then calls update, which recomputes the display box from
 * the line's box widened by the last measured label width. Labels live in a static table shared by
 * all markers: keys map to label buffers, and input connectors map to the key whose buffer holds
 * their text. release removes this marker's entries.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.PolyLineFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractFigure;
import CH.ifa.draw.standard.FigureDrawInfo;

import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class SelectionFigure extends AbstractFigure implements Observer {

	/**
	 * Index into the five-entry colour table; getColor reads cColors directly, so a value outside
	 * 0 to 4 fails at drawing time.
	 */
	int fColorIndex = 0;
	private PolyLineFigure fLine;
	/**
	 * Key into cDescriptionTable for this marker's label; it stays null when labels are switched
	 * off or the line is not a FixedElbowConnection, and drawDescription then draws nothing.
	 */
	private BlockConnector fDescriptionKey;

	private static Color[] cColors;

	private Rectangle fDisplayBox;

	/**
	 * Pixel width of the label; it is zero until drawDescription first measures it, and
	 * calculateDisplayBox adds it only when it is non-zero.
	 */
	private int fTextWidth;

	/**
	 * Values are StringBuffer labels for keys that own a label, and OutBlockConnector keys for
	 * input connectors whose text was folded into another label.
	 */
	private static HashMap cDescriptionTable;

	private InBlockConnector fInBlockConnector;
	
	static {
		initColors();
		cDescriptionTable = new HashMap();
	}

	
	public  SelectionFigure(PolyLineFigure aLine, int aColorIndex) {
		super();
			fLine = aLine;
			fColorIndex = aColorIndex;
			// Registering before the label is built means update runs for every later change of
			// the line.
			aLine.addObserver(this);
			if(LogoProperties.instance().getBooleanProperty("marker.showLabel", true))
				fDescriptionKey = getDescriptionKey();

		}
	

	public void draw(Graphics g) {		
		Color oldColor = g.getColor();
		g.setColor(getColor(fColorIndex));
		PolyLineFigure figure = fLine;
		Enumeration points = figure.points();
		if (points.hasMoreElements()) {
				Point start = (Point)points.nextElement();
				while (points.hasMoreElements()) {
					Point end = (Point)points.nextElement();
					g.drawLine(start.x, start.y, end.x, end.y);
					start = end;
				}
		}
		drawDescription(figure, g);
		g.setColor(oldColor);
			
	}

	private void drawDescription(PolyLineFigure figure, Graphics g) {
		if(fDescriptionKey != null)
		{
			g.setColor(getColor(fColorIndex));
			Point start = figure.pointAt(0);
			Point end = figure.pointAt(figure.pointCount() - 1);
			char[] description = getDescriptionText();
			fTextWidth = g.getFontMetrics().charsWidth(description, 0, description.length);
			// Labels appear only on long enough lines: with a text width of 40, the ends must be
			// more than 120 pixels apart horizontally or more than 100 vertically.
			if(Math.abs(start.x - end.x) > 3*fTextWidth || Math.abs(start.y - end.y) > 100)
			{
				g.drawChars(description, 0, description.length, start.x, start.y);
				// The second copy ends at the end point, shifted left by the text width.
				g.drawChars(description, 0, description.length, end.x - fTextWidth, end.y); 
				
			}
		}
	}


	private BlockConnector getDescriptionKey() {
		if(!(getSourceFigure() instanceof FixedElbowConnection))
			return null;
		
		StringBuffer description = new StringBuffer();
		BlockConnector result = null;
		OutBlockConnector outBlockConnector = null;
		// The start owner is either an output interface figure or an output cut figure whose
		// partner's connection leads back to one; any exception on the second path is ignored and
		// leaves no output name.
		Figure lineEndFigure = ((FixedElbowConnection)fLine).start().owner();
		
		if(lineEndFigure instanceof BlockIfcFigure)
			outBlockConnector = (OutBlockConnector) ((BlockIfcFigure)lineEndFigure).fBlockConnector;
		else
		{
			try {
				OutputCutConnectFigure cutConnectFigure = ((OutputCutConnectFigure)lineEndFigure);
				Figure blockIfcFigure = cutConnectFigure.getPartner().getConnectionFigure().start().owner();
				outBlockConnector = (OutBlockConnector) ((BlockIfcFigure)blockIfcFigure).fBlockConnector;
				
			} catch (Exception e) {
			}
			
		}
		if(outBlockConnector != null)
		{
			result = outBlockConnector;
			
			// A buffer already stored for this output is reused and appended to in place, so all
			// lines from the same output share one label.
			description = (StringBuffer) cDescriptionTable.get(outBlockConnector); 
			if(description == null)
			{
				description = new StringBuffer(outBlockConnector.getLocalizedNameOptimized());
			}
		}
		lineEndFigure = ((FixedElbowConnection)fLine).end().owner();
		if(lineEndFigure instanceof BlockIfcFigure)
		{
			fInBlockConnector = (InBlockConnector) ((BlockIfcFigure)lineEndFigure).fBlockConnector;
			if(fInBlockConnector != null)
			{
				// If this input already maps to a key, its text joins that key's label after a
				// comma and that key becomes the result; otherwise the label becomes "out>in", for
				// example "Q1>I2".
				OutBlockConnector key = (OutBlockConnector)cDescriptionTable.get(fInBlockConnector);
				if(key == null)
				{
					description.append(">");
					description.append(fInBlockConnector.getLocalizedNameOptimized());
				}
				else
				{
					result = key;
					StringBuffer inBlockDescription = (StringBuffer) cDescriptionTable.get(key);
					description.append(",").append(inBlockDescription);
						
				}
				// Maps the input to the chosen key so the next line reaching this input finds the
				// same label.
				cDescriptionTable.put(fInBlockConnector, result);
			}
		}
		cDescriptionTable.put(result, description);
		
		return result;
	}


	private char[] getDescriptionText() {
		StringBuffer description = (StringBuffer) cDescriptionTable.get(fDescriptionKey);
		// Assumes fDescriptionKey maps to a StringBuffer; its chars are copied into an array for
		// charsWidth and drawChars.
		char[] text = new char[description.length()];
		description.getChars(0, description.length(), text, 0);
		return text;
	}


	private Color getColor(int aIndex) {
		return cColors[aIndex];
	}

	public void draw(Graphics g, FigureDrawInfo gdi) {
		draw(g);
	}

	public void basicDisplayBox(Point origin, Point corner) {
		fDisplayBox = new Rectangle(origin, new Dimension(corner.x - origin.x, corner.y - origin.y));
	}

	/**
	 * The marker never moves by itself; its position follows the observed line through update.
	 */
	protected void basicMoveBy(int dx, int dy) {
	}

	public Vector handles() {
		return null;
	}

	public Figure getSourceFigure() {
		return fLine;
	}
	public static void initColors() {
		// All five entries default to the same colour, and each can be overridden by a property.
		Color[] colors = {
			Util.getColor("marker.line.color.0", new Color(  0,  255,  255,  255)), //Cyan
			Util.getColor("marker.line.color.1", new Color(  0,  255,  255,  255)),
			Util.getColor("marker.line.color.2", new Color(  0,  255,  255,  255)),
			Util.getColor("marker.line.color.3", new Color(  0,  255,  255,  255)),
			Util.getColor("marker.line.color.4", new Color(  0,  255,  255,  255)),
		};
		cColors = colors;
	}

	public void update(Observable o, Object arg) {
		// willChange runs before the box update and changed after it, so both the old and the new
		// area get repainted.
		willChange();
		basicDisplayBox(calculateDisplayBox());
		changed();
		
	}

	private Rectangle calculateDisplayBox() {
		Rectangle displayBox = fLine.displayBox();
		if(fTextWidth != 0)
		{
			// For example, with an 80-pixel label a line box 50 wide becomes 80 wide, and a box
			// 200 wide becomes 280.
			if(displayBox.width < fTextWidth)
				displayBox.width = fTextWidth;
			else
				displayBox.width += fTextWidth;
		}
		return displayBox;
	}
	public Rectangle displayBox ()	{
		// Before the first update, the box is the line's box grown by 100 pixels on every side.
		if(fDisplayBox == null)
		{
			Rectangle displayBox = fLine.displayBox();
			displayBox.grow(100, 100);
			basicDisplayBox(displayBox);
		}
		return fDisplayBox;
		
	}
	
	public void release() {
		
		// Stop observing and drop this marker's table entries, so the static table stops holding
		// them. A label buffer that another input still maps to is kept.
		getSourceFigure().deleteObserver(this);
		if(fInBlockConnector != null)
			cDescriptionTable.remove(fInBlockConnector);
		if(fDescriptionKey != null && !cDescriptionTable.containsValue(fDescriptionKey))
			cDescriptionTable.remove(fDescriptionKey);
		
	}

}
