package DE.allevel.ad.pdraw.figures;

import java.awt.Font;

/**
 * This class is just a special CommentTextFigure with different font.
 * It shall never be selected.
 *
 */
public class OutputIfcTextFigure extends CommentTextFigure {

    private static final long serialVersionUID = 2838215103053408702L;
    protected static String FONT_NAME = "dialog";
    protected static int FONT_SIZE = 6;
    protected static int FONT_STYLE = Font.PLAIN;

    /** Determine whether a point is contained within this figure.*/
    @Override
    public boolean containsPoint(int x, int y) {
        // Always false, so clicks never hit this text and it cannot be selected.
        return false;
    }

    @Override
    public Font createCurrentFont() {
        // Built from this class's own font constants; a new Font is created on every call.
        Font f=new Font(FONT_NAME,FONT_STYLE,FONT_SIZE);
        return f;
    }
}
