package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.Dimension;
import java.awt.Font;

/**
 * This class is used for the raster values. Because it's used in many very controls. We must have a class
 * that contained these values. This class is an abstract type and it must not be instantiated.
 *
 */
public abstract class LayoutUtils implements RasterConstants {

    /**
     * Each RASTER_n is n times the 24-pixel unit, e.g. RASTER_20 = 24 * 20 = 480. These fields are
     * not final. The combo box and spinner sizes below copy their values at class initialization,
     * so later changes to RASTER_2, RASTER_8 or RASTER_9 do not reach them.
     */
    public static int RASTER_20 = 480;
    public static int RASTER_21 = 504;
    public static int RASTER_19 = 456;
    public static int RASTER_1 = 24;
    public static int RASTER_2 = 48;
    public static int RASTER_3 = 72;
    public static int RASTER_4 = 96;
    public static int RASTER_5 = 120;
    public static int RASTER_6 = 144;
    public static int RASTER_7 = 168;
    public static int RASTER_8 = 192;
    public static int RASTER_9 = 216;
    public static int RASTER_10 = 240;
    public static int RASTER_11 = 264;
    public static int RASTER_12 = 288;
    public static int RASTER_13 = 312;
    public static int RASTER_14 = 336;
    public static int RASTER_15 = 360;
    public static int RASTER_16 = 384;
    public static int RASTER_17 = 408;

    /** Width of the combo box when its opened. */
    public static int OPEN_COMBOBOX_WIDTH = RASTER_8;

    /** Height of the combo box when its opened. */
    public static int OPEN_COMBOBOX_HEIGHT = RASTER_9;

    /** Size of the combo box when its opened. */
    public static Dimension OPEN_COMBOBOX_SIZE = new Dimension(OPEN_COMBOBOX_WIDTH,
            OPEN_COMBOBOX_HEIGHT);

    /** Size of a spinner two rasters wide. */
    public static Dimension TWO_RASTER_SPINNER_SIZE = new Dimension(RASTER_2, OPEN_COMBOBOX_HEIGHT);

    /** Raster font type. */
    public static Font RASTER_FONT = new Font("Arial unicode", Font.PLAIN, 12);

    /**
     * Rounds both sides of a dimension up to the raster.
     * @param originalSize Original dimension size.
     * @return The result size.
     */
    public static Dimension getRasterSize(Dimension originalSize) {
        // originalSize must not be null; each side is rounded on its own, e.g. 50x24 becomes
        // 72x24.
        int w = originalSize.width;
        int h = originalSize.height;

        // Get raster size
        return new Dimension(getRasterSize(w), getRasterSize(h));
    }

    /**
     * Rounds a length up to the next multiple of the raster unit.
     * @param len Integer value.
     * @return The rounded length, or the length itself if it is already on the raster.
     */
    public static int getRasterSize(int len) {
        // Only a positive remainder rounds up: 50 gives 50 / 24 = 2, plus 1, times 24 = 72. Zero,
        // exact multiples and negative lengths are returned unchanged.
        if (len % 24 > 0) {
            int amount = len / 24;
            amount = amount + 1;
            return amount * 24;
        }
        return len;
    }

    /**
     * Checks whether a length is a multiple of the raster unit.
     * @param len The length of the number.
     * @return True if it's raster size.
     */
    public static boolean isRasterSize(int len) {
        // Zero and negative multiples such as -48 also count as on the raster.
        return (len % 24 == 0);
    }
}
