package DE.allevel.ad.net;

import CH.ifa.draw.standard.FigureDrawInfo;

import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.PrintImageFigure;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * LogoSettingImageFigure is an image figure that draws a focus highlight
 * behind the image while its focus status is set.
 * 
 */
public class LogoSettingImageFigure extends PrintImageFigure implements
		FocusDragFigure {
	private static final long serialVersionUID = 1L;
	// focus status flag
	protected boolean onFocus;
	// figure on focus border color
	static final Color FOCUS_BORDER_COLOR = new Color(161, 161, 161);
	// figure on focus background color
	static final Color FOCUS_BG_COLOR = new Color(235, 230, 230);
	
	/**
	 * default constructor
	 */
	public LogoSettingImageFigure(){
		super();
	}

	/**
	 * constructor with image
	 * @param image Image figure, image
	 * @param fileName  String, file name
	 * @param origin  Point, display position
	 */
	public LogoSettingImageFigure(Image image, String fileName, Point origin) {
		super(image, fileName, origin);
	}

	/**
	 * All three draw variants paint the focus first, so the image is drawn on top of it.
	 */
	public void draw(Graphics g) {
		drawFocus(g);
		super.draw(g);
	}

	public void draw(Graphics g, FigureDrawInfo fdi) {
		drawFocus(g);
		super.draw(g, fdi);
	}

	public void draw(Graphics g, FigureDrawInfo fdi,
			BlockFigure blockFigure) {
		drawFocus(g);
		super.draw(g, fdi, blockFigure);
	}

	/**
	 * Example: a box of (10,10,20,20) fills 9..30 and outlines at 8 and 31, so the border closely
	 * surrounds the fill. The caller's colour is restored afterwards.
	 */
	private void drawFocus(Graphics g) {
		//draw focus effect when the figure is on focus
		if (onFocus) {
			Color oldColor = g.getColor();
			Rectangle r = displayBox();
			g.setColor(FOCUS_BG_COLOR);
			g.fillRect(r.x-1, r.y-1, r.width+2, r.height+2);
			g.setColor(FOCUS_BORDER_COLOR);
			g.drawRect(r.x-2, r.y-2, r.width+3, r.height+3);
			g.setColor(oldColor);
		}
	}

	

	/**
	 * Only changes the flag. The highlight appears on the next draw.
	 */
	public void setOnFocus(boolean focusState) {
		onFocus = focusState;

	}
	/**
	 * Deliberately empty, because this figure cannot be dragged.
	 */
	public void setDragged(boolean b) {
		// dragging is not supported for this figure
	}

}
