/*
 * Starts and runs the application as a single shared instance. A static block installs the look
 * and feel and UIManager defaults. The constructor builds an MDI manager for each of the
 * "Diagrams" and "Project" tabs, loads help and UDF settings, and creates the file chooser on a
 * background thread. Documents are created or loaded by an editor chosen from the editor infos by
 * file type, then passed to addDocument, which picks a tab's manager and registers the diagram in
 * the network project's tree. Closing and saving run through closeView, saveDocument and
 * saveDocumentAs, which share the YES/NO/QUERY codes and the Ctrl/F4 flags set by a global key
 * listener. exit stores open files, chooser directory, help window geometry and version in
 * LogoProperties before ending the VM.
 */
package DE.allevel.ad.logo.app;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.util.StorableInput;

import DE.allevel.ad.kop.app.KopEditorInfo;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.CascadeAction;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoJMenuBar;
import DE.allevel.ad.logo.app.action.OpenNamedDocumentAction;
import DE.allevel.ad.logo.app.action.ShowHelpContextAction;
import DE.allevel.ad.logo.app.comp.LogoFileChooser;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.dialog.SelectDocumentToSaveControlPanel;
import DE.allevel.ad.logo.app.plaf.LookAndFeelLoader;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.dialog.AboutPanel;
import DE.allevel.ad.logo.dialog.GetFileNamePanel;
import DE.allevel.ad.logo.dialog.SelectDocumentsToSavePanel;
import DE.allevel.ad.logo.dialog.comp.NetProgressIndicator;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.dialog.wizard.WizardDialog;
import DE.allevel.ad.logo.dialog.wizard.update.SelectModulesModel;
import DE.allevel.ad.logo.dialog.wizard.update.SelectUpdateDirectoryModel;
import DE.allevel.ad.logo.dialog.wizard.update.UpdateWizardModel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoFileView;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterInfoBase;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterUtil;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.LogoComfortNet;
import DE.allevel.ad.net.LogoDrawingViewNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.block.NetworkBlockResource;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.LogoHelp;
import DE.allevel.ad.pdraw.app.NetworkProjectEditorInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.GuidVersionMgr;
import DE.allevel.ad.udf.LogoComfortUDF;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFEditorInfo;
import DE.allevel.ad.udf.UDFFactory;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.help.DefaultHelpBroker;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The private constructor stores itself in fSingletonInstance before the rest of its setup runs,
 * so code that calls getInstance() during construction gets this partly built object rather than
 * creating a second one.
 */
public class Application implements ActionOwner {

	/**
	 * YES, NO and QUERY equal JOptionPane.YES_OPTION (0), NO_OPTION (1) and CANCEL_OPTION (2), so
	 * a confirm dialog's answer can be compared with them directly. QUERY also serves as the
	 * "abort the close" result of closeView and the save methods.
	 */
	public final static int YES = 0;
	public final static int NO = 1;
	public final static int QUERY = 2;

	/**
	 * Holds the process most recently started by showHelp; it is set to null when the fallback
	 * launch also fails.
	 */
	protected static Process cHelpProcess = null;
	
	static {
		// Runs once when the class is loaded, before any window exists, so every component created
		// later picks up this look and feel and these UIManager defaults. If loading or
		// instantiating the configured class throws, the catch installs Metal instead, and the
		// UIManager overrides after the failing step are not applied.
		try {
			long start = 0;
			if (Global.debug) {
				start = System.currentTimeMillis();
			}
			new LookAndFeelLoader().loadAvailableLookAndFeel();
			// The "app.laf" property names the look-and-feel class, which is instantiated
			// reflectively and so needs a public no-argument constructor.
			String lafClassName = LogoProperties.instance().getProperty("app.laf",
				"DE.allevel.ad.logo.app.plaf.ExtendedWindowsLookAndFeel");

			LookAndFeel lookAndFeel = (LookAndFeel)Class.forName(lafClassName).newInstance();
			UIManager.setLookAndFeel(lookAndFeel);
			UIManager.put("ScrollBar.trackHighlight", java.awt.Color.red);
			UIManager.put("ScrollBar.track", java.awt.Color.white);
			UIManager.put("ScrollBar.thumb", new Color(240, 240, 240));
			UIManager.put("ScrollBar.thumbShadow", java.awt.Color.blue);
			UIManager.put("ScrollBar.thumbHighlight", new Color(155, 155, 155));
			UIManager.put("ScrollBar.thumbDarkShadow", java.awt.Color.yellow);
			UIManager.put("ScrollBar.background", java.awt.Color.pink);
			UIManager.put("ScrollBar.foreground", java.awt.Color.black);
			UIManager.put("Menu.font", new java.awt.Font("Arial unicode", java.awt.Font.PLAIN, 11));
			UIManager.put("MenuItem.font", new java.awt.Font("Arial unicode", java.awt.Font.PLAIN, 11));
			UIManager.put("CheckBoxMenuItem.font", new java.awt.Font("Arial unicode", java.awt.Font.PLAIN, 11));
			UIManager.put("MenuItem.acceleratorFont", new java.awt.Font("Arial unicode", java.awt.Font.PLAIN, 11));
			UIManager.put("MenuBar.font", new java.awt.Font("Arial unicode", java.awt.Font.PLAIN, 11));
			
			UIManager.put("Tree.drawDashedFocusIndicator", Boolean.FALSE);

			// Replaces the shared popup factory with a new default one, which all popups created
			// afterwards use.
			PopupFactory.setSharedInstance(new PopupFactory());
			
			// In debug mode, prints how many milliseconds the look-and-feel setup took, counted
			// from the start time taken above.
			if (Global.debug) {
				System.out.println("LAF: " + (System.currentTimeMillis() - start));
			}
		} catch (Exception e) {
			try {
				UIManager.setLookAndFeel(new MetalLookAndFeel());
			} catch(Exception ee) {
				System.out.println (ee);
			}
		}
	}

	/**
	 * Prefix of the numbered properties "openFile0", "openFile1", … that list the files to reopen.
	 * main, exit and the open-list helpers all stop at the first missing index, so the numbering
	 * must stay free of gaps.
	 */
	protected static final String OPEN_FILE_KEY = "openFile";
	/**
	 * When this property is false (it defaults to true), exit does not record the open files, and
	 * main neither reopens them nor creates a start diagram.
	 */
	protected static final String OPEN_FILE_ON_START_KEY = "app.saveWorkspace";
	protected static Application fSingletonInstance = null;

	/**
	 * Maps a tab name ("Diagrams" or "Project") to its manager. getActiveApplicationSurface takes
	 * the surface of whichever entry the HashMap yields first, so the answer depends on hash
	 * order, not on the active tab.
	 */
	protected Map<String, MDIManager> mdiManagers;
	/**
	 * Overwritten by the AWT key listener on every key event. While Ctrl is reported down without
	 * F4, closeAllViews and closeView skip their save prompts and exit skips closeAllViews
	 * entirely. Both close methods clear the flags afterwards.
	 */
	private boolean fCtrlDown;
	private boolean fF4Down;
	private boolean isSaveAs;

	/**
	 * Set by a non-restart exit and reset whenever the exit is aborted or a later step fails.
	 * While it is set, loadNetDocument shows no progress window.
	 */
	private boolean isExiting = false;
	
	/**
	 * The network adapter in use. It starts as the first adapter reported and stays null when none
	 * are found; the getter retries the lookup.
	 */
	private NetworkAdapterInfoBase fCurrentUsedNai;
	
	/**
	 * When set, exit calls finishUpdate on it after the properties have been saved.
	 */
	protected UpdateWizardModel fUpdateWizardModel;

	protected MenuManager fMenuManager;
	public ActionFactory fActionFactory;
	protected ActionManager fActionManager;
	/**
	 * Assigned by createFileChooser on a background thread; getFileChooser waits on this object's
	 * monitor until the field is non-null.
	 */
	protected LogoFileChooser fFileChooser;
	protected Vector fAvailableMDIManagers;
	protected Vector fEditorInfos;
	protected Editor fDefaultEditor;

