/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.figures;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractFigure;
import CH.ifa.draw.standard.OffsetLocator;
import CH.ifa.draw.standard.TextHolder;
import CH.ifa.draw.util.ColorMap;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * A text of one or more lines at a place. It can be connected to a figure; it then follows that
 * figure, placed by its locator.
 */
public class TextFigure extends AbstractFigure implements TextHolder, Observer {

	private static final long serialVersionUID = 1L;

	/**
	 * The font of tool tips.
	 */
	public static final String TIP_FONT_NAME = "Dialog";

	private static String fgCurrentFontName = "Dialog";
	private static int fgCurrentFontSize = 12;
	private static int fgCurrentFontStyle = Font.PLAIN;
	private static Color fgCurrentFontColor = Color.black;

	protected int fOriginX;
	protected int fOriginY;

	protected Font fFont;

	private String fText = "";

	/**
	 * Places the text relative to the figure it is connected to.
	 */
	protected OffsetLocator fLocator;

	/**
	 * The figure the text is connected to, or null.
	 */
	protected Figure fObservedFigure;

	/**
	 * Cached extent of the text; null when it must be measured again.
	 */
	private transient Dimension fExtent;

	public TextFigure() {
		fFont = createCurrentFont();
		fAttributes.put("TextColor", fgCurrentFontColor);
	}

	/**
	 * The font new texts get, from the current font settings.
	 */
	public Font createCurrentFont() {
		return new Font(fgCurrentFontName, fgCurrentFontStyle, fgCurrentFontSize);
	}

	public static String getCurrentFontName() {
		return fgCurrentFontName;
	}

	public static void setCurrentFontName(String name) {
		fgCurrentFontName = name;
	}

	public static int getCurrentFontSize() {
		return fgCurrentFontSize;
	}

	public static void setCurrentFontSize(int size) {
		fgCurrentFontSize = size;
	}

	public static int getCurrentFontStyle() {
		return fgCurrentFontStyle;
	}

	public static void setCurrentFontStyle(int style) {
		fgCurrentFontStyle = style;
	}

	public static Color getCurrentFontColor() {
		return fgCurrentFontColor;
	}

	public static void setCurrentFontColor(Color color) {
		fgCurrentFontColor = color;
	}

	public Rectangle displayBox() {
		Dimension extent = textExtent();
		return new Rectangle(fOriginX, fOriginY, extent.width, extent.height);
	}

	public Rectangle textDisplayBox() {
		return displayBox();
	}

	/**
	 * Only the origin is taken; the size follows the text.
	 */
	public void basicDisplayBox(Point newOrigin, Point newCorner) {
		fOriginX = newOrigin.x;
		fOriginY = newOrigin.y;
	}

	protected void basicMoveBy(int dx, int dy) {
		fOriginX += dx;
		fOriginY += dy;
	}

	public String getText() {
		return fText;
	}

	public void setText(String newText) {
		// A null text is ignored in this stub; JHotDraw's TextFigure calls equals on the new text,
		// so null throws there.
		if (newText != null && !newText.equals(fText)) {
			willChange();
			fText = newText;
			markDirty();
			changed();
		}
	}

	public Font getFont() {
		return fFont;
	}

	public void setFont(Font newFont) {
		willChange();
		fFont = newFont;
		markDirty();
		changed();
	}

	public boolean acceptsTyping() {
		return true;
	}

	public int overlayColumns() {
		// This gives at least 20 columns; JHotDraw's TextFigure gives the text length plus 3 for
		// any text that isn't empty, so a short text gets fewer columns there.
		int columns = 20;
		for (String line : fText.split("\n", -1)) {
			columns = Math.max(columns, line.length() + 3);
		}
		return columns;
	}

	/**
	 * "FontName", "FontSize" and "FontStyle" change the font.
	 */
	public void setAttribute(String name, Object value) {
		if ("FontName".equals(name)) {
			setFont(new Font((String) value, fFont.getStyle(), fFont.getSize()));
		} else if ("FontSize".equals(name)) {
			setFont(new Font(fFont.getName(), fFont.getStyle(), (Integer) value));
		} else if ("FontStyle".equals(name)) {
			setFont(new Font(fFont.getName(), (Integer) value, fFont.getSize()));
		} else {
			super.setAttribute(name, value);
		}
	}

	public Object getAttribute(String name) {
		if ("FontName".equals(name)) {
			return fFont.getName();
		} else if ("FontSize".equals(name)) {
			return Integer.valueOf(fFont.getSize());
		} else if ("FontStyle".equals(name)) {
			return Integer.valueOf(fFont.getStyle());
		}
		return super.getAttribute(name);
	}

