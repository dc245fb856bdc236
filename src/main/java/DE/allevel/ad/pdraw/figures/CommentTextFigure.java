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
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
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
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

/**
 * A text figure for comments that may be bound to a CommentParameter. The *100 fields keep font
 * size and origin as the base values that zoomChanged scales from. A hidden comment keeps its text
 * in fInvisibleText and leaves the TextFigure text empty.
 */
public class CommentTextFigure extends TextFigure implements ZoomableFigure {

    /** Holds the corresponding comment parameter */
    protected CommentParameter fCommentParameter;

    /** for serialization */
    private static final long serialVersionUID = 1L;

    /** compatible reading and writing of old serialized data */
    private int CommentFigureSerializedDataVersion = 2;

    /** holds the scaled font size for serialization */
    protected int fSize100 = 10;
    /** holds the scaled X value of the text figure origin for serialization */
    protected int fOriginX100 = 0;
    /** holds the scaled Y value of the text figure origin for serialization */
    protected int fOriginY100 = 0;

    /** holds the text for later reuse */
    protected String fInvisibleText = "";
    /** Flag to show if the comment Figure is visible */
    protected boolean fIsVisible = true;

    /** Holds the default font */
    protected static String FONT_NAME = "dialog";
    protected static int FONT_SIZE = 10;
    protected static int FONT_STYLE = Font.PLAIN;

    /** Flag to show wrap style - true: text is wrapped, false: text is not wrapped */
    protected boolean fWrapText = false;
    /** Contains the resize handles for the figure */
    protected transient ResizeHandles fResizeHandles = null;
    /** Stores the wrap width of the Text */
    protected int fWrapWidth = 0;
    /** Stores the wrap height of the Text */
    protected int fWrapHeight = 0;

    protected transient int fUpdateLocationCalls = 0;

    /**
     * Constructs a CommentFigure with the default font size.
     */
    public CommentTextFigure() {
        super();
        // The base font size starts at the default size of 10.
        fSize100 = FONT_SIZE;
    }

    /**
     * Gets the Resize Handles, it creates a new one if not existing
     * 
     * @return Returns the fResizeHandles.
     */
    protected ResizeHandles getResizeHandles() {
        // The handles are transient, so they are null again after deserialization. For that reason
        // they are created on first use.
        if (fResizeHandles == null) {
            fResizeHandles = new ResizeHandles();
        }
        return fResizeHandles;
    }

    /**
     * Defines the origin and the corner points of the comment figure. This method updates the wrapWidth with the
     * calculated width
     * 
     * @param newOrigin
     *            The new origin for this comment.
     * @param newCorner
     *            The new corner for this comment.
     */
    public void basicDisplayBox(Point newOrigin, Point newCorner) {
        super.basicDisplayBox(newOrigin, newCorner);
        // The origin is stored as the base position that zoomChanged scales.
        fOriginX100 = newOrigin.x;
        fOriginY100 = newOrigin.y;

        // The wrap size follows the box. For example, origin (10,20) and corner (110,50) give a
        // wrap size of 100 x 30.
        fWrapWidth = newCorner.x - newOrigin.x;
        fWrapHeight = newCorner.y - newOrigin.y;
    }

    /**
     * Moves the display box of this figure.
     * 
     * @param dx
     *            horizontal amount
     * @param dy
     *            vertical amount
     */
    protected void basicMoveBy(int dx, int dy) {
        super.basicMoveBy(dx, dy);
    }

    /**
     * Clones the comment figure.
     */
    public Object clone() {
        CommentTextFigure figure = (CommentTextFigure) super.clone();
        // The copy takes the current font size as its base size.
        figure.fSize100 = getCurrentFontSize();
        return figure;
    }

    /**
     * Mark the figure connected.
     */
    public void connect(Figure figure) {
        super.connect(figure);

        // sets the offset if the comment figure is still free
        if (fCommentParameter == null) {
            // A free comment gets offset (1,0). updateLocation only moves the figure while the
            // offset is (0,0).
            getOffsetLocator().setOffset(1, 0);
            updateLocation();
        }
    }

    /**
     * Creates the constraints for this figure
     * 
     * @return the constraint CommentConstraint
     */
    public FigureConstraint createConstraint() {
        return new CommentConstraint(this);
    }

    /**
     * Unmark the figure connected.
     */
    public void disconnect() {
        super.disconnect();
    }

