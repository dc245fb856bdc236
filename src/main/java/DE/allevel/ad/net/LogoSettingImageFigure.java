/*
 * Image figure that paints a grey focus frame behind its image while its focus flag is set. Each
 * of the three draw overloads paints the focus first and then delegates to the superclass, so the
 * image lands on top of the frame.
 */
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
 * It will paint the focus rectangle before draw the image.
 */
public class LogoSettingImageFigure extends PrintImageFigure implements FocusDragFigure {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays false until setOnFocus sets it, so a new figure draws without a frame.
	 */
	protected boolean onFocus;

	static final Color FOCUS_BORDER_COLOR = new Color(0xA1, 0xA1, 0xA1);

	static final Color FOCUS_BG_COLOR = new Color(0xEB, 0xE6, 0xE6);

	public LogoSettingImageFigure() {
	}

	public LogoSettingImageFigure(Image image, String fileName, Point origin) {
		super(image, fileName, origin);
	}

	@Override
	public void draw(Graphics g) {
		drawFocus(g);
		super.draw(g);
	}

	@Override
	public void draw(Graphics g, FigureDrawInfo fdi) {
		drawFocus(g);
		super.draw(g, fdi);
	}

	@Override
	public void draw(Graphics g, FigureDrawInfo fdi, BlockFigure blockFigure) {
		drawFocus(g);
		super.draw(g, fdi, blockFigure);
	}

	/**
	 * The fill reaches one pixel beyond the display box on each side, and the outline sits two
	 * pixels out. Example: for a box at (10,10) of size 20x20, the fill is (9,9,22,22) and the
	 * outline is (8,8,23,23). The old colour is restored afterwards so the caller's Graphics is
	 * unchanged.
	 */
	private void drawFocus(Graphics g) {
		if (onFocus) {
			Color oldColor = g.getColor();
			Rectangle r = displayBox();
			g.setColor(FOCUS_BG_COLOR);
			g.fillRect(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
			g.setColor(FOCUS_BORDER_COLOR);
			g.drawRect(r.x - 2, r.y - 2, r.width + 3, r.height + 3);
			g.setColor(oldColor);
		}
	}

	@Override
	public void setOnFocus(boolean focusState) {
		this.onFocus = focusState;
	}

	@Override
	public void setDragged(boolean b) {
	}
}
