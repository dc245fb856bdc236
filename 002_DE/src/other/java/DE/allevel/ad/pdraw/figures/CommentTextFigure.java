/*
 * Displays comment text that scales with zoom, can be hidden without losing its text, and can wrap
 * inside a fixed box. Font size and origin are kept at 100% zoom, and zoomChanged derives the
 * current font and display box from them. When a CommentParameter is set, it supplies the text:
 * setText writes back to it and fires its event. A hidden figure parks its text in fInvisibleText
 * and clears the displayed text, yet size still measures the parked text. In wrap mode, textExtent
 * returns the stored wrap box and drawNextLine breaks lines to its width, growing its height as
 * needed. write and read handle the same fields in the same order.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.standard.NullHandle;
import CH.ifa.draw.standard.OffsetLocator;
import CH.ifa.draw.standard.RelativeLocator;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.figures.constraints.CommentConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.FupFigureDrawInfo;
import DE.allevel.ad.pdraw.standard.LinkCommentsHandle;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.util.ChangedCommentEvent;
import DE.allevel.ad.pdraw.util.ZoomableFigure;
import DE.allevel.ad.udf.ResizeHandles;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Observable;
import java.util.Vector;

/**
 * A text figure that accepts manual and automatic resize and may wrap its text.
 * 
 */
public class CommentTextFigure extends TextFigure implements ZoomableFigure
{

	/**
	 * When set, it supplies getText. Such comments also get no link handle and no offset
	 * positioning when connected.
	 */
	protected CommentParameter		fCommentParameter;
	private static final long		serialVersionUID				= 1L;

	@SuppressWarnings("unused")
	private int CommentFigureSerializedDataVersion = 2;
	
	
	/**
	 * font size for zoom level 100%
	 */
	protected int fSize100 = 10;

	/**
	 * Origin at 100% zoom. basicDisplayBox records the origin exactly as given, and zoomChanged
	 * scales it.
	 */
	protected int fOriginX100 = 0;
	
	protected int fOriginY100 = 0;

	/**
	 * Holds the comment text while the figure is hidden, because the displayed text is then
	 * emptied.
	 */
	protected String fInvisibleText = "";
	
	protected boolean fIsVisible = true;
	
	/**
	 * fonts used in the figure
	 */
	protected static String FONT_NAME = "dialog";
	protected static int FONT_SIZE = 10;
	protected static int FONT_STYLE = Font.PLAIN;

	/**
	 * Wrap text flag
	 */
	protected boolean fWrapText = false;

	/**
	 * Resize handles
	 */
	protected transient ResizeHandles fResizeHandles = null;

	/**
	 * width and height of the associated text box
	 * in wrap mode
	 */ 
	protected int fWrapWidth = 0;
	protected int fWrapHeight = 0;

	protected transient int fUpdateLocationCalls = 0;

	/**
	 * Creates an empty comment with the default font size.
	 * 
	 */
	public CommentTextFigure()
	{
		this.fSize100 = FONT_SIZE;
	}

	protected ResizeHandles getResizeHandles()
	{
		// The handles are transient, so after deserialization they are recreated here on first
		// use.
		if (fResizeHandles == null)
		{
			this.fResizeHandles = new ResizeHandles();
		}
		return this.fResizeHandles;
	}

	/**
	 * Sets the origin and corner of the enclosing rectangle
	 * 
	 */
	public void basicDisplayBox(Point newOrigin, Point newCorner)
	{
		super.basicDisplayBox(newOrigin, newCorner);
		this.fOriginX100 = newOrigin.x;
		this.fOriginY100 = newOrigin.y;
		// Any display box change also becomes the wrap box size.
		this.fWrapWidth = newCorner.x - newOrigin.x;
		this.fWrapHeight = newCorner.y - newOrigin.y;
	}

	protected void basicMoveBy(int x, int y)
	{
		super.basicMoveBy(x, y);
	}

	/**
	 * Clones the figure and takes over the current font size.
	 */
	public Object clone()
	{
		CommentTextFigure figure = (CommentTextFigure) super.clone();
		figure.fSize100 = getCurrentFontSize();
		return figure;
	}

	/**
	 * Connects to the given figure; comments without a comment parameter are
	 * positioned relative to it.
	 * 
	 * @param figure
	 *            the figure to connect to.
	 */
	public void connect(Figure figure)
	{
		super.connect(figure);
		if (fCommentParameter == null)
		{
			getOffsetLocator().setOffset(1, 0);
			updateLocation();
		}
	}

	public FigureConstraint createConstraint()
	{
		return new CommentConstraint(this);
	}

	public void disconnect()
	{
		super.disconnect();
	}

	public void draw(Graphics g)
	{
		// Comments placed directly in a drawing are skipped when the drawing's options turn
		// comment display off; that drawing is cast to LogoDrawing.
		if (container() instanceof Drawing
				&& !((LogoDrawing) drawing()).getOptionProperties().getDisplayComments())
		{
			return;
		}
		super.draw(g);
	}