	/**
	 * The order matters: the managers must be in the map before
	 * getActiveApplicationSurface().initEditor() runs, because that method returns null while the
	 * map is empty.
	 */
	private Application() {
		super();
		
		mdiManagers = new HashMap<String, MDIManager>();
		
		fSingletonInstance = this;
		
		// The help broker is created early. A ProgramException is shown to the user, any other
		// failure is only printed, and startup continues either way.
		try {
			LogoHelp.getHelpBroker();
		}
		catch(ProgramException e) {
			e.display(null, null);
		}
		catch(Throwable t) {
			t.printStackTrace();
		}

		 UDFFactory.instance().loadUDFProps();
		
		// The file chooser is built off the constructing thread; its createFileChooser calls
		// notifyAll, which releases any getFileChooser caller that is already waiting.
		new Thread() {
			public void run() {
				createFileChooser();
			}
		}.start();
		
		// Computes the virtual screen bounds in parallel with the rest of startup.
		new Thread() {
			public void run() {
				SplittedDlg.getVirtualBounds();
			}
		}.start();
		
		// Both tab managers are created here, and the default tab may be switched, before any
		// editor is initialised.
		initAllMDIManagers();

		getActiveApplicationSurface().initEditor();
		
		// Track Ctrl and F4 key state for closing without save queries
		AWTEventListener awtEventListener = new AWTEventListener() {
			// The listener receives pressed, released and typed events anywhere in the
			// application. Each one overwrites both flags, so they reflect only the latest key
			// event; typed events carry no key code and always clear fF4Down.
			public void eventDispatched(AWTEvent event) {
				if (event instanceof KeyEvent) {
					KeyEvent keyEvent = (KeyEvent)event;
					fCtrlDown = keyEvent.isControlDown();
					fF4Down = KeyEvent.VK_F4 == keyEvent.getKeyCode();
				}
			}
		};
		

		Toolkit.getDefaultToolkit().addAWTEventListener(awtEventListener,
			AWTEvent.KEY_EVENT_MASK);
		
		// Chooses the first reported network adapter as the current one.
		initDefaultUsedNetworkCard()	;
		
		try{
			// Blocks the constructing thread for 300 ms before returning; an interruption is only
			// printed.
			Thread.sleep(300);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * When "drawing.defaultTabDisplay" is false, switches the "Standard" toolbar panel to the
	 * "Project" tab. With the default true, the tab is left as it is. It runs only after both
	 * managers are in the map.
	 */
	private void activeDefaultMode()
	{
		if(!LogoProperties.instance().getBooleanProperty("drawing.defaultTabDisplay", true))
		{
			((StandardToolBarPanel)getActiveApplicationSurface().getWindowManager().getToolbarPanel(
				"Standard", "North")).activeTab("Project");
		}
	}

	/**
	 * Leaves fCurrentUsedNai unchanged when no adapter is reported, which means null at startup.
	 */
	private void initDefaultUsedNetworkCard(){

		List<NetworkAdapterInfoBase> list_adapters = NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
		if(list_adapters.size() > 0)
		{
			NetworkAdapterInfoBase networkAdapterInfo = list_adapters.get(0);
			setNetworkAdapterInfo(networkAdapterInfo);
		}
	}
	
	/**
	 * Chooses the target manager: network views go to "Project"; a start diagram opened outside
	 * "Diagrams" goes to "Diagrams"; a UDF view outside "Diagrams" first switches the visible tab;
	 * every other view goes to the active tab. For example, a plain diagram added while "Project"
	 * is active goes to the "Project" manager and, not being a start diagram, is not added to the
	 * diagram tree.
	 */
	public synchronized void addDocument(View view) {

		MDIManager mdiManager = null;

		if( view instanceof LogoDrawingViewNet ) {
		 	mdiManager = (MDIManager)mdiManagers.get( "Project" );
		}
		else {
			String activeTabName = getActiveTabName();
			if( !"Diagrams".equals(activeTabName) &&
					((LogoDrawingView )view).editor().isStartDiagram() ) {
				 mdiManager = (MDIManager)mdiManagers.get("Diagrams");
		 	}
			else {
				if (view instanceof LogoDrawingViewUDF &&
					!"Diagrams".equals(activeTabName)) {
					WindowManager windowManager = getActiveApplicationSurface().getWindowManager();
					((StandardToolBarPanel)windowManager.getToolbarPanel(
						"Standard", "North")).activeTab("Diagrams");
					// Re-read because activeTab has just changed the visible tab, so the view
					// lands in the "Diagrams" manager.
					activeTabName = getActiveTabName();
				}
				mdiManager = (MDIManager)mdiManagers.get(activeTabName);
			}
		}
		// A diagram is registered in the network project's tree when it is opened outside project
		// mode and is not a network view, or when it is a start diagram.
		if (!(isProjectModel())&&!(view instanceof LogoDrawingViewNet))
		{
			NetworkProject.getInstance().getDiagramTreeTool().addNewDiagram(
				view.getModel().getFile(), view.getEditor().getEditorInfo());
		} else if (((LogoDrawingView)view).editor().isStartDiagram())	{
			NetworkProject.getInstance().getDiagramTreeTool().addNewDiagram(
				view.getModel().getFile(), view.getEditor().getEditorInfo());
		}
		// The view is added first and then made the current view of its manager, so the new
		// document is shown in front.
		mdiManager.addView(view);
		mdiManager.changeToView(view);
	}
	
	/**
	 * Collects the modified views, offers them in a save dialog, then closes every view of the
	 * given tab with YES or NO. It returns false if the dialog is cancelled or any closeView
	 * returns QUERY; views closed before that point stay closed.
	 */
	public boolean closeAllViews(String modeType)
	{
		ArrayList modifiedViews = new ArrayList();
		Iterator i = getMDIManager(modeType).getViews().iterator();
		View view = null;
		// For "Project" the loop condition fails at once, so no view counts as modified and no
		// save dialog appears.
		while(!"Project".equals(modeType) && i.hasNext()) 
		{
			view = (View)i.next();
			if(view.getModel().isModified()) 
			{
				modifiedViews.add(view);
			}
		}
		// Views sharing one drawing would list the same document twice, so only the first of each
		// group goes into the dialog. Example: modified [A1, A2, B] with A1 and A2 on one drawing
		// gives [A1, B].
		List viewList = removeDuplicateViews(modifiedViews);
        
		Collection selectedViews = new ArrayList(5);
        // The condition equals "!fCtrlDown || fF4Down": the dialog appears unless Ctrl is down
        // without F4. With Ctrl held and some other key last, selectedViews stays empty and every
        // view is closed with NO.
        if(!modifiedViews.isEmpty() && (!fCtrlDown || fCtrlDown && fF4Down)){
			SelectDocumentsToSavePanel selectDocumentsPanel = new SelectDocumentsToSavePanel(viewList);
			SplittedDlg dialog = SplittedDlg.create(getActiveApplicationSurface().getWindow(),
				selectDocumentsPanel, 0);
			dialog.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			dialog.setControlPanel(new SelectDocumentToSaveControlPanel(0));
			dialog.setTitle(Language.getStringNoTilde("file.closeAll", "Close all"));
			dialog.show();
			
			// Result 2 aborts the whole close before any view is touched. Result 128 takes the
			// views ticked in the panel. Any other result leaves the selection empty.
			if(dialog.getControlPanel().getResult() == 2)
			{
				return  false;
			} 
			else if(dialog.getControlPanel().getResult() == 128)
			{
				selectedViews = selectDocumentsPanel.getSelectedViews();	
			}								
		}
		// Cleared so that a Ctrl state left over from this close cannot suppress the prompts of a
		// later one.
		fCtrlDown = false;
		fF4Down = false;
		
		selectedViews = findBackToList(selectedViews,modifiedViews);
		// Iterates a copy because closeView removes each view from the manager's list during the
		// loop.
		Iterator views = new ArrayList(getMDIManager(modeType).getViews()).iterator();
		while(views.hasNext())
		{
			view = (View)views.next();
			int save = selectedViews.contains(view) ? YES : NO;
			// The first QUERY, from a failed or cancelled save, stops the loop and leaves the
			// remaining views open.
			if(closeView(view, save, modeType)==QUERY)
			{
				return false;
			}
		}
		
		return true;
	}

	private Collection findBackToList(Collection selectedViews, ArrayList modifiedViews) {
		ArrayList list = getDuplicateViews(modifiedViews);
		Collection temp = new ArrayList(selectedViews);
		for (Iterator it=list.iterator();it.hasNext();) {
			Object view = (Object)it.next();
			if(selectedViews.contains((LogoDrawingView)view))
				temp.add(view);
		}

		return temp;
	}
	
	/**
	 * For each position i, adds the first later view whose drawing is the same object (identity,
	 * not equals), then moves on to the next i. Example: [V0, V1, V2] all on one drawing: i=0 adds
	 * V1, i=1 adds V2, so [V1, V2] is returned. Every element must be a LogoDrawingView.
	 */
	private ArrayList getDuplicateViews(List views) {
		ArrayList<LogoDrawingView> dupList = new ArrayList<LogoDrawingView>();
		ArrayList oreginList = new ArrayList(views);
		for (int i=0;i<oreginList.size();i++) {
			for (int j=i+1;j<oreginList.size();j++) {
				if (((LogoDrawingView)oreginList.get(i)).drawing()==((LogoDrawingView)oreginList.get(j)).drawing()) {
					dupList.add(((LogoDrawingView)oreginList.get(j)));
					break;
				}
			}
		}
		
		return dupList;
	}
	
	/**
	 * Works on a copy, so the caller's list is unchanged. Each remove uses equals and drops one
	 * occurrence.
	 */
	private ArrayList removeDuplicateViews(List views) {
		ArrayList<LogoDrawingView> dupList = getDuplicateViews(views);
		ArrayList newList=new ArrayList(views);
		for (LogoDrawingView logoDrawingView :dupList) {
			newList.remove(logoDrawingView);
		}
		
		return newList;		
	}
	
    /**
     * Unregisters the editor's menu bar and toolbar items from their actions, detaches the view,
     * and ends the editor once no view remains. A DrawingView also loses its editor reference, so
     * the detach must come before that reset.
     */
    private void endEditor(View view) {
    	JMenuBar menuBar = view.getEditor().getMenuManager().getMenuBar(null);
		if ((menuBar) instanceof LogoJMenuBar)
		{
			((LogoJMenuBar)menuBar).unregisterMenuItemsForActions();
        }
		JToolBar toolBar = view.getEditor().getMenuManager().getToolBar(null);
		if (toolBar instanceof RolloverButtonToolBar) {
			((RolloverButtonToolBar)toolBar).unregisterToolbarItemsForActions();
		}
		view.getEditor().removeView(view);
		if (view.getEditor().getViews().isEmpty()) {
			view.getEditor().end();
		}
		if (view instanceof DrawingView) {
			((DrawingView)view).setEditor(null);	
		}
    }
	
	/**
	 * A view not held by this tab's manager yields YES without any change. Device diagrams are
	 * closed without prompts. A modified view is saved, discarded or kept according to save and
	 * the user's answer. When another view in the manager shows a file with the same name, the
	 * editor is kept; otherwise endEditor runs.
	 */
	public int closeView(View view, int save, String modeType) {

	    if (!getMDIManager(modeType).getViews().contains(view)) {
	        return Application.YES;
	    }

		// Device diagrams never ask to save, whatever the save argument or the modified flag.
		if(isDeviceDiagram(view)) {		
			
			getMDIManager(modeType).removeView(view);
			NetworkProject.getInstance().closeView(view);
			
			// After the view is removed, the closed device's figure is shown as inactive and the
			// figure of the manager's new top view as active, so the network drawing marks the
			// device diagram now in front.
			EthernetDevice closeDevice = NetworkProject.getInstance().getEthernetDevice(view);
			DeviceFigure closeDeviceFigure = NetworkProject.getInstance().
				getDeviceFigureByEthernetDevice(
					NetworkProject.getInstance().getNetEditor().drawing(), closeDevice);
			if (closeDeviceFigure != null) {
				closeDeviceFigure.setActivated(DeviceFigure.DeviceState.INACTIVE_STATE);
			}
			
			View activeView = getMDIManager(modeType).getActiveTopLevelView();
			if (activeView != null) {
				EthernetDevice activeDevice = NetworkProject.getInstance().getEthernetDevice(activeView);
				DeviceFigure activeDeviceFigure = NetworkProject.getInstance().
					getDeviceFigureByEthernetDevice(
						NetworkProject.getInstance().getNetEditor().drawing(), activeDevice);
				if (activeDeviceFigure != null) {
					activeDeviceFigure.setActivated(DeviceFigure.DeviceState.ACTIVE_STATE);
				}
			}
			
			endEditor(view);

			return Application.YES;
		}

		if (view.getModel().isModified()) {


		    // Online test and simulation are stopped before any prompt, even when the user then
		    // cancels. A modified view that is not a device diagram must be a LogoDrawingView.
		    Util.deactivateOnlineTestAndSimulation((LogoDrawingView) view);

		    // Prompts only when asked to query and Ctrl is not down without F4, the same condition
		    // that closeAllViews uses.
		    if (save == QUERY && (!fCtrlDown || fCtrlDown && fF4Down)) {
		        int rw = JOptionPane.showConfirmDialog(
		            getActiveApplicationSurface(),
		            Language.getString("msg.saveDocument", "Document % changed. Save the changes?", view.getModel().getFile().getName()),
		            getName(),
		            JOptionPane.YES_NO_CANCEL_OPTION,
		            JOptionPane.QUESTION_MESSAGE);



		        // Cancel (2, equal to QUERY) or closing the dialog (-1) aborts and keeps the view
		        // open. NO (1) falls through and closes without saving.
		        if (rw == Application.QUERY || rw == JOptionPane.CLOSED_OPTION) {
		            return Application.QUERY;
		        }

		        if (rw == Application.YES) {
		        	boolean verCheck = true;
		        	// A UDF editor must first confirm a valid version number; if it does not, the
		        	// close is aborted.
		        	if (view.getEditor() instanceof LogoComfortUDF) {
		        		verCheck = ((LogoComfortUDF) view.getEditor()).specifiedValidVersionNum();
		        		if (!verCheck)
		        			return Application.QUERY;
		        	}
		        	
		            int saveRw = saveDocument(view);

					// When the document has no name yet, saveDocument returns the chooser's
					// result. JFileChooser.CANCEL_OPTION is 1, which equals NO, so cancelling the
					// save dialog aborts the close with QUERY. A failed save does the same.
					if (saveRw != YES)
						return QUERY;
		        }
		    } else if (save == YES) {
				// Reached only when save is YES. With NO, or with QUERY while Ctrl is down without
				// F4, no branch saves and the changes are dropped.
				int saveRw = saveDocument(view);
				if (saveRw != YES)
					return QUERY;
			}
		}

		// Cleared for the same reason as in closeAllViews, once the save decision has been made.
		fCtrlDown = false;
		fF4Down = false;

		// The tabbed manager keeps a label entry per view, which is removed before the view
		// itself.
		if(getMDIManager(modeType) instanceof TabbedPaneMDIManager) {
			((TabbedPaneMDIManager)getMDIManager(modeType)).removeItemFromLabelsMap(view);
		}

		getMDIManager(modeType).removeView(view);

		if(view.getEditor().getViews().isEmpty())  {
			NetworkProject.getInstance().getDiagramTreeTool().
				removeUnsavedFileNode(view.getModel().getFile());
		}

		// Matching is by file name only, so another open view whose file has the same name, in any
		// directory, keeps the editor and its menu registrations alive. getViews must return a
		// Vector here.
		Vector views = (Vector) getMDIManager(modeType).getViews();
		for (int i = 0; i < views.size(); i++) {
			if (view.getModel().getFile().getName().equals(((View) views.get(i)).getModel().getFile()
					.getName()))
				return YES;
		}

		endEditor(view);

		return YES;
	}
	
	/**
	 * Removes the view from the tab's manager without any save check, editor shutdown or network
	 * update; YES is returned in both cases.
	 */
	public int closeDeviceView(LogoDevice device, View view, String modeType) {
		if (!getMDIManager(modeType).getViews().contains(view)) {
			return Application.YES;
		}
		getMDIManager(modeType).removeView(view);
		return Application.YES;
	}
	
	/**
	 * A view counts as a device diagram when the network project maps it to an EthernetDevice.
	 */
	public boolean isDeviceDiagram(View view) {
		return NetworkProject.getInstance().getEthernetDevice(view) != null;		
	}
	
	
	/**
	 * The editor class is instantiated reflectively through its no-argument constructor. The
	 * start-diagram flag is set before init, so init already sees it. Any failure shows the stack
	 * trace in a dialog and returns null.
	 */
	private Editor createEditor(String editorClassName,boolean isStartDiagram) {
		try {
			Editor editor = (Editor) Class.forName(editorClassName).newInstance();
			if (editor instanceof LogoComfort) {
				((LogoComfort)editor).setStartDiagram(isStartDiagram);
			}
			editor.init(this);
			return editor;
		} catch (Exception e) {
			if (Global.debug) {
				e.printStackTrace();
			}
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter));
			JOptionPane.showMessageDialog(
					getActiveApplicationSurface(),
					Language.getString("error.creatingEditor", "Error while creating editor.")
					+ "\n" + stringWriter);
			
			return null;
		}
	}
	
