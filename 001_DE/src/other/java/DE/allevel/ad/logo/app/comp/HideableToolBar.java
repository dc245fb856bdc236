package DE.allevel.ad.logo.app.comp;

import java.awt.Point;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ToolBarUI;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Extended <code>JToolBar</code> that can be hidden.
 */
public class HideableToolBar extends RolloverButtonToolBar {

    /**
     * Creates a new <code>HideableToolBar</code>.
     *
     */
    public HideableToolBar()
    {
        super();
        // The UI is set again here because fTitledToolBarUI is assigned only after the superclass
        // constructor returns. During that constructor the overridden updateUI() sees the field as
        // null.
        setUI(fTitledToolBarUI);
    }

    /**
     * Creates a new <code>HideableToolBar</code>.
     *
     * @param orientation Orientation of the ToolBar, ie. HORIZONTAL or VERTICAL
     */
    public HideableToolBar(int orientation)
    {
        super(orientation);
        setUI(fTitledToolBarUI);
    }

    /**
     * Returns the currently used TitledToolBarUI.
     *
     * @return The used UI.
     */
    public ToolBarUI getUI()
    {
        // Always returns this toolbar's TitledToolBarUI, whatever setUI() last installed. The
        // casts in the methods below rely on this.
        return fTitledToolBarUI;
    }

    /**
     * Returns the frame used when floating.
     *
     * @return The frame.
     */
    public JFrame getFloatingFrame()
    {
        return ((TitledToolBarUI)getUI()).getFrame();
    }

    /**
     * Returns true if the toolbar is placed always in front of the main window.
     *
     * @return True if toolbar is always in front.
     */
    public boolean isAlwaysOnTop()
    {
        return fAlwaysOnTop;
    }

    /**
     * Tells whether the toolbar is currently floating or not.
     *
     * @return True if toolbar is floating.
     */
    public boolean isFloating()
    {
        return ((TitledToolBarUI)getUI()).isFloating();
    }

    /**
     * Checks if auto resize is set.
     *
     * @return True if auto resize is set.
     */
    public boolean isFloatingFrameAutoResized() {
        return fFloatingFrameAutoResized;
    }

    /**
     * Checks if resizeability is enabled.
     *
     * @return True if resizeable is set.
     */
    public boolean isFloatingFrameResizable() {
        return fFloatingFrameResizable;
    }

    /**
     * Sets the value for always on top.
     *
     * @param newAlwaysOnTop True if toolbar should always be in front of main window.
     */
    public void setAlwaysOnTop(boolean newAlwaysOnTop)
    {
        fAlwaysOnTop = newAlwaysOnTop;
    }

    /**
     * If true the toolbar is placed in a separate frame.
     * The position of the frame is set where the toolbar is placed in the main window.
     * In consequence it is interpreted as an offset which has to be added to
     * the main window's position.
     *
     * @param b True if toolbar should be floating.
     * @param p Position of toolbar.
     */
    public void setFloating(boolean b, Point p) {
        ((TitledToolBarUI)getUI()).setFloating(b, p);
    }

    /**
     * Defines the frame the toolbar uses while floating.
     *
     * @param frame The used frame.
     */
    public void setFloatingFrame(JFrame frame)
    {
       ((TitledToolBarUI)getUI()).setFrame(frame);
    }

    /**
     * If true the toolbar's frame is sizes according to the size of its content.
     * 
     * @param newFloatingFrameAutoResized True if the frame is resized automatically.
     */
    public void setFloatingFrameAutoResized(boolean newFloatingFrameAutoResized) {
        fFloatingFrameAutoResized = newFloatingFrameAutoResized;
    }

    /**
     * Sets the toolbar resizeable if the value is true.
     *
     * @param newFloatingFrameResizable True if toolbar's frame is resizeable.
     */
    public void setFloatingFrameResizable(boolean newFloatingFrameResizable) {
        fFloatingFrameResizable = newFloatingFrameResizable;
    }
    
    /**
     * Sets the title of the Toolbars menu and of the 
     * title bar if the toolbar is floating.
     *
     * @param title The new title.
     */    
    public void setTitle(String title) {
        ((TitledToolBarUI)getUI()).setTitle(title);
    }

    /**
     * Sets the icon of the toolbar.
     *
     * @param imageIcon The icon that is drawn instead of the toolbar's title
     * button if a title is defined.
     */    
    public void setImageIcon(ImageIcon imageIcon) {
        ((TitledToolBarUI)getUI()).setImageIcon(imageIcon);
    }

    /**
     * Visualize or hide the toolbar's components and in case of a
     * floating toolbar its frame.
     */
    public void setVisible(boolean visible) {
        // The toolbar's own visibility changes first. Then its enclosing window is adjusted.
        super.setVisible(visible);

        getParent();
        boolean isFloating = ((BasicToolBarUI)getUI()).isFloating();
        // The nearest Window ancestor is the floating frame while floating and the main window
        // while docked.
        Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class, this);
        if (window != null) {
            // A floating frame is shown or hidden together with the toolbar. It is repacked only
            // when auto-resize is set.
            if (isFloating) {
                window.setVisible(visible);
                if (isFloatingFrameAutoResized())
                    window.pack();
            } else 
                window.validate();

        }
    }

    
    /**
     * Updates the UI and sets the TitledToolBarUI again.
     */
    public void updateUI() {
        super.updateUI();
        // A look-and-feel change installs that look-and-feel's toolbar UI. Setting the titled UI
        // again afterwards keeps the title button and floating frame.
        setUI(fTitledToolBarUI);
    }


// --------------------------------------------------------------------
//  member Variables 
// --------------------------------------------------------------------

    /**
     * True if toolbar should always be in front of
     * main window.
     */
    protected boolean fAlwaysOnTop = true;

    /**
     * True if toolbar allows to resize its
     * frame.
     **/
    protected boolean fFloatingFrameResizable;

    /**
     * Determines if the floatingframeis automatically
     * resized according to its components.
     */
    protected boolean fFloatingFrameAutoResized;
    
    /**
     * Defines the UI Object.
     */
    protected TitledToolBarUI fTitledToolBarUI = new TitledToolBarUI(this);
}
