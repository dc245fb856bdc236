package DE.allevel.ad.pdraw.figures;

import java.awt.Font;

/**
 * CutConnectTextFigure to draw on descriptions of Cut and Connect
 */
public class CutConnectTextFigure extends CommentTextFigure {

	/**
	 * 64-bit version id.
	 */
	private static final long	serialVersionUID	= 1L;
	private int blockTextFigureSerializedDataVersion = 1;	

	public boolean containsPoint(int x, int y) {
		// Never hit, so clicks reach the figures underneath.
		return false;
	}
	
	public Font createCurrentFont() {
		// Always the class-wide default font, whatever size was set.
		return new Font(FONT_NAME, FONT_STYLE, FONT_SIZE);
	}
	
	protected void updateLocation() {
		// Don't update location	
	}

}
