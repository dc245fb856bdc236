/*
 * Supplies a direction and alignment value; raster panels hand an instance to their flow layout.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

public interface LayoutRule extends RasterConstants {
    public int getDirection();

    public int getAlignment();
}
