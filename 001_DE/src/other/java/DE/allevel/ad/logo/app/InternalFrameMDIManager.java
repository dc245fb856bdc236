/*
 * Shows each View as a JInternalFrame on one JDesktopPane, and keeps a frame-to-view table so that
 * frame events can be routed back to their views. open() must run before addView, because it
 * creates the desktop and the table. addView builds and places a frame, registers listeners and
 * then lets the base class record the view and its menu entry; removeView undoes those steps in
 * reverse and activates a remaining view. The manager also listens to each view's model, so that
 * file renames update frame titles and save-state changes reach the status line. The arrange
 * methods tile or cascade every frame on the desktop.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Internal frame based implementation of the <code>MDIManager</code> that uses Swing
 * <code>JInternalFrame</code> to represent a <code>View</code>'s component in the MDI component.
 * The <code>MDIManager</code> uses <code>javax.swing.JDesktopPane</code> as the MDI component.
 */
public class InternalFrameMDIManager extends MDIManager implements ModelFileListener {

	/**
	 * Created in open(); it is null until then, so addView and the arrange methods need open() to
	 * have run.
	 */
	protected JDesktopPane fDesktopPane;
	/**
	 * Keys are JInternalFrames and values are Views; addView, removeView and replaceTopLevelView
	 * keep the keys matched to the frames on the desktop.
	 */
	protected Hashtable fWindowViewDictionary;
	protected MenuManager fMenuManager;
	public ActionFactory fActionFactory;
	public ActionManager fActionManager;

	/**
	 * Distance in pixels between two cascaded frames.
	 */
	public final static int CASCADE_DISTANCE = 20;

	/**
	 * Closing the application window exits the whole application rather than closing a single
	 * view.
	 */
	protected class WindowEventHandler extends WindowAdapter {
		
		public void windowClosing(WindowEvent e) {
			getApplication().exit();
		}
	}

	/**
	 * Both callbacks use the event's source frame to look up its view in fWindowViewDictionary.
	 */
	protected class InternalFrameEventHandler extends InternalFrameAdapter {
		
		// move the view to the top of the views
		public void internalFrameActivated(InternalFrameEvent ive) {
			View view = (View)fWindowViewDictionary.get(ive.getSource());
			changeToView(view);
		}
	
		/**
		 * Frames use DO_NOTHING_ON_CLOSE, so the frame stays on screen until the application's
		 * closeView leads to removeView.
		 */
		public void internalFrameClosing(InternalFrameEvent e) {
			View view = (View) fWindowViewDictionary.get(e.getSource());
			getApplication().closeView(view, 2);
		}
	}

	
	private WindowEventHandler fWindowEventHandler;
	/**
	 * The handler is created lazily and then reused, so the base class's close() removes the same
	 * listener instance that open() added.
	 */
	protected WindowListener getWindowEventHandler() {
		if (fWindowEventHandler == null) {
			fWindowEventHandler = new WindowEventHandler();
		}
		return fWindowEventHandler;
	}
	
	public void addView(View view) {
		JInternalFrame internalFrame = new JInternalFrame("", true, true, true, true);
		
		// map view to internal frame
		fWindowViewDictionary.put(internalFrame, view);

		// add the frame to the desktop
		internalFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// The title is the model file's full path; modelFileChanged refreshes it when the file
		// changes.
		internalFrame.setTitle(getTitleName(view));
		internalFrame.getContentPane().add(view.getViewComponent());
		fDesktopPane.add(internalFrame);

		// register as event listener
		internalFrame.addInternalFrameListener(getInternalFrameEventHandler());
		// Registering here lets modelFileChanged and modelFileSavedStatusChanged reach this
		// frame's view; removeView unregisters it.
		view.getModel().addModelFileListener(this);
		
		internalFrame.setFrameIcon(view.getEditor().getEditorInfo().getIcon());

		// When no view is active yet, the first frame opens maximized; otherwise the new frame
		// copies the active frame's maximized state.
		boolean maximum = true;
		if (getActiveTopLevelView() != null) {
			maximum = getInternalFrame(getActiveTopLevelView()).isMaximum();
		}

		// Bounds are set before maximizing, so the computed rectangle serves as the frame's normal
		// size.
		internalFrame.setBounds(calculateFrameBounds());
		if (maximum) {
			try {
				internalFrame.setMaximum(true);
			}
			catch (PropertyVetoException pve) {
			}
		}
		internalFrame.show();			// show our frames
	
		// The base class appends the view to the view list, links its editor to the application
		// and adds a ChangeToViewAction to the open-views menu.
		super.addView(view);
	}
	
