package DE.allevel.ad.logo.app.comp;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.ToolBarUI;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * A tool bar that can be hidden, shown again, floated, docked, etc.
 */
public class HideableToolBar extends RolloverButtonToolBar {
    /**
     * Only stored here; of these flags, this class itself reads just fFloatingFrameAutoResized, in
     * setVisible.
     */
    protected boolean fAlwaysOnTop = true;
    protected boolean fFloatingFrameResizable;
    protected boolean fFloatingFrameAutoResized;
    /**
     * One UI instance per tool bar, reinstalled by updateUI, so its frame, title and icon survive
     * look-and-feel changes.
     */
    protected TitledToolBarUI fTitledToolBarUI = new TitledToolBarUI(this);

    /**
     * Creates a new tool bar.
     */
    public HideableToolBar() {
        // Field initializers run only after the superclass constructor, so the titled UI must be
        // installed here. An updateUI call made during super() still sees the field as null.
        setUI(fTitledToolBarUI);
    }

    /**
     * Creates a new tool bar with the specified <code>color</code>.
     * 
     * @param color
     *            the color desired
     */
    public HideableToolBar(Color color) {
        super(color);
        setUI(fTitledToolBarUI);
    }

    /**
     * Creates a new tool bar with the specified <code>orientation</code>.
     * 
     * @param orientation
     *            the orientation desired
     */
    public HideableToolBar(int orientation) {
        super(orientation);
        setUI(fTitledToolBarUI);
    }

    /**
     * @see JToolBar#getUI
     */
    public ToolBarUI getUI() {
        // Always returns the titled UI, which the casts in this class rely on.
        return fTitledToolBarUI;
    }

    /**
     * Returns a reference to the floating frame of this toolbar.
     */
    public JFrame getFloatingFrame() {
        return ((TitledToolBarUI) getUI()).getFrame();
    }

    /**
     * Returns <code>true</code> if floating frame is to be always on top.
     */
    public boolean isAlwaysOnTop() {
        return fAlwaysOnTop;
    }

    /**
     * Is this tool bar currently floating?
     */
    public boolean isFloating() {
        return ((TitledToolBarUI) getUI()).isFloating();
    }

    /**
     * Returns <code>true</code> if floating frame is to be automatically
     * resized depending upon the preferred size of the toolbar.
     */
    public boolean isFloatingFrameAutoResized() {
        return fFloatingFrameAutoResized;
    }

    /**
     * Returns true if floating frame is resizable.
     */
    public boolean isFloatingFrameResizable() {
        return fFloatingFrameResizable;
    }

    /**
     * Sets whether or not this floating toolbar is always on top of other
     * windows.
     * 
     * @param newAlwaysOnTop
     */
    public void setAlwaysOnTop(boolean newAlwaysOnTop) {
        fAlwaysOnTop = newAlwaysOnTop;
    }

    /**
     * Sets whether this tool bar is currently floating or not.
     * 
     * @param b
     *            true for floating
     * @param loc
     *            point used as the location if <code>b</code> is true
     */
    public void setFloating(boolean b, Point loc) {
        ((TitledToolBarUI) getUI()).setFloating(b, loc);
    }

    /**
     * Sets reference to floating frame for this toolbar.
     * 
     * @param frame
     *            toolbars floating frame (must be valid)
     */
    public void setFloatingFrame(JFrame frame) {
        ((TitledToolBarUI) getUI()).setFrame(frame);
    }

    /**
     * Sets wheater or not the floating frame is to be automatically resized
     * during docking/floating.
     * 
     * @param newFloatingFrameAutoResized
     *            whether frame is to be automatically resized
     */
    public void setFloatingFrameAutoResized(boolean newFloatingFrameAutoResized) {
        fFloatingFrameAutoResized = newFloatingFrameAutoResized;
    }

    /**
     * Sets resizability of floating frame.
     * 
     * @param newFloatingFrameResizable
     *            whether or not floating frame is resizable
     */
    public void setFloatingFrameResizable(boolean newFloatingFrameResizable) {
        fFloatingFrameResizable = newFloatingFrameResizable;
    }

    /**
     * Set the flowing frame title name.
     * 
     * @param title
     *            toolbars title
     */
    public void setTitle(String title) {
        ((TitledToolBarUI) getUI()).setTitle(title);
    }

    /**
     * Set the flowing frame icon name.
     * 
     * @param imageIcon
     *            toolbars icon
     */
    public void setImageIcon(ImageIcon imageIcon) {
        ((TitledToolBarUI) getUI()).setImageIcon(imageIcon);
    }

    @Override
    public void setVisible(boolean visibleFlag) {
        // The bar's own visibility is set first, so a pack below measures the new state.
        super.setVisible(visibleFlag);
        boolean floatingToolBar_ = ((BasicToolBarUI) getUI()).isFloating();
        Window w = (Window) SwingUtilities.getAncestorOfClass(Window.class, this);
        if (w != null) {
            // A floating bar owns its window, so that whole window is shown or hidden along with
            // the bar.
            if (floatingToolBar_) {
                w.setVisible(visibleFlag);
                if (isFloatingFrameAutoResized()) {
                    // The window is packed only when auto-resizing is enabled, so it fits the
                    // bar's current preferred size.
                    w.pack();
                }
            }
            else {
                // When docked, the ancestor is the hosting window. It is not hidden, only
                // revalidated so its layout takes up or gives back the bar's space.
                w.validate();
            }
        }
    }

    /**
     * Reinstalls the titled tool bar UI after the UI has been updated.
     */
    public void updateUI() {
        super.updateUI();
        // super.updateUI installs the look-and-feel default UI; this puts the titled UI back.
        setUI(fTitledToolBarUI);
    }

    public ComponentUI getComponentUI() {
        return getUI();
    }
}