	public void draw(Graphics g, FigureDrawInfo fdi)
	{
		// The same rule applies when drawing with draw info, which must then be a
		// FupFigureDrawInfo.
		if (container() instanceof Drawing
				&& !((FupFigureDrawInfo) fdi).drawComments())
		{
			return;
		}
		super.draw(g, fdi);
	}

	/**
	 * Sets a commentParameter item containing the text to be used.
	 * A non-empty text makes the figure visible and shows that text,
	 * an empty text hides the figure.
	 * @param commentParameter 
	 * 			the new commentParameter
	 */
	public void setCommentParameter(CommentParameter commentParameter)
	{
		if (this.fCommentParameter != commentParameter)
		{
			this.fCommentParameter = commentParameter;
		}
		// A null parameter is stored but leaves visibility and text unchanged; null or empty
		// parameter text hides the figure.
		if (commentParameter != null) {
			if ( commentParameter.getText() != null && commentParameter.getText().length()>0  ) {
				setVisible(true);
				setText(commentParameter.getText());
			} else  {
				setVisible(false);
			}
		}
	}

	public CommentParameter getCommentParameter()
	{
		return fCommentParameter;
	}

	@Override
	public String getText()
	{
		// The parameter's text is returned even while the figure is hidden.
		if (this.fCommentParameter != null)
		{
			return this.fCommentParameter.getText();
		}
		return super.getText();
	}

	public Vector handles()
	{
		Vector handles = new Vector();

		// In wrap mode the real resize handles are offered, and their minimum size is refreshed.
		// Otherwise four NullHandles mark the corners without allowing resizing.
		if (this.fWrapText)
		{
			getResizeHandles().addHandles(this, handles);
			updateResizeRange();
		}
		else
		{
			handles.addElement(new NullHandle(this, RelativeLocator.northWest()));
			handles.addElement(new NullHandle(this, RelativeLocator.northEast()));
			handles.addElement(new NullHandle(this, RelativeLocator.southEast()));
			handles.addElement(new NullHandle(this, RelativeLocator.southWest()));
		}

		if (fCommentParameter == null)
		{
			handles.addElement(new LinkCommentsHandle(this, RelativeLocator.center()));
		}
		return handles;
	}

	/**
	 * Returns false. A Comment never intersects with a rectangle.
	 */
	public boolean intersectsRectangle(Rectangle r)
	{
		return false;
	}

	@Override
	public boolean isVisible()
	{
		return this.fIsVisible;
	}

	/**
	 * Only visible comments are selectable.
	 */
	@Override
	public boolean isSelectable()
	{
		return this.fIsVisible;
	}

	public void read(StorableInput dr) throws IOException
	{
		// Fields must be read in the exact order write emits them.
		super.read(dr);
		this.fSize100 = dr.readInt();
		this.fOriginX100 = dr.readInt();
		this.fOriginY100 = dr.readInt();
		this.fInvisibleText = dr.readString();
		this.fIsVisible = dr.readBoolean();
		this.fWrapText = dr.readBoolean();
		this.fWrapWidth = dr.readInt();
		this.fWrapHeight = dr.readInt();
	}

	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException
	{
		s.defaultReadObject();
		// Re-creates the two-way link between this comment's constraint and the observed figure's
		// constraint after deserialization, then marks the figure for redraw.
		if (fObservedFigure != null)
		{
			fObservedFigure.getConstraint().addBidirectionalLink(this.getConstraint());
		}

		markDirty();
	}
	
	public void setAttribute(String name, Object value)
	{
		super.setAttribute(name, value);

		// A "FontSize" value is taken as the 100% base size and must be an Integer; the resize
		// minimum is refreshed for every attribute.
		if (name.equals("FontSize"))
		{
			Integer s = (Integer) value;
			this.fSize100 = s;
		}

		updateResizeRange();
	}

	/**
	 * Update min size for the resize handles
	 */
	protected void updateResizeRange()
	{
		FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(this.fFont);
		// A box can never shrink below the width of "..." and the height of one line in the
		// current font.
		this.getResizeHandles().setMinSize(metrics.stringWidth("..."), metrics.getHeight());
	}

	@Override
	public void setText(String newText)
	{
		// The comparison is with the displayed text, which is "" while the figure is hidden, so
		// setting "" while hidden does nothing.
		if ( newText == null || newText.equals(super.getText()))
			return;
		
		if (this.fIsVisible) 	{
			super.setText(newText);
		} else {
			// While hidden, the new text is parked and shown once setVisible(true) restores it.
			this.fInvisibleText = newText;
		}
		if (this.fCommentParameter != null)
		{
			// Keeps the parameter in sync and notifies its listeners of the change.
			fCommentParameter.setText(newText);
			fCommentParameter.fireParameterSetEvent();
		}
		
	}

	public void setVisible(boolean isVisible)
	{
		if (isVisible) {
			if (! this.fIsVisible) {
				this.fIsVisible = true;
				if ( this.fInvisibleText != null) {
					super.setText(fInvisibleText);
				}
			}
		} else {
			if (this.fIsVisible) {
				this.fIsVisible = false;
				// getText may come from the comment parameter, so that text is the one parked.
				this.fInvisibleText = getText();
				super.setText("");
			}
		}
		
	}