	/**
	 * Arrange the frames side by side (left / right).
	 */
	public void arrangeHorizontal() {
		JDesktopPane desktop = fDesktopPane;
		JInternalFrame[] frames = desktop.getAllFrames();
		
		int deskWidth = desktop.getWidth();
		int deskHeight = desktop.getHeight();
		int agentCount = frames.length;
		// Math.max keeps an empty desktop from dividing by zero; for example, a desktop 900 wide
		// with 3 frames gives widths of 300 at x 0, 300 and 600, and integer division leaves any
		// leftover pixels unused.
		int frameWidth = deskWidth/Math.max(agentCount, 1);
		int frameHeight = deskHeight;

		for (int i = 0; i < frames.length; i++) {
			try {
				// Frames are restored from icon and maximized state before they are resized; a
				// veto skips the rest of the try for that frame, but its bounds are still set.
				frames[i].setIcon(false);
				frames[i].setMaximum(false);
				frames[i].setVisible(true);
			} catch (PropertyVetoException pve){}

			frames[i].setBounds((i*frameWidth), 0, frameWidth, frameHeight);
		}
	}
	
	/**
	 * Arrange the frames one below the other.
	 */
	public void arrangeVertical() {
		JDesktopPane desktop = fDesktopPane;
		JInternalFrame[] frames = desktop.getAllFrames();
		
		int deskWidth = desktop.getWidth();
		int deskHeight = desktop.getHeight();
		int agentCount = frames.length;
		int frameWidth = deskWidth;
		// For example, a desktop 600 high with 4 frames gives heights of 150 at y 0, 150, 300 and
		// 450.
		int frameHeight = deskHeight/Math.max(agentCount, 1);

		for (int i = 0; i < frames.length; i++) {
			try {
				frames[i].setIcon(false);
				frames[i].setMaximum(false);
				frames[i].setVisible(true);
			} catch (PropertyVetoException pve){}

			frames[i].setBounds(0, (i*frameHeight), frameWidth, frameHeight);
		}
	}
	
	/**
	 * Get the recommended bounds of a new frame.
	 */
	private Rectangle calculateFrameBounds() {
		// The loop steps diagonally by 10 until no desktop component sits exactly at that point,
		// then clamps the point to 50 pixels inside the desktop. The size leaves a 10-pixel margin
		// at the right and bottom. For example, on an 800x600 desktop with frames at (10,10) and
		// (20,20), the result is (30,30) with size 760x560.
		Dimension desktopDimension= fDesktopPane.getSize();
		Point point = new Point(0, 0);
		Dimension dimension = null;
		boolean reserved;

		Component[] allFrames = fDesktopPane.getComponents();

		do {
			point.translate(10, 10);
			reserved = false;
			for (int i = 0; i < allFrames.length; i++) {
				if (allFrames[i].getLocation().equals(point)) {
					reserved = true;
				}
			}
		} while(reserved);

		// just a recommendation, we might not get what we asked for
		if (point.x > desktopDimension.width - 50 || point.y > desktopDimension.height - 50) {
			point = new Point(desktopDimension.width - 50, desktopDimension.height - 50);
		}
		// Cloning keeps the desktop's own size object unchanged when width and height are reduced.
		dimension = (Dimension)desktopDimension.clone();
		dimension.width -= 10 + point.x;
		dimension.height -= 10 + point.y;
		
		return new Rectangle(point, dimension);
	}

