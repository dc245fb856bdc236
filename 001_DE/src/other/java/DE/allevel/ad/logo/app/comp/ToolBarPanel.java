/*
 * Lays out a BorderLayout panel that holds at most one JToolBar at a remembered border position,
 * with other components placed in the center. Adding a new tool bar removes and hides the previous
 * one, records its position and sets its orientation from that position. Hiding or showing the
 * panel only toggles the tool bar.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ToolBarPanel extends JPanel {
	public static final Object FLOATING = "floating";
	protected Object fToolBarPosition = BorderLayout.NORTH;
	public JToolBar fToolBar;

	public ToolBarPanel() {
		super();
		setLayout(new BorderLayout());
	}
	public ToolBarPanel(Object toolBarPosition) {
	super();
	setLayout(new BorderLayout());
	fToolBarPosition = toolBarPosition;
	}
	@Override
	public Component add(Component comp) {
		// A component without constraints goes to the center unless it is a tool bar, which reuses
		// the last recorded position, NORTH by default.
		Object position = BorderLayout.CENTER;

		if (comp instanceof JToolBar) {
			position = fToolBarPosition;
		}

		add(comp, position);
		return comp;
	}
	@Override
	public void add(Component comp, Object constraints) {
		JToolBar oldToolBar = fToolBar;
		
		if (comp instanceof JToolBar) {
			if (oldToolBar != null) {
				// remove old tool bar
				remove(oldToolBar);
				oldToolBar.setVisible(false);
			}
			fToolBar = (JToolBar) comp;
			fToolBarPosition = constraints;
			// Constraints must be non-null for a tool bar here; WEST or EAST makes it vertical,
			// anything else horizontal.
			if (constraints.equals(BorderLayout.WEST) || constraints.equals(BorderLayout.EAST))
				fToolBar.setOrientation(SwingConstants.VERTICAL);
			else
				fToolBar.setOrientation(SwingConstants.HORIZONTAL);
			comp.setVisible(true);
		}

		super.add(comp, constraints);
	}
	/**
	 * Adds the specified component to the container. If the component
	 * is a JToolBar and constraints are given, they are stored as the
	 * tool bar position. 
	 * @see javax.swing.JComponent#addImpl(java.awt.Component, java.lang.Object, int)
	 */
	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		if (comp instanceof JToolBar) {
			if (constraints != null)
				fToolBarPosition = constraints;
		}
		
		super.addImpl(comp, constraints, index);
	}
	/**
	 * A null position, possible only through the one-argument constructor, is reported as
	 * FLOATING.
	 */
	public Object getToolBarPosition() {
		if (fToolBarPosition == null)
			return FLOATING;
		else
			return fToolBarPosition;
	}
	@Override
	public void setVisible(boolean visibility) {
		// Super is not called, so the panel itself keeps its visibility.
		if (fToolBar != null)
			fToolBar.setVisible(visibility);
	}
	public JToolBar getToolBar() {
		return fToolBar;
	}
}
/* end of file */
