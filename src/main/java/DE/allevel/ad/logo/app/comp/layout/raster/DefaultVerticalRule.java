/*
 * Layout rule returning direction 0 and alignment 10, the vertical counterpart.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

public class DefaultVerticalRule implements LayoutRule {

    public int getDirection() {
        return 0;
    }

    public int getAlignment() {
        return 10;
    }
}