	/**
	 * Arrange the frames in a "cascading" Style.
	 */
	public void cascadeFrames() {
		JDesktopPane desktop = fDesktopPane;
		JInternalFrame[] frames = desktop.getAllFrames();
		
		int deskWidth = desktop.getWidth();
		int deskHeight = desktop.getHeight();
		int agentCount = frames.length;
		// Each extra frame shrinks the shared size by one CASCADE_DISTANCE; for example, 3 frames
		// on an 800x600 desktop are each 760x560 at offsets 0, 20 and 40. The array is walked from
		// its end, so the last frame returned gets offset 0 and the first gets the largest offset.
		int frameWidth = deskWidth - ((agentCount - 1) * CASCADE_DISTANCE);
		int frameHeight = deskHeight - ((agentCount - 1) * CASCADE_DISTANCE);

		for (int i = 0; i < frames.length; i++) {
			try {
				frames[frames.length-i-1].setIcon(false);
				frames[frames.length-i-1].setMaximum(false);
				frames[frames.length-i-1].setVisible(true);
			} catch (PropertyVetoException pve){}

			frames[frames.length-i-1].setBounds((i * CASCADE_DISTANCE), (i * CASCADE_DISTANCE),	frameWidth,	frameHeight);
		}
	}

	/**
	 * The base class marks the view's menu entry as selected first, even for null.
	 */
	public void changeToView(View view) {
		super.changeToView(view);
		
		if (view != null) {
			if (view == fActiveTopLevelView) {
				return;
			}
			// The field is set before setSelected below; that call fires internalFrameActivated,
			// which calls back into this method, and the early return stops the recursion.
			fActiveTopLevelView = view;
		}
		else {
			return;
		}
		
		JInternalFrame frame = getInternalFrame(view);
		try {
			frame.setIcon(false);
			frame.setSelected(true);
		}
		catch (PropertyVetoException pve) {
			pve.printStackTrace();
		}
		// The application surface is switched to the editor of the view that is now active.
		fApplicationSurface.setEditor(view.getEditor());
		frame.show();
		frame.setVisible(true);
	}

	public void close() {
		super.close();
	}

	public ActionFactory getActionFactory() {
		if (fActionFactory == null) {
			fActionFactory = new ActionFactory(this);
			fActionFactory.setActionPackage("DE.allevel.ad.logo.app.action.");
		}
		return fActionFactory;
	}

	public ActionManager getActionManager() {
		if (fActionManager == null) {
			fActionManager = new ActionManager(this);
		}
		return fActionManager;
	}

