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
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.pdraw.figures.constraints.CommentConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.FupFigureDrawInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.util.ChangedCommentEvent;
import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Observable;
import java.util.Vector;

/**
 * CommentFigure to draw with a zoom-value
 */
public class CommentTextFigure extends TextFigure implements ZoomableFigure, ParameterSetListener {

	protected CommentParameter fCommentParameter;
	
	/**
	 * 64-bit version id.
	 */
	private static final long serialVersionUID = 1L;
	private int CommentFigureSerializedDataVersion = 2;

	/** font size at zoom 100 */
	protected int fSize100 = 10;
	/** origin x at zoom 100 */
	protected int fOriginX100 = 0;
	/** origin y at zoom 100 */
	protected int fOriginY100 = 0;
	/** The invisible text if figure is invisible */
	protected String fInvisibleText = "";
	/** Is visible? */
	protected boolean fIsVisible = true;

	protected static String FONT_NAME = "dialog";
	protected static int FONT_SIZE = 10;
	protected static int FONT_STYLE = Font.PLAIN;
	
	protected transient int fUpdateLocationCalls = 0;

	public CommentTextFigure() {
		super();
		fSize100  = FONT_SIZE;
	}
	
	@Override
	public void basicDisplayBox(Point newOrigin, Point newCorner) {
		super.basicDisplayBox(newOrigin, newCorner);
		// Stores the unzoomed reference origin that zoomChanged scales from.
		fOriginX100 = newOrigin.x;
		fOriginY100 = newOrigin.y;
	}

	@Override
	protected void basicMoveBy(int x, int y) {
		super.basicMoveBy(x, y);
	}

	@Override
	public Object clone() {
		CommentTextFigure figure = (CommentTextFigure) super.clone();
		// The copy takes the current font size as its zoom-100 size.
		figure.fSize100 = getCurrentFontSize();
		return figure;
	}
	
	/**
	 * This textFigure can only be connected to BlockFigures.<br>
	 * Only one CommentFigure can be connected to a BlockFigure.
	 * 
	 * @param	target	target Figure to connect
	 */
	
	public void connect(Figure target) {
		if (target instanceof BlockFigure) {
			BlockFigure blockFigure = (BlockFigure)target;
			// only one Comment per BlockFigure
			if (blockFigure.getCommentFigure() == null) {
				blockFigure.setCommentFigure(this); 
				super.connect(target);
			}
		}
	}

	public FigureConstraint createConstraint() {
		return new CommentConstraint(this);
	}
	
	public void disconnect() {
		super.disconnect();
	}

	/**
	 * Draws this figure unless it lies directly in a drawing whose options
	 * hide comments.
	 * 
	 * @param	g	Graphics to draw in
	 */
	public void draw(Graphics g) {
		if( container() instanceof Drawing ) {
			// Only figures placed directly in a drawing are hidden; nested comments are always
			// drawn.
			if (!((LogoDrawing)drawing()).getOptionProperties().getDisplayComments()) {
				return;
			}
		}
		super.draw(g);
	}

	/* (non-Javadoc)
	 * @see CH.ifa.draw.figures.TextFigure#draw(java.awt.Graphics, CH.ifa.draw.standard.FigureDrawInfo)
	 */
	public void draw(Graphics g, FigureDrawInfo fdi) {
		// fdi must be a FupFigureDrawInfo.
		if( container() instanceof Drawing && !((FupFigureDrawInfo)fdi).drawComments()) 
			return;
		super.draw(g, fdi);
	}

	/**
	 * Sets the CommentParameter for this CommentFigure
	 * @param commentParameter CommentParameter
	 */
	public void setCommentParameter(CommentParameter commentParameter) {
		// Unregisters from the old parameter so it stops calling parameterSet on this figure.
		if (fCommentParameter != null) {
			fCommentParameter.removeParameterSetListener(this);
		}
		fCommentParameter = commentParameter;
		if (null != commentParameter) {
			fCommentParameter.addParameterSetListener(this);
			// Null or empty text hides the figure and leaves the previous text in fInvisibleText.
			if(fCommentParameter.getText() != null && fCommentParameter.getText().length() > 0 ) {
				setVisible(true);
				setText(fCommentParameter.getText());
			} else {
				setVisible(false);
			}							
		}
	}
	
	public String getText() {
		if (fObservedFigure!=null) {
			if (fObservedFigure instanceof BlockFigure) {
				BlockFigure bF = (BlockFigure)fObservedFigure;				
				// When attached to a block, the text comes from the block's comment parameter, not
				// from this figure.
				return bF.getCommentParameter().getText();
			}else {
				return super.getText();
			}
		}else {
			return super.getText();
		}
	}
	
	public Vector handles() {
		Vector handles = new Vector();
		handles.addElement(new NullHandle(this, RelativeLocator.northWest()));
		handles.addElement(new NullHandle(this, RelativeLocator.northEast()));
		handles.addElement(new NullHandle(this, RelativeLocator.southEast()));
		handles.addElement(new NullHandle(this, RelativeLocator.southWest()));
		return handles;
	}
	
	public boolean intersectsRectangle(Rectangle r) {
		return false;
	}
	
	/**
	 * Test whether or not object is visible at all
	 * @return true if object is visible
	 */
	public boolean isVisible() {
		return fIsVisible;
	}
	
	/**
	 * Test whether or not figure is selectable at all
	 * @return true if figure is selectable
	 */
	public boolean isSelectable() {
		return fIsVisible;
	}
	