    /**
     * Draws this comment figure.
     */
    public void draw(Graphics g) {
        // This check only applies when the container is a Drawing, and that drawing must be a
        // LogoDrawing. Inside any other container the comment is always drawn.
        if (container() instanceof Drawing && !((LogoDrawing) drawing()).getOptionProperties().getDisplayComments()) {
            return;
        }
        super.draw(g);
    }

    /**
     * Draws this comment figure unless comments are switched off in the draw info.
     */
    public void draw(Graphics g, FigureDrawInfo fdi) {
        // When the container is a Drawing, fdi must be a FupFigureDrawInfo or the cast fails.
        if (container() instanceof Drawing && !((FupFigureDrawInfo) fdi).drawComments()) {
            return;
        }
        super.draw(g, fdi);
    }

    /**
     * Sets the comment parameter assigned with this comment.
     * 
     * @param commentParameter
     *            <code>CommentParameter</code> assigned with this figure.
     */
    public void setCommentParameter(CommentParameter commentParameter) {
        if (fCommentParameter != commentParameter) {
            fCommentParameter = commentParameter;
        }

        // A null parameter leaves the text and visibility unchanged. A null or empty parameter
        // text hides the comment.
        if (commentParameter != null) {
            if ((commentParameter.getText() != null) && (commentParameter.getText().length() > 0)) {
                // Visibility is set first so that setText goes to the TextFigure rather than into
                // fInvisibleText.
                setVisible(true);
                setText(commentParameter.getText());
            } else {
                setVisible(false);
            }
        }
    }

    public CommentParameter getCommentParameter() {
        return fCommentParameter;
    }

    /**
     * Get Text from the comment parameter
     * 
     * @return The Comment Content
     */
    public String getText() {
        // With a parameter assigned, its text is returned even while the comment is hidden.
        if (fCommentParameter != null) {
            return (fCommentParameter.getText());
        } else {
            return (super.getText());
        }
    }

    /**
     * Returns the handles to manipulate this figure. Overwrites the handles() method of abstract figure. <br>
     * 1. If the text can be wrapped, resize handles are added to change the size. 2. If no comment parameter is
     * assigned, a link handle is added.
     */
    public Vector handles() {
        Vector handles = new Vector();
        // If text is wrapable, add graphics handle to resize text.
        if (fWrapText) {
            // Multi line text.
            getResizeHandles().addHandles(this, handles);
            // Fit the range of the graphic handles
            updateResizeRange();
        } else {
            // One line text.
            // Only corner handles for text
            handles.addElement(new NullHandle(this, RelativeLocator.northWest()));
            handles.addElement(new NullHandle(this, RelativeLocator.northEast()));
            handles.addElement(new NullHandle(this, RelativeLocator.southEast()));
            handles.addElement(new NullHandle(this, RelativeLocator.southWest()));

        }
        // Add handle when no parameter is assigned.
        if (fCommentParameter == null) {
            // Only a comment without a parameter gets a link handle.
            handles.addElement(new LinkCommentsHandle(this, RelativeLocator.center()));
        }

        return handles;
    }

    /**
     * Body part doesn't intersect with the rectangle anywhere
     */
    public boolean intersectsRectangle(Rectangle r) {
        // This always returns false, so rectangle intersection tests never hit this figure.
        return false;
    }

    /**
     * Returns the visibility of this figure.
     * 
     * @return <code>true</code> if this comment is visible, else <code>false</code>.
     */
    public boolean isVisible() {
        return (fIsVisible);
    }

    /**
     * Returns true if this comment is selectable.
     */
    public boolean isSelectable() {
        // A hidden comment cannot be selected.
        return (fIsVisible);
    }

    /**
     * Reads in the comment figure from a StorableInput.
     */
    public void read(StorableInput dr) throws IOException {
        // The read order must match write() field for field.
        super.read(dr);
        fSize100 = dr.readInt();
        fOriginX100 = dr.readInt();
        fOriginY100 = dr.readInt();
        fInvisibleText = dr.readString();
        fIsVisible = dr.readBoolean();
        fWrapText = dr.readBoolean();
        fWrapWidth = dr.readInt();
        fWrapHeight = dr.readInt();
    }

