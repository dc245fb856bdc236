/*
 * Layout rule returning direction 1 and alignment 10 for horizontal raster flows.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

public class DefaultHorizontalRule implements LayoutRule {

    public int getDirection() {
        return 1;
    }

    public int getAlignment() {
        return 10;
    }
}
