/*
 * Text figure for input pin labels whose createCurrentFont returns a plain dialog font of size 6
 * and which never reports containing a point, so it cannot be hit.
 */
package DE.allevel.ad.pdraw.figures;

import java.awt.Font;

public class InputIfcTextFigure extends CommentTextFigure {
		private static final long serialVersionUID = 1L;

		private int inputIfcTextFigureSerializedDataVersion = 1;

	    protected static String FONT_NAME  = "dialog";
		   protected static int    FONT_SIZE  = 6;
		   protected static int    FONT_STYLE = 0;
		   
		   public boolean containsPoint(int x, int y) {
		      return false;
		   }
		   public Font createCurrentFont() {
		      return new Font(FONT_NAME, FONT_STYLE, FONT_SIZE);
		   }

}
