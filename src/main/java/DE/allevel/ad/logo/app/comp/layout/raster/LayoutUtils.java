/*
 * Raster multiples (RASTER_n is n times RASTER_SIZE) and sizes built from them, all computed once
 * when the class initializes, with helpers that round lengths and dimensions up to the next raster
 * multiple.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.Dimension;

/**
 * Raster size constants and helpers that round sizes up to the raster.
 */
public abstract class LayoutUtils implements RasterConstants
{

    public static int RASTER_20 = RASTER_SIZE * 20 ;
    public static int RASTER_21 = RASTER_SIZE * 21 ;
    public static int RASTER_19 = RASTER_SIZE * 19 ;
    public static int RASTER_1 = RASTER_SIZE * 1 ;
    public static int RASTER_2 = RASTER_SIZE * 2 ;
    public static int RASTER_3 = RASTER_SIZE * 3 ;
    public static int RASTER_4 = RASTER_SIZE * 4 ;
    public static int RASTER_5 = RASTER_SIZE * 5 ;
    public static int RASTER_6 = RASTER_SIZE * 6 ;
    public static int RASTER_7 = RASTER_SIZE * 7 ;
    public static int RASTER_8 = RASTER_SIZE * 8 ;
    public static int RASTER_9 = RASTER_SIZE * 9 ;
    public static int RASTER_10 = RASTER_SIZE * 10 ;
    public static int RASTER_11 = RASTER_SIZE * 11 ;
    public static int RASTER_12 = RASTER_SIZE * 12 ;
    public static int RASTER_13 = RASTER_SIZE * 13 ;
    public static int RASTER_14 = RASTER_SIZE * 14 ;
    public static int RASTER_15 = RASTER_SIZE * 15 ;
    public static int RASTER_16 = RASTER_SIZE * 16 ;
    public static int RASTER_17 = RASTER_SIZE * 17 ;

    /**
     * These fields are not final, and reassigning one later does not change the Dimension objects
     * already built from it below.
     */
    public static int OPEN_COMBOBOX_WIDTH = RASTER_8 ;
    public static int OPEN_COMBOBOX_HEIGHT = RASTER_9 ;

    public static Dimension OPEN_COMBOBOX_SIZE = new Dimension(OPEN_COMBOBOX_WIDTH, OPEN_COMBOBOX_HEIGHT) ;

    /**
     * Two rasters wide, with the same height as the open combo box.
     */
    public static Dimension TWO_RASTER_SPINNER_SIZE = new Dimension(RASTER_2, OPEN_COMBOBOX_HEIGHT) ;

    public static Dimension getRasterSize(Dimension originalSize)
    {
        int w = originalSize.width ;
        int h = originalSize.height ;
        return new Dimension(getRasterSize(w), getRasterSize(h)) ;
    }

    /**
     * Rounds up: with a raster of 20, 45 leaves 5, so amount is 2 and the result is 60, while 40
     * stays 40; a negative length has a remainder of zero or less and comes back unchanged.
     */
    public static int getRasterSize(int len)
    {
        if (len % RASTER_SIZE > 0)
        {
        	int amount = len / RASTER_SIZE ;
            return (amount + 1) * RASTER_SIZE ;
        }

        return len ;
    }

    public static boolean isRasterSize(int len)
    {
        // Also true for 0 and for negative multiples of the raster.
        return len % RASTER_SIZE == 0 ;
    }

}