	/**
	 * This public overload always creates an editor for a diagram that is not a start diagram.
	 */
	public Editor createEditor(String editorClassName) {
		return createEditor(editorClassName,false);
	}	
	
	/**
	 * The editor is handed to NetworkProject when the class name matches that exact string. The
	 * view comes from the editor's newDocument and is null when editor creation failed.
	 */
	public View createView(String editorClassName,boolean isStartDiagram) {
		View view = null;

		Editor editor = createEditor(editorClassName,isStartDiagram);
		if ( editorClassName.equals("DE.allevel.ad.net.LogoComfortNet") )
			NetworkProject.getInstance().setNetEditor((LogoComfortNet)editor);
		if (editor != null) {
			view = editor.newDocument();
		}
		return view;
	}

	public boolean exit() {
		exit(false);
		return true;
	}
	
	/**
	 * Order: disconnect the modem, close the project, record open files, close diagrams, store
	 * history, help geometry, chooser directory and install data, save properties, finish any
	 * update, optionally restart, delete the temp directory, end the VM. It returns false only
	 * when the project close or the diagram close is cancelled (the project close only when not
	 * restarting); otherwise System.exit ends the process.
	 */
	public boolean exit(boolean restart) {
		if (!restart) {
			isExiting = true;
		}
		if (Modem.isModemConnected()) {
			Modem.getInstance().disconnectModem();
		}

		// A QUERY result means the user cancelled the project close. A restart goes on regardless.
		int result = NetworkProject.getInstance().closeProject(true);
		if (QUERY == result && !restart) {
			isExiting = false;
			return false;
		}
		LogoProperties props = LogoProperties.instance(); 

		if (props.getBooleanProperty(OPEN_FILE_ON_START_KEY, true)) {
			// Example: open views untitled, f1, f2 give openFile0=f1 and openFile1=f2, leaving i
			// at 2. The removal loop then deletes openFile2, openFile3, … until a key is missing,
			// clearing entries left from a previous session. Untitled files and files in the
			// project temp directory are skipped. Only the active tab's manager is examined.
			int i = 0;
			
		    Iterator iter = getMdiManager().getViews().iterator();
		    while (iter.hasNext()) {
		        View element = (View) iter.next();
		        
				// Every view of the active manager is cast to LogoDrawingView here.
				Util.deactivateOnlineTestAndSimulation( (LogoDrawingView)element );
				
		        File file = element.getModel().getFile();
		        if (!(file instanceof UntitledFile)&&(file.toString().indexOf(Global.getProjectTempDir())==-1))
					props.setProperty(OPEN_FILE_KEY + (i++), file.getAbsolutePath());
				}
		    while (props.removePropertyKey(OPEN_FILE_KEY + (i++)) != null) {
		    }
		}
		// With Ctrl down, closeAllViews is skipped, so diagrams are closed without any save
		// dialog.
		if (!fCtrlDown && !closeAllViews("Diagrams")) {
			isExiting = false;
			return false;
		}
		
		getMdiManager().close();
		((ApplicationMenuManager) getMenuManager()).getFileHistoryGroup().storeHistory();

		// Help window geometry is stored for the next start. A failure clears isExiting, but the
		// exit still continues.
		try {
			DefaultHelpBroker hb = LogoHelp.getHelpBroker();
			Dimension helpWindowSize = hb.getSize();
			Point pos = hb.getLocation();

			props.setProperty("helpWin.width", String.valueOf((int) helpWindowSize
					.getWidth()));
			props.setProperty("helpWin.height", String.valueOf((int) helpWindowSize
					.getHeight()));
			props.setProperty("helpWin.posX", String.valueOf((int) pos.getX()));
			props.setProperty("helpWin.posY", String.valueOf((int) pos.getY()));
		} catch (Exception e) {
			isExiting = false;
		}
  
		// A current directory starting with "a:\" or "b:\" (in any case) is not stored as
		// "openSaveDir"; any other is.
		String currentPath = getFileChooser().getCurrentDirectory().getPath();
		if (currentPath.toLowerCase().startsWith("a:\\")
				||currentPath.toLowerCase().startsWith("b:\\"))
		{
		}
		else
			props.setProperty("openSaveDir", currentPath);
		props.setProperty("install.path",System.getProperty("user.dir"));
		props.setProperty("install.jar","/lib/classes.jar");
		// Stored as "major.minor.build", for example 8.2.1 for version parts 8, 2 and 1.
		Version v = Version.getCurrentVersion();
		props.setProperty("install.version", v.getMajorVersion()+"."+v.getMinorVersion()+"."+v.getBuildVersion());
		// Saved before the update finishes and before any restart, so both see the final property
		// values.
		props.saveProperties();

		if (fUpdateWizardModel != null) {
			fUpdateWizardModel.finishUpdate();
		}

		SplittedDlg.saveValues();
		
		// On restart, an external launcher is started. If launching throws, the error is printed
		// and the exit still proceeds.
		if(restart) {
			try {
				String[] command = new String[1];
				command[0]= "Start.exe";
				Runtime.getRuntime().exec("Start.exe");
				System.out.println("Start again....");
				
			} catch(IOException e1) {
				isExiting = false;
				System.err.println("if error=2 - this means teh program Start.exe was not found on path. Extend your path-variable to find Start.exe");
				e1.printStackTrace();
			
			
			}
			
		}
	    
		// The project temp directory is deleted just before the VM ends, after the open-file list
		// has skipped the files stored in it.
		File prjDir = new File(Global.getProjectTempDir());
		Util.deleteFiles(prjDir);
		
		System.exit(0);
		
		return true;
	}
	