	@Override
	public Dimension size()
	{
		if ( this.fIsVisible) {
			return super.size();
		}
		// Briefly restores the parked text to measure it, then clears it again, so a hidden
		// comment reports the size it would have if shown.
		super.setText(this.fInvisibleText);
		Dimension dim = super.size();
		super.setText("");
		return dim;
	}

	/**
	 * If change object is of type ChangedCommentEvent gets the new comment and
	 * sets it to the Figure
	 */
	public void update(Observable o, Object arg)
	{
		if (arg instanceof ChangedCommentEvent)
		{
			setText(((ChangedCommentEvent) arg).getComment());
			if (container()!=null) 
			{
				// The container is forced to refresh after the comment text changes.
				container().forceUpdate();
			}
		}
		else
		{
			super.update(o, arg);
		}
	}

	protected void updateLocation()
	{
		// Moves the figure only when the locator offset is zero, so that its bottom centre lands
		// on the located point. E.g. point (100,50), size 40x12 and origin (70,30) give dx =
		// 100-(20+70) = 10 and dy = 50-(12+30) = 8.
		if (this.fLocator != null && this.fLocator.getOffset().equals(new Dimension(0, 0)))
		{
			Point p = this.fLocator.locate(this.fObservedFigure);
			int dx = p.x - (this.size().width / 2 + this.fOriginX);
			int dy = p.y - (this.size().height + this.fOriginY) ;

			if (dx != 0 || dy != 0)
			{
				// The move is wrapped in willChange and changed so that both the old and the new
				// areas are repainted.
				willChange();
				basicMoveBy(dx, dy);
				changed();
			}
		}
	}

	public void write(StorableOutput dw)
	{
		super.write(dw);
		dw.writeInt(this.fSize100);
		dw.writeInt(this.fOriginX100);
		dw.writeInt(this.fOriginY100);
		dw.writeString(this.fInvisibleText);
		dw.writeBoolean(this.fIsVisible);
		dw.writeBoolean(this.fWrapText);
		dw.writeInt(this.fWrapWidth);
		dw.writeInt(this.fWrapHeight);
	}

	public void zoomChanged(int newZoom)
	{
		willChange();

		// scale font size
		Font font = getFont();
		// Font size is the base size times zoom / 100, truncated; e.g. 10 at 150% gives 15 and at
		// 33% gives 3.
		setFont(new Font(font.getName(), font.getStyle(), this.fSize100 * newZoom / 100));

		// update display box
		Dimension d = textExtent();
		// The origin is scaled from the 100% values, e.g. (40,20) at 150% becomes (60,30), and the
		// text extent is scaled by the same factor for the corner.
		super.basicDisplayBox(new Point(this.fOriginX100 * newZoom / 100, this.fOriginY100 * newZoom / 100), new Point(
			this.fOriginX100 * newZoom / 100 + d.width * newZoom / 100, this.fOriginY100 * newZoom / 100
			+ d.height * newZoom / 100));

		changed();

		invalidate();
	}

	public OffsetLocator getOffsetLocator()
	{
		return this.fLocator;
	}

	public boolean isWrapText()
	{
		return this.fWrapText;
	}

	public void setWrapText(boolean wrapText)
	{
		if (this.fWrapText != wrapText)
		{
			// Save the current dimension if wrap mode is enabled
			if (wrapText)
			{
				// When wrapping is turned on, the box starts at the current unwrapped extent so
				// the layout does not jump; turning it off keeps the last box.
				this.fWrapWidth = textExtent().width;
				this.fWrapHeight = textExtent().height;
			}

			this.fWrapText = wrapText;

			invalidate();
		}
	}

	public Dimension textExtent()
	{
		if (!this.fWrapText)
		{
			return super.textExtent();
		}
		return new Dimension(this.fWrapWidth, this.fWrapHeight);
	}

	protected int drawNextLine(Graphics g, FontMetrics metrics, int offset, String text)
	{
		if (!this.fWrapText)
		{
			return super.drawNextLine(g, metrics, offset, text);
		}

		// Each wrapped piece is drawn on its own line at baseline originY + ascent + line height ×
		// offset. The box grows to fit, e.g. with a line height of 13 and a wrap height of 20, a
		// second line raises the height to 26. The next free line offset is returned.
		Vector<String> wrapStrings = Util.createSubStrings(text, metrics, this.fWrapWidth);
		for (String strLine : wrapStrings)
		{
			g.drawString(strLine, this.fOriginX, this.fOriginY + metrics.getAscent() + (metrics.getHeight() * offset));
			offset++;

			if (metrics.getHeight() * offset > this.fWrapHeight)
			{
				this.fWrapHeight = metrics.getHeight() * offset;
			}
		}

		return offset;
	}

	public Point getOriginPoint()
	{
		return new Point(this.fOriginX, this.fOriginY);
	}

	public void setWrapTextDimension(int width, int height)
	{
		// Only stores the box; no invalidate or repaint is triggered here.
		this.fWrapWidth = width;
		this.fWrapHeight = height;
	}
}
