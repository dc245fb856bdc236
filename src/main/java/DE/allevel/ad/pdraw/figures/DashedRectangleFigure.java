package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.RectangleFigure;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

/**
 * A figure that draws an dashed rectangle.
 */

public class DashedRectangleFigure extends RectangleFigure {

    /**
     * Doesn't set the display box. Clients have to setDisplayBox().
     */
    public DashedRectangleFigure()
    {
    }

    /**
     * Create a DashedRectangleFigure with given orign and corner
     * @param origin Start point of this figure
     * @param corner End point of this figure
     */
    public DashedRectangleFigure(Point origin, Point corner)
    {
        super(origin,corner);
    }

    public void draw(Graphics g)
    {
        // Draws on a copy so the dashed stroke does not leak into the caller's Graphics.
        Graphics g2 = g.create();
        //Pre Java 1.2 no dashed lines possible
        if(g2 instanceof Graphics2D)
        {
            // Draws 5 units, then skips 5. A phase of 5 starts the pattern inside the gap.
            Stroke dashedStroke = new BasicStroke(1.0f,
                    BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER,
                    10.0f,
                    new float []{ 5.0f, 5.0f, 5.0f, 5.0f },
                    5.0f);
             ((Graphics2D)g2).setStroke(dashedStroke);
        }
        
        super.draw(g2);
    }
}