	private JInternalFrame getInternalFrame(View view) {
		// The frame is found by walking up from the view component rather than through the table;
		// the result is null if the component is not inside an internal frame.
		JInternalFrame internalFrame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, view.getViewComponent());
		return internalFrame;
	}
		
	public JComponent getMDIComponent(View view) {
		return fDesktopPane;
	}
		
	public MenuManager getMenuManager() {
		if (fMenuManager == null) {
			fMenuManager = new InternalFrameMenuManager(this);
		}
		return fMenuManager;
	}

	public String getName() {
		return Language.getString("mdiManager.internalFrame.name", "Internal frames");
	}
		
	/**
	 * Builds a standalone demo desktop with two overlapping frames; it is unrelated to the managed
	 * views and the table.
	 */
	public JComponent getPreviewPanel() {
		JDesktopPane desktopPane = new JDesktopPane();
		desktopPane.setBackground(Global.BACKGROUND_COLOR_APP);

		String window = Language.getString("mdiManager.window", "Window");
		JInternalFrame internalFrame = new JInternalFrame(window + "1", true, true, true, true);
		internalFrame.setFrameIcon(Global.getIcon("Simulation.gif"));
		internalFrame.getContentPane().setBackground(Global.BACKGROUND_COLOR);
		internalFrame.setBounds(10, 10, 200, 150);
		desktopPane.add(internalFrame);
		internalFrame.setVisible(true);

		internalFrame = new JInternalFrame(window + "2", true, true, true, true);
		internalFrame.setFrameIcon(Global.getIcon("Simulation.gif"));
		internalFrame.getContentPane().setBackground(Global.BACKGROUND_COLOR);
		internalFrame.setBounds(50, 50, 200, 150);
		desktopPane.add(internalFrame);
		internalFrame.setVisible(true);
		// The second frame is raised, so the preview shows it overlapping the first.
		internalFrame.toFront();

		return desktopPane;
	}

	public String getTitleName(View view) {
		return view.getModel().getFile().getPath();
	}

	/**
	 * Every frame that shows a view of the changed model is retitled, because several views may
	 * share one model.
	 */
	public void modelFileChanged(Model source, File oldFile, File newFile) {
		Iterator i = getViews(source).iterator();
		View v = null;
		while (i.hasNext()) {
			v = (View)i.next();
			JInternalFrame internalFrame = getInternalFrame(v);
			internalFrame.setTitle(getTitleName(v));
			internalFrame.repaint();
		}
	}
	
	/**
	 * The desktop and the table must exist before super.open() builds and shows the application
	 * window.
	 */
	public void open() {
		fDesktopPane = new JDesktopPane();
		fDesktopPane.setBackground(Global.BACKGROUND_COLOR_APP);
		fWindowViewDictionary = new Hashtable();
		super.open();
	}

	public void removeView(View view) {
		JInternalFrame internalFrame = getInternalFrame(view);
		
		// make sure the frame disappears ASAP
		internalFrame.setVisible(false);
				
		// remove the internal frame
		internalFrame.removeInternalFrameListener(getInternalFrameEventHandler());
		internalFrame.getContentPane().removeAll();
		
		fDesktopPane.remove(internalFrame);
		// The frame is removed from the desktop, the desktop manager is told the frame is closed,
		// and then the frame is disposed.
		fDesktopPane.getDesktopManager().closeFrame(internalFrame);
		internalFrame.dispose();

		// remove the stuff related to the view
		fWindowViewDictionary.remove(internalFrame);
		view.getModel().removeModelFileListener(this);

		// The base class removes the view from the list, clears fActiveTopLevelView if it was this
		// view, and drops its open-views menu entry.
		super.removeView(view);

		// When views remain, the first one is activated. Because the base class has already
		// cleared the active view, changeToView does not return early.
		if (getViews().isEmpty()) {
			fApplicationSurface.setEditor(null);
		}
		else {
			View v = (View) getViews().iterator().next();
			changeToView(v);
		}
	}

	/**
	 * The new view's component replaces the old one inside the same frame, and the new view takes
	 * the old view's index in fViews, so the frame keeps its place and only the table entry is
	 * re-keyed.
	 */
	public void replaceTopLevelView(View oldView, View newView) {
		if (fActiveTopLevelView == oldView) {
			fActiveTopLevelView = newView;
		}
		
		JInternalFrame internalFrame = getInternalFrame(oldView);
		internalFrame.getContentPane().removeAll();
		internalFrame.getContentPane().add(newView.getViewComponent());
		internalFrame.validate();
		int position = fViews.indexOf(oldView);
		fViews.remove(position);
		fViews.insertElementAt(newView, position);
		fWindowViewDictionary.remove(internalFrame);
		fWindowViewDictionary.put(internalFrame, newView);
	}

	public void setApplicationWindow(ApplicationSurface newApplicationWindow) {
		fApplicationSurface = newApplicationWindow;
	}

	private InternalFrameEventHandler fInternalFrameEventHandler;
	protected InternalFrameEventHandler getInternalFrameEventHandler() {
		if (fInternalFrameEventHandler == null) {
			fInternalFrameEventHandler = new InternalFrameEventHandler();
		}
		return fInternalFrameEventHandler;
	}

	/**
	 * For each view of the model whose editor is a LogoComfort, newStatus is passed to its status
	 * line as the modified flag.
	 */
	public void modelFileSavedStatusChanged(Model model, boolean oldStatus, boolean newStatus){
		Iterator viewsIterator = getViews(model).iterator();
		View view;
		while (viewsIterator.hasNext()) {
			view = (View) viewsIterator.next();
			if (view.getEditor() instanceof LogoComfort) {
				((LogoComfortStatusLine) ((LogoComfort) view.getEditor()).getStatusLine()).setModified(newStatus);
			}
		}
	}
}