    /**
     * Reads an object from the ObjectInputStream.
     * 
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        s.defaultReadObject();
        // After deserialization the link between this constraint and the observed figure's
        // constraint is rebuilt in both directions.
        if (fObservedFigure != null) { // connect both constraints
            fObservedFigure.getConstraint().addBidirectionalLink(getConstraint());
        }
        markDirty();
    }

    /**
     * Sets an attribute for this comment.
     * 
     * @param name
     *            identifies the attribute to be set.
     * @param value
     *            the attribute value to be set.
     */
    public void setAttribute(String name, Object value) {
        super.setAttribute(name, value);
        // A null name throws here. The "FontSize" value must be an Integer, and it becomes the new
        // base size.
        if (name.equals("FontSize")) {
            Integer s = (Integer) value;
            fSize100 = s;
        }
        updateResizeRange();
    }

    /**
     * Set the resize range of the resize handles
     */
    protected void updateResizeRange() {
        FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(fFont);
        // The smallest resize is the width of "..." by one line height of the current font.
        getResizeHandles().setMinSize(metrics.stringWidth("..."), metrics.getHeight());
    }

    /**
     * Sets the text of this comment. But only if it's not null or not equal to the current text. Now, if the comment is
     * invisible, it will set the <code>fInvisibleText</code> but will not call the corresponding
     * <code>TextFigure</code> method.
     * 
     * @param newText
     *            commentText that is to be updated
     */
    public void setText(String newText) {

        // The new text is compared with the TextFigure text, which is "" while hidden. Null or
        // unchanged text does nothing, including no parameter event.
        if ((newText == null) || newText.equals(super.getText())) {
            return;
        }
        if (fIsVisible) {
            // CommentFigure is visible.
            super.setText(newText);
        } else {
            // CommentFigure is invisible.
            fInvisibleText = newText;
        }

        // The parameter is updated and fires its event even when the comment is hidden.
        if (fCommentParameter != null) {
            fCommentParameter.setText(newText);
            fCommentParameter.fireParameterSetEvent();
        }
    }

    /**
     * Sets the visibility of this comment.
     * 
     * @param isVisible
     *            sets this comment visible if <code>true</code> and invisible if <code>false</code>
     */
    public void setVisible(boolean isVisible) {
        if (isVisible) {
            // Comment will be set visible
            if (!fIsVisible) {
                fIsVisible = true;
                if (fInvisibleText != null) {
                    super.setText(fInvisibleText);
                }
            }
        } else { // isVisible is false

            if (fIsVisible) {
                // CommentFigure was visible
                fIsVisible = false;
                // Invisible text is TextFigure text.
                fInvisibleText = getText();
                super.setText("");
            }
        }
    }

    /**
     * Returns the current size of the figure.
     */
    public Dimension size() {
        if (fIsVisible) {
            return super.size();
        }
        // While hidden, the size is measured by putting the kept text back for a moment and then
        // clearing it. The result is the size the comment would have if shown.
        super.setText(fInvisibleText);
        Dimension dim = super.size();
        super.setText("");
        return dim;
    }

    /**
     * Updates this figure and sets the text of this comment to the new text of the comment parameter.
     * 
     * @param o
     *            Observed Changes Parameter
     * @param arg
     *            The observed Parameter
     */
    public void update(Observable o, Object arg) {
        if (arg instanceof ChangedCommentEvent) {
            setText(((ChangedCommentEvent) arg).getComment());
            if (container() != null) {
                container().forceUpdate();
            }
        } else {
            super.update(o, arg);
        }
    }

    /**
     * Updates the location of this figure relative to the observed figure, if the locator has no offset.
     * 
     */
    protected void updateLocation() {
    	
        // With a zero offset, the figure is placed so that its horizontal centre is at p.x and its
        // bottom edge at p.y. For example, p=(100,50), size 40x12 and origin (70,30) give dx=10
        // and dy=8.
        if ((fLocator != null) && (fLocator.getOffset().equals(new Dimension(0, 0)))) {

            Point p = fLocator.locate(fObservedFigure);
            int dx = p.x - ((size().width / 2) + fOriginX);
            int dy = p.y - (size().height + fOriginY);
            // Nothing moves and no change is announced when the figure is already in place.
            if ((dx != 0) || (dy != 0)) {
                willChange();
                basicMoveBy(dx, dy);
                changed();
            }
        }
    }

    /**
     * Stores the comment to a StorableOutput.
     * 
     * @param dw
     *            StorableOutput to ouput the comment to
     */
    public void write(StorableOutput dw) {
        // The write order must match read() field for field.
        super.write(dw);
        dw.writeInt(fSize100);
        dw.writeInt(fOriginX100);
        dw.writeInt(fOriginY100);
        dw.writeString(fInvisibleText);
        dw.writeBoolean(fIsVisible);
        dw.writeBoolean(fWrapText);
        dw.writeInt(fWrapWidth);
        dw.writeInt(fWrapHeight);
    }

