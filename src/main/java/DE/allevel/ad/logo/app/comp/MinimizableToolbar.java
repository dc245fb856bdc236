/*
 * Adds no behaviour of its own; it only builds a HideableToolBar through the default constructor.
 */
package DE.allevel.ad.logo.app.comp;

/**
 * Toolbar of the simulation (input and output blocks). Hiding, floating and the titled look all
 * come from HideableToolBar.
 */
public class MinimizableToolbar extends HideableToolBar {

    public MinimizableToolbar() {
        super();
    }
}
