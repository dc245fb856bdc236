/*
 * Runs a Swing desktop application for diagram and network-project editing as a process-wide
 * singleton, and routes each document between editors and two tabbed MDI managers keyed "Diagrams"
 * and "Project". At class load, a static block fills the device type-code map and installs the
 * look and feel and UI defaults before any instance exists. The private constructor then starts
 * background threads, builds the window manager, surface and MDI managers, and picks a network
 * adapter. Opening a document goes findEditor → createEditor → the editor's load or new →
 * addDocument, which picks a manager from the view kind and the active tab. Saving and the inner
 * exit sequence persist the reopen list, file history and settings through LogoProperties.
 */
package DE.allevel.ad.logo.app;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.util.StorableInput;

import DE.allevel.ad.kop.app.KopEditorInfo;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.OpenNamedDocumentAction;
import DE.allevel.ad.logo.app.action.ShowHelpContextAction;
import DE.allevel.ad.logo.app.comp.LogoFileChooser;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.app.persistance.DeviceViewCloser;
import DE.allevel.ad.logo.app.persistance.DiagramViewCloser;
import DE.allevel.ad.logo.app.persistance.SavePolicy;
import DE.allevel.ad.logo.app.persistance.ViewCloser;
import DE.allevel.ad.logo.app.plaf.LookAndFeelLoader;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.dialog.AboutPanel;
import DE.allevel.ad.logo.dialog.GetFileNamePanel;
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
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.block.NetworkBlockResource;
import DE.allevel.ad.net.model.device.CIMDevice;
import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.model.device.Logo7SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.Logo8Update1SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Update2Device;
import DE.allevel.ad.net.model.device.Logo8Update2SlaveDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;
import DE.allevel.ad.net.node.ProtectedNodeInfoFactory;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LSC81ProjectEditorInfo;
import DE.allevel.ad.pdraw.app.LSC83ProjectEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.LogoHelp;
import DE.allevel.ad.pdraw.app.NetworkProjectEditorInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.GuidVersionMgr;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFEditorInfo;
import DE.allevel.ad.udf.UDFFactory;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.help.DefaultHelpBroker;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Implements ActionOwner so that actions built by ActionFactory and OpenNamedDocumentAction can
 * call back into it. The constructor stores itself in fSingletonInstance before doing anything
 * else, so the instance main creates with new Application() is the one that later getInstance
 * calls return.
 */
public class Application implements ActionOwner {
    /**
     * Holds the process last started by showHelp; it is set to null when the fallback launch also
     * fails.
     */
    protected static Process cHelpProcess = null;
    /**
     * Prefix for the numbered property keys "openFile0", "openFile1", and so on. Readers stop at
     * the first missing index, so the list must have no gaps; prepareExit and
     * saveDocumentIntoOpenList both keep it contiguous.
     */
    protected static final String OPEN_FILE_KEY = "openFile";
    protected static final String LAST_OPENED_FILE_KEY = "lastOpenedFile";
    /**
     * The property key differs from the constant's name. When it is true (the default), exit
     * records the open diagrams and main reopens them on the next start.
     */
    protected static final String OPEN_FILE_ON_START_KEY = "app.saveWorkspace";
    protected static Application fSingletonInstance;
    /**
     * Maps device type codes to device classes. It is filled once in the static block, and
     * getClassByTypeCode returns null for a code that is not present.
     */
    protected static Map<Integer, Class> map_supportedDevices;
    private boolean isSaveAs;

    /**
     * Set for the length of an exit attempt and cleared again if the user cancels; while it is
     * set, loadNetDocument shows no progress dialog.
     */
    private boolean isExiting=false;
    private boolean isOpenKopDiagram=false;
    private boolean isLoadNetWorkDiagram=false;
    private String loadNetworkDeviceName="";

    /**
     * Starts as the first adapter that NetworkAdapterUtil reports, and stays null when none is
     * reported; the getter tries the lookup again while it is null.
     */
    private NetworkAdapterInfoBase fCurrentUsedNai;

    protected UpdateWizardModel fUpdateWizardModel;

    protected MenuManager fMenuManager;

    public ActionFactory fActionFactory;
    protected ActionManager fActionManager;
    protected LogoFileChooser fFileChooser;

    /**
     * A lazily built list of two MDI manager class names. These are not the classes that
     * initMDIManager actually instantiates for the two tabs.
     */
    protected Vector fAvailableMDIManagers;

    /**
     * Filled once by readEditorInfos. The order matters: the first entry is the fallback default
     * editor, and findEditor's first pass stops at the first match.
     */
    protected Vector fEditorInfos;

    /**
     * Created lazily by getDefaultEditor and replaced by setDefaultEditor; it stays null while
     * instantiation keeps failing.
     */
    protected Editor fDefaultEditor;

    static {
        // Runs when the class loads, before the first statement of main. A failure anywhere in the
        // inner block, including the device map setup, skips every later step and switches to the
        // Metal look and feel. The outer catch only prints the exception, because setLookAndFeel
        // can itself throw.
        try
        {
            try {
                initSupportDevices();
                
                // The elapsed look-and-feel setup time is measured and printed only in debug mode.
                long time = 0;
                if (Global.debug) {
                    time = System.currentTimeMillis();
                }

                new LookAndFeelLoader().loadAvailableLookAndFeel();

                // The class comes from the "app.laf" property, with a fallback class name. It is
                // created through its public no-argument constructor, so any class configured here
                // must have one.
                String lafClassName = LogoProperties.instance()
                                                    .getProperty("app.laf",
                                                        "DE.allevel.ad.logo.app.plaf.ExtendedWindowsLookAndFeel");
                LookAndFeel lookAndFeel = (LookAndFeel) Class.forName(lafClassName)
                                                             .newInstance();
                UIManager.setLookAndFeel(lookAndFeel);
                // These values are put after setLookAndFeel, so for components created afterwards
                // they take precedence over the defaults of the chosen look and feel.
                UIManager.put("ScrollBar.trackHighlight", Color.red);

                UIManager.put("ScrollBar.track", Color.white);
                UIManager.put("ScrollBar.thumb",
                    new Color(240, 240, 240));
                UIManager.put("ScrollBar.thumbShadow", Color.blue);
                UIManager.put("ScrollBar.thumbHighlight",
                    new Color(155, 155, 155));
                UIManager.put("ScrollBar.thumbDarkShadow", Color.yellow);
                UIManager.put("ScrollBar.background", Color.pink);
                UIManager.put("ScrollBar.foreground", Color.black);

                // Menus, menu items, accelerators and the menu bar all use the scaled font from
                // FontScaleUtil, so their text follows the same scale as the rest of the UI.
                UIManager.put("Menu.font", FontScaleUtil.getScaleFont());
                UIManager.put("MenuItem.font", FontScaleUtil.getScaleFont());
                UIManager.put("CheckBoxMenuItem.font",FontScaleUtil.getScaleFont());
                UIManager.put("MenuItem.acceleratorFont",FontScaleUtil.getScaleFont());
                UIManager.put("MenuBar.font",FontScaleUtil.getScaleFont());
                UIManager.put("Tree.drawDashedFocusIndicator", Boolean.FALSE);

                //Change JOptionPane's font
                UIManager.put("OptionPane.font",FontScaleUtil.getScaleFont());
                UIManager.put("OptionPane.messageFont",FontScaleUtil.getScaleFont());
                UIManager.put("OptionPane.buttonFont",FontScaleUtil.getScaleFont());

                // Replaces the shared PopupFactory with a new plain instance for every popup
                // created after this point.
                PopupFactory.setSharedInstance(new PopupFactory());


                if (Global.debug) {
                    System.out.println("LAF: " +
                        (System.currentTimeMillis() - time));
                }
            } catch (Exception e) {
                UIManager.setLookAndFeel(new MetalLookAndFeel());
            }
        }
        catch (Exception e) {System.out.println(e);}
    }

