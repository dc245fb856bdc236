/*
 * Shows an editor's content inside a window it does not own: either the window of another editor's
 * surface or one passed in. Both constructors skip the base class's frame setup and call init,
 * which gives this surface its own WindowManager and a border layout. setEditor deactivates the
 * previous editor and clears the panel. It then rebuilds the panel from the new editor's status
 * line and view, or from the default toolbar when given null, and revalidates.
 */
package DE.allevel.ad.logo.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;

import javax.swing.JComponent;

/**
 * ApplicationSurface that has no frame of its own.
 * It uses the window of the surface of another editor or a given window.
 */
public class InternApplicationSurface extends ApplicationSurface {

	/**
	 * Hides the base class's JFrame field, so getWindow returns this window instead of a frame.
	 */
	private Window fWindow;

	/**
	 * Constructor for InternApplicationSurface.
	 */
	public InternApplicationSurface(Editor editor) {
		// The editor must already be attached to a surface, or this call fails with a
		// NullPointerException.
		Window window = editor.getApplicationSurface().getWindow();
		setWindow(window);
		init();
	}
	
	public InternApplicationSurface(Window window) {
		fWindow = window;
		init();
	}

	private void init() {
		fWindowManager = new WindowManager();
		setBackground(Color.YELLOW);
		setLayout(new BorderLayout());
	}

	/**
	 * @see #setWindow(Window)
	 */
	public Window getWindow() {
		return fWindow;
	}

	/**
	 * Unlike the base class, this touches no menu bar and does not record the status line in a
	 * field.
	 */
	public void setEditor(Editor editor) {
		if (editor == fEditor && editor != null)
			return;

		if (fEditor != null)
			fEditor.deactivate();
		setVisible(false);

		fEditor = editor;
		removeAll();

		if (editor != null) {
			StatusLine statusLine = editor.getStatusLine();
			if (statusLine != null)
				add(statusLine, BorderLayout.SOUTH);

			fWindowManager.getViewPanel().removeAll();
			// The view's component goes in directly, without the MDI wrapper the base class uses.
			fWindowManager.getViewPanel().add(editor.getView().getViewComponent());
			fWindowManager.closeAllWindows();

			editor.activate(this);
			setVisible(true);
		} else {
			Editor defaultEditor = fApplication.getDefaultEditor();
			if (defaultEditor != null){			// for DefaultEditor

				defaultEditor.setApplication(fApplication);
				defaultEditor.setApplicationSurface(this);

				fWindowManager.closeAllWindows();
				
				
				JComponent standardToolBarPanel = getWindowManager().getToolbarPanel("Standard", BorderLayout.NORTH);
				standardToolBarPanel.add(defaultEditor.getMenuManager().getDefaultToolBar(fApplication.getToolbarActionGroup()));

				
				
			} else {
				// for DefaultEditor initialisieren
				fApplication.getMenuManager().getMenuActionGroup(null);

				fWindowManager.closeAllWindows();

				JComponent standardToolBarPanel = getWindowManager().getToolbarPanel("Standard", BorderLayout.NORTH);
				standardToolBarPanel.add(fApplication.getMenuManager().getToolBar(null));

			}

			fWindowManager.getViewPanel().removeAll();

		}

		// Added without a constraint, so BorderLayout places the desktop panel in the center,
		// above the status line.
		add(fWindowManager.getDesktopPanel());
		setVisible(true);
		this.validate();
		this.repaint();
	}

	public void setWindow(Window svTempWindow) {
		fWindow = svTempWindow;
	}
}
