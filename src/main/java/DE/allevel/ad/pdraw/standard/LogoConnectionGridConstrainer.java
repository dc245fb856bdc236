package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.PointConstrainer;
import CH.ifa.draw.standard.GridConstrainer;

import java.awt.Point;

/**
 * Finite grid for LOGO constructions
 */
public class LogoConnectionGridConstrainer extends GridConstrainer {

    /**
     * Create a grid with 2D cell dimensions cx,cy
     */
    public LogoConnectionGridConstrainer(int cx, int cy) {
        super(cx, cy);
    }

    /**
     * Create a grid with the step sizes of the given constrainer.
     */
    public LogoConnectionGridConstrainer(PointConstrainer constrainer) {
        // The step sizes are copied once; later changes to the given constrainer have no effect
        // here.
        this(constrainer.getStepX(), constrainer.getStepY());
    }

    private Point constrainIncrementX(Point p) {
        return new Point((int) (Math.floor((p.x / fGridX) + (0 == p.x % fGridX ? 0 : 1)) * fGridX), p.y);
    }

    /**
     * Constrains only the x coordinate of the point.
     */
    public Point constrainX(Point p) {
        return new Point(getConstrainX(p.x), p.y);
    }

    /**
     * Constrains only the y coordinate of the point.
     */
    public Point constrainY(Point p) {
        return new Point(p.x, getConstrainY(p.y));
    }

    public Point constrainPoint(Point p) {
        return new Point(getConstrainX(p.x), getConstrainY(p.y));
    }

    /**
     * Rounds x up to the next multiple of the grid width.
     */
    protected int getConstrainX(int x) {
        // Rounds up for non-negative x, e.g. grid 10: 23 gives 30 and 20 stays 20. A grid width of
        // 0 throws ArithmeticException.
        return (int) (Math.floor((x / fGridX) + (0 == x % fGridX ? 0 : 1)) * fGridX);
    }

    protected int getConstrainY(int y) {
        // rounds y + 1 down to a multiple of the grid height, then subtracts one
        return (int) (Math.floor((y + 1) / fGridY) * fGridY) - 1;
    }
}