	/**
	 * Tries three passes in turn: the first editor info whose default file type accepts the file;
	 * then the default editor, if any of its loadable types accepts it; then the loadable types of
	 * every editor info. It returns null when nothing matches or when creating the editor fails.
	 */
	private Editor findEditor(File file,boolean isStartDiagram) {
		Vector editorInfos = getEditorInfos();
		EditorInfo foundEditor = null;

		Enumeration infos = editorInfos.elements();
		EditorInfo editorInfo = null;
		while (infos.hasMoreElements()) {
			editorInfo = (EditorInfo) infos.nextElement();
			if (editorInfo.getDefaultFileType().accept(file)) {
				foundEditor = editorInfo;
				break;
			}
		}

		if (foundEditor == null) {
			Iterator fileTypes = getDefaultEditor().getEditorInfo().getLoadableFileTypes().iterator();
			FileType fileType = null;
			while (fileTypes.hasNext()) {
				fileType = (FileType) fileTypes.next();
				if (fileType.accept(file)) {
					foundEditor = getDefaultEditor().getEditorInfo();
					break;
				}
			}
		}

		if (foundEditor == null) {
			infos = editorInfos.elements();
			editorInfo = null;
			while (infos.hasMoreElements()) {
				editorInfo = (EditorInfo) infos.nextElement();
				Iterator fileTypes = editorInfo.getLoadableFileTypes().iterator();
				FileType fileType = null;
				while (fileTypes.hasNext()) {
					fileType = (FileType) fileTypes.next();
					if (fileType.accept(file)) {
						foundEditor = editorInfo;
						break;
					}
				}
			}
		}
		
		if (foundEditor != null) { 
			return createEditor(foundEditor.getEditorClassName(),isStartDiagram);
		} else {
			return null;
		}
	}
	
	/**
	 * Created on first use and given the action package prefix, trailing dot included.
	 */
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
	
	/**
	 * Returns the surface of the first manager in HashMap order, or null when no manager is
	 * registered.
	 */
	public  ApplicationSurface getActiveApplicationSurface() {
		if (mdiManagers != null) {
			Iterator mdiManagerIterator = mdiManagers.values().iterator();
			if (mdiManagerIterator.hasNext()) {
				MDIManager mdiManager = (MDIManager)mdiManagerIterator.next();
				return mdiManager.getApplicationSurface();
			}
		}
		return  null;
	}
	
	/**
	 * The class names of the MDI managers that can be offered, built on first use.
	 */
	public Vector getAvailableMDIManagers() {
		if (fAvailableMDIManagers == null) {
			fAvailableMDIManagers = new Vector();
			fAvailableMDIManagers.add("DE.allevel.ad.logo.app.InternalFrameMDIManager");
			fAvailableMDIManagers.add("DE.allevel.ad.logo.app.TabbedPaneMDIManager");
		}
		return fAvailableMDIManagers;
	}
	
	/**
	 * The "editor.default" property overrides the class of the first editor info, and
	 * "DE.allevel.ad.pdraw.app.LogoComfort" is used when there are no infos at all. If
	 * instantiation fails, a message is printed and the field stays null, so the next call tries
	 * again.
	 */
	public Editor getDefaultEditor() {
		if (fDefaultEditor == null) {
			String firstEditorName = null;
			if (getEditorInfos().size() > 0) {
				firstEditorName = ((EditorInfo)getEditorInfos().elementAt(0)).getEditorClassName();
			}
			else {
				firstEditorName = "DE.allevel.ad.pdraw.app.LogoComfort";
			}
				
			String defaultEditorClassName
			= LogoProperties.instance().getProperty("editor.default", firstEditorName);
			try {
				fDefaultEditor = (Editor)Class.forName(defaultEditorClassName).newInstance();
			}
			catch (Exception e) {
				System.out.println("Default editor could not be instantiated: " + defaultEditorClassName
				+ ". Using LogoComfort.");
			}
		}
		return fDefaultEditor;
	}
	
	/**
	 * Read once and cached. The order of the infos decides default-editor selection and the search
	 * order of findEditor.
	 */
	public Vector getEditorInfos() {
		if (fEditorInfos == null) {
			fEditorInfos = readEditorInfos();
		}
		return fEditorInfos;
	}
	
	/**
	 * Uses the shared chooser and leaves its filter, selection mode and dialog type changed for
	 * later callers. It returns null on cancel or on a refused overwrite. Example: entering "data"
	 * returns "data.csv", while "DATA.CSV" is kept as entered.
	 */
	public File chooseCSVFile(Component parent, String defaultName, int dialogType) {
		JFileChooser fileChooser = Application.getInstance().getFileChooser();
		
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.resetChoosableFileFilters();
		FileType fileType = FileType.getFileType("csv",
			Language.getString("dialog.fileChooser.csvFile", "Comma-separated value"),
			Global.getIcon("FBDDiagram.png"));
		fileChooser.setFileFilter(fileType);
		
		// A non-null defaultName is preselected in the chooser.
		if (defaultName != null) {
			File modelFile = new File(defaultName);
			fileChooser.setSelectedFile(modelFile);
		}
		fileChooser.setDialogType(dialogType);
		int rw = fileChooser.showDialog(parent, null);
		
		if (rw == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			
	        String fileName = file.getName();
	        // The extension check ignores case. ".csv" is appended before the overwrite
	        // question, so the question concerns the file that is written.
	        if (!fileName.toLowerCase().endsWith(".csv")) {
				file = new File(file.getPath() + ".csv");
	        }
	        
			boolean allowOverwrite = true;
	        // Only save dialogs ask about overwriting; an open dialog returns an existing file as
	        // it is.
	        if (file.exists() && dialogType == JFileChooser.SAVE_DIALOG) {
	            rw = JOptionPane.showConfirmDialog(
	                parent,
	                Language.getString("msg.overwriteDocument", "Overwrite file?"),
	                fileName,
	                JOptionPane.YES_NO_OPTION);
	            if (rw != JOptionPane.YES_OPTION) {
					allowOverwrite = false;
	            }
	        }
			
			if (allowOverwrite) {
				return file;
			}
		}
		
		return null;
	}
	
	/**
	 * Synchronized so that wait releases the monitor for createFileChooser. An interruption is
	 * swallowed and the wait continues. Called on the event thread before the background thread
	 * finishes, it blocks the UI until the chooser exists. Multi-selection is switched off on
	 * every call.
	 */
	public synchronized LogoFileChooser getFileChooser() {
		while (fFileChooser == null) {
			try {
			wait();
			}
			catch (InterruptedException ie) {}
		}

		fFileChooser.setMultiSelectionEnabled(false);
		
		// Do not start the chooser on a floppy drive
		File currentDirectory = fFileChooser.getCurrentDirectory();
		if (currentDirectory != null) {
			// Climbs to the root of the current directory, for example A:\data\x to A:\.
			// setCurrentDirectory(null) then makes JFileChooser use its default directory.
			for (;currentDirectory.getParentFile() != null;) {
				currentDirectory = currentDirectory.getParentFile();
			}
			String absolutePath = currentDirectory.getAbsolutePath();
			if (FileSystemView.getFileSystemView().isFloppyDrive(currentDirectory)
					|| absolutePath.toUpperCase().startsWith("A:\\")
					|| absolutePath.toUpperCase().startsWith("B:\\")) {
				fFileChooser.setCurrentDirectory(null); 
			}
		}
		return fFileChooser;
	}
	