    /**
     * Most keys are TYPE_CODE constants of IEthernetDevice, while the panel and TDE entries use
     * the literal codes 300 and 400. HashMap.put overwrites silently, so two equal codes would
     * leave only the class registered last.
     */
    private static void initSupportDevices(){
        map_supportedDevices = new HashMap<Integer, Class>();
        map_supportedDevices.put(DE.allevel.ad.net.model.device.IEthernetDevice.TYPE_CODE_LOGO7,Logo7Device.class);
        map_supportedDevices.put(DE.allevel.ad.net.model.device.IEthernetDevice.TYPE_CODE_LOGO7_SLAVE, Logo7SlaveDevice.class);
        map_supportedDevices.put(DE.allevel.ad.net.model.device.IEthernetDevice.TYPE_CODE_LOGO8, Logo8Device.class);
        map_supportedDevices.put(DE.allevel.ad.net.model.device.IEthernetDevice.TYPE_CODE_LOGO8_SLAVE, Logo8SlaveDevice.class);
        map_supportedDevices.put(DE.allevel.ad.net.model.device.IEthernetDevice.TYPE_CODE_LOGO8UPDATE1, Logo8Update1Device.class);       
        map_supportedDevices.put(DE.allevel.ad.net.model.device.IEthernetDevice.TYPE_CODE_LOGO8UPDATE1_SLAVE, Logo8Update1SlaveDevice.class);
        
        map_supportedDevices.put(DE.allevel.ad.net.model.device.IEthernetDevice.TYPE_CODE_LOGO8UPDATE2, Logo8Update2Device.class);
        map_supportedDevices.put(DE.allevel.ad.net.model.device.IEthernetDevice.TYPE_CODE_LOGO8UPDATE2_SLAVE, Logo8Update2SlaveDevice.class);
        map_supportedDevices.put(DE.allevel.ad.net.model.device.IEthernetDevice.TYPE_CODE_LOGO8UPDATE4, DE.allevel.ad.net.model.device.Logo8Update4Device.class);
        map_supportedDevices.put(DE.allevel.ad.net.model.device.IEthernetDevice.TYPE_CODE_LOGO8UPDATE4_SLAVE, DE.allevel.ad.net.model.device.Logo8Update4SlaveDevice.class);
        
        map_supportedDevices.put(DE.allevel.ad.net.model.device.IEthernetDevice.TYPE_CODE_S7,S7Device.class);
        map_supportedDevices.put(300, SimaticPanelDevice.class);
        map_supportedDevices.put(400, LogoTDEDevice.class);
        
        map_supportedDevices.put(DE.allevel.ad.net.model.device.IEthernetDevice.TYPE_CODE_MODBUS, ModbusDevice.class);
        map_supportedDevices.put(DE.allevel.ad.net.model.device.IEthernetDevice.TYPE_CODE_CIM, CIMDevice.class);
    }
    
    /**
     * Created in the constructor after the window manager, and null before that point.
     */
    private ApplicationSurface     applicationSurface = null;
 
    /**
     * Keyed by the exact tab names "Diagrams" and "Project". getActiveMDIManager looks up the
     * active tab's name here, so a tab with any other name, or no active tab, yields null.
     */
    private Map<String,MDIManager> mdiManagers         = new HashMap<String,MDIManager>();

    private WindowManager windowManager;