	/**
	 * Makes the extent of the text be measured again.
	 */
	protected void markDirty() {
		fExtent = null;
	}

	/**
	 * The size of the text: the widest line by the height of all lines.
	 */
	protected Dimension textExtent() {
		if (fExtent == null) {
			FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(fFont);
			// Lines split at newlines are measured one by one, giving the widest line by the
			// height of all lines; JHotDraw's TextFigure measures the text as a single line.
			String[] lines = fText.split("\n", -1);
			int width = 0;
			for (String line : lines) {
				width = Math.max(width, metrics.stringWidth(line));
			}
			fExtent = new Dimension(width, metrics.getHeight() * lines.length);
		}
		return new Dimension(fExtent);
	}

	public void draw(Graphics g) {
		drawBackground(g);
		drawFrame(g);
	}

	/**
	 * Fills the box unless the fill colour is missing or transparent.
	 */
	public void drawBackground(Graphics g) {
		Color fill = (Color) getAttribute("FillColor");
		if (fill != null && !ColorMap.isTransparent(fill)) {
			Rectangle r = displayBox();
			g.setColor(fill);
			g.fillRect(r.x, r.y, r.width, r.height);
		}
	}

	/**
	 * Draws the text, line by line.
	 */
	public void drawFrame(Graphics g) {
		g.setFont(fFont);
		g.setColor((Color) getAttribute("TextColor"));
		FontMetrics metrics = g.getFontMetrics(fFont);
		int line = 0;
		for (String s : fText.split("\n", -1)) {
			line = drawNextLine(g, metrics, line, s);
		}
	}

	/**
	 * Draws one line at the given line index and returns the index of the next line.
	 */
	protected int drawNextLine(Graphics g, FontMetrics metrics, int offset, String s) {
		g.drawString(s, fOriginX, fOriginY + metrics.getAscent() + metrics.getHeight() * offset);
		return offset + 1;
	}

	/**
	 * Connects the text to the figure: the text follows it.
	 */
	public void connect(Figure figure) {
		if (fObservedFigure != null) {
			fObservedFigure.deleteObserver(this);
		}
		fObservedFigure = figure;
		fLocator = new OffsetLocator(figure.connectedTextLocator(this));
		fObservedFigure.addObserver(this);
		updateLocation();
	}

	public Figure getObservedFigure() {
		return fObservedFigure;
	}

	public void disconnect() {
		if (fObservedFigure != null) {
			fObservedFigure.deleteObserver(this);
		}
		fObservedFigure = null;
		fLocator = null;
	}

	/**
	 * The connected figure changed, so the text follows it.
	 */
	public void update(Observable o, Object arg) {
		updateLocation();
	}

	/**
	 * Places the text with its bottom centre at the point the locator finds on the connected
	 * figure.
	 */
	protected void updateLocation() {
		if (fLocator != null) {
			Point p = fLocator.locate(fObservedFigure);
			Dimension size = size();
			int dx = p.x - (size.width / 2 + fOriginX);
			// The text's bottom edge goes to the located point; JHotDraw's TextFigure centres the
			// text vertically on it, subtracting half the height instead.
			int dy = p.y - (size.height + fOriginY);
			if (dx != 0 || dy != 0) {
				willChange();
				basicMoveBy(dx, dy);
				changed();
			}
		}
	}

	public void release() {
		super.release();
		disconnect();
	}

	/**
	 * The copy isn't connected.
	 */
	public Object clone() {
		TextFigure figure = (TextFigure) super.clone();
		figure.fObservedFigure = null;
		figure.fLocator = null;
		return figure;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fOriginX = dr.readInt();
		fOriginY = dr.readInt();
		fText = dr.readString();
		fFont = new Font(dr.readString(), dr.readInt(), dr.readInt());
		fObservedFigure = (Figure) dr.readStorable();
		fLocator = (OffsetLocator) dr.readStorable();
		if (fObservedFigure != null) {
			fObservedFigure.addObserver(this);
		}
		markDirty();
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fOriginX);
		dw.writeInt(fOriginY);
		dw.writeString(fText);
		dw.writeString(fFont.getName());
		dw.writeInt(fFont.getStyle());
		dw.writeInt(fFont.getSize());
		dw.writeStorable(fObservedFigure);
		dw.writeStorable(fLocator);
	}
}
