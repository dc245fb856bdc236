package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.Application;

import java.awt.Component;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
	Extension of BasicToolBarUI class implementing the creation of a custom floating window.
*/
public class TitledToolBarUI extends BasicToolBarUI {
	protected JFrame floatFrame;
	protected String floatTitle = "";
	protected ImageIcon fFloatImageIcon;
	protected LayoutManager dockedLayout;
	protected Window fOwnerWindow;
	public JComponent fToolBar; 
	
public TitledToolBarUI(){
	super();
}
public TitledToolBarUI(JComponent toolBar){
	super();
	fToolBar = toolBar;
}
/**
 * Helper method for checking dock locations for toolbars.
 * @param c component to check
 * @param p point to check against
 * @return if the position is a dockable location
*/
@Override
public boolean canDock(Component c, Point p) {
	boolean result = false;
	if (c.contains(p)) {
		int dockingSensitivity = (toolBar.getOrientation() == SwingConstants.HORIZONTAL) ? toolBar.getSize().height : toolBar.getSize().width;
		if (p.y < dockingSensitivity)
			result = true;
		if (p.y > c.getSize().height - dockingSensitivity)
			result = true;
		if (p.x < dockingSensitivity)
			result = true;
		if (p.x > c.getSize().width - dockingSensitivity)
			result = true;
	}	
	return result;
}
/**
 * you do not need to <code>produce</code> imageIcons for <em>every</em>
 * ToolBarPanel
 * 
 * You should provide one ImageIcon per ToolBar, not one per ActionButton
 */
public void setImageIcon(ImageIcon imageIcon) {
	fFloatImageIcon = imageIcon;
	if (floatFrame != null) {
		floatFrame.setIconImage(imageIcon.getImage());
	}
}
/**
 * Factory method for creating a new frame to serve as the floating window.
 * This can be reimplemented to create specialized frames.
 * @param toolbar the associated toolbar
 * @return the newly-created JFrame
 */
@Override
public JFrame createFloatingFrame(JToolBar toolbar) {
	Window window = SwingUtilities.getWindowAncestor(toolbar);
	JFrame frame;
	WindowListener wl = createFrameListener();
	HideableToolBar hidableToolBar = ((HideableToolBar) toolbar);
	Window ownerWindow = getOwnerWindow();
	if (hidableToolBar.isAlwaysOnTop()) {
		frame = floatFrame = new FrameDialog(ownerWindow);
		((FrameDialog) floatFrame).setAutoResized(hidableToolBar.isFloatingFrameAutoResized());
	} else {
		frame = floatFrame = new JFrame(toolbar.getName(), window != null
				? window.getGraphicsConfiguration()
				: null);
	}
	frame.addWindowListener(wl);
	frame.setResizable(hidableToolBar.isFloatingFrameResizable());
	// floatTitle starts as "", so the title is replaced unless setTitle(null) was called.
	if (floatTitle != null) {
		frame.setTitle(floatTitle);
	}
	if (fFloatImageIcon != null) {
		frame.setIconImage(fFloatImageIcon.getImage());
	}
	else if (ownerWindow instanceof Frame){
		frame.setIconImage(((Frame) ownerWindow).getIconImage());
	}
	
	return floatFrame;
}
public static ComponentUI createUI(JComponent c) {
	TitledToolBarUI toolBarUI = new TitledToolBarUI();
	// The owner may be null here. getOwnerWindow() then resolves it when first needed.
	Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, c);
	toolBarUI.setOwnerWindow(frame);
	return toolBarUI;
}
/**
 * Moves the toolbar to a new position. If the new position is within a dragable distance of a known Container, it will dock with that container. If it is not near a container, it will look for a container to float this toolbar in. If there is no container available, it will not move the toolbar.
 * @param position new location for the toolbar
 * @param origin where the cursor was clicked, relative to the toolbar
 */
@Override
public void dragTo(Point position, Point origin) {
	super.dragTo(position, origin);
}
@Override
protected RootPaneContainer createFloatingWindow(JToolBar toolbar) {
	// BasicToolBarUI creates its floating window through this method, so all floating windows come
	// from createFloatingFrame().
	return createFloatingFrame(toolbar);
}
public JFrame getFrame() {
	return floatFrame;
}
public Window getOwnerWindow() {
	// Lookup order: cached value, then the window containing fToolBar, then the active application
	// surface's window cast to Frame.
	if (fOwnerWindow == null) {
		fOwnerWindow = (Window) SwingUtilities.getAncestorOfClass(Window.class, fToolBar);
	}
	if (fOwnerWindow == null) {
		fOwnerWindow = (Frame) Application.getInstance().getActiveApplicationSurface()
				.getWindow();
	}
	return fOwnerWindow;
}
@Override
public void setFloating(boolean b, Point p) {
	// The location is set before super.setFloating so the floating window opens at p.
	if (b & p != null) {
		setFloatingLocation(p.x, p.y);
	}
	super.setFloating(b, p);
}
public void setFrame(JFrame newFrame) {
	floatFrame = newFrame;
}
public void setOwnerWindow(Window ownerWindow) {
	fOwnerWindow = ownerWindow;
}
public void setTitle(String title) {
	floatTitle = title;
	if (floatFrame != null) {
		floatFrame.setTitle(title);
	}
}
}
/* end of file */
