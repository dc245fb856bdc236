/*
 * Hosts each added view inside its own JInternalFrame on one shared JDesktopPane, and keeps a
 * frame-to-view table so that internal-frame events can be routed back to their view. open() must
 * run before any other call, because it creates the desktop and the table. addView builds and
 * places a frame, changeToView selects it and hands its editor to the application surface, and
 * removeView tears the frame down and activates another view. The arrange and cascade methods
 * retile every frame on the desktop. As a model file listener, it retitles frames when a model's
 * file changes and passes saved-status changes to LogoComfort status lines.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.NetworkSimulationManager;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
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

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class InternalFrameMDIManager extends MDIManager implements
	ModelFileListener {

    protected JDesktopPane fDesktopPane;

    /**
     * Maps each JInternalFrame created by addView to the View in its content pane. It is created
     * in open(), filled by addView, re-pointed by replaceTopLevelView and emptied frame by frame
     * in removeView.
     */
    protected Hashtable fWindowViewDictionary;

    protected MenuManager fMenuManager; /* MDIMenuManager */

    public ActionFactory fActionFactory;

    public ActionManager fActionManager;

    /**
     * Pixel step used by cascadeFrames for both the x and the y offset between successive frames.
     */
    public static final int CASCADE_DISTANCE = 20;

    private InternalFrameEventHandler fInternalFrameEventHandler;

    private WindowEventHandler fWindowEventHandler;

    protected class WindowEventHandler extends WindowAdapter {

	@Override
	public void windowClosing(WindowEvent e) {
	    fApplication.exit(false);
	}
    }

    protected class InternalFrameEventHandler extends InternalFrameAdapter {

	@Override
	public void internalFrameActivated(InternalFrameEvent ive) {
	    // The event source is the internal frame itself, so the table lookup yields its view, and
	    // a user click on a frame makes that view the active one.
	    View view = (View) fWindowViewDictionary.get(ive.getSource());
	    changeToView(view);
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
	    View view = (View) fWindowViewDictionary.get(e.getSource());
	    String modeType = getApplication().isProjectModel() ? "Project"
		    : "Diagrams";
	    // Frames are built with DO_NOTHING_ON_CLOSE, so the close button only reaches the
	    // application through this call; the frame itself is disposed later in removeView.
	    getApplication().closeView(view, 2, modeType);
	}
    }

    @Override
    protected WindowListener getWindowEventHandler() {
	if (fWindowEventHandler == null)
	    fWindowEventHandler = new WindowEventHandler();

	return fWindowEventHandler;
    }

    @Override
    public void addView(View view) {
	// The four true flags make the frame resizable, closable, maximizable and iconifiable.
	JInternalFrame internalFrame = new JInternalFrame("", true, true, true,
		true);
	// The view is registered before the listener is attached, so the first activation event can
	// already find it.
	fWindowViewDictionary.put(internalFrame, view);
	internalFrame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
	internalFrame.setTitle(getTitleName(view));
	internalFrame.getContentPane().add(view.getViewComponent());
	fDesktopPane.add(internalFrame);
	internalFrame.addInternalFrameListener(getInternalFrameEventHandler());
	view.getModel().addModelFileListener(this);
	Icon icon = view.getEditor().getEditorInfo().getIcon();
	// Device diagrams replace the editor's icon with the application icon.
	if (Application.getInstance().isDeviceDiagram(view)) {
	    icon = Global.getIcon("ApplicationIcon.gif");
	}
	internalFrame.setFrameIcon(icon);
	// A new frame copies the maximized state of the active frame; with no active view it opens
	// maximized.
	boolean maximum = true;
	if (getActiveTopLevelView() != null) {
	    maximum = getInternalFrame(getActiveTopLevelView()).isMaximum();
	}
	// Bounds are set even when the frame will be maximized, so un-maximizing later falls back to a
	// staggered position instead of zero size.
	internalFrame.setBounds(calculateFrameBounds());

	if (maximum) {
	    try {
		internalFrame.setMaximum(true);
	    } catch (PropertyVetoException pve) {
		if (Global.debug)
		    pve.printStackTrace();
	    }
	}
	internalFrame.show();
	// The base class is told about the view only after its frame exists and is shown.
	super.addView(view);
    }

    /**
     * Tiles all frames side by side at full desktop height. For example, a 900 px wide desktop
     * with 3 frames gives 300 px columns at x = 0, 300 and 600; any remainder from the integer
     * division stays uncovered.
     */
    public void arrangeHorizontal() {
	JDesktopPane desktop = fDesktopPane;
	JInternalFrame[] frames = desktop.getAllFrames();
	int deskWidth = desktop.getWidth();
	int deskHeight = desktop.getHeight();
	final int agentCount = frames.length;
	// Guards the division below against zero frames.
	if (agentCount == 0)
	    return;

	int frameWidth = deskWidth / agentCount;
	int frameHeight = deskHeight;

	for (int i = 0; i < frames.length; ++i) {
	    try {
		// Icon and maximum states are cleared first, otherwise the new bounds would not show; a
		// vetoed change is ignored and the frame is still repositioned.
		frames[i].setIcon(false);
		frames[i].setMaximum(false);
		frames[i].setVisible(true);
	    } catch (PropertyVetoException pve) {
		// ignore
	    }
	    frames[i].setBounds(i * frameWidth, 0, frameWidth, frameHeight);
	}
    }

    /**
     * Stacks all frames as full-width rows. For example, a 600 px high desktop with 4 frames gives
     * 150 px rows at y = 0, 150, 300 and 450.
     */
    public void arrangeVertical() {
	JDesktopPane desktop = fDesktopPane;
	JInternalFrame[] frames = desktop.getAllFrames();
	int deskWidth = desktop.getWidth();
	int deskHeight = desktop.getHeight();
	final int agentCount = frames.length;

	int frameWidth = deskWidth;
	// Returns before frameHeight is computed, so zero frames cause no division by zero.
	if (agentCount == 0)
	    return;
	int frameHeight = deskHeight / agentCount;

	for (int i = 0; i < frames.length; ++i) {
	    try {
		frames[i].setIcon(false);
		frames[i].setMaximum(false);
		frames[i].setVisible(true);
	    } catch (PropertyVetoException pve) {
		// ignore
	    }
	    frames[i].setBounds(0, i * frameHeight, frameWidth, frameHeight);
	}
    }

    /**
     * Steps diagonally by 10 px from (10,10) until no desktop component sits exactly on the point.
     * Only an exact match counts, so a frame at (12,12) does not block (10,10). With frames at
     * (10,10) and (20,20), the result starts at (30,30).
     */
    private Rectangle calculateFrameBounds() {
	// try to place this JInternalFrame apart from other JInternalFrames

	// dimension of displayed area
	Dimension displayedArea = fDesktopPane.getSize();

	Point point = new Point(0, 0); // initial nextPoint

	Component[] components = fDesktopPane.getComponents();
	boolean reserved;

	do { // shift next view respect to other views
	    point.translate(10, 10);
	    reserved = false;
	    for (int i = 0; i < components.length; ++i) {
		if (components[i].getLocation().equals(point)) {
		    reserved = true;
		}
	    }
	} while (reserved);

	// keep the frame origin inside the displayed area
	if (point.x > displayedArea.width - 50
		|| point.y > displayedArea.height - 50) {
	    point = new Point(displayedArea.width - 50,
		    displayedArea.height - 50);
	}

	// frame boundaries
	Dimension size = (Dimension) displayedArea.clone();
	// calculate size relative to view position
	size.width -= 10 + point.x;
	size.height -= 10 + point.y;

	return new Rectangle(point, size);
    }

    /**
     * The array is walked from its end, so the last frame in getAllFrames order is placed at (0,0)
     * and the first at the largest offset. Each frame shrinks by (n-1)*20 px so that the most
     * offset frame still ends at the desktop edge: 3 frames on 800x600 are 760x560 at (0,0),
     * (20,20) and (40,40). With no frames the loop does not run.
     */
    public void cascadeFrames() {
	JDesktopPane desktop = fDesktopPane;
	JInternalFrame[] frames = desktop.getAllFrames();
	int deskWidth = desktop.getWidth();
	int deskHeight = desktop.getHeight();
	final int agentCount = frames.length;

	int frameWidth = deskWidth - (agentCount - 1) * CASCADE_DISTANCE;
	int frameHeight = deskHeight - (agentCount - 1) * CASCADE_DISTANCE;

	for (int i = 0; i < frames.length; ++i) {
	    try {
		frames[frames.length - i - 1].setIcon(false);
		frames[frames.length - i - 1].setMaximum(false);
		frames[frames.length - i - 1].setVisible(true);
	    } catch (PropertyVetoException pve) {
		// ignore
	    }
	    frames[frames.length - i - 1].setBounds(i * CASCADE_DISTANCE, i
		    * CASCADE_DISTANCE, frameWidth, frameHeight);
	}
    }

    @Override
    public void changeToView(View view) {
	super.changeToView(view);
	if (view != null && view != fActiveTopLevelView) {
	    // The active view is recorded before setSelected, because selecting fires
	    // internalFrameActivated, which calls back here; the same-view guard above then stops the
	    // recursion.
	    fActiveTopLevelView = view;

	    JInternalFrame frame = getInternalFrame(view);
	    try {
		frame.setIcon(false);
		frame.setSelected(true);
	    } catch (PropertyVetoException pve) {
		pve.printStackTrace();
	    }

	    // The application surface always shows the editor of the view that has just become active.
	    fApplicationSurface.setEditor(view.getEditor());

	    frame.show();
	    frame.setVisible(true);
	}
    }

    @Override
    public void close() {
	super.close();
    }

    public ActionFactory getActionFactory() {
	// The factory is created lazily on first use and configured with the action package prefix
	// once.
	if (fActionFactory == null) {
	    fActionFactory = new ActionFactory(this);
	    fActionFactory
		    .setActionPackage("DE.allevel.ad.logo.app.action.");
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
	// Walks up from the view's component to its enclosing frame; getAncestorOfClass returns null
	// when the component is in no JInternalFrame.
	JInternalFrame internalFrame = (JInternalFrame) (SwingUtilities
		.getAncestorOfClass(JInternalFrame.class, view
			.getViewComponent()));

	return internalFrame;
    }

    @Override
    public JComponent getMDIComponent(View view) {
	// Every view shares the same desktop pane.
	return fDesktopPane;
    }

    @Override
    public MenuManager getMenuManager() {
	if (fMenuManager == null) {
	    fMenuManager = new InternalFrameMenuManager(this);
	}

	return fMenuManager;
    }

    @Override
    public String getName() {
	return Language.getString("mdiManager.internalFrame.name",
		"Internal frames");
    }

    @Override
    public JComponent getPreviewPanel() {
	// Builds a separate sample desktop with two overlapping frames, the second brought to the
	// front; it does not touch fDesktopPane.
	JDesktopPane desktopPane = new JDesktopPane();
	desktopPane.setBackground(Global.BACKGROUND_COLOR_APP);
	String window = Language.getString("mdiManager.window", "Window");
	JInternalFrame internalFrame1 = new JInternalFrame(window + "1", true,
		true, true, true);
	internalFrame1.setFrameIcon(Global.getIcon("FBDDiagram.png"));
	internalFrame1.getContentPane().setBackground(Global.BACKGROUND_COLOR);
	internalFrame1.setBounds(10, 10, 200, 150);
	desktopPane.add(internalFrame1);
	internalFrame1.setVisible(true);
	JInternalFrame internalFrame2 = new JInternalFrame(window + "2", true,
		true, true, true);
	internalFrame2.setFrameIcon(Global.getIcon("FBDDiagram.png"));
	internalFrame2.getContentPane().setBackground(Global.BACKGROUND_COLOR);
	internalFrame2.setBounds(50, 50, 200, 150);
	desktopPane.add(internalFrame2);
	internalFrame2.setVisible(true);
	internalFrame2.toFront();
	return desktopPane;
    }

    public String getTitleName(View view) {
	return view.getModel().getFile().getPath();
    }

    public void modelFileChanged(Model source, File oldFile, File newFile) {
	// Each view of the changed model gets a title rebuilt by getTitleName from the model's current
	// file; the old and new file arguments are not used.
	Iterator i = getViews(source).iterator();
	View v = null;
	while (i.hasNext()) {
	    v = (View) i.next();
	    JInternalFrame internalFrame = getInternalFrame(v);
	    internalFrame.setTitle(getTitleName(v));
	    internalFrame.repaint();
	}
    }

    @Override
    public void open() {
	// Desktop and table are created here, so addView, removeView and the arrange methods depend on
	// open() having run.
	fDesktopPane = new JDesktopPane();
	fDesktopPane.setBackground(Global.BACKGROUND_COLOR_APP);
	fWindowViewDictionary = new Hashtable();
	super.open();
    }

    @Override
    public void removeView(View view) {
	JInternalFrame internalFrame = getInternalFrame(view);
	internalFrame.setVisible(false);
	// The shared handler is detached before disposal, so it stops receiving events from this
	// frame.
	internalFrame
		.removeInternalFrameListener(getInternalFrameEventHandler());
	internalFrame.getContentPane().removeAll();
	fDesktopPane.remove(internalFrame);
	fDesktopPane.getDesktopManager().closeFrame(internalFrame);
	internalFrame.dispose();
	fWindowViewDictionary.remove(internalFrame);
	view.getModel().removeModelFileListener(this);
	super.removeView(view);

	// After a removal, the first remaining view becomes active; with none left, the surface editor
	// is cleared.
	if (getViews().isEmpty()) {
	    fApplicationSurface.setEditor(null);
	} else {
	    View v = (View) getViews().iterator().next();
	    changeToView(v);
	}

    }

    @Override
    public void replaceTopLevelView(View oldView, View newView) {
	if (fActiveTopLevelView == oldView)
	    fActiveTopLevelView = newView;

	// The existing frame is reused: only its content is swapped, and the view keeps its index in
	// fViews and its table entry, so later frame events map to newView.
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

    protected InternalFrameEventHandler getInternalFrameEventHandler() {
	if (fInternalFrameEventHandler == null)
	    fInternalFrameEventHandler = new InternalFrameEventHandler();

	return fInternalFrameEventHandler;
    }

    public void modelFileSavedStatusChanged(Model model, boolean oldStatus,
	    boolean newStatus) {
	// Only views whose editor is a LogoComfort have a status line; newStatus is passed on as the
	// modified flag.
	Iterator viewsIterator = getViews(model).iterator();
	while (viewsIterator.hasNext()) {
	    View view = (View) viewsIterator.next();
	    if (view.getEditor() instanceof LogoComfort) {
		LogoComfortStatusLine statusLine = (LogoComfortStatusLine) ((LogoComfort) view
			.getEditor()).getStatusLine();
		statusLine.setModified(newStatus);
	    }
	}
    }

    @Override
    public void updateSimulatedViewTitle(LogoDrawingView view, int mode) {
	String ip = "";
	// A failure in the address lookup is printed and does not stop the title update.
	try {
	    ip = view.drawing().getWiringDiagram().getNetworkInfo()
		    .getIPAddress();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	JInternalFrame frame = getInternalFrame(view);
	String viewName = view.getModel().getFile().getPath();

	// A null frame means the view is in no internal frame, so there is nothing to retitle.
	if (frame == null)
	    return; // the frame is not open

	// While a simulation manager exists for the address, the frame gets the project icon and the
	// address appended to its title.
	if (NetworkSimulationManager.getInstance().getSimulationManager(ip) != null) {
	    frame.setFrameIcon(Global.getIcon("Project.png"));
	    frame.setTitle(viewName + "(" + ip + ")");
	} else {
	    frame.setFrameIcon(Global.getIcon("FBDDiagram.png"));
	    frame.setTitle(viewName);
	}
    }

    @Override
    public void updateViewTitle(File oldFileInView, File newFileInView) {
	// Only the first view whose model path equals the old path, ignoring case, is updated. Its
	// model gets the new file, and only the file-name part of the existing title is replaced.
	Iterator i = getViews().iterator();
	while (i.hasNext()) {
	    View view = (View) i.next();
	    if (oldFileInView.getPath().equalsIgnoreCase(
		    view.getModel().getFile().getPath())) {
		JInternalFrame frame = getInternalFrame(view);
		if (frame != null) {
		    view.getModel().setFile(newFileInView);
		    String newTitle = frame.getTitle().replace(
			    oldFileInView.getName(), newFileInView.getName());
		    frame.setTitle(newTitle);
		}
		return;
	    }
	}
    }

    @Override
    public void activateSelectedView(View selectedView) {
		changeToView(selectedView);
    }
}