	/**
	 * Synchronized with getFileChooser. The chooser is fully configured (size 630×400, last
	 * "openSaveDir") before it is published and notifyAll wakes the waiting callers.
	 */
	public synchronized void createFileChooser() {
		LogoFileChooser logoFileChooser = new LogoFileChooser();
		logoFileChooser.setDialogSize(new Dimension(630, 400));
		String lastDir = LogoProperties.instance().getProperty("openSaveDir");
		if (lastDir != null) {
			logoFileChooser.setCurrentDirectory(new File(lastDir));
		}
		logoFileChooser.setDragEnabled(true);
		fFileChooser = logoFileChooser;
		
		notifyAll();
	}
	
	public static Image getIconImage() {
		return Global.getImage("ApplicationIcon.gif");
	}
	
	/**
	 * Creates the instance on first use. The constructor itself also sets the field, which is how
	 * main's direct construction becomes the shared instance.
	 */
	public static Application getInstance() {
		if (fSingletonInstance == null) {
			fSingletonInstance = new Application();
		}
		return fSingletonInstance;
	}
	
	/**
	 * Returns the manager of the active tab, or null when that tab has no manager.
	 */
	public MDIManager getMdiManager() {
		String activeTabName = getActiveTabName();
		MDIManager mdiManager = (MDIManager)mdiManagers.get(activeTabName);
		return mdiManager;
	}
	
	/**
	 * The application's own menu group is built first and passed to the active manager's menu
	 * manager, which builds on it.
	 */
	public ActionGroup getMenuActionGroup() {
		ActionGroup toolbarGroup = getMenuManager().buildMenuActionGroup(null);
		return getMdiManager().getMenuManager().buildMenuActionGroup(toolbarGroup);
	}
	
	public MenuManager getMenuManager() {
		if (fMenuManager == null) {
			fMenuManager = new ApplicationMenuManager(this);
		}
		return fMenuManager;
	}
	
	public static String getName() {
	    String s = Language.getString("app.name.long", "LOGO!Soft Comfort") + " " + Version.getCurrentVersion().getApplicationExtension();
		return s;
	}
	
	/**
	 * Built the same way as the menu group: the application's toolbar group is passed to the
	 * active manager.
	 */
	public ActionGroup getToolbarActionGroup() {
		ActionGroup toolbarGroup = getMenuManager().buildToolBarActionGroup(null);
		return getMdiManager().getMenuManager().buildToolBarActionGroup(toolbarGroup);
	}

	public Window getWindow() {
		return getActiveApplicationSurface().getWindow();
	}
	
	/**
	 * Runs after the static block has installed the look and feel, so for "zh_CN" or "ja_JP" this
	 * 12-point label font overrides the look and feel's default.
	 */
	public static void main(String[] args) {
	    if(LogoProperties.instance().getProperty("language","unknown").equals("zh_CN")){
	        UIManager.put("Label.font", new java.awt.Font("Arial unicode", java.awt.Font.PLAIN, 12)) ;
	        System.out.println("Set font to: Arial unicode");
	      }
	    if(LogoProperties.instance().getProperty("language","unknown").equals("ja_JP")){
	        UIManager.put("Label.font", new java.awt.Font("Arial unicode", java.awt.Font.PLAIN, 12)) ;
	        System.out.println("Set font to: Arial unicode");
	    }
       	// The constructor stores itself as the singleton, so the getInstance() calls below return
       	// this object.
       	new Application();
       	
       	File file = null;
       	// A file given as the first argument is queued for opening, and finish is called once
       	// after queuing.
       	if (args.length > 0) {
       		if (Global.debug) {       		
       			System.out.println(args[0]);
       		}
			
			AutoOpenFileThread.openFile(new File(args[0]));
			AutoOpenFileThread.finish();
       	}
       	else {
			LogoProperties props = LogoProperties.instance();
			
			// If no "openFile0" is stored, a new start diagram is created. Stored files that no
			// longer exist are skipped, and reading goes on with the next index until one is
			// missing.
			if (props.getBooleanProperty(OPEN_FILE_ON_START_KEY, true)) {
				int i = 0;
				String fileName = props.getProperty(OPEN_FILE_KEY + (i++));
				if (fileName == null) {
				    FupEditorInfo fupEditorInfo = new FupEditorInfo();
				    getInstance().newDocument(fupEditorInfo,true);
				}
				for (; fileName != null;) {
					file = new File(fileName);
					if (file.exists()) {
						AutoOpenFileThread.openFile(file);
					}
					fileName = props.getProperty(OPEN_FILE_KEY + (i++));
				}
				AutoOpenFileThread.finish();
			}
       	}
       	
		// Mirrors activeDefaultMode: when the default tab display is off, the network editor is
		// activated on the surface.
		if(!LogoProperties.instance().getBooleanProperty("drawing.defaultTabDisplay", true))
		{
			NetworkProject.getInstance().getNetEditor().activate(Application.getInstance().getActiveApplicationSurface());
		}
	}
	
	/**
	 * Refuses with a message when the active tab is not "Project" and the diagram tree already
	 * holds its maximum. Otherwise it creates the view and adds it through addDocument.
	 */
	public boolean newDocument(EditorInfo editorInfo,boolean isStartDiagram) {
		if (!(isProjectModel())&&NetworkProject.getInstance().
				getDiagramTreeTool().isMaxDiagrams()) {
			String message = Language.getString("msg.maxDiagrams",
				"Sorry, can not open more than 128 diagrams");
			String title = Language.getString("msg.maxDiagramsTitle","Max Diagrams");
			JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(),
				message,title,JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		View view = null;
		view = createView(editorInfo.getEditorClassName(),isStartDiagram);
		if (view != null) {
			addDocument(view);
		}
		return false;
	}
	
	/**
	 * Uses the class of the default editor and always creates a diagram that is not a start
	 * diagram. endNew runs only after the view has been added.
	 */
	public boolean newDocument() {
		if(!(isProjectModel()) && NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams()) {
			String message = Language.getString("msg.maxDiagrams",
					"Sorry, can not open more than 128 diagrams");
			String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
			JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(), message, title,  JOptionPane.INFORMATION_MESSAGE);
			
			return  false;
		}
		
		View view = null;
		view = createView(getDefaultEditor().getClass().getName(),false);
		if (view != null) {
			addDocument(view);
			view.getEditor().endNew();
		}
		return false;
	}	
	
