package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.MatteBorder;

/**
 * ToolBarPanel with JToolBarPosition management.
 */
public class ToolBarPanel extends JPanel {
	/** Tool bar is floating. */
	public final static Object FLOATING = "floating";
	
	/**
	 * The current position of the toolbar.
	 */
	protected Object fToolBarPosition = BorderLayout.NORTH;

    /**
     * At most one toolbar is held; adding another replaces it.
     */
    public JToolBar	fToolBar;
    
	/**
	 * The constructor. 
	 */
	public ToolBarPanel() {
		this.setLayout(new BorderLayout(0, 4));
		this.setBackground(Global.BACKGROUND_COLOR_TOOLS);
	}

	/**
	 * Constructor with the specification of the tool bar position. 
	 */
	public ToolBarPanel(final Object toolBarPosition) {
		this.setLayout(new BorderLayout(0, 4));
		fToolBarPosition = toolBarPosition;
		this.setBackground(Global.BACKGROUND_COLOR_TOOLS);
	}
	
	/**
	 * Adds the specified component to the panel.
	 *
	 * @param comp - the specified component to be added
	 * @return - the component argument
	 */
	public Component add(Component comp) {
		Object position = BorderLayout.CENTER;
		if (comp instanceof JToolBar) {
		    position = fToolBarPosition;
		}
		// Goes through this class's add(Component, Object), so toolbars get replaced and oriented.
		add(comp, position);
		return comp;
	}

    /**
     * Adds the specified component to this container with the 
     * specified constraints to the panel.
     *
     * @param comp - the component to be added
     * @param constraints - an object expressing layout constraints 
     * for this component
     */
    public void add(Component comp, Object constraints) {
        JToolBar oldToolBar = fToolBar;
	    if (comp instanceof JToolBar) {
	        
            // The old toolbar is removed and hidden before the new one takes its place.
            if (oldToolBar != null) {
                    remove(oldToolBar);
                    oldToolBar.setVisible(false);
	        }
	        fToolBar = (JToolBar) comp;
	        fToolBarPosition = constraints;
	        
            // Toolbars need non-null constraints here. WEST and EAST make them vertical, any other
            // value horizontal.
            if (constraints.equals(BorderLayout.WEST) ||
                    constraints.equals(BorderLayout.EAST)) {
                fToolBar.setOrientation(JToolBar.VERTICAL);
            } else {
                fToolBar.setOrientation(JToolBar.HORIZONTAL);
            }
            
	        comp.setVisible(true);
	        fToolBar.setBorder(new MatteBorder(0, 0, 1, 0, Global.LINE_BORDER_COLOR_PALETTE));
	    } 
	    super.add(comp, constraints);
    }
    
	/**
	 * Records the position for toolbars added through other paths. Null constraints keep the last
	 * position.
	 */
	protected void addImpl(Component comp, Object constraints, int index) {
	    if (comp instanceof JToolBar) {
	        if (constraints != null) {
	            fToolBarPosition = constraints;
	        } 
	    }
	    super.addImpl(comp, constraints, index);
	}
	
	/**
	 * @return the toolbar's position.
	 */
	public Object getToolBarPosition() {
	    // A null position is reported as FLOATING.
	    if (fToolBarPosition == null) {
	        return FLOATING;
	    }
		return fToolBarPosition;
	}
    
    /**
     * Causes this toolbar panel to be shown or hidden.
     */
    public void setVisible(boolean visibility) {
        // Only the toolbar is shown or hidden; the panel's own visibility is never changed.
        if (fToolBar != null) {
            fToolBar.setVisible(visibility);
        }
    }
    
    /**
     * @return the JToolbar
     */
    public JToolBar getToolBar() {
        return fToolBar;
    }

	/**
	 * @return the preferred size of this ToolbarPanel.
	 */
	public Dimension getPreferredSize() {
	    // A "Block" panel lays out its parent before its size is computed.
		String name = getName();
		// The name must be non-null. "Diagrams.Block" yields "Block", and a name without a '.' is
		// compared whole.
		if ("Block".equals(name.substring(name.indexOf(".")+1))) {			
			getLayout().layoutContainer(getParent());
		}
	    
	    return super.getPreferredSize();
	}
}// class