    /**
     * Registers the instance first, so any code reached from the help broker, UDF loading or
     * surface construction that calls getInstance gets this object instead of starting a second
     * constructor.
     */
    private Application() {
        fSingletonInstance = this;

        try {
            // Creating the help broker early lets setup problems show at startup. A
            // ProgramException is shown to the user, any other throwable is printed, and startup
            // continues in both cases.
            LogoHelp.getHelpBroker();
        } catch (ProgramException e) {
            e.display(null, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        UDFFactory.instance().loadUDFProps(); 

        // Builds the file chooser off the constructor's thread. getFileChooser waits on this
        // object's monitor until createFileChooser has assigned the chooser and called notifyAll.
        new Thread() {
            public void run() {
                createFileChooser();
            }
        }.start();

        // Computes the virtual screen bounds on another thread so the constructor does not wait
        // for it.
        new Thread() {
            public void run() {
                SplittedDlg.getVirtualBounds();
            }
        }.start();


        // The window manager must exist before the surface, because the surface receives it and
        // getActiveTabName dereferences it.
        windowManager = new WindowManager();
        applicationSurface = new ApplicationSurface(this,windowManager);

        // Runs after the surface exists, because initMDIManager may show the first-start help with
        // an activation window looked up from getApplicationSurface().
        initAllMDIManagers();
        getApplicationSurface().initMainUI();

        initDefaultUsedNetworkCard();

        // Pauses 300 ms at the end of construction; an interruption is only printed.
        try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Both tab names must match the strings used by getMDIManagerClassName, addDocument,
     * loadDocument and isProjectModel.
     */
    private void initAllMDIManagers() {
    	initMDIManager("Diagrams");
    	initMDIManager("Project");
    }
    
	/**
	 * Reads the manager class name from properties and instantiates it by reflection. On the first
	 * start ("app.firstStart" defaults to true), it shows the first-start help and then writes
	 * false back. Any exception is printed and leaves the tab without a manager, so getMDIManager
	 * returns null for that tab.
	 */
	private void initMDIManager(String tabName) {
		MDIManager mdiManager = null;
		String managerClassName = getMDIManagerClassName(tabName);
		try {
			mdiManager = (MDIManager) Class.forName(managerClassName).newInstance();
			final String FIRST_START = "app.firstStart";
			LogoProperties	 logoProperties = LogoProperties.instance();
			if (logoProperties.getProperty(FIRST_START,true)){
				ShowHelpContextAction action = new ShowHelpContextAction();
				action.setHelpID (Global.FIRST_START_HELP_SCREEN);
				// getAncestorOfClass returns null when the surface is not inside a JDialog, and
				// the action then gets a null activation window.
				action.setActivationWindow((JDialog)SwingUtilities.getAncestorOfClass(JDialog.class,getApplicationSurface()));
				action.doIt();
				logoProperties.setBooleanProperty (FIRST_START, false);
			}
			mdiManagers.put(tabName, mdiManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a tab name to the "diagramMdiManager" or "projectMdiManager" property, each with a
	 * default class. Any other name gives null, which makes Class.forName throw inside
	 * initMDIManager's try block.
	 */
	private String getMDIManagerClassName(String modeName) {
		String mdiManagerClassName = null;
		if ("Diagrams".equals(modeName))
			mdiManagerClassName = LogoProperties.instance().getProperty("diagramMdiManager",
					"DE.allevel.ad.logo.app.DiagramTabbedPaneMDIManager");
		else if ("Project".equals(modeName))
			mdiManagerClassName = LogoProperties.instance().getProperty("projectMdiManager",
					"DE.allevel.ad.logo.app.ProjectTabbedPaneMDIManager");
		return mdiManagerClassName;
	}

	/**
	 * Uses the first adapter in the list. With an empty list, fCurrentUsedNai is left unchanged.
	 */
	private void initDefaultUsedNetworkCard() {
		List<NetworkAdapterInfoBase> list_adapters = NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
		if (list_adapters.size() > 0){
			NetworkAdapterInfoBase networkAdapterInfo = list_adapters.get(0);
			setNetworkAdapterInfo(networkAdapterInfo);
		}
   }

    /**
     * Chooses the manager in this order: a network view goes to Project; a start diagram opened
     * while the Diagrams tab is not active goes to Diagrams without switching tabs; a UDF view
     * outside Diagrams first switches the toolbar tab to Diagrams; every other view goes to the
     * active tab's manager.
     */
    public synchronized void addDocument(View view) {
        MDIManager mdiManager = null;
        if (view instanceof NetworkDrawingView) {
            mdiManager = getMDIManager("Project");
        } else {
            String activeTabName = getActiveTabName();
            // For example, with the Project tab active, a LogoDrawingView whose editor is a start
            // diagram lands in the Diagrams manager while Project stays the active tab.
            if ("Diagrams".equals(activeTabName) == false && view instanceof LogoDrawingView && ((LogoDrawingView)view).editor().isStartDiagram())
                mdiManager = getMDIManager("Diagrams");
            else{
            	if (view instanceof LogoDrawingViewUDF && !"Diagrams".equals(activeTabName)){
            		((StandardToolBarPanel)getWindowManager().getToolbarPanel("Standard")).activeTab("Diagrams");
            		// The tab name is read again because activeTab has just changed it, and the
            		// manager lookup below depends on the new value.
            		activeTabName = getActiveTabName();
            	}	
            	
            	mdiManager = getMDIManager(activeTabName);
            }	
        }
        // Outside project mode, every view that is not a network view is added to the diagram
        // tree. In project mode, or for a network view, only a start diagram LogoDrawingView is
        // added.
        if (!isProjectModel() && !(view instanceof NetworkDrawingView)){
        	NetworkProject.getInstance().getDiagramTreeTool().addNewDiagram(view.getModel().getFile(),view.getEditor().getEditorInfo(), ProtectedNodeInfoFactory.isProtected(view));
        }else{
        	if (view instanceof LogoDrawingView && ((LogoDrawingView)view).editor().isStartDiagram())
        		NetworkProject.getInstance().getDiagramTreeTool().addNewDiagram(view.getModel().getFile(),view.getEditor().getEditorInfo(), ProtectedNodeInfoFactory.isProtected(view));
        }
        // The view is added first and then made current, so changeToView finds it in the manager.
        mdiManager.addView(view);
        mdiManager.changeToView(view);
    }

    /**
     * Returns 0 when the named manager does not hold the view or the mode matches neither name.
     * Otherwise it returns the result of DeviceViewCloser for "Project" or DiagramViewCloser for
     * "Diagrams", with the mode compared ignoring case.
     */
    public int closeView(View view, SavePolicy save, String modeType) {
        if (!getMDIManager(modeType).getViews().contains(view)) {
            return 0;
        }
        
        if("Project".equalsIgnoreCase(modeType)) {
        	return new DeviceViewCloser<>().close(view);
        }
        
        if("Diagrams".equalsIgnoreCase(modeType)) {
        	return new DiagramViewCloser<>().close(view);
        }

        return 0;
    }
    
    /**
     * Removes the view from the manager without any closer or save handling, and returns 0 whether
     * or not the view was there.
     */
    public int closeDeviceView(LogoDevice device,View view,String modeType) {
    	if (!getMDIManager(modeType).getViews().contains(view))
    		return 0;
    	getMDIManager(modeType).removeView(view);
    	return 0;
    }
    
    /**
     * True when the network project can map this view to an Ethernet device; saveDocument uses
     * this to skip tree and history updates for device diagrams.
     */
    public boolean isDeviceDiagram(View view){
    	return NetworkProject.getInstance().getEthernetDevice(view) != null;
    }

    /**
     * Instantiates the editor by reflection and sets the start-diagram flag before init(this), so
     * initialization already sees it. On any failure it shows a localized error dialog, prints the
     * stack trace only in debug mode, and returns null.
     */
    private Editor createEditor(String editorClassName,boolean isStartDiagram) {
        try {
            Editor editor = (Editor) Class.forName(editorClassName)
                                          .newInstance();
            if(editor instanceof LogoComfort)
            	((LogoComfort)editor).setStartDiagram(isStartDiagram);
            editor.init(this);
            return editor;
        } catch (Exception e) {
        	if (Global.debug)
        		e.printStackTrace();
            JOptionPane.showMessageDialog(getApplicationSurface(),
                Language.getString("error.creatingEditor",
                    "Error while creating editor."));
        }

        return null;
    }

    /**
     * Public entry point; editors created through it are never start diagrams.
     */
    public synchronized Editor createEditor(String editorClassName) {
        return createEditor(editorClassName,false);
    }

    /**
     * Returns null when the editor cannot be created, and otherwise returns the editor's
     * newDocument view. When the class name is exactly the network editor's, the network project
     * is also told about the editor.
     */
    public synchronized View createView(String editorClassName,boolean isStartDiagram) {
        View view = null;
        Editor editor = createEditor(editorClassName,isStartDiagram);

        if (editor != null) {
            view = editor.newDocument();
        }
         if(editorClassName.equals("DE.allevel.ad.net.NetworkDrawingEditor"))
        	NetworkProject.getInstance().setNetEditor((NetworkDrawingEditor)editor);

        return view;
    }

    /**
     * exit and restart each use a new ExitExecutor. They return false when the user cancels while
     * projects or diagrams are closing, and otherwise end the JVM.
     */
    public boolean exit() {
    	return new ExitExecutor().exit();
    }
    
    public boolean restart(){
    	return new ExitExecutor().restart();
    }

    /**
     * Tries three passes: an editor info whose default file type accepts the file, then the
     * default editor if one of its loadable types accepts it, then any editor info with a matching
     * loadable type. Whichever pass matches, a new editor instance is created.
     */
    public Editor findEditor(File file, boolean isStartDiagram) {
        Vector editorInfos = getEditorInfos();

        // Check files explicitly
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
            Iterator fileTypes = getDefaultEditor().getEditorInfo().getLoadableFileTypes()
                                                   .iterator();
            FileType fileType = null;

            while (fileTypes.hasNext()) {
                fileType = (FileType) fileTypes.next();

                if (fileType.accept(file)) {
                    foundEditor = getDefaultEditor().getEditorInfo();

                    break;
                }
            }
        }

        // In this third pass, the break leaves only the inner loop, so the outer loop keeps
        // scanning and the last editor info with a matching loadable type is chosen.
        if (foundEditor == null) {
            infos = editorInfos.elements();
            editorInfo = null;

            while (infos.hasMoreElements()) {
                editorInfo = (EditorInfo) infos.nextElement();

                Iterator fileTypes = editorInfo.getLoadableFileTypes()
                                               .iterator();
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

        // Returns null when no pass matched, or when reflective creation failed after createEditor
        // showed its error dialog.
        if (foundEditor != null) {
            return createEditor(foundEditor.getEditorClassName(),isStartDiagram);
        }

        return null;
    }

    /**
     * Created on first use and bound to this owner with the action package prefix; later calls
     * return the same factory.
     */
    public ActionFactory getActionFactory() {
        if (fActionFactory == null) {
            fActionFactory = new ActionFactory(this);
            fActionFactory.setActionPackage("DE.allevel.ad.logo.app.action.");
        }

        return fActionFactory;
    }


    /**
     * Created on first use and kept for the life of the application.
     */
    public ActionManager getActionManager() {
        if (fActionManager == null) {
            fActionManager = new ActionManager(this);
        }

        return fActionManager;
    }


    public ApplicationSurface getApplicationSurface() {
    	return applicationSurface;
    }

    /**
     * Built once on first call; later calls return the same Vector object.
     */
    public Vector getAvailableMDIManagers() {
        if (fAvailableMDIManagers == null) {
            fAvailableMDIManagers = new Vector();
            fAvailableMDIManagers.add(
                "DE.allevel.ad.logo.app.InternalFrameMDIManager");
            fAvailableMDIManagers.add(
                "DE.allevel.ad.logo.app.TabbedPaneMDIManager");
        }

        return fAvailableMDIManagers;
    }


    /**
     * The class name comes from "editor.default", falling back to the first editor info or to
     * LogoComfort when there are none. Unlike createEditor, this does not call init; it sets the
     * application and surface directly. On failure only a message is printed, fDefaultEditor stays
     * null, and the next call tries again.
     */
    public Editor getDefaultEditor() {
        if (fDefaultEditor == null) {
            String firstEditorName = null;

            if (getEditorInfos().size() > 0) {
                firstEditorName = ((EditorInfo) getEditorInfos().elementAt(0)).getEditorClassName();
            } else {
                firstEditorName = "DE.allevel.ad.pdraw.app.LogoComfort";
            }

            String defaultEditorClassName = LogoProperties.instance()
                                                          .getProperty("editor.default",
                    firstEditorName);

            try {
                fDefaultEditor = (Editor) Class.forName(defaultEditorClassName)
                                               .newInstance();
                fDefaultEditor.setApplication(getInstance());
                fDefaultEditor.setApplicationSurface(getApplicationSurface());
            } catch (Exception e) {
                System.out.println("Default editor could not be instantiated: " +
                    defaultEditorClassName + ". Using LogoComfort.");
            }
        }

        return fDefaultEditor;
    }


    /**
     * Reads the editor infos once and caches them; every later call returns the cached Vector.
     */
    public Vector getEditorInfos() {
        if (fEditorInfos == null) {
            fEditorInfos = readEditorInfos();
        }

        return fEditorInfos;
    }

    /*******************************************************************************************
     * choose a csv-File by filechooser for reading or writing;
     * check only the extension .csv for saving;
     * @param parent
     * @param defaultName
     * @param dialogType
     * @return file
     */
    public File chooseCSVFile(Component parent, String defaultName,
        int dialogType) {
        // Uses the shared application-wide chooser, so the selection mode and filters set here
        // stay in place for the next caller.
        JFileChooser fileChooser = Application.getInstance().getFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.resetChoosableFileFilters();

        // The CSV type becomes the only filter offered, because the choosable filters were just
        // reset.
        FileType fileType = FileType.getFileType("csv",
                Language.getString("dialog.fileChooser.csvFile",
                    "Comma-separated value"),
                ImageScaleUtil.getInstance().getScaleIcon("FBDDiagram.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
        fileChooser.setFileFilter(fileType);

        // wenn ein Default-Name vorgegeben ist, so setzen in File-Chooser
        if (defaultName != null) {
            File modelFile = new File(defaultName);
            fileChooser.setSelectedFile(modelFile);
        }

        // The dialog type decides below whether an existing file triggers the overwrite question.
        fileChooser.setDialogType(dialogType);

        // Passing null as the button text keeps the dialog type set above; a non-null text would
        // switch JFileChooser to CUSTOM_DIALOG.
        int rw = fileChooser.showDialog(parent, null);

        if (rw == JFileChooser.APPROVE_OPTION) {
            boolean allowOverwrite = true;
            File file = fileChooser.getSelectedFile();
            String fileName = file.getName();

            // anhaengen der .csv-Extension, wenn nicht vorhanden; checked ignoring case before the
            // overwrite question, so "data" is asked about as "data.csv" while "data.CSV" is kept.
            if (!fileName.toLowerCase().endsWith(".csv")) {
                file = new File(file.getPath() + ".csv");
            }

            // check vorhandenes File
            if (file.exists() && (dialogType == JFileChooser.SAVE_DIALOG)) {
                rw = JOptionPane.showConfirmDialog(parent,
                        Language.getString("msg.overwriteDocument",
                            "Overwrite file?"), fileName, JOptionPane.YES_NO_OPTION);

                if (rw != JOptionPane.YES_OPTION) {
                    allowOverwrite = false;
                }
            }

            if (allowOverwrite) {
                return file;
            }
        }

        // Null means the chooser was cancelled or the user declined to overwrite.
        return null;
    }


    /**
     * Synchronized so that wait() releases the monitor, letting the synchronized createFileChooser
     * run and wake this caller. Each call turns multi-selection off again, and a current directory
     * whose root is a floppy drive or starts with A:\ or B:\ is reset to null, which JFileChooser
     * maps to the user's default directory.
     */
    public synchronized LogoFileChooser getFileChooser() {
        while (fFileChooser == null) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        fFileChooser.setMultiSelectionEnabled(false);

        // Be sure we do not hit floppy disks
        File currentDirectory = fFileChooser.getCurrentDirectory();

        if (currentDirectory != null) {
            // Walks up to the root, so for example C:\work\plans is checked as C:\.
            while (currentDirectory.getParentFile() != null) {
                currentDirectory = currentDirectory.getParentFile();
            }

            String absolutePath = currentDirectory.getAbsolutePath();

            if (FileSystemView.getFileSystemView().isFloppyDrive(currentDirectory) ||
                    absolutePath.toUpperCase().startsWith("A:\\") ||
                    absolutePath.toUpperCase().startsWith("B:\\")) {
                fFileChooser.setCurrentDirectory(null);
            }
        }

        return fFileChooser;
    }

    /**
     * Restores the directory stored in "openSaveDir" by prepareExit, if any. Assigning the field
     * and then calling notifyAll releases every thread blocked in getFileChooser.
     */
    public synchronized void createFileChooser() {
    	LogoFileChooser logoFileChooser = new LogoFileChooser();

    	String lastDir = LogoProperties.instance().getProperty("openSaveDir");

        if (lastDir != null) {
        	logoFileChooser.setCurrentDirectory(new File(lastDir));
        }

        logoFileChooser.setDragEnabled(true);
        fFileChooser = logoFileChooser;
        notifyAll();
    }

    /**
     * Creates the application on the first call when main has not done so yet; this method is not
     * synchronized.
     */
    public static Application getInstance() {
        if (fSingletonInstance == null) {
        	fSingletonInstance = new Application();
        }

        return fSingletonInstance;
    }

    /**
     * Returns null when no tab is active or the tab name has no registered manager.
     */
    public MDIManager getActiveMDIManager(){
    	String activeTabName = getActiveTabName();
    	return mdiManagers.get(activeTabName);
    }

    /**
     * The application-level group is built first and handed to the active manager's menu manager,
     * which builds its own group on top of it. This needs an active manager.
     */
    public synchronized ActionGroup getMenuActionGroup() {
        ActionGroup toolbarGroup = getMenuManager().buildMenuActionGroup(null);
        return getActiveMDIManager().getMenuManager().buildMenuActionGroup(toolbarGroup);
    }


    public MenuManager getMenuManager() {
        if (fMenuManager == null) {
            fMenuManager = new ApplicationMenuManager(this);
        }

        return fMenuManager;
    }


    /**
     * Same layering as the menu group: the application toolbar group is passed into the active
     * manager's toolbar builder.
     */
    public ActionGroup getToolbarActionGroup() {
        ActionGroup toolbarGroup = getMenuManager().buildToolBarActionGroup(null);
        return getActiveMDIManager().getMenuManager().buildToolBarActionGroup(toolbarGroup);
    }

    public Window getWindow() {
        return getApplicationSurface().getWindow();
    }

    /**
     * With an argument, every '?' in it becomes a space before the file is opened, so "a?b" opens
     * "a b". Without arguments and with reopening enabled, it opens openFile0, openFile1, and so
     * on in order, skipping missing files; if openFile0 is absent, it creates a new start diagram
     * instead.
     */
    public static void main(String[] args) {
    	if(LogoProperties.instance().getProperty("language", "unknown").equals("zh_CN"))
    		;
    	if(LogoProperties.instance().getProperty("language", "unknown").equals("ja_JP"))
    		;
       
    	// The constructor registers this object as the singleton, so the getInstance calls below
    	// reuse it.
    	new Application();
        
        if (args.length > 0) {
        	String filePath = args[0].replace('?', ' ');
        	if (Global.debug)
        		System.out.println(filePath);	
            System.out.println("AutoOpenFileThread Arguments: " + filePath);
            AutoOpenFileThread.openFile(new File(filePath));
            // finish is called after all openFile requests have been queued, whether one file came
            // from the command line or several came from properties.
            AutoOpenFileThread.finish();
        } else {
            System.out.println("AutoOpenFileThread Arguments: is null");
            LogoProperties props = LogoProperties.instance();

            if (props.getBooleanProperty(OPEN_FILE_ON_START_KEY, true)) {
                File file = null;
                int i = 0;
                String fileName = props.getProperty(OPEN_FILE_KEY + i++);

                // Only an empty reopen list creates a fresh start diagram, using FupEditorInfo.
                if (fileName == null) {
                    FupEditorInfo fupEditorInfo = new FupEditorInfo();
                    Application.getInstance().newDocument(fupEditorInfo,true);
                }

                while (fileName != null) {
                    file = new File(fileName);

                    if (file.exists()) {
                        AutoOpenFileThread.openFile(file);
                    }

                    fileName = props.getProperty(OPEN_FILE_KEY + i++);
                }

                AutoOpenFileThread.finish();
            }
        }
        // When "drawing.defaultTabDisplay" is false, the network drawing editor is activated on
        // the surface after startup.
        if (!LogoProperties.instance().getBooleanProperty
                ("drawing.defaultTabDisplay", true))
                	NetworkProject.getInstance().getNetworkDrawingEditor().activate(getInstance().getApplicationSurface());
            
    }

    /**
     * Outside project mode, refuses with an information dialog once the diagram tree reports its
     * maximum. Otherwise it creates a view for the given editor and adds it through addDocument.
     */
    public boolean newDocument(EditorInfo editorInfo,boolean isStartDiagram) {

    	if (!isProjectModel() && NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams()){
    		String message = Language.getString("msg.maxDiagrams", "Sorry, can not open more than 128 diagrams");
    		String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
    		JOptionPane.showMessageDialog(Application.getInstance()
                          .getApplicationSurface(),
              message, title, JOptionPane.INFORMATION_MESSAGE);
    		return false;
    	}
        View view = null;
        // prüfe welcher Editor erstellt werden soll

        view = createView(editorInfo.getEditorClassName(),isStartDiagram);

        if (view != null) {
            addDocument(view);
        }

        return false;
    }

    /**
     * Uses the default editor's class and never creates a start diagram. endNew runs only after
     * addDocument, once the view is in its manager.
     */
    public boolean newDocument() {
    	
    	if (!isProjectModel() && NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams()){
    		String message = Language.getString("msg.maxDiagrams", "Sorry, can not open more than 128 diagrams");
    		String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
    		JOptionPane.showMessageDialog(Application.getInstance()
                          .getApplicationSurface(),
              message, title, JOptionPane.INFORMATION_MESSAGE);
    		return false;
    	}

        View view = null;
        view = createView(getDefaultEditor().getClass().getName(),false);

        if (view != null) {
            addDocument(view);
            view.getEditor().endNew();
        }
        return false;
    }

    public boolean loadDocument(File document, boolean isStartDiagram) {
        // A ".luf" file, in any letter case, is handed to the update wizard instead of being
        // opened.
        if (document.getName().toLowerCase().endsWith(".luf")) {
            installUpdate(document);

            return false;
        }
        
        // Looks for an already open view of the same path, compared ignoring case; for example
        // C:\A\plan.X matches an open c:\a\plan.x, and that view is activated instead of loading
        // the file again.
        Iterator i = getActiveMDIManager().getViews().iterator();
        
        // For an ".lma" file opened in project mode, it searches the Diagrams manager instead and
        // switches the toolbar to the Diagrams tab.
        if (document.getName().toLowerCase().endsWith(".lma") && isProjectModel()){
        	i = getMDIManager("Diagrams").getViews().iterator();
        	((StandardToolBarPanel)getWindowManager().getToolbarPanel("Standard")).activeTab("Diagrams");
        }	
        while (i.hasNext()) {
            View view = (View) i.next();

            if (document.getPath().equalsIgnoreCase(
                        view.getModel().getFile().getPath())) {
            	MDIManager mdiManager = getActiveMDIManager();
                mdiManager.activateSelectedView(view);
                return true;
            }
        }
        Editor editor = findEditor(document,isStartDiagram);

        if (editor != null) {
        	if(editor instanceof LogoComfort)
            	((LogoComfort)editor).setStartDiagram(isStartDiagram);
            String documentPath = document.getAbsolutePath();
            // The type is the text after the last '.', so "C:\dir\a.b" gives "b". Project types
            // switch to the Project tab and use a NetProgressIndicator; every other type uses a
            // ProgressIndicator that is made visible here.
            String fileExtensionType = documentPath.substring(documentPath.lastIndexOf(".")+1);
            String tabName = getActiveTabName();
            ProgressIndicator progressFrame=null;
            if (ProjectFileType.isProjectFile(fileExtensionType)){
            	if (!"Project".equals(tabName))
            		((StandardToolBarPanel)getWindowManager().getToolbarPanel("Standard")).activeTab("Project");
            	progressFrame =
                    new NetProgressIndicator(getInstance().getApplicationSurface()
                                                     .getWindow(),Language.getString("msg.loadTitle", "Load"));
            }else{
            	progressFrame =
                    new ProgressIndicator(getApplicationSurface()
                                                     .getWindow(),Language.getString("msg.loadTitle", "Load"));
            	progressFrame.setVisible(true);
            }
           
            progressFrame.setNote(document.getPath());

            // The progress dialog is disposed right after loading, whether or not a view came
            // back.
            View view = editor.loadDocument(document, progressFrame);
            if (progressFrame !=null)
            	progressFrame.dispose();

            if (view != null) {
                Model model = view.getModel();

                // The model is bound to the file only when the editor's default file type accepts
                // it. Any other loadable type gets an UntitledFile named after the stripped file
                // name, so a later saveDocument goes through Save As.
                if (editor.getEditorInfo().getDefaultFileType().accept(document)) {
                    model.setFile(document);
                } else {
                    model.setFile(new UntitledFile(Util.stripFileExtension(
                            document.getName())));
                }

                // A freshly loaded model is not modified. It is registered with a manager only
                // after its file is set, so addDocument sees the final file.
                model.setModified(false);
                addDocument(editor.getView());

                OpenNamedDocumentAction openNamed;

                // Adds the file to the File menu's history group.
                openNamed = new OpenNamedDocumentAction();
                openNamed.setDocument(document);
                openNamed.setOwner(getInstance());
                ((ApplicationMenuManager) getMenuManager()).getFileHistoryGroup().addAction(
                    openNamed);
                // Resets TextFigure's current font from properties after each successful load.
                loadDefaultFonts();


                // Only LogoComfort editors have a LogoDrawing. Its comments are configured on
                // every load, and UDF block state is refreshed only when the hardware supports
                // "UDF".
                if(editor instanceof LogoComfort){
                    LogoDrawing ld = (LogoDrawing)((LogoComfort)editor).drawing();
                    ld.configComments();
                    WiringDiagram wd = ld.getWiringDiagram();
                    Hardware hw = wd.getHardware();
                    if(hw.supports("UDF")){
                    	ld.updateUDFBlockState(false);
                    }
                }
                return true;
            }
        } else {
            String message = Language.getString("msg.unknownFiletype",
                    "Sorry, no editor for this filetype.",
                    Util.getFileExtension(document.getName()));
            String title = Language.getString("msg.loadTitle", "Load file");
            JOptionPane.showMessageDialog(getApplicationSurface(), message,
                title, JOptionPane.INFORMATION_MESSAGE);
        }
        // False means either that no editor matched (after a dialog) or that the editor returned
        // no view.
        return false;
    }
    
    /**
     * Collects the blocks that implement INetworkBlock, in the order getBlocks returns them; the
     * list is empty when there are none.
     */
    public List<INetworkBlock> getNetworkBlock(WiringDiagram wd){
    	List<INetworkBlock> nbs = new ArrayList<INetworkBlock>();
		for(Object obj : wd.getBlocks()){
			if(obj instanceof INetworkBlock)
				nbs.add((INetworkBlock)obj);
		}
		return nbs;
	}
	
	/**
	 * Registers the network event listener of each network block's resource;
	 * unRegisterNetworkListners undoes this for the same diagram.
	 */
	public void registerNetworkListners(WiringDiagram wd){
		List<INetworkBlock> nbs = getNetworkBlock(wd);
		for(INetworkBlock nb :  nbs)
			NetworkBlockResource.getBlockResource(nb).registerNetworkEventListener();
	}
	
	public void unRegisterNetworkListners(WiringDiagram wd){
		List<INetworkBlock> nbs = Application.getInstance().getNetworkBlock(wd);
		for(INetworkBlock nb :  nbs)
			NetworkBlockResource.getBlockResource(nb).unRegisterNetworkEventListener();
	}

    /**
     * Same as the three-argument form with no view-loaded listener.
     */
    public View loadNetDocument(File document,boolean isLoadNetProject) {    	
    	return loadNetDocument(document, isLoadNetProject, null);
    }

    /**
     * Loads a diagram for the network project without adding it to any MDI manager, and returns
     * the view to the caller. A progress dialog is shown only when not loading a whole project and
     * not exiting.
     */
    public View loadNetDocument(File document,boolean isLoadNetProject,IViewLoadedListener viewLoadedListener) {
        Editor editor = Application.getInstance().findEditor(document,false);

        if (editor != null) {
            ProgressIndicator progressFrame = null;
            if (!isLoadNetProject && !isExiting) {
				progressFrame = new ProgressIndicator(Application.getInstance().getApplicationSurface().getWindow());
				progressFrame.setTitle(Language.getString("msg.loadTitle",
						"Load"));
				progressFrame.setNote(document.getName());
				progressFrame.setVisible(true);
			}
            
            // The listener is set before loading so the editor can report the view during
            // loadDocument.
            editor.setViewLoadedListener(viewLoadedListener);
            View view = editor.loadDocument(document, progressFrame);
            if (progressFrame!=null)
            	progressFrame.dispose();

            if (view != null) {
                Model model = view.getModel();

                if (editor.getEditorInfo().getDefaultFileType().accept(document)) {
                    model.setFile(document);
                } else {
                    model.setFile(new UntitledFile(Util.stripFileExtension(
                            document.getName())));
                }

                model.setModified(false);
                // Requires the editor found to be a LogoComfort whose drawing is a LogoDrawing,
                // otherwise this cast throws. Unlike loadDocument, this path also registers the
                // network listeners of the diagram's blocks.
                LogoDrawing ld = (LogoDrawing)((LogoComfort)editor).drawing();
                ld.configComments();
                Application.getInstance().loadDefaultFonts();
                WiringDiagram wd = ld.getWiringDiagram();
                registerNetworkListners(wd);
                Hardware hw = wd.getHardware();
                if(hw.supports("UDF")){
                	ld.updateUDFBlockState(false);
                }
                return view;
            }
        } else {
            String message = Language.getString("msg.unknownFiletype",
                    "Sorry, no editor for this filetype.",
                    Util.getFileExtension(document.getName()));
            String title = Language.getString("msg.loadTitle", "Load file");
            JOptionPane.showMessageDialog(Application.getInstance()
                                                     .getApplicationSurface(),
                message, title, JOptionPane.INFORMATION_MESSAGE);
        }
        return null;
    }

    /**
     * Runs the update wizard for one update file. The module list is taken from the file, and the
     * wizard's URL is the file's parent directory as a file URL string. A URL error or an empty
     * module list shows an error dialog and returns without opening the wizard.
     */
    private void installUpdate(File lufFile) {
        UpdateWizardModel updateWizardModel = new UpdateWizardModel();
        updateWizardModel.setUpdateMode(1);

        Vector files = new Vector(1);
        files.add(lufFile);

        SelectUpdateDirectoryModel selectUpdateDirectoryModel = new SelectUpdateDirectoryModel(updateWizardModel);

        Vector modules = selectUpdateDirectoryModel.getModules(files);

        try {
            updateWizardModel.setURL(lufFile.getParentFile().toURI().toURL().toString());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(getWindow(), e,
                Language.getString("wizard.update.updateInfoPanel.title",
                    "Updatecenter"), JOptionPane.ERROR_MESSAGE);

            return;
        }

        if (modules.isEmpty()) {
            JOptionPane.showMessageDialog(getWindow(),
                Language.getString("wizard.update.selectUpdateFilesPanel.error.invalidVersion",
                    "The selected update is not determined for the current version of your software."),
                Language.getString("wizard.update.updateInfoPanel.title",
                    "Updatecenter"), JOptionPane.ERROR_MESSAGE);

            return;
        }

        updateWizardModel.setAvailableModules(modules);

        updateWizardModel.setStartPanelModel(new SelectModulesModel(
                updateWizardModel));

        // The wizard starts on module selection, with the modules found in the file already set as
        // available.
        WizardDialog wd = WizardDialog.createWizardDialog(getWindow(), true);
        wd.setWizardModel(updateWizardModel);
        wd.showWizardDialog();
    }

    /**
     * Tries to read a stored Vector of editor infos from the "editorinfo.dat" resource beside this
     * class. Any failure is silently ignored, and the six built-in infos are used in a fixed order
     * that decides the default editor and findEditor's first-pass priority.
     */
    protected Vector readEditorInfos() {
        Vector infos = null;
        URL editorInfo = this.getClass().getResource("editorinfo.dat");

        if (editorInfo != null) {
            try {
                FileInputStream fis = new FileInputStream(editorInfo.getFile());
                StorableInput si = new StorableInput(fis);
                infos = si.readVector();
                fis.close();
            } catch (Exception e) {
            }
        }

        if (infos == null) {
            infos = new Vector();

            FupEditorInfo fupEditorInfo = new FupEditorInfo();

            KopEditorInfo kopEditorInfo = new KopEditorInfo();

            UDFEditorInfo macroEditorInfo = new UDFEditorInfo();

            NetworkProjectEditorInfo prjEditorInfo = new NetworkProjectEditorInfo();
            LSC81ProjectEditorInfo prj81EditorInfo = new LSC81ProjectEditorInfo();
            LSC83ProjectEditorInfo prj83EditorInfo = new LSC83ProjectEditorInfo();

            infos.add(fupEditorInfo);
            infos.add(kopEditorInfo);
            infos.add(macroEditorInfo);
            infos.add(prjEditorInfo);
            infos.add(prj81EditorInfo);
            infos.add(prj83EditorInfo);
        }

        return infos;
    }

    /***********************************************************************************************
     * save the diagram to its own file (no dialog for filechooser)
     * @param view
     * @return report from saveDocument
     */
    public int saveDocument(View view) {
        int rw = JFileChooser.APPROVE_OPTION;
        File modelFile = view.getModel().getFile();

        // An untitled model has no real path, so saving always goes through the Save As dialog.
        if (modelFile instanceof UntitledFile) {
            rw = saveDocumentAs(view);

            return rw;
        }

        // File aber geschützt
        if (!modelFile.canWrite()) {
            JOptionPane.showMessageDialog(getApplicationSurface(),
                    Language.getString("msg.writeProtection",
                        "This file is write-protected.\nPlease choose another name."),
                    ApplicationUtil.getName(), JOptionPane.INFORMATION_MESSAGE);
            rw = saveDocumentAs(view);

            return rw;
        }

        rw = saveDocument(view, modelFile, true);

        return rw;
    }

	/**
	 * Saves the view's document to the given file; a progress dialog is shown only for a
	 * single-diagram save. Returns APPROVE_OPTION (0) on success and 2 on any error, which cannot
	 * be confused with CANCEL_OPTION (1).
	 */
	public int saveDocument(View view, File file, boolean isSingleDiagram) {
        String errorMsg = null;
        String errorLog = null;
        
        // Both extensions are compared in lower case; for example a model "plan.ABC" saved as
        // "copy.abc" counts as the same extension.
        boolean sameExtension = Util.getFileExtension(view.getModel().getFile().getAbsolutePath().toLowerCase()).equals(Util.getFileExtension(file.getAbsolutePath()).toLowerCase());
        ProgressIndicator progressIndicator = null;
        if (isSingleDiagram)
        	progressIndicator = new ProgressIndicator(getWindow(),Language.getString("msg.saveTitle", "Save"));
        try {
            view.getEditor().saveDocument(file,progressIndicator);
            // Device diagrams never take this branch. Otherwise the target must be the default
            // type or keep the model's extension; then the diagram tree learns the rename, the
            // model is bound to the new file and marked unmodified, and the file enters the
            // history.
            if (!isDeviceDiagram(view) && (view.getEditor().getEditorInfo().getDefaultFileType().accept(file) || sameExtension)) {
            	NetworkProject.getInstance().getDiagramTreeTool().handleSaveOperation(view.getModel().getFile(), file, ProtectedNodeInfoFactory.isProtected(view));
                view.getModel().setFile(file);
                view.getModel().setModified(false);
                OpenNamedDocumentAction openNamed;
                openNamed = new OpenNamedDocumentAction();
                openNamed.putValue("Name", file.getPath());
                openNamed.setDocument(file);
                openNamed.setOwner(getInstance());
                ((ApplicationMenuManager)getMenuManager())
                    .getFileHistoryGroup().addAction(openNamed);
            }
        } catch (FileNotFoundException e) {
            errorMsg = errorLog = Language.getString("error.saveFile",
                    "Error saving file: ") + "\n" + e.getMessage();
        } catch (IOException e) {
            errorMsg = errorLog = Language.getString("error.saveFile",
                    "Error saving file: ") + " " + file.getAbsolutePath() +
                "\n  " + e.getMessage();
        } catch (ProgramException e) {
            errorMsg = e.getUser();

            errorLog = e.get("logOutput");

            if (errorLog == null) {
                errorLog = errorMsg;
            }

            String s = e.getExpert();

            if (s != null) {
                System.out.println(s);
            }
        } catch (Exception e) {
            errorMsg = errorLog = "Exception: " + e;
            e.printStackTrace();
        } finally {
        	// The progress dialog is disposed in finally, so it closes even when saving throws.
        	if (progressIndicator != null)
        		progressIndicator.dispose();
        }

        // An error is reported three ways: in the log, on the editor's status line, and in a
        // LogoError dialog.
        if (errorMsg != null) {
            Log.println(errorLog);

            view.getEditor().getStatusLine().setText(errorMsg);
            new LogoError(getApplicationSurface(), errorMsg).display();

            return 2;
        }

        return JFileChooser.APPROVE_OPTION;
	}
  
    /**************************************************************************
     * for device diagram in project editor only
     * @param view
     * @return
     */
    public int saveDocumentAsFromDeviceExport(View view){
    	return saveDocumentAs(view, true);
    }
    /*******************************************************************************
     * save a diagram of circuit program by name (with dialog for filename)
     * @param view
     * @return
     */
    public int saveDocumentAs(View view) {
    	return saveDocumentAs(view, false);
    }
    /**
     * Shows a save dialog that repeats until the name is acceptable or the user cancels, saves
     * through saveDocument, and for non-device diagrams of the default type records the file in
     * the reopen list and as the last opened file.
     */
    private int saveDocumentAs(View view, boolean isExportFromDevice) {
        int rw = JFileChooser.CANCEL_OPTION;
        JFileChooser fileChooser = getFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileView(new LogoFileView(view.getEditor().getEditorInfo()
                                                    .getStorableFileTypes()));
        fileChooser.resetChoosableFileFilters();

        File modelFile = view.getModel().getFile();
        List fileTypes = view.getEditor().getEditorInfo().getStorableFileTypes();
        FileType fileType = null;

        // Because && binds tighter than ||, a device export offers only the type at index 0, while
        // every other call offers all storable types; with three types, that is one filter versus
        // three.
        for (int i = 0; i < fileTypes.size(); i++) {
            fileType = (FileType) fileTypes.get(i);
            if (isExportFromDevice && i == 0 || !isExportFromDevice)
                fileChooser.addChoosableFileFilter(fileType);
        }

        // The proposed name is the last opened directory plus the model's name without its
        // extension; for example "plan.abc" with last directory C:\work gives C:\work\plan.
        File defaultFile = new File(getInstance().getLastOpenDirectory().getAbsolutePath() + File.separator + modelFile.getName());
        // check if default name contains extension
        // wenn ja, diesen rausfiltern
        if (defaultFile.getName().indexOf(".") != -1) {
            defaultFile = new File(defaultFile.getAbsolutePath().substring(0,
                        defaultFile.getAbsolutePath().lastIndexOf(".")));
        }

        fileChooser.setFileFilter(view.getEditor().getEditorInfo()
                                      .getDefaultFileType());

        fileChooser.setSelectedFile(defaultFile);
        
        ((LogoFileChooser)fileChooser).addFileFilterChangeListener(view);

        File selectedFile = null;
        do {
            boolean fileNameCorrect = true;

            rw = fileChooser.showSaveDialog(getApplicationSurface());

            if (Global.debug) {
                System.out.println("FileChooser Returnwert: " + rw);
            }

            selectedFile = fileChooser.getSelectedFile();

            // Cancelling, or a null selection, returns the chooser's result without saving.
            if (rw == JFileChooser.CANCEL_OPTION || selectedFile == null) {
                return rw;
            }

            String fileName = selectedFile.getName();

            // An extension is added when the name has no dot or its extension is not known. With
            // the filter extension "abc", "plan" becomes "plan.abc" and "v1.2" becomes "v1.2.abc";
            // a filter that is not a FileType falls back to the editor's default type.
            if ((fileName.indexOf(".") == -1) ||
                    !checkExtensionExist(fileName, view)) {
                FileType saveFileType = null;

                if (fileChooser.getFileFilter() instanceof FileType) {
                    saveFileType = (FileType) fileChooser.getFileFilter();
                } else {
                    saveFileType = view.getEditor().getEditorInfo()
                                       .getDefaultFileType();
                }

                selectedFile = new File(selectedFile.getPath() + "." +
                        saveFileType.getExtension());
            }

            // Overwriting is asked only for an existing file other than the one the model is bound
            // to. No shows the dialog again; Cancel or closing the question aborts.
            if (selectedFile.exists() && !selectedFile.equals(
                        view.getModel().getFile())) {
                int overwriteRw = JOptionPane.showConfirmDialog(getApplicationSurface(),
                        Language.getString("msg.overwriteDocument",
                            "File '%' already exists. Overwrite it?",
                            selectedFile.getName()),
                        ApplicationUtil.getName(), JOptionPane.YES_NO_CANCEL_OPTION);

                if (overwriteRw == JOptionPane.CANCEL_OPTION || overwriteRw == JOptionPane.CLOSED_OPTION) {
                    return JFileChooser.CANCEL_OPTION;
                }

                if (overwriteRw == JOptionPane.NO_OPTION) {
                    fileNameCorrect = false;
                }
            }

            // An existing write-protected file of that name gets a message, and the loop shows the
            // dialog again.
            if (fileNameCorrect && selectedFile.exists() &&
                    !selectedFile.canWrite()) {
                fileNameCorrect = false;
                JOptionPane.showMessageDialog(getApplicationSurface(),
                    Language.getString("msg.writeAsProtection",
                        "A write protected file with the same name exists. \nPlease choose another name."),
                    Language.getString("app.name.long",
                        "LOGO!Soft Comfort"),
                    JOptionPane.INFORMATION_MESSAGE);
            }

            if (fileNameCorrect) {
                break;
            }
        } while (true);// until fileNameCorrect

        try {
            // Before a UDF diagram is saved, its UDF block receives a new GuidVersionMgr created
            // from the current time.
            if(view instanceof LogoDrawingViewUDF){
                UDFBlock udf = ((WiringDiagramUDF)((LogoDrawingUDF)((LogoDrawingViewUDF)view).drawing()).getWiringDiagram()).getUDFBlock();
                GuidVersionMgr mgr = new GuidVersionMgr(System.currentTimeMillis());
                udf.setGuidManager(mgr);
            }

            rw = saveDocument(view, selectedFile, true);
            // The model file, reopen list and last opened file are updated only when the save
            // succeeded, the view is not a device diagram and the default type accepts the chosen
            // file.
            if (rw == JFileChooser.APPROVE_OPTION) {
               	if (!isDeviceDiagram(view) && view.getEditor().getEditorInfo()
                   		    .getDefaultFileType()
                    		.accept(selectedFile)){
               		view.getModel().setFile(selectedFile);
               		saveDocumentIntoOpenList(selectedFile);
               		setLastOpenedFile(selectedFile);
               	}
            }
        } catch (Exception exception) {
            // Any exception in this block is shown in an error dialog and reported as 2, the same
            // code saveDocument uses for errors.
            rw = 2;
            JOptionPane.showMessageDialog(getApplicationSurface(), exception,
                "Error", JOptionPane.ERROR_MESSAGE);
        }

        return rw;
    }

    /**
     * Creates and initializes a new default editor, and stores its class name in "editor.default",
     * which getDefaultEditor reads on a later start.
     */
    public void setDefaultEditor(EditorInfo editorInfo) {
        fDefaultEditor = createEditor(editorInfo.getEditorClassName(),false);
        LogoProperties.instance().setProperty("editor.default",
            editorInfo.getEditorClassName());
    }

    public void showAbout() {
        AboutPanel aboutPanel = new AboutPanel();
        SplittedDlg dialog = SplittedDlg.create(getApplicationSurface().getWindow(),
                aboutPanel, ControlPanel.OK);
        dialog.show();
    }

    /**
     * Starts the help program from "logo.helpApplication" (default "Start.exe") with a document
     * name built from the first two letters of the language, so "de_DE" gives "Language_de.pdf".
     * When the language is missing, the second argument stays null and Runtime.exec throws, which
     * leads to the fallback.
     */
    public void showHelp() {
        Runtime runtime = Runtime.getRuntime();
        String[] cmdArr = new String[2];

        try {
            cmdArr[0] = LogoProperties.instance().getProperty("logo.helpApplication","");
            if ("".equals(cmdArr[0]))
            	cmdArr[0] = "Start.exe";
            String language = LogoProperties.instance().getProperty("language");
            if (language != null) {
            	cmdArr[1] = "Language_" + language.substring(0, 2) + ".pdf";
            }
            else System.out.println("Error starting .pdf: LanguageProperty not found");
            
            cHelpProcess = runtime.exec(cmdArr);
        } catch (Exception e) {
            // The fallback shows the file-name dialog, then tries again with the program from the
            // JVM system property of the same name or a fixed executable, keeping the same second
            // argument.
            System.out.println(e);

            GetFileNamePanel fileNamePanel = new GetFileNamePanel(getApplicationSurface()
                    .getWindow());

            SplittedDlg dialog = SplittedDlg.create(getApplicationSurface()
                                                        .getWindow(),
                    fileNamePanel, ControlPanel.OK_CANCEL_HELP);

            dialog.show();

            cmdArr[0] = System.getProperty("logo.helpApplication",
                    "AcroRd32.exe");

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
     * Returns true for a name whose lower-cased form ends in .hex, .svg, .pcx or .xml, or in
     * ".ext" for any storable type of the view's editor; a name without a dot is always false.
     */
    private boolean checkExtensionExist(String fileName, View view) {
        if (fileName.indexOf(".") != -1) {
            fileName = fileName.toLowerCase();

            if (fileName.endsWith(".hex")) {
                return true;
            }

            if (fileName.endsWith(".svg")) {
                return true;
            }

            if (fileName.endsWith(".pcx")) {
                return true;
            }

            if (fileName.endsWith(".xml")) {
                return true;
            }

            Iterator fileTypes = view.getEditor().getEditorInfo()
                                     .getStorableFileTypes().iterator();

            while (fileTypes.hasNext()) {
                FileType fileType = (FileType) fileTypes.next();

                if (fileName.endsWith("." + fileType.getExtension().toLowerCase())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Defaults are style 0, size 12 and font "Dialog". The color default 0xff000000 has zero RGB
     * bits, so new Color(int) gives opaque black.
     */
    private void loadDefaultFonts() {
        LogoProperties properties = LogoProperties.instance();
        TextFigure.setCurrentFontStyle(properties.getIntProperty(
                "font.default.style", 0));
        TextFigure.setCurrentFontSize(properties.getIntProperty(
                "font.default.size", 12));
        TextFigure.setCurrentFontName(properties.getProperty(
                "font.default.name", "Dialog"));
        TextFigure.setCurrentFontColor(new Color(properties.getIntProperty(
                "font.default.color", 0xff000000)));
    }

	/**
	 * Returns null while the window manager has no active tab.
	 */
	public String getActiveTabName() {
		String activeTabName = null;
		if(windowManager.getActiveTab() != null)
			activeTabName = windowManager.getActiveTab().getName();
		return activeTabName;
	}
	
	public MDIManager getMDIManager(String tabName) {
		return mdiManagers.get(tabName);
	}
	
	/**
	 * Compares ignoring case, whereas the MDI manager lookup by tab name is exact.
	 */
	public boolean isProjectModel() {
		return "Project".equalsIgnoreCase(getActiveTabName());
	}

	public void setNetworkAdapterInfo(NetworkAdapterInfoBase nai) {
		fCurrentUsedNai = nai;
	}
	
	/**
	 * Retries the adapter lookup while no adapter is set; the result is still null when the system
	 * reports none.
	 */
	public NetworkAdapterInfoBase getCurrentUsedNetworkAdapterInfo() {
		if (fCurrentUsedNai == null)
			initDefaultUsedNetworkCard();
		return fCurrentUsedNai;
	}
	
	/**
	 * Appends the path at the first free index unless an identical string is already listed; with
	 * openFile0 and openFile1 present, it writes openFile2. The comparison is case-sensitive.
	 */
	private void saveDocumentIntoOpenList(File selectedFile) {
		if (checkFileIsSavedInOpenList(selectedFile.getPath()) == false) {
			int lastOpenFileIndex = getLastOpenFileIndex();
			LogoProperties props = LogoProperties.instance();
			props.setProperty(OPEN_FILE_KEY + lastOpenFileIndex, selectedFile
					.getPath());
		}
	}
	
	private boolean checkFileIsSavedInOpenList(String selectedFileName) {
		LogoProperties props = LogoProperties.instance();
		String fileName = null;
		int i = 0;
		while ((fileName = props.getProperty(OPEN_FILE_KEY + i)) != null) {
			if (selectedFileName.equals(fileName)) {
				return true;
			}
			i++;
		}
		return false;
	}
	
	/**
	 * Counts up from 0 to the first missing key, which is also the number of entries in the
	 * gap-free list.
	 */
	private int getLastOpenFileIndex() {
		LogoProperties props = LogoProperties.instance();
		int i = 0;
		while ((props.getProperty(OPEN_FILE_KEY + i)) != null) {
			i++;
		}
		return i;
	}

	public File getLastOpenFile(){
		LogoProperties props = LogoProperties.instance();
		String fileName = props.getProperty(LAST_OPENED_FILE_KEY);
		if (null != fileName)
			return new File(fileName);
		return null;
	}
	
	/**
	 * Returns the stored path itself when it is a directory and its parent otherwise; when nothing
	 * is stored, it returns the file system view's home directory.
	 */
	public File getLastOpenDirectory(){
		LogoProperties props = LogoProperties.instance();
		String fileName = props.getProperty(LAST_OPENED_FILE_KEY);
		if (null != fileName){
			File file = new File(fileName);
			return file.isDirectory() ? file : file.getParentFile();
		}
		FileSystemView fsv = FileSystemView.getFileSystemView();
		return fsv.getHomeDirectory();
	}
	
	public void setLastOpenedFile(File file){
		LogoProperties props = LogoProperties.instance();
		props.setProperty(LAST_OPENED_FILE_KEY, file.getPath());
	}

	public boolean isSaveAs() {
		return isSaveAs;
	}

	public void setSaveAs(boolean isSaveAs) {
		this.isSaveAs = isSaveAs;
	}

	public WindowManager getWindowManager() {
		return windowManager;
	}
	
	/**
	 * Inner class, so the exit steps can use the application's fields, such as isExiting,
	 * fUpdateWizardModel and the MDI managers. Exit and restart share doExit and end the JVM with
	 * status 0 only after it succeeds.
	 */
	private class ExitExecutor{
		public boolean restart(){
			if (!doExit())
				return false;
			// The new process is launched before System.exit. A launch failure is only printed,
			// and the JVM still exits.
			doRestart();
			System.exit(0);
			return true;
		}
		
		/**
		 * prepareExit runs before any close prompt, so the reopen list and settings are written
		 * even if the user then cancels. isExiting is cleared again in that case.
		 */
		private boolean doExit() {
			isExiting = true;
			prepareExit();
			if (!exiting()) {
				isExiting = false;
				return false;
			}
			postExit();
			return true;
		}
		
		public boolean exit() {
			if (!doExit())
				return false;
			System.exit(0);
			return true;
		}

		private void doRestart() {
			try {
				String command[] = new String[1];
				command[0] = "Start.exe";
                Runtime.getRuntime().exec("Start.exe");
                System.out.println("Start again....");
            } catch (IOException e1) {
                System.err.println("if error=2 - this means teh program Start.exe was not found on path. Extend your path-variable to find Start.exe");
                e1.printStackTrace();
            }
		}
		
		/**
		 * Runs only after every project and diagram has closed: it stores the file history, saves
		 * the properties written by prepareExit, finishes a pending update, saves dialog values
		 * and deletes the project temp directory.
		 */
		private void postExit(){
			((ApplicationMenuManager) Application.this
                    .getMenuManager())
                    .getFileHistoryGroup().storeHistory();

            // Properties speichern
            LogoProperties.instance().saveProperties();

            if(fUpdateWizardModel!=null)
            	fUpdateWizardModel.finishUpdate();

            SplittedDlg.saveValues();

        	File prjDir = new File(Global.getProjectTempDir());
        	Util.deleteFiles(prjDir);
		}
		
		/**
		 * The modem is disconnected before any prompt, so it stays disconnected even when the user
		 * cancels. A CANCEL from closing the network project, or a false from closing all
		 * diagrams, aborts the exit; otherwise the surface is closed.
		 */
		private boolean exiting() {
			if (Modem.isModemConnected())
				Modem.getInstance().disconnectModem();
			
			// ProjectStore speichern??
			// und wenn closeView answer CANCEL-Option
			int result = NetworkProject.getInstance().closeProject(true);
			if (JOptionPane.CANCEL_OPTION == result)
				return false;
			
			ViewCloser<View> closer = new DiagramViewCloser<View>();
			
			if (!closer.closeAll())
				return false;
			
			// Close Application Pane
			Application.this.getApplicationSurface().close();
			return true;
		}

		/**
		 * With reopening enabled, writes the titled Diagrams views outside the project temp
		 * directory as openFile0, openFile1, and so on, then removes leftover keys. Every view in
		 * that manager is cast to LogoDrawingView, and its online test and simulation are stopped.
		 */
		private void prepareExit() {
			LogoProperties props = LogoProperties.instance();

            if (props.getBooleanProperty(OPEN_FILE_ON_START_KEY, true)) {
                int i = 0;
                Iterator iter = Application.this.getMDIManager("Diagrams")
                                                         .getViews().iterator();

                while (iter.hasNext()) {
                    View element = (View) iter.next();
                    Util.deactivateOnlineTestAndSimulation((LogoDrawingView)element);

                    File file = element.getModel().getFile();
                    
                    if ((!(file instanceof UntitledFile)) && file.toString().indexOf(Global.getProjectTempDir()) == -1) {
                        props.setProperty(OPEN_FILE_KEY + i++,
                            file.getAbsolutePath());
                    }
                }

                // fehlende Einträge löschen
                while (props.removePropertyKey(OPEN_FILE_KEY + i++) != null) {
                }
            }
            // save position and size of help browser
            try {
                // The help window's size and position are saved as whole pixels; any failure is
                // printed and does not stop the exit.
                DefaultHelpBroker hb = LogoHelp.getHelpBroker();
                Dimension helpWindowSize = hb.getSize();
                Point pos = hb.getLocation();                
                props.setProperty("helpWin.width",
                	      String.valueOf((int)helpWindowSize.getWidth()));
                props.setProperty("helpWin.height",
                                      String.valueOf((int)helpWindowSize.getHeight()));
                props.setProperty("helpWin.posX",String.valueOf((int)pos.getX()));
                props.setProperty("helpWin.posY",String.valueOf((int)pos.getY()));
            } catch (Exception e) {            
                e.printStackTrace();
            }            

            // set last dir
            String currentPath = getFileChooser().getCurrentDirectory().getPath();

            if ( (!currentPath.toLowerCase().startsWith("a:\\"))&&
            	 (!currentPath.toLowerCase().startsWith("b:\\"))
            		 )
                props.setProperty("openSaveDir", currentPath);
            
            // save installation information in the property file
            props.setProperty("install.path", System.getProperty("user.dir"));
            props.setProperty("install.jar", "/lib/classes.jar");

            Version v = Version.getCurrentVersion();
            props.setProperty("install.version",
	            v.getMajorVersion() + "." + v.getMinorVersion() + "." +
	            v.getBuildVersion());
		}
	}

    /**
     * The int code is boxed for the map lookup; an unknown code returns null.
     */
    public Class getClassByTypeCode(int code) {
        return map_supportedDevices.get(code);
    }

	/**
	 * The Kop, network-diagram and device-name flags are only stored and returned here.
	 */
	public boolean isOpenKopDiagram() {
		return isOpenKopDiagram;
	}

	public void setOpenKopDiagram(boolean isOpenKopDiagram) {
		this.isOpenKopDiagram = isOpenKopDiagram;
	}

	public boolean isLoadNetWorkDiagram() {
		return isLoadNetWorkDiagram;
	}

	public void setLoadNetWorkDiagram(boolean isLoadNetWorkDiagram) {
		this.isLoadNetWorkDiagram = isLoadNetWorkDiagram;
	}

	public String getLoadNetworkDeviceName() {
		return loadNetworkDeviceName;
	}

	public void setLoadNetworkDeviceName(String loadNetworkDeviceName) {
		this.loadNetworkDeviceName = loadNetworkDeviceName;
	}
    
    
}