	/**
	 * ".luf" files start the update wizard. Any other file that is already open is brought to the
	 * front, and true is returned. Otherwise an editor is found by file type, the file is loaded
	 * with a progress window, and the view is added and recorded in the file history. False is
	 * returned for updates, failed loads and unknown types.
	 */
	public boolean loadDocument(File document, boolean isStartDiagram) {

		if (document.getName().toLowerCase().endsWith(".luf")) {
			installUpdate(document);
		}

		else {

			Iterator i =  getMdiManager().getViews().iterator();

			// In project mode, an ".lma" file is looked for among the "Diagrams" views, and that
			// tab is made visible.
			if (document.getName().toLowerCase().endsWith(".lma") && isProjectModel()) {
				i = ((MDIManager )mdiManagers.get("Diagrams")).getViews().iterator();
				
				WindowManager windowManager = getActiveApplicationSurface().getWindowManager();
				((StandardToolBarPanel)windowManager.getToolbarPanel(
					"Standard", "North")).activeTab("Diagrams");
			}

			while (i.hasNext()) {
				View view = (View) i.next();
				// Paths are compared ignoring case, so "C:\X\A.LSC" matches an open "c:\x\a.lsc".
				// The view is activated in the active tab's manager, which is "Diagrams" after the
				// switch above.
				if (document.getPath().equalsIgnoreCase(view.getModel().getFile().getPath())) {
					String activeTabName = getActiveTabName();
					MDIManager mdiManager = (MDIManager)mdiManagers.get(activeTabName);
					mdiManager.activateSelectedView(view);
					
					return true;
				}
			}

			Editor editor = findEditor(document,isStartDiagram);
			if (editor != null) {
				if (editor instanceof LogoComfort) {
					((LogoComfort)editor).setStartDiagram(isStartDiagram);
				}
								
				String documentPath = document.getAbsolutePath();
				// The extension is the text after the last dot, for example "lnp" for "plant.lnp".
				// The comparison is case-sensitive, so "PLANT.LNP" takes the plain progress path.
				String fileExtensionType = 
						documentPath.substring(documentPath.lastIndexOf(".")+1);
				WindowManager windowManager = getActiveApplicationSurface().getWindowManager();
				String tabName = this.getActiveTabName();
				ProgressIndicator progressFrame = null;
		        // Network project files switch to the "Project" tab and use a
		        // NetProgressIndicator, which is not made visible here.
		        if ("lnp".equals(fileExtensionType)){
		            if (!"Project".equals(tabName))
		            {
		        		((StandardToolBarPanel)windowManager.getToolbarPanel(
		        				"Standard", "North")).activeTab("Project");
		            }
		            progressFrame = new NetProgressIndicator(Application.getInstance().getActiveApplicationSurface().getWindow(),
		            	Language.getString("msg.loadTitle", "Load"));
		        }else{
		            progressFrame = new ProgressIndicator(
		                    getActiveApplicationSurface().getWindow(),
		                    Language.getString("msg.loadTitle", "Load"));
		            progressFrame.setVisible(true);
		        }
		        
		        progressFrame.setNote(document.getPath());
		        View view = editor.loadDocument(document, progressFrame);
		        if (progressFrame != null) {
		            progressFrame.dispose();
		        }
		        
		        if (view != null) {			
		                Model model = view.getModel();
		                // The file is kept only when it is of the editor's default type. Otherwise
		                // the model gets an UntitledFile named without the extension, for example
		                // "old" for "old.xyz", so the next save goes through saveDocumentAs.
		                if (editor.getEditorInfo().getDefaultFileType().accept(document)) {
		                    model.setFile(document);
		                } else {
		                    model.setFile(new UntitledFile(Util.stripFileExtension(document.getName())));
		                }
		                // Cleared after setFile, so a freshly loaded document does not count as
		                // changed.
		                model.setModified(false);

		                // The editor's current view is added, not the returned view variable.
		                addDocument(editor.getView());
		                
		                OpenNamedDocumentAction openNamed = new  OpenNamedDocumentAction();
		                openNamed.setDocument(document);
						openNamed.setOwner(getInstance());
		                ((ApplicationMenuManager)getMenuManager()).getFileHistoryGroup().addAction(openNamed);
						
						// Precondition: the editor must be a LogoComfort whose drawing is a
						// LogoDrawing, or these casts throw.
						LogoDrawing ld = (LogoDrawing)((LogoComfort)editor).drawing();
						ld.configComments();
						
						// Resets the shared text-figure font to the stored defaults after every
						// load.
						loadDefaultFonts();
						WiringDiagram wd = ((LogoDrawing)ld).getWiringDiagram();
						Hardware hw = wd.getHardware();
						// UDF block states are refreshed only on hardware that supports "UDF".
						if (hw.supports("UDF")){
							ld.updateUDFBlockState(false);
						}

				return true;
			}
		} else {
		    String message = Language.getString("msg.unknownFiletype", "Sorry, no editor for this filetype.",
		                                         Util.getFileExtension(document.getName()));
		    String title = Language.getString("msg.loadTitle", "Load file");
		    JOptionPane.showMessageDialog(getActiveApplicationSurface(), message,
		                                  title, JOptionPane.INFORMATION_MESSAGE);
		}
		}

		return false;
	}

	
	/**
	 * Keeps the diagram's blocks that implement INetworkBlock, in the order getBlocks returns
	 * them.
	 */
	public List<INetworkBlock> getNetworkBlock(WiringDiagram wd){
		List<INetworkBlock> nbs = new ArrayList<INetworkBlock>();
		for (Object obj : wd.getBlocks()){
			if (obj instanceof INetworkBlock){
				nbs.add((INetworkBlock) obj);
			}
		}
		return nbs;
	}
	
	/**
	 * Registers the network event listener of each network block's resource.
	 */
	public void registerNetworkListners(WiringDiagram wd){
		List<INetworkBlock> nbs = getNetworkBlock(wd);
		for (INetworkBlock nb : nbs){
			NetworkBlockResource.getBlockResource(nb).registerNetworkEventListener();
		}
	}
	
	/**
	 * Loads like loadDocument but adds no view to a manager and makes no history entry. It
	 * registers the network listeners and returns the view, or null. A progress window appears
	 * only when a single file is loaded and the application is not exiting.
	 */
	public   View loadNetDocument(File document, boolean isLoadNetProject) 
	{
		Editor editor = Application.getInstance().findEditor(document,false);
		if (editor != null) {
			ProgressIndicator progressFrame=null;
			if (!isLoadNetProject && ! isExiting) {
				progressFrame = new ProgressIndicator(
						Application.getInstance().
						getActiveApplicationSurface().getWindow());
				progressFrame.setTitle(Language.getString("msg.loadTitle", "Load"));
				progressFrame.setNote(document.getName());
				progressFrame.setVisible(true);
            }
            
			View view = editor.loadDocument(document, progressFrame);
			if (progressFrame != null) {
				progressFrame.dispose();
			}
			if (view != null) {			
				Model model = view.getModel();
				if (editor.getEditorInfo().getDefaultFileType().accept(document)) {
					model.setFile(document);
				} else {
					model.setFile(new UntitledFile(Util.stripFileExtension(document.getName())));
				}
				model.setModified(false);

				LogoDrawing ld = (LogoDrawing)((LogoComfort)editor).drawing();
				ld.configComments();
				
				Application.getInstance().loadDefaultFonts();
				
				WiringDiagram wd = ((LogoDrawing)ld).getWiringDiagram();
				registerNetworkListners(wd);
				Hardware hw = wd.getHardware();

				if (hw.supports("UDF")){
					ld.updateUDFBlockState(false);
				}

				return view;
			}
		} else {
			String message = Language.getString("msg.unknownFiletype",
					"Sorry, no editor for this filetype.",
					Util.getFileExtension(document.getName())
			);
			String title = Language.getString("msg.loadTitle", "Load file");
			JOptionPane.showMessageDialog(Application.getInstance().
					getActiveApplicationSurface(), message, title,
					JOptionPane.INFORMATION_MESSAGE
			);
		}
		return null;
	}

    /**
     * Sets up the update wizard for a single update file, using update mode 1. The modules are
     * taken from the file itself, and its directory becomes the update URL.
     */
    private void installUpdate(File lufFile) {
        UpdateWizardModel updateWizardModel = new UpdateWizardModel();
        updateWizardModel.setUpdateMode(1);

        Vector files = new Vector(1);
        files.add(lufFile);
        SelectUpdateDirectoryModel selectUpdateDirectoryModel =
         new SelectUpdateDirectoryModel(updateWizardModel);
        Vector modules = selectUpdateDirectoryModel.getModules(files);

        try {
            // A failed URL conversion, including a file with no parent directory, shows the
            // exception and aborts.
            updateWizardModel.setURL(lufFile.getParentFile().toURI().toURL().toString());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(getWindow(), 
                    e,
                    Language.getString("wizard.update.updateInfoPanel.title", "Updatecenter"),
                    JOptionPane.OK_OPTION);
            return;
        }

        // No matching module means the update is not for this version; a message is shown and
        // nothing is installed.
        if (modules.isEmpty()){
            JOptionPane.showMessageDialog(getWindow(), 
                    Language.getString("wizard.update.selectUpdateFilesPanel.error.invalidVersion", 
                    "The selected update is not determined for the current version of your software."),
                    Language.getString("wizard.update.updateInfoPanel.title", "Updatecenter"),
                    JOptionPane.OK_OPTION);
            return;
        }

        updateWizardModel.setAvailableModules(modules);
        updateWizardModel.setStartPanelModel(new SelectModulesModel(updateWizardModel));
        WizardDialog wd = WizardDialog.createWizardDialog(getWindow(), true);
        wd.setWizardModel(updateWizardModel);
        wd.showWizardDialog();
    }

	/**
	 * The resource URL's path is opened as a plain file, so this read only works when the resource
	 * is a real file on disk. Any failure falls back to the four built-in infos. Their order
	 * matters: the first one is the default-editor candidate, and findEditor searches in this
	 * order.
	 */
	protected Vector readEditorInfos() {
		Vector infos = null;
		
		URL editorInfo = getClass().getResource("editorinfo.dat");
		if (editorInfo != null) {
			try {
				FileInputStream fis = new FileInputStream(editorInfo.getFile());
				StorableInput si = new StorableInput(fis);
				infos = si.readVector();
				fis.close();
			}
			catch (Exception e) {
			}
		}
		if (infos == null) {
			infos = new Vector();
			FupEditorInfo fupEditorInfo = new FupEditorInfo();
			KopEditorInfo kopEditorInfo = new KopEditorInfo();
			UDFEditorInfo macroEditorInfo = new UDFEditorInfo();
			NetworkProjectEditorInfo prjEditorInfo = new NetworkProjectEditorInfo();
			infos.add(fupEditorInfo);
			infos.add(kopEditorInfo);
			infos.add(macroEditorInfo);
			infos.add(prjEditorInfo);
		}

		return infos;
	}

	/**
	 * An untitled file goes straight to saveDocumentAs. A write-protected file gets a message
	 * first and then saveDocumentAs. Any other file is saved in place. The result is YES, QUERY on
	 * error, or the chooser's code from saveDocumentAs.
	 */
	public int saveDocument(View view) {
		int rw = Application.YES;
		File modelFile = view.getModel().getFile();

		if (modelFile instanceof UntitledFile) {
		    rw = saveDocumentAs(view);
		}
		else {

		    if (!modelFile.canWrite()) {

		        JOptionPane.showMessageDialog(
		            getActiveApplicationSurface(),
		            Language.getString("msg.writeProtection",
		                "This file is write-protected.\nPlease choose another name."),
		            getName(),
		            JOptionPane.INFORMATION_MESSAGE);
		        rw = saveDocumentAs(view);
		    } else {
		    	rw = saveDocument(view, modelFile, true);
		    }
		}

		return rw;
	}

