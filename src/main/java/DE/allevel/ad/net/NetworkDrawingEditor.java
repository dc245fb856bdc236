/*
 * Runs the network-diagram editor: it builds the drawing view with its grid, selection tool, copy
 * and paste shortcuts and network tool bar, then places the view and palettes into the application
 * windows when activated. Loading a project first closes the current one, saving it if the user
 * agrees and waiting for that save, and then starts a background load worker. Each selection
 * change enables or disables the device actions according to the number and kind of selected
 * Ethernet devices. Set-up order matters: newDocument creates the view before initDrawing attaches
 * a drawing, and init calls open before building menus and tool bars.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.StandardDrawingView;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationMenuManager;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.IViewLoadedListener;
import DE.allevel.ad.logo.app.InternApplicationSurface;
import DE.allevel.ad.logo.app.MenuManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.app.comp.StandardTreePalettePanel;
import DE.allevel.ad.logo.app.comp.StandardViewContainerPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.ZoomScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.persistence.DeviceNotSupportException;
import DE.allevel.ad.pdraw.action.SaveDrawingAction;
import DE.allevel.ad.pdraw.action.SelectLogoAction;
import DE.allevel.ad.pdraw.action.ShowMessageWindowAction;
import DE.allevel.ad.pdraw.app.NetworkProjectEditorInfo;
import DE.allevel.ad.pdraw.standard.PaletteTreeLineUI;
import DE.allevel.ad.pdraw.util.GridInfo;
import DE.allevel.ad.pdraw.util.LineGridPainterNet;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.help.CSH;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class NetworkDrawingEditor extends AbstractLogoDrawingEditor {

    /**
     * Container panel for the network view, looked up and stored by createDrawingView; until then
     * it is null and the indicator methods do nothing.
     */
    private StandardViewContainerPanel fNetworkViewContainerPanel;

    /**
     * One shared indicator label, created once per editor, so add and remove always act on the
     * same component.
     */
    private JLabel fOnlineActivityIndicator = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("ICO_PE_OnlineActivityIndicator.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
    
	/**
	 * Adds the indicator to the title area of the network view panel and repaints it so the change
	 * shows at once; in Swing, adding a component that is already in a container moves it rather
	 * than duplicating it.
	 */
	public void addOnlineActivityIndicator() {
		if (fNetworkViewContainerPanel != null) {
			fNetworkViewContainerPanel.getTitlePanel().getTitleAreaPanel().add(fOnlineActivityIndicator);
			fNetworkViewContainerPanel.getTitlePanel().getTitleAreaPanel().repaint();
		}
	}
	
	/**
	 * Takes the shared indicator back out of the title area and repaints; if the label is not in
	 * the panel, nothing changes.
	 */
	public void removeOnlineActivityIndicator() {
		if (fNetworkViewContainerPanel != null) {
			fNetworkViewContainerPanel.getTitlePanel().getTitleAreaPanel().remove(fOnlineActivityIndicator);
			fNetworkViewContainerPanel.getTitlePanel().getTitleAreaPanel().repaint();
		}
	}

	@Override
    protected NetworkDrawingView createDrawingView() {
        // The view is sized from the editor's configured drawing view size.
        Dimension d = getDrawingViewSize();
        NetworkDrawingView view = new NetworkDrawingView(this, d.width, d.height);
        // A new selection tool is created on every call, so setTool always replaces the current
        // tool here.
        setTool(new DeviceSelectionTool());
        
        // Setze einen Namen fuer den ContextHelp.
        CSH.setHelpIDString(view, "window.DrawingView");
        
        GridInfo gridInfo = new GridInfo(view);
        // Grid spacing of 8 is used both for snapping and for the painted lines.
        gridInfo.setDistance(8);
        view.setGridInfo(gridInfo);
        view.setAutoscrolls(false);
        // The painter reads the grid info back from the view, so setGridInfo must run before the
        // background is added.
        view.addBackground(new LineGridPainterNet(view.getGridInfo()));
        view.setBorder(null);

        WindowManager activeWindowManager = Application.getInstance().getWindowManager();
        BorderPanel fBorderPanel = activeWindowManager.getBorderPanel("Project.Infowindow");
        // The container panel is found by a fixed id inside the "Project.Infowindow" border panel;
        // keeping it in the field lets the online indicator methods reach the title area later.
        fNetworkViewContainerPanel = fBorderPanel.getBorderPanelPane().getStandardViewContainer("active_panel_controller_id_net_view");
        fNetworkViewContainerPanel.setActionToolBar(initNetworkToolBar());

        // register shortcut on view for action "Copy Device"
        // ctrl + c
        view.registerKeyboardAction(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // The action owner is looked up again on every key press through the
                        // project's net menu manager, so the shortcut follows whatever owner is
                        // current at that moment.
                        ActionOwner owner = NetworkProject.getInstance().getNetMenuManager().getActionOwner();
                        owner.getActionManager().invokeAction(
                        		owner.getActionFactory().getAction("DE.allevel.ad.net.action.CopyDeviceAction"));
                    }
                },
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED
        );
        
        // register shortcut on view for action "Paste Device"
        // ctrl + v
        view.registerKeyboardAction(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // Same lookup as for copy, but resolves the paste action for Ctrl+V.
                        ActionOwner owner = NetworkProject.getInstance().getNetMenuManager().getActionOwner();
                        owner.getActionManager().invokeAction(
                        		owner.getActionFactory().getAction("DE.allevel.ad.net.action.PasteDeviceAction"));
                    }
                },
                KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED
        );
        return view;
    }

    @Override
    protected NetworkDrawing createDrawing() {
        return new NetworkDrawing();
    }

    @Override
    public void initDrawing() {
        // Requires fView to exist already, which newDocument ensures by calling createDrawingView
        // first.
        fDrawing = createDrawing();
        fView.setDrawing(fDrawing);
        // Registering the view as observer lets drawing changes reach the view.
        fDrawing.addObserver(fView);

        NetworkDrawing logoDrawing = drawing();
        logoDrawing.setDefaultPage();

        initActions();

        // Cleared last so a freshly built drawing starts as unmodified, whatever the set-up steps
        // before it recorded.
        logoDrawing.setModified(false);
    }

    private void initActions() {
    	SaveDrawingAction saveDrawingAction = (SaveDrawingAction) getActionFactory().getAction("SaveDrawingAction");
        // The save action listens to model file events of this editor's view model, so it can
        // react when the model's file state changes.
        getView().getModel().addModelFileListener(saveDrawingAction);
    }

    @Override
	public void activate(ApplicationSurface applicationWindow) {
        fActivated = true;

        fApplicationWindow = applicationWindow;

        WindowManager windowManager = Application.getInstance().getWindowManager();
        boolean doMinimize = false;
        // A stored width of 0 means the tool tree panel was minimized; 230 is the default when no
        // value is stored.
        int width = LogoProperties.instance().getIntProperty("Project.toolTreePanel.width", 230);
        if (width == 0) {
            // Example: a stored width of 0 gives width 230 with doMinimize true, so the panel is
            // shown minimized.
            width = 230;
            doMinimize = true;
        }

        fToolTreePanel = windowManager.getBorderPanel("Project.toolTreePanel");
        if (doMinimize) {
        	fToolTreePanel.getBorderPanelPane().setResizablePanelMinimized(true);
        }

        StandardTreePalettePanel instructionsPalette = fToolTreePanel.getInstructionsPalette();
        String tabName = Application.getInstance().getActiveTabName();
        // Only on the "Project" tab and only when the MDI manager has no open views is the
        // instructions palette replaced by an empty tree.
        if ("Project".equals(tabName)) {
	        int deviceDiragram = Application.getInstance().getActiveMDIManager().getViews().size();
	        if ( deviceDiragram == 0)
	        {
	            // no diagrams opened: show an empty tree in the instructions palette
	            int rowHeight = RasterConstants.TREE_ROW_HEIGHT;
	    		// An empty string array gives a tree with no rows, styled with the palette
	    		// background, row height and line UI so it matches a normal palette tree.
	    		String[] noItems = {};
	    		JTree tree = new JTree(noItems);
	    		tree.setBackground(Global.BACKGROUND_COLOR_PALETTE_TREE);
	    		tree.setRowHeight(rowHeight);
	    	    PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, rowHeight);
		        tree.setUI(treeUI);
	    		instructionsPalette.getTreePanel().setViewportView(tree);
	        }
        }

        StandardTreePalettePanel projectPalette = fToolTreePanel.getToolTreePalette();
        // The project palette always shows the network project tree, whatever tab is active.
        projectPalette.getTreePanel().setViewportView(NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree());

        // For surfaces other than InternApplicationSurface the log window is looked up, the info
        // window action is wired to it, the standard tool bar is added and the log is bound to
        // this editor.
        if (!(applicationWindow instanceof InternApplicationSurface)) {
	    	fLogWindow = windowManager.getBorderPanel("Project.Infowindow");
	        ShowMessageWindowAction infoWindowAction = (ShowMessageWindowAction) getActionFactory().getAction("ShowMessageWindowAction");
	        fLogWindow.addBorderPanelListener(infoWindowAction);
	        // Syncs the toggle state of the info window action with whether the log window is
	        // currently open.
	        infoWindowAction.setSelected(fLogWindow.isOpened());

	        // Set Toolbar
	        windowManager.getToolbarPanel("Standard").add(fStandardToolBar);

	        Log.getInstance().setEditor(this);
        }
        
        // aktuellen view in den panl des InfoWindows einsetzen
        View view = (View) fView;
        // Relies on fLogWindow already being assigned, which this method only does for surfaces
        // that are not InternApplicationSurface.
        JComponent viewPanel = fLogWindow.getBorderPanelPane().getNetViewPanel();
        // Clears the net view panel before adding this view's component, so only the current view
        // is shown there.
        viewPanel.removeAll();
        viewPanel.add(view.getViewComponent());
        // updateUI refreshes the panel after its children were replaced.
        viewPanel.updateUI();

        // Set Toolbar
        windowManager.getToolbarPanel("Standard").add(fStandardToolBar);
        
        if (fTool != null) {
            // The current tool is notified only when one is set, avoiding a call on null.
            fTool.editorActivated(this);
        }
        // Counts down the shared palette latch on each activation, releasing anything waiting for
        // the tree palettes to be set up.
        Global.TREE_PALETTE_LATCH.countDown();
    }

    public void setTool(Tool t) {
        // Only assigns the field; the old and new tools are not notified here.
        if (fTool != t) {
            fTool = t;
        }
    }

    @Override
    public View newDocument() {
        // create the view
        fView = createDrawingView();
        // create the drawing
        initDrawing();
        return getView();
    }

    @Override
    public EditorInfo getEditorInfo() {
        // A new info object is returned on every call.
        return new NetworkProjectEditorInfo();
    }

    /**
     * Veraltet und sollte nicht mehr verwendet werden; wirft immer eine ProgramException.
     * 
     * @throws ProgramException
     */
    public void saveDocument(File file, ProgressIndicator progressIndicator) throws IOException, FileNotFoundException, ProgramException {
    	// The file and progress indicator are ignored; the method throws on every call.
    	throw new ProgramException("method saveDocument of class: NetworkDrawingEditor is deprecated now");
    }
    
     @Override
     public View loadDocument(File file, ProgressListener progressListener) {
    	 // If closeOldProject throws IllegalArgumentException, because the user chose to save and
    	 // that save was refused or failed, the load worker is never started and the current
    	 // project stays open.
    	 try {
    		 closeOldProject();
    		 // The progress listener is cast to ProgressIndicator, so a listener of another type
    		 // raises ClassCastException, which this catch block does not handle.
    		 LoadProjectWorker loadWorker = new LoadProjectWorker((ProgressIndicator)progressListener, file, this);
    		 loadWorker.execute();
    	 } catch (IllegalArgumentException e) {
    		 e.printStackTrace();
    	 }
         // Returns fView as it stands after the worker has been started, whether or not the load
         // was started.
         return (View) fView;
    }
    
    private void closeOldProject() {
   		// An unmodified project is closed and replaced without asking; a modified one prompts the
   		// user with Yes and No choices.
   		if (NetworkProject.getInstance().isProjectModified()) {
               int rw = JOptionPane.showConfirmDialog(
                       null,
                       Language.getString("msg.closeUnsavedProject", "Do you want to save the changes to the current project?"), //$NON-NLS-1$ //$NON-NLS-2$
                       ApplicationUtil.getName(),
                       JOptionPane.YES_NO_OPTION,
                       JOptionPane.QUESTION_MESSAGE
               );
              
               if (rw == JOptionPane.YES_OPTION) {
            	   // Starts a project save and then waits on its result, so the dialog thread
            	   // blocks until the save worker completes.
            	   SaveProjectWorker saveProjectWorker = NetworkProject.getInstance().saveProject(true, false);
                   try {
                	   // Blocks the calling thread until the save worker finishes. A
                	   // DeviceNotSupportException raised by the save falls back to
                	   // saveAsProject4Exception. A cancelled or failed save keeps the current project.
                	   if (saveProjectWorker == null || "false".equals(saveProjectWorker.get())) {
                		   throw new IllegalArgumentException("Current project was not saved");
                	   }
				   } catch (InterruptedException e) {
					   e.printStackTrace();
					   // Restores the interrupt flag cleared by the wait, so code further up can
					   // still see that the thread was interrupted.
					   Thread.currentThread().interrupt();
					   throw new IllegalArgumentException("Current project was not saved", e);
				   } catch (CancellationException e) {
					   // A save that fails to write cancels its own worker.
					   throw new IllegalArgumentException("Current project was not saved", e);
				   } catch (ExecutionException e) {
					   e.printStackTrace();
					   // Only a DeviceNotSupportException cause leads to the save-as fallback;
					   // saveAsProject4Exception runs only in that case, and a false return from
					   // it still aborts the load.
					   if (!(e.getCause() instanceof DeviceNotSupportException)
							   || !NetworkProject.getInstance().saveAsProject4Exception()) {
						   throw new IllegalArgumentException("Current project was not saved", e);
					   }
				   }
                   
               } else if (rw == JOptionPane.NO_OPTION) {

            	   // Choosing No discards the changes: the current network model, reached through
            	   // the project's editor, is handed to closeAndCreateProject.
            	   NetworkModel wdNet = NetworkProject.getInstance().
            	   															getNetworkDrawingEditor().drawing().
            	   															getNetworkModel();
            	   NetworkProject.getInstance().closeAndCreateProject(wdNet);
            }
    	} else {
    		// Same close-and-create path as choosing No, used when there were no unsaved changes.
    		NetworkModel wdNet = NetworkProject.getInstance().
    		 																	getNetworkDrawingEditor().drawing().
    		 																	getNetworkModel();
    		NetworkProject.getInstance().closeAndCreateProject(wdNet);
    		
    	}
    }

    @Override
    public MenuManager getMenuManager() {
        // Created lazily once and then reused for all later calls.
        if (fMenuManager == null) {
            fMenuManager = new NetworkViewMenuManager(this);
        }
        return fMenuManager;
    }

    /**
     * Tool bar fuer das Netzwerkdiagram wird gebaut.
     *
     * @return das initialisierte ToolBar Panel
     */	
	private RolloverButtonToolBar initNetworkToolBar() {
		// Buttons appear in the order they are added, with separators splitting device actions,
		// zoom actions and the device line action.
		RolloverButtonToolBar palette = new RolloverButtonToolBar();
	    palette.setFloatable(false);
	    palette.setShowName(true);
	    palette.setBackground(Global.BACKGROUND_COLOR_TOOLS);
        ActionFactory actionFactory = getActionManager().getActionFactory();

        palette.add(actionFactory.getAction("DE.allevel.ad.net.action.AddNewDeviceAction"));
        palette.add(actionFactory.getAction("DE.allevel.ad.net.action.GoOnlineAction"));
        palette.add(actionFactory.getAction("DE.allevel.ad.net.action.GoOfflineAction"));
	    palette.addSeparator();
        palette.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.ZoomInAction"));
        palette.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.ZoomOutAction"));
		palette.addSeparator();
		palette.add(actionFactory.getAction("DE.allevel.ad.net.action.ShowDeviceLineAction"));
		
        // A mouse press on the tool bar activates its panel controller, so clicks on the bar
        // itself make the network panel active.
        palette.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				Util.activePanelController(e);
			}
        });
        
        // Setze einen Namen fuer den ContextHelp.
        CSH.setHelpIDString(palette, "toolbar.networkdrawing");
        
        // muss nach dem Laden der Actions ausgefuehrt werden
        initNetworkToolBarButtonStyle(palette);

        return palette;
	}

    /**
     * Setzt Textposition und Schrift der Buttons der Tool bar.
     *
     * @see #initNetworkToolBar()
     */	
	private void initNetworkToolBarButtonStyle(RolloverButtonToolBar palette) {
		// A null tool bar is ignored instead of raising an exception.
		if (palette == null) {
			return;
		}
	    for(Component component : palette.getComponents()) {
	        // Only buttons are styled; separators and other components keep their defaults.
	        if (component instanceof AbstractButton) {
	            ((AbstractButton) component).setVerticalTextPosition(SwingConstants.CENTER);
	            ((AbstractButton) component).setFont(FontScaleUtil.getScaleFont(component.getFont().getName(), 
	                                        component.getFont().getStyle(), 
	                                        ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.NETWORK_EDITOR_TOOLBAR_FONTSIZE)));
	        }
	    }
	}

    @Override
    public void init(Application application) {
    	
        // Must run first so the status line and its select action listener exist before menus and
        // tool bars are built.
        open();
        fApplication = application;
        ApplicationMenuManager applicationMenuManager = (ApplicationMenuManager) Application.getInstance().getMenuManager();

        ActionGroup actionGroup = applicationMenuManager.buildMenuActionGroup(null);
        getMenuManager().getMenuBar(actionGroup);
        // The standard tool bar is built from the application's tool bar action group and stored
        // for activate to place later.
        fStandardToolBar = getMenuManager().getToolBar(application.getToolbarActionGroup());
        
   
        // The loop bound is read again on every pass, and a bar with fewer than six components
        // gets no separators because index 5 is never reached.
        for (int i = 0; i < fStandardToolBar.getComponentCount(); i++) {
            if (i==5 || i==10 || i==13 || i==16 || i==19 || i == 22) {
                ((HideableToolBar) fStandardToolBar).addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.TOOLBAR_SEPARATOR_HEIGHT),
                											ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.TOOLBAR_SEPARATOR_WIDTH),
                											i);  
            }
        }
    }

	@Override
	public String toString() {
        // Localized title for the network view, falling back to "Network view" when no translation
        // exists.
        String string = Language.getString("dialog.netview.title", "Network view"); //$NON-NLS-1$ //$NON-NLS-2$        
        return string;
    }
    
    /**
     * 
     * @param view
     * @return true: wenn ein bekanntes Geraet selektiert wurde
     */
    private boolean knownDeviceSelected(DrawingView view) {
        // Non-device figures in the selection are skipped; an empty selection yields false.
        Vector selections = view.selection();
        boolean ret = false;
        for (Object o : selections) {
        	if (o instanceof DeviceFigure) {
	            // One selected device that is not an IUnknownDevice is enough to return true;
	            // figures with unknown devices alone give false.
	            if (!(((DeviceFigure) o).getEthernetDevice() instanceof IUnknownDevice)) {
	            	ret = true; 
	            }
        	}
        }
        return ret;
    }
    
	/**
	 * Actions werden die Status (enabled/disabled) entsprechend
	 * der Auswahl im Netzwerkdiagramm gesetzt.
	 * 
	 */
    @Override
    public void selectionChanged(DrawingView view) {
        ActionFactory actionFactory = getActionManager().getActionFactory();
        int selectedFigureCount = view.selectionCount();
        
        // The view is cast to StandardDrawingView, so another DrawingView type raises
        // ClassCastException; a view outside any container panel leaves all action states
        // unchanged.
        StandardViewContainerPanel netView = (StandardViewContainerPanel) SwingUtilities.getAncestorOfClass(
                StandardViewContainerPanel.class,
                (StandardDrawingView) view
        );

        if (netView != null) {
            // Action states change only while the network panel is the selected panel.
            if (netView.isSelected()) {
                boolean deviceSelected = knownDeviceSelected(view);
                actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction").setActivated(deviceSelected);
                // Delete needs any selected figure, while copy needs at least one known device.
                boolean greaterZero = selectedFigureCount > 0;
                LogoAction deleteDeviceAction = actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction");
                deleteDeviceAction.setActivated(greaterZero);
                
                // The device list comes from this editor's own view, not from the view parameter.
                List<IEthernetDevice> list_selectedEthDevices = getView().getSelectedEthernetDevices();
                // Enabled with no device selected, or with exactly one LogoDevice or LogoTDEDevice
                // that is not a SlaveDevice; two selected devices disable it.
                actionFactory.getAction("TransferToPcAction").setActivated(
                		list_selectedEthDevices.size() == 0 ||
                		(list_selectedEthDevices.size() == 1 &&
                		(list_selectedEthDevices.get(0) instanceof LogoDevice || list_selectedEthDevices.get(0) instanceof LogoTDEDevice) &&
                		!(list_selectedEthDevices.get(0) instanceof SlaveDevice)));
                // Needs exactly one LogoDevice or LogoTDEDevice that is not an IUnknownDevice.
                actionFactory.getAction("TransferToLogoAction").setActivated(list_selectedEthDevices.size() == 1
                		&& (list_selectedEthDevices.get(0) instanceof LogoDevice || list_selectedEthDevices.get(0) instanceof LogoTDEDevice)
                		&& !(list_selectedEthDevices.get(0) instanceof IUnknownDevice));
                // Start, stop and factory reset each need exactly one LogoDevice or SlaveDevice.
                actionFactory.getAction("StartDeviceAction").setActivated(list_selectedEthDevices.size() == 1
                		&& (list_selectedEthDevices.get(0) instanceof LogoDevice || list_selectedEthDevices.get(0) instanceof SlaveDevice));
                actionFactory.getAction("StopDeviceAction").setActivated(list_selectedEthDevices.size() == 1
                		&& (list_selectedEthDevices.get(0) instanceof LogoDevice || list_selectedEthDevices.get(0) instanceof SlaveDevice));
                actionFactory.getAction("FactoryResetDeviceAction").setActivated(list_selectedEthDevices.size() == 1
                		&& (list_selectedEthDevices.get(0) instanceof LogoDevice || list_selectedEthDevices.get(0) instanceof SlaveDevice));
                
                // True for exactly one device that is not a LogoTDEDevice and is a LogoDevice,
                // SlaveDevice or IUnknownDevice. Example: a single LogoTDEDevice gives false here,
                // while the TDE configure action below is enabled for it.
                boolean isSelectedDeviceTransfable = list_selectedEthDevices.size() == 1
					        					&& !(list_selectedEthDevices.get(0) instanceof LogoTDEDevice)
					        					&& (list_selectedEthDevices.get(0) instanceof LogoDevice
					        							|| list_selectedEthDevices.get(0) instanceof SlaveDevice
															        			|| list_selectedEthDevices.get(0) instanceof IUnknownDevice);
                // The whole group of device configuration and diagnostic actions shares this one
                // flag.
                actionFactory.getAction("SyncOnAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("ShowFWVersionAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("ClearProgAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("UploadDatalogAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("IPConfigureAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("SlaveModeConfigureAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("SetClockAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("SummerWintertimeAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("NTPSettingAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("SetPowerOnScreenAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("SetPasswordsAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("SetSecuritySettingAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("CloudTransferSettingsAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("CloudConnectionSettingAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("CertificateSettingAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("HardwareHoursCounterAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("IOStatusAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("DiagnosticAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("DE.allevel.ad.net.action.ConfigureIpFilterOfDynSrvAction").setActivated(isSelectedDeviceTransfable);
                actionFactory.getAction("SetPasswordsAction").setActivated(isSelectedDeviceTransfable);

                // Only a single LogoDevice enables the determine and select actions; slaves and
                // TDE devices do not.
                boolean isLogoDeviceSelected = list_selectedEthDevices.size() == 1
						&& list_selectedEthDevices.get(0) instanceof LogoDevice;
                actionFactory.getAction("DeterminLogoAction").setActivated(isLogoDeviceSelected);
                actionFactory.getAction("SelectLogoAction").setActivated(isLogoDeviceSelected);
                
                // Only a single LogoTDEDevice enables the TDE configuration action.
                actionFactory.getAction("DE.allevel.ad.pdraw.action.ConfigureTDEDeviceAction").setActivated(
                		list_selectedEthDevices.size() == 1 &&
                		list_selectedEthDevices.get(0) instanceof LogoTDEDevice);
                
            }
        }
    }

    @Override
    public NetworkDrawingView view() {
        // Narrows the inherited view to the network view type with a cast.
        return (NetworkDrawingView) super.view();
    }

    @Override
    public NetworkDrawing drawing() {
        // Narrows the inherited drawing to NetworkDrawing with a cast.
        return (NetworkDrawing) super.drawing();
    }

    /**
     * Open the editor.
     */
    @Override
    protected void open() {
        // A new status line is created on every call, and hardware clicks on it are forwarded to
        // the select action.
        fStatusLine = new LogoComfortStatusLine();
        SelectLogoAction selectLogoAction = (SelectLogoAction) getActionFactory().getAction("SelectLogoAction");
        ((LogoComfortStatusLine) fStatusLine).addHardwareClickedListener(selectLogoAction);
    }


    @Override
    public NetworkDrawingView getView() {
        // Same result as view(), offered under the getter name used by the other methods.
        return view();
    }

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.AbstractLogoDrawingEditor#setViewLoadedListener(DE.allevel.ad.logo.app.IViewLoadedListener)
	 */
	@Override
	public void setViewLoadedListener(IViewLoadedListener viewLoadedListener) {
		//do nothing
	}	
}