	/**
	 * Reads the CH.ifa stored data from the given StorableInput object. This
	 * is realized using to ReadInt() statement. Attention: to get the correct
	 * integer value the WriteInt() method should be called in the write
	 * method.
	 * 
	 * @param dr	the given StorableInput object
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		// The order must match write: size, origin x, origin y, hidden text, visibility.
		fSize100 = dr.readInt();
		fOriginX100 = dr.readInt();
		fOriginY100 = dr.readInt();
		fInvisibleText = dr.readString();
		fIsVisible = dr.readBoolean();
	} 
	
	/**
	 * Reads the object from the passed ObjectInputStream.
	 * 
	 *@param 	s	the stream object to read from
	 *@throws ClassNotFoundException
	 *@throws IOException
	 */
	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
		s.defaultReadObject();
		// apply constraints
		if (fObservedFigure != null)
			fObservedFigure.getConstraint().addBidirectionalLink(getConstraint());
		markDirty();
	}
		
	/**
	 * Sets an attribute of this box figure
	 * @param name	attribute name
	 * @param value attribute value
	 */
	public void setAttribute(String name, Object value) {
		super.setAttribute(name, value);
		if (name.equals("FontSize")) {
			Integer s = (Integer)value;
			// A FontSize value must be an Integer and becomes the zoom-100 size.
			fSize100 = s.intValue();
		}
	}
	
	/**
	 * Sets the text. If the observed figure is a BlockFigure, its
	 * comment parameter's text is set too.
	 * 
	 * @param newText	the new text
	 */
	
	public void setText(String newText) {

		// Returning on unchanged text also stops the parameter event below from firing again.
		if (super.getText()!=null && super.getText().equals(newText))return;
		
		if(fIsVisible) {
			super.setText(newText);
		} else {
			// While hidden, the shown text stays empty and the new text waits for
			// setVisible(true).
			fInvisibleText = newText;			
		}
		
		if (fObservedFigure != null) {
			if (fObservedFigure instanceof BlockFigure) {
				BlockFigure bF = (BlockFigure)fObservedFigure;				
				// Writes the text back to the block's parameter. parameterSet uses super.setText,
				// so listeners do not re-enter this method.
				bF.getCommentParameter().setText(newText);
				bF.getCommentParameter().fireParameterSetEvent();				
			}
		}
		
	}

	public void setVisible(boolean isVisible) {
		if(isVisible) {
			if (!fIsVisible) {
				fIsVisible= true;
				if(fInvisibleText != null) {
					super.setText(fInvisibleText);
				}
			}
		} else {
			if (fIsVisible) {
				fIsVisible = false;
				// getText may return the block's parameter text rather than the text shown.
				fInvisibleText = getText();
				super.setText("");
			}
		}
	}

	/**
	 * Returns the size of the text figure.
	 */
	public Dimension size() {
		if (fIsVisible) {
			return super.size();
		} else {
			// Puts the hidden text back briefly so the size reflects it, then empties the text
			// again.
			super.setText(fInvisibleText);
			Dimension dim = super.size();
			super.setText("");
			return dim;
		}
	}
	
	public void update(Observable o, Object arg) {
		if (arg instanceof ChangedCommentEvent) {
		    setText(((ChangedCommentEvent)arg).getComment());		    		    		   
		    // Forces the container to update after a comment change.
		    if (container()!=null)container().forceUpdate();
		} else {
		    super.update(o,arg);		    
		}
	}

protected void updateLocation() { 
	if (fLocator != null){
		// only reposition when placed relative to the block location
		if(fLocator.getOffset().equals(new Dimension(0,0))){
			//p is center bottom (!) position of this Figure 
			Point p = fLocator.locate(fObservedFigure);
			// The figure is centered on p with its bottom edge on p. With p = (100,50) and size
			// 40x12, the origin moves to (80,38).
			int dx = p.x - (size().width/2 + fOriginX);
			int dy = p.y - (size().height + fOriginY);
			if (dx != 0 || dy != 0 ) {
				// Moves only when needed, between willChange and changed.
				willChange();
				basicMoveBy(dx, dy);
				changed(); 
			}
		}
	}
}
	
	/**
	 * Writes the CH.ifa stored data from the given StorableOutput object. This
	 * is realized using to writeInt() statement. Attention: to get the correct
	 * integer value the ReadInt() method should be called in the read method.
	 * 
	 * @param dw the given StorableOutput object
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fSize100);
		dw.writeInt(fOriginX100);
		dw.writeInt(fOriginY100);
		dw.writeString(fInvisibleText);
		dw.writeBoolean(fIsVisible);
	}

	public void zoomChanged(int newZoom) {
		willChange();
		displayBox();
		Font font = getFont();
		// Integer division truncates: size 10 becomes 15 at zoom 150 and 12 at zoom 125.
		setFont(new Font(font.getName(), font.getStyle(), fSize100 * newZoom / 100));
		Dimension d = textExtent();
		// Calls super directly so the zoomed origin does not overwrite fOriginX100 and
		// fOriginY100. A zoom-100 origin x of 40 at zoom 150 becomes 60.
		super.basicDisplayBox(new Point(fOriginX100 * newZoom / 100, fOriginY100* newZoom / 100), new Point(fOriginX100 * newZoom / 100 + d.width * newZoom / 100, fOriginY100* newZoom / 100 + d.height * newZoom / 100));
		changed();
		invalidate();
	}

	public void parameterSet(Parameter parameter, String newParameterText) {
		// Uses super.setText so this does not write back to the parameter or fire another event.
		super.setText(newParameterText);
	}
	
	public OffsetLocator getOffsetLocator() {
		return this.fLocator ;
	}

}