	/**
	 * Writes the view to file. The model's file, tree node, modified flag and history are updated
	 * only for a view that is not a device diagram, and only when the target is the editor's
	 * default type or keeps the current extension. Writing to a different extension that the
	 * default type rejects leaves the view on its old file, still modified.
	 */
	public int saveDocument(View view, File file, boolean isSingleDiagram) {
	    int rw = Application.YES;
	    ProgressIndicator progressIndicator = null;
	    String errorMsg = null;
	    String errorLog = null;
	    // Both extensions are compared in lower case. Example: current "plan.lsc" saved as
	    // "copy.LSC" gives "lsc" and "lsc", so sameExtension is true.
	    boolean sameExtension = Util.getFileExtension(view.getModel().getFile().getAbsolutePath().toLowerCase()).equals(Util.getFileExtension(file.getAbsolutePath()).toLowerCase());
	    if (isSingleDiagram) {
	    	progressIndicator = new ProgressIndicator(
	    			getWindow(),
					Language.getString("msg.saveTitle", "Save"));
	    }
	    try {
    		view.getEditor().saveDocument(file, progressIndicator);
    		if (!isDeviceDiagram(view) && (view.getEditor().getEditorInfo().getDefaultFileType().accept(file) ||
    				sameExtension)) {
	    		// The tree is told the old and the new file before the model switches to the new
	    		// one.
	    		NetworkProject.getInstance().getDiagramTreeTool().handleSaveOperation(
	    			view.getModel().getFile(), file);
	    		view.getModel().setFile(file);
	    		view.getModel().setModified(false);
	    		
	    		OpenNamedDocumentAction openNamed = new 
	    			OpenNamedDocumentAction();
	    		openNamed.putValue(javax.swing.Action.NAME,file.getPath());
	    		openNamed.setDocument(file);
	    		openNamed.setOwner(getInstance());
	    		((ApplicationMenuManager)getMenuManager()).getFileHistoryGroup().addAction(openNamed);
	    	}	
	    } catch (FileNotFoundException e) {
    		errorMsg = errorLog = 
	    		Language.getString("error.saveFile", "Error saving file: ") + "\n" + e.getMessage();
	    } catch (IOException e) {
			e.printStackTrace();
			errorMsg = errorLog = 
	    		Language.getString("error.saveFile", "Error saving file: ") + "\n" + e.getMessage();
	    } catch (ProgramException e) {
	        // A ProgramException supplies the user message, and its "logOutput" entry for the log
	        // if present. Any expert text goes to standard output.
	        errorMsg = e.getUser();
			errorLog = e.get("logOutput");
			if (null == errorLog) {
		        errorLog = errorMsg;
		    }
			String s = e.getExpert();
			if (s != null) System.out.println(s);
	    } catch (Exception e) {
			errorMsg = errorLog = "Exception: " + e;
	        e.printStackTrace();
	    } finally {
	    	// The progress window is disposed whether or not the save threw.
	    	if (null != progressIndicator) progressIndicator.dispose();
	    }
	    // Any error is logged, shown in the status line and in an error dialog, and turned into
	    // QUERY.
	    if (null != errorMsg) {
			Log.println(errorLog);
			view.getEditor().getStatusLine().setText(errorMsg);
			new LogoError(getActiveApplicationSurface(), errorMsg).display();
	        rw = Application.QUERY;
	    }
	    return rw;
	}

	/**
	 * Fills the chooser with the editor's storable file types, preselects the current file without
	 * its extension, and loops until the user picks a writable name or cancels. UDF diagrams get a
	 * new GUID manager before saving.
	 */
	public int saveDocumentAs(View view) 
	{
		int rw = Application.YES;
		JFileChooser fileChooser = getFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setFileView(new LogoFileView(
		    view.getEditor().getEditorInfo().getStorableFileTypes()));
		fileChooser.resetChoosableFileFilters();
		Iterator fileTypes = view.getEditor().getEditorInfo().getStorableFileTypes().iterator();
		FileType fileType = null;

		while (fileTypes.hasNext()) {
			fileType = (FileType) fileTypes.next();
			fileChooser.addChoosableFileFilter(fileType);
		}
		fileChooser.setFileFilter(view.getEditor().getEditorInfo().getDefaultFileType());

		File modelFile = view.getModel().getFile();
		// Example: "C:\p\plan.lsc" is preselected as "C:\p\plan".
		if (modelFile.getName().indexOf(".")!=-1)
			modelFile = new File(modelFile.getAbsolutePath().substring(0, modelFile.getAbsolutePath().lastIndexOf(".")));
		fileChooser.setSelectedFile(modelFile);
		((LogoFileChooser) fileChooser).addFileFilterChangeListener(view);
		File selectedFile = null;
		boolean fileNameCorrect;
		do {
			fileNameCorrect = true;
	
			rw = fileChooser.showSaveDialog(getActiveApplicationSurface());
			if (Global.debug) {			
				System.out.println("FileChooser Returnwert: " + rw);
			}
			selectedFile = fileChooser.getSelectedFile();
			// Cancelling the chooser returns its code directly, without saving.
			if ( (rw == JFileChooser.CANCEL_OPTION) || (selectedFile == null))
				return rw;		
			
			String fileName = selectedFile.getName();

			// Append the extension of the chosen file type when none is known
			if(fileName.indexOf(".")==-1 || !checkExtensionExist(fileName, view))
			{
				// Example: "plan" with the selected filter's extension "lsc" becomes "plan.lsc",
				// and "plan.v2" becomes "plan.v2.lsc" unless "v2" is a known extension. When the
				// filter is not a FileType, the default file type supplies the extension.
				FileType saveFileType = null;
				if( fileChooser.getFileFilter() instanceof FileType )
					saveFileType = (FileType)fileChooser.getFileFilter();
				else
					saveFileType = view.getEditor().getEditorInfo().getDefaultFileType();
				selectedFile = new File(selectedFile.getPath() + "." + saveFileType.getExtension());
			}
			// Asks only when the target exists and is not the view's current file. Cancel or
			// closing the dialog abort with CANCEL_OPTION, No reopens the chooser, and Yes
			// continues.
			if (selectedFile.exists()&& ! selectedFile.equals(view.getModel().getFile())){
	            int overwriteRw = JOptionPane.showConfirmDialog(
	                getActiveApplicationSurface(),
	                Language.getString("msg.overwriteDocument", "File '%' already exists. Overwrite it?", selectedFile.getName()),
	                getName(),
	                JOptionPane.YES_NO_CANCEL_OPTION);
				if (overwriteRw == JOptionPane.CANCEL_OPTION || overwriteRw == JOptionPane.CLOSED_OPTION) {
					return JFileChooser.CANCEL_OPTION;
				} else if (overwriteRw == JOptionPane.NO_OPTION) {
					fileNameCorrect = false;
				}
			}
			// An existing read-only target, including the view's own file, is rejected, and the
			// chooser opens again.
			if (fileNameCorrect && selectedFile.exists()) {
				if (!selectedFile.canWrite()) {
					fileNameCorrect = false;
					JOptionPane.showMessageDialog(
						getActiveApplicationSurface(),
						Language.getString("msg.writeAsProtection",
								"A write protected file with the same name exists. " +
						"\nPlease choose another name."),
						Language.getString("app.name.long", "LOGO!Soft Comfort"),
						JOptionPane.INFORMATION_MESSAGE);
				}
			}
		} while (!fileNameCorrect);
		
	    try {
	    	// A UDF diagram gets a new GuidVersionMgr seeded with the current time in milliseconds
	    	// before every Save As.
	    	if (view instanceof  LogoDrawingViewUDF) {
	    		UDFBlock udf =(UDFBlock) ((WiringDiagramUDF)((LogoDrawingUDF)((LogoDrawingViewUDF)view).drawing()).getWiringDiagram()).getUDFBlock();
				GuidVersionMgr mgr = new GuidVersionMgr(System.currentTimeMillis());		    	
				udf.setGuidManager(mgr);
	    	}		    	
	        // For a file of the default type, the model's file is set again, and the path is added
	        // to the reopen list if it is missing there.
	        rw = saveDocument(view, selectedFile, true);
			if (!isDeviceDiagram(view) && 
					view.getEditor().getEditorInfo().getDefaultFileType().accept(selectedFile)) {
				view.getModel().setFile(selectedFile);
				saveDocumentIntoOpenList(selectedFile);
			}
	        
	    } catch (Exception exception) {
	        // Exceptions that escape the save are shown in a dialog and reported as QUERY.
	        JOptionPane.showMessageDialog(getActiveApplicationSurface(), exception, "Error", JOptionPane.OK_OPTION);
	        rw = Application.QUERY;
	    }
		// This returns the save result, or the chooser's result when cancelled. APPROVE_OPTION (0) equals YES.
		return rw;
	}

	/**
	 * Creates and initialises a new default editor and stores its class name. If creation fails,
	 * the field becomes null and getDefaultEditor rebuilds it from the stored property on its next
	 * call.
	 */
	public void setDefaultEditor(EditorInfo editorInfo) {
		fDefaultEditor = createEditor(editorInfo.getEditorClassName(),false);
		LogoProperties.instance().setProperty("editor.default", editorInfo.getEditorClassName());
	}
	
