package DE.allevel.ad.net;

import CH.ifa.draw.standard.FigureDrawInfo;

import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.PrintImageFigure;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

/**
 * The LogoLockedImageFigure class
 *
 */
public class LogoLockedImageFigure extends PrintImageFigure {
    private static final long serialVersionUID = 6272871291939182274L;

    /**
     * Constructs a LogoLockedImageFigure.
     */
    public LogoLockedImageFigure() {
        super();
    }
    /**
     * Constructs a LogoLockedImageFigure.
     */
    public LogoLockedImageFigure(Image image, String fileName, Point origin) {
        // Image, file name and origin are passed unchanged to PrintImageFigure.
        super(image, fileName, origin);
    }
    /**
     * Draws the ImageFigure with the given graphics.
     */
    public void draw(Graphics g) {
        // All three draw overloads delegate unchanged, so this figure draws exactly as
        // PrintImageFigure does.
        super.draw(g);
    }
    /**
     * Draws the ImageFigure with the given graphics and Info.
     */
    public void draw(Graphics g, FigureDrawInfo fdi) {
        super.draw(g, fdi);
    }
    /**
     * Draws the ImageFigure with the given graphics, Info and the BlockFigure.
     */
    public void draw(Graphics g, FigureDrawInfo fdi, BlockFigure blockFigure) {
        super.draw(g, fdi, blockFigure);
    }
}