    /**
     * Method geerbt von Zoomable Figure
     */
    public void zoomChanged(int newZoom) {
        willChange();

        Font font = getFont();
        // The base size is scaled with integer division. For example, 10 at zoom 150 gives 15, and
        // at zoom 125 gives 12.
        setFont(FontScaleUtil.getScaleFont(font.getName(), font.getStyle(), fSize100 * newZoom / 100));

        Dimension d = textExtent();

        // The origin is scaled from its base value. For example, 40 at zoom 150 gives 60.
        super.basicDisplayBox(new Point(fOriginX100 * newZoom / 100, fOriginY100 * newZoom / 100), new Point(
                fOriginX100 * newZoom / 100 + (d.width * newZoom / 100), fOriginY100 * newZoom / 100
                        + (d.height * newZoom / 100)));

        changed();
        invalidate();
    }

    /**
     * Returns the offset locator
     * 
     * @return Returns the OffsetLocator object
     */
    public OffsetLocator getOffsetLocator() {
        return fLocator;
    }

    /**
     * Gets the wrapText.
     * 
     * @return Returns a boolean
     */
    public boolean isWrapText() {
        return fWrapText;
    }

    /**
     * Sets the wrapText.
     * 
     * @param wrapText
     *            The wrapText to set
     */
    public void setWrapText(boolean wrapText) {
        if (fWrapText != wrapText) {
            if (wrapText) {
                // Initialize bounding rectangle with dimensions.
                fWrapWidth = textExtent().width;
                fWrapHeight = textExtent().height;
            }

            fWrapText = wrapText;
            invalidate();
        }
    }

    /**
     * Computes the size of the text, if wrap is used it will return the last calculated width and height of the
     * wrapping. Otherwise the normal size is returned.
     */
    public Dimension textExtent() {
        if (!fWrapText) {
            return super.textExtent();
        } else {
            // In wrap mode the stored wrap size is returned, not a measured one.
            return new Dimension(fWrapWidth, fWrapHeight);
        }
    }

    /**
     * Draws the next line of the string contained in this CommentTextFigure. If the text will be automatically wrapped
     * with the draw next line method. Else the next line is positioned just under the last line. It is assumed that the
     * string <i>s</i> is a legal string that can be drawned.
     * 
     * @param offset
     *            the position of the line to be drawned.
     * @return the position of the next line
     * @param metrics
     *            font metrices
     * @param s
     * @param g
     *            graphics object to draw to
     */
    protected int drawNextLine(Graphics g, FontMetrics metrics, int offset, String s) {
        if (!fWrapText) {
            return super.drawNextLine(g, metrics, offset, s);
        } else {
            // The line is split into pieces that fit fWrapWidth, and each piece is drawn on its
            // own line.
            Vector<String> tmpVector = Util.createSubStrings(s, metrics, fWrapWidth);
            Iterator<String> subStrs = tmpVector.iterator();
            while (subStrs.hasNext()) {
                String strLine = subStrs.next();
                // The baseline is origin Y plus the ascent plus one line height per line already
                // drawn.
                g.drawString(strLine, fOriginX, fOriginY + metrics.getAscent() + (metrics.getHeight() * offset));
                offset++;
                // adapt the calculated wrap height depending on the lines
                if ((metrics.getHeight() * offset) > fWrapHeight) {
                    // The wrap height grows to fit the lines drawn, but never shrinks here. For
                    // example, 3 lines at height 12 from offset 0 give at least 36.
                    fWrapHeight = metrics.getHeight() * offset;
                }
            }
        }
        // This returns the index of the next free line.
        return offset;
    }

    /**
     * Gets the origin point of the figure.
     * 
     * @return Returns a Point object with the new Point
     */
    public Point getOriginPoint() {
        return new Point(fOriginX, fOriginY);
    }

    /**
     * Sets the values for the wrap width and height
     * 
     * @param width
     *            Wrap Width
     * @param height
     *            Wrap Height
     */
    public void setWrapTextDimension(int width, int height) {
        // Only the values are stored. Nothing is invalidated or redrawn.
        fWrapWidth = width;
        fWrapHeight = height;
    }
}