	/**
	 * Replaces the active tab's manager: its views are moved out, the old manager is closed, the
	 * new one is opened and registered with its menus initialised, and the views are re-added with
	 * the previous front view restored. Nothing happens when the active tab has no manager. The
	 * stored class name is used for both tabs at the next start.
	 */
	public void setMdiManager(MDIManager newMdiManager) {
		String activeTabName = getActiveTabName();
		MDIManager activeMDIManager = (MDIManager)mdiManagers.get(activeTabName);
		if (activeMDIManager != null) {
			// Copied because removeView changes the manager's own list while the views are taken
			// out.
			Vector views = new Vector(activeMDIManager.getViews());
			View activeView = activeMDIManager.getActiveTopLevelView();
			Enumeration e = views.elements();
			View view = null;
			while (e.hasMoreElements()) {
				view = (View)e.nextElement();
				activeMDIManager.removeView(view);
			}
			
			activeMDIManager.close();
	
			newMdiManager.setApplication(this);
			newMdiManager.open();
	
			activeMDIManager = newMdiManager;
			mdiManagers.put(activeTabName, newMdiManager);
			((MDIMenuManager)newMdiManager.getMenuManager()).init();
			newMdiManager.getApplicationSurface().setEditor(null);
			this.getActiveApplicationSurface().validate();
	
			e = views.elements();
			while (e.hasMoreElements()) {
				view = (View)e.nextElement();
				activeMDIManager.addView(view);
			}
			activeMDIManager.changeToView(activeView);
			// Runs the cascade action when the menu group offers one, to arrange the re-added
			// views.
			LogoAction action= getMenuActionGroup().getAction(CascadeAction.class);
			if (action != null) action.doIt();
			
			LogoProperties.instance().setProperty("mdiManager", activeMDIManager.getClass().getName());
		}
	}

	public void showAbout() {
		AboutPanel aboutPanel = new AboutPanel();
		SplittedDlg dialog = 
			SplittedDlg.create(getActiveApplicationSurface().getWindow(), aboutPanel, 1);
		dialog.show();
	}

	/**
	 * The command's first element comes from "logo.helpApplication" in LogoProperties, or a
	 * built-in launcher name. The second is built from the first two letters of "language", for
	 * example "de_DE" gives "Language_de.pdf". A missing or too short language makes exec throw,
	 * which leads to the fallback below.
	 */
	public void showHelp() {
		Runtime runtime;
		String[] cmdArr = new String[2];

		runtime = Runtime.getRuntime();
		try {
			cmdArr[0] = LogoProperties.instance().getProperty("logo.helpApplication", "");
			if (cmdArr[0]== "") {
				cmdArr[0]= "Start.exe";
			}
			String language = LogoProperties.instance().getProperty("language");
			if (language != null) {
				cmdArr[1] = "Language_";
				cmdArr[1] += language.substring(0,2);
				cmdArr[1] += ".pdf";
			}
			else {
				System.out.println("Error starting .pdf: LanguageProperty not found");
			}
			

			cHelpProcess = runtime.exec(cmdArr);
		} catch (Exception e) {
			System.out.println(e);

			// On failure, a file-name dialog is shown, and the launch is retried with the program
			// named by the JVM system property "logo.helpApplication", not by LogoProperties.
			GetFileNamePanel fileNamePanel = new GetFileNamePanel((JFrame)getActiveApplicationSurface()
				.getWindow());
			SplittedDlg dialog = SplittedDlg.create(getActiveApplicationSurface().getWindow(),
				fileNamePanel, 11);
			dialog.show();

			cmdArr[0] = System.getProperty("logo.helpApplication", "AcroRd32.exe");
			try {
				cHelpProcess = runtime.exec(cmdArr);
			} catch (Exception e2) {
				cHelpProcess = null;
			}
		}
	}

	public UpdateWizardModel getUpdateWizardModel() {
		return fUpdateWizardModel;
	}

	public void setUpdateWizardModel(UpdateWizardModel updateWizardModel) {
		fUpdateWizardModel = updateWizardModel;
	}

	/**
	 * Returns false when the name has no dot. Otherwise the check ignores case and accepts four
	 * fixed extensions or any storable type of the view's editor. Example: "Plan.HEX" gives true;
	 * "plan.v2" gives false unless a storable type uses "v2".
	 */
	private boolean checkExtensionExist(String fileName, View view)
	{

		if (fileName.indexOf(".")!=-1)
		{
			fileName = fileName.toLowerCase();
			if (fileName.endsWith(".hex"))
				return true;
			if (fileName.endsWith(".svg"))
				return true;
			if (fileName.endsWith(".pcx"))
				return true;
			if (fileName.endsWith(".xml"))
				return true;
			Iterator fileTypes = view.getEditor().getEditorInfo().getStorableFileTypes().iterator();
			while (fileTypes.hasNext()) {
				FileType fileType = (FileType) fileTypes.next();
				if (fileName.endsWith("."+fileType.getExtension().toLowerCase()))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the font that TextFigure uses for text created afterwards. The defaults are style 0,
	 * size 12 and name "Dialog"; the colour is read as a packed RGB int.
	 */
	private void loadDefaultFonts() {
		LogoProperties properties = LogoProperties.instance();
		
		TextFigure.setCurrentFontStyle(properties.getIntProperty("font.default.style", 0));
		TextFigure.setCurrentFontSize(properties.getIntProperty("font.default.size", 12));
		TextFigure.setCurrentFontName(properties.getProperty("font.default.name","Dialog"));
		TextFigure.setCurrentFontColor(new Color(properties.getIntProperty("font.default.color", 0xff000000)));
	}
	
    private String getActiveTabName(){
        return getActiveApplicationSurface().getActiveTabName();
    }

    /**
     * "Diagrams" is created before "Project", and activeDefaultMode runs only after both exist,
     * because it switches the toolbar tab.
     */
    private void initAllMDIManagers() {
		initMDIManager("Diagrams");
		initMDIManager("Project");
		activeDefaultMode();
        
    }

    /**
     * Each tab gets its own instance of the class named by "mdiManager". On failure the stack
     * trace is printed and the tab stays out of the map, so getMDIManager returns null for it.
     */
    private void initMDIManager(String tabName){
        MDIManager mdiManager = null;
        String managerClassName = LogoProperties.instance().getProperty("mdiManager", "DE.allevel.ad.logo.app.TabbedPaneMDIManager");
        try {
            mdiManager = (MDIManager)Class.forName(managerClassName).newInstance();
            mdiManager.setApplication(this);
            mdiManager.open();
            
            final String FIRST_START = "app.firstStart";
            LogoProperties logoProperties = LogoProperties.instance();
			// The first-start help appears once: the flag is cleared after the first manager, so
			// the second one skips it.
			if (logoProperties.getProperty(FIRST_START, true)) {
				ShowHelpContextAction action = new ShowHelpContextAction();
				action.setHelpID(Global.FIRST_START_HELP_SCREEN);
				// The help is attached to the JDialog that contains the manager's surface, or to
				// null when there is none.
				action.setActivationWindow((JDialog)SwingUtilities
					.getAncestorOfClass(JDialog.class, mdiManager.getApplicationSurface()));
				action.doIt();
				logoProperties.setBooleanProperty(FIRST_START, false);
			}
			
            mdiManagers.put(tabName, mdiManager);
        }catch (Exception e) {
        	e.printStackTrace();
        } 
    }

    public MDIManager getMDIManager(String tabName){
        return mdiManagers.get(tabName);
    }
    
    /**
     * True when the active tab is named "Project", ignoring case.
     */
    public boolean isProjectModel(){
        return "Project".equalsIgnoreCase(getActiveTabName());
    }
    
	public void setNetworkAdapterInfo(NetworkAdapterInfoBase nai){
		this.fCurrentUsedNai = nai;
	}
	
	/**
	 * Retries the adapter lookup on each call while no adapter is known, and still returns null
	 * when none is found.
	 */
	public NetworkAdapterInfoBase getCurrentUsedNetworkAdapterInfo(){
		if(fCurrentUsedNai == null)
		{
			initDefaultUsedNetworkCard();
		}
		return fCurrentUsedNai;
	}

	
	/**
	 * Appends the path at the first free index unless it is already listed. Example: with
	 * openFile0 and openFile1 set, a new path becomes openFile2. Paths are compared as exact,
	 * case-sensitive strings.
	 */
	private void saveDocumentIntoOpenList(File selectedFile) {
		if (!checkFileIsSavedInOpenList(selectedFile.getPath())) {
			int lastOpenFileIndex = getLastOpenFileIndex();
			LogoProperties props = LogoProperties.instance();
			props.setProperty(OPEN_FILE_KEY + lastOpenFileIndex, selectedFile.getPath());
		}
	}

	/**
	 * Scans from index 0 and stops at the first missing key, so entries after a gap are never
	 * checked.
	 */
	private boolean checkFileIsSavedInOpenList(String selectedFileName) {
		LogoProperties props = LogoProperties.instance();
		int i = 0;
		String fileName = null;
		while ((fileName = props.getProperty(OPEN_FILE_KEY + i))!=null) {
			if (selectedFileName.equals(fileName))
				return true;
			i++;
		}
		return false;
	}

	/**
	 * Returns the first unused index, which is also the number of consecutive entries from 0.
	 */
	private int getLastOpenFileIndex() {
		LogoProperties props = LogoProperties.instance();
		int i =0;
		while (props.getProperty(OPEN_FILE_KEY + i) != null) {
			i++;
		}
		return i;
	}

	/**
	 * Only this getter and its setter touch the flag within this class.
	 */
	public boolean isSaveAs() {
		return isSaveAs;
	}

	public void setSaveAs(boolean isSaveAs) {
		this.isSaveAs = isSaveAs;
	}
}
