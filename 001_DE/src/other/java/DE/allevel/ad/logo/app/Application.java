/*
 * Runs the desktop application as a single instance: it sets the look and feel when the class
 * loads, opens the main window through a pluggable MDI manager, and creates, loads, saves and
 * closes documents through editors that are picked by file type. The MDI manager holds the open
 * views. Every method that needs a window or the list of documents reaches it through
 * getMdiManager, which builds the manager on first use. A global key listener records whether Ctrl
 * and F4 were held on the last key event, and these flags decide whether the close and save
 * prompts appear. Closing runs from exit through closeAllViews and closeView to saveDocument or
 * saveDocumentAs. LogoProperties carries open files, the last directory, help window geometry and
 * the chosen manager and editor from one session to the next.
 */
package DE.allevel.ad.logo.app;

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
import DE.allevel.ad.logo.app.dialog.SelectDocumentToSaveControlPanel;
import DE.allevel.ad.logo.app.plaf.LookAndFeelLoader;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.dialog.AboutPanel;
import DE.allevel.ad.logo.dialog.GetFileNamePanel;
import DE.allevel.ad.logo.dialog.SelectDocumentsToSavePanel;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.dialog.wizard.WizardDialog;
import DE.allevel.ad.logo.dialog.wizard.update.SelectModulesModel;
import DE.allevel.ad.logo.dialog.wizard.update.SelectUpdateDirectoryModel;
import DE.allevel.ad.logo.dialog.wizard.update.UpdateWizardModel;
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
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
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
import java.util.Iterator;
import java.util.Vector;

import javax.help.DefaultHelpBroker;
import javax.swing.Action;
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

public class Application implements ActionOwner {
    /**
     * These values equal JOptionPane's YES_OPTION, NO_OPTION and CANCEL_OPTION, so confirm-dialog
     * results can be compared with them directly. closeView and saveDocument also return QUERY to
     * mean the operation was aborted and the view must stay open.
     */
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int QUERY = 2;

    /**
     * Holds the process last started by showHelp, or null when both launch attempts in showHelp
     * threw.
     */
    protected static Process cHelpProcess = null;


    /**
     * Used with an index suffix, as in openFile0 and openFile1. exit writes these keys in order
     * and main reads them until the first missing index.
     */
    protected static final String OPEN_FILE_KEY = "openFile";
    /**
     * A boolean property, defaulting to true, that switches on both saving the open file list in
     * exit and reopening it in main.
     */
    protected static final String OPEN_FILE_ON_START_KEY = "app.saveWorkspace";

    /**
     * Assigned inside the constructor itself, so getInstance calls made while construction is
     * still running return this object instead of building a second one.
     */
    protected static Application fSingletonInstance;

    protected MDIManager fMdiManager;
    /**
     * Written by the AWT key listener on every key event and cleared after each close.
     * closeAllViews and closeView only prompt when Ctrl was not held, or when the key was F4.
     */
    private boolean fCtrlDown = false;
    private boolean fF4Down = false;
    /**
     * Set from outside through setUpdateWizardModel. If it is non-null at exit, finishUpdate is
     * called on it after the properties are saved.
     */
    protected UpdateWizardModel fUpdateWizardModel;
    protected MenuManager fMenuManager;
    public ActionFactory fActionFactory;
    protected ActionManager fActionManager;
    protected LogoFileChooser fFileChooser;
    protected Vector fAvailableMDIManagers;
    protected Vector fEditorInfos;
    protected Editor fDefaultEditor;

    static {
        // The outer try catches failures of the Metal fallback itself, which are only printed, so
        // class loading never fails because of the look and feel.
        try {
            try {
                long time = 0;
                new LookAndFeelLoader().loadAvailableLookAndFeel();
                // The property app.laf may name any LookAndFeel class. Loading the available looks
                // and feels first lets that class be resolved.
                String lafClassName = LogoProperties.instance().getProperty("app.laf", "DE.allevel.ad.logo.app.plaf.ExtendedWindowsLookAndFeel");
                LookAndFeel lookAndFeel = (LookAndFeel)Class.forName(lafClassName).newInstance();
                UIManager.setLookAndFeel(lookAndFeel);

                // Replaces the shared popup factory with a fresh default instance after the look
                // and feel is installed.
                PopupFactory.setSharedInstance( new PopupFactory());
            } catch (Exception e) {
                 // Any failure in loading, instantiating or installing the configured look and
                 // feel falls back to the Metal look and feel.
                 UIManager.setLookAndFeel(new MetalLookAndFeel()); 
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Private, but main calls it directly. getInstance is the other way in, so at most one object
     * is created through these paths.
     */
    private Application() {
        fSingletonInstance = this;
        try {
            // Builds the help broker early. A ProgramException is shown to the user, and any other
            // error is printed with a generic error message, so startup continues without help.
            LogoHelp.getHelpBroker();
        } catch (ProgramException e) {
            e.display(null, null);
        } catch (Throwable t) {
            t.printStackTrace();
            new LogoError(null, "error.couldNotCreateHS", "Could not create Helpset", 0);
        }

        // The file chooser is built on a background thread. getFileChooser blocks until
        // createFileChooser has stored it and called notifyAll.
        Thread fileChooserThread;
        fileChooserThread = new Thread() {
            public void run() {
                createFileChooser();
            }
        };
        fileChooserThread.start();
            
        // Computes the screen bounds used by SplittedDlg in the background, so the first dialog
        // does not pay for it.
        Thread virtualBoundsThread;
        virtualBoundsThread = new Thread() {
            public void run() {
                SplittedDlg.getVirtualBounds();
            }
        };
        virtualBoundsThread.start();

        
        
        // This first call to getMdiManager creates the configured MDI manager. setMdiManager then
        // opens the main window and may show the first-start help, before the surface is given no
        // editor.
        getActiveApplicationSurface().setEditor(null);
        // remember the Ctrl and F4 key state of the last key event (Ctrl+F4 closes documents)
        AWTEventListener aWTEventListener = new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                if (event instanceof KeyEvent) {
                    KeyEvent keyEvent = (KeyEvent)event;
                    fCtrlDown = keyEvent.isControlDown();
                    // fF4Down describes only the latest key event, so any later key, including the
                    // Ctrl release, clears it again.
                    fF4Down = 115 == keyEvent.getKeyCode();
                }
            }
        };
        // The listener is registered on the default Toolkit, so it sees key events of all windows
        // in the application, dialogs included.
        Toolkit.getDefaultToolkit().addAWTEventListener(aWTEventListener, AWTEvent.KEY_EVENT_MASK);
    }

    /**
     * The view is added and then made active, so a new or loaded document is always shown in
     * front.
     */
    public void addDocument(View view) {
        fMdiManager.addView(view);
        fMdiManager.changeToView(view);
    }

    /**
     * Closes every view and returns false if the user cancels or a save fails. Modified views are
     * collected first so one dialog can list them all, and then each view is closed with a fixed
     * YES or NO.
     */
    public boolean closeAllViews() {
        ArrayList modifiedViews = new ArrayList();
        Iterator i = getMdiManager().getViews().iterator();
        View view = null;

        while (i.hasNext()) {
            view = (View)i.next();
            if (view.getModel().isModified()) {
                modifiedViews.add(view);
            }
        }

        Collection selectedViews = new ArrayList(5);

        // The test reduces to "Ctrl not held, or F4 pressed". After Ctrl+F4 the dialog appears.
        // After some other key with Ctrl held it is skipped, selectedViews stays empty and every
        // modified view closes without saving.
        if (!modifiedViews.isEmpty() && (!fCtrlDown || fCtrlDown && fF4Down)) {
            SelectDocumentsToSavePanel s = new SelectDocumentsToSavePanel(modifiedViews);
            SplittedDlg d = SplittedDlg.create(getActiveApplicationSurface().getWindow(), s, 0);
            d.setControlPanel(new SelectDocumentToSaveControlPanel(0));
            d.setTitle(Language.getStringNoTilde("file.closeAll","Close all"));
            d.show();
            // A result of 2 aborts the whole close. A result of 128 takes the user's selection.
            // Any other result leaves selectedViews empty, so modified documents are discarded.
            if (d.getControlPanel().getResult() == 2) {
                return false;
            }
            if (d.getControlPanel().getResult() == 128) {
                selectedViews = s.getSelectedViews();
            }
        }
        // The flags are cleared here so a stale Ctrl state does not suppress prompts in later
        // close operations.
        fCtrlDown = false;
        fF4Down = false;
        // The views are iterated over a copy because closeView removes each view from the
        // manager's own collection.
        Iterator views = new ArrayList(getMdiManager().getViews()).iterator();
        while (views.hasNext()) {
            view = (View)views.next();
            int save;
            // save is only ever YES or NO here, so closeView does not ask again per document. A
            // QUERY result means a save was cancelled or failed, and the remaining views stay open.
            save = selectedViews.contains(view) ? YES : NO;
            if (closeView(view, save) == QUERY) {
                return false;
            }
        }
        return true;
    }

    /**
     * save is YES, NO or QUERY. Only QUERY on a modified document asks the user. The method
     * returns QUERY when the close is aborted, leaving the view open, and YES once the view is
     * closed.
     */
    public int closeView(View view, int save) {
        if (view.getModel().isModified()) {

            // The same Ctrl/F4 rule as in closeAllViews. With Ctrl held and no F4, save stays
            // QUERY, no dialog appears and neither branch below saves, so the view is closed
            // without saving.
            if (save == QUERY && (!fCtrlDown || (fCtrlDown && fF4Down))) {
                int rw = JOptionPane.showConfirmDialog(
                             getActiveApplicationSurface(),
                             Language.getString("msg.saveDocument", "Document % changed. Save the changes?",
                                 view.getModel().getFile().getName()),
                             getName(),
                             JOptionPane.YES_NO_CANCEL_OPTION,
                             JOptionPane.QUESTION_MESSAGE);
                // rw equal to QUERY is JOptionPane.CANCEL_OPTION. Cancel or closing the dialog
                // keeps the document open.
                if (rw == QUERY || rw == JOptionPane.CLOSED_OPTION) {
                    return QUERY;
                }
                save = (rw == 0) ? YES : NO;
            }

            if (save == YES) {
                int rw = saveDocument(view);
                // saveDocumentAs can return the chooser's cancel value, which equals NO_OPTION, or
                // NO when an overwrite prompt was cancelled. saveDocument returns QUERY on a
                // failed save. In every such case the view stays open.
                if (rw == JOptionPane.NO_OPTION || rw == QUERY) {
                    return QUERY;
                }
            }
        }
        fCtrlDown = false;
        fF4Down = false;
        // Teardown runs in a fixed order: leave the manager, then detach this editor's menu and
        // toolbar items from their actions, end the editor, and finally break the link from a
        // drawing view to its editor.
        getMdiManager().removeView(view);
        JMenuBar menuBar = view.getEditor().getMenuManager().getMenuBar(null);
        if (menuBar instanceof LogoJMenuBar) {
            ((LogoJMenuBar)menuBar).unregisterMenuItemsForActions();
        }
        JToolBar toolBar = view.getEditor().getMenuManager().getToolBar(null);
        if (toolBar instanceof RolloverButtonToolBar) {
            ((RolloverButtonToolBar)toolBar).unregisterToolbarItemsForActions();
        }

        view.getEditor().end();

        if (view instanceof DrawingView) {
            ((DrawingView)view).setEditor(null);
        }
        return YES;
    }
    
    /**
     * Instantiates the editor class by reflection, which needs a public no-argument constructor,
     * and binds it to this application with init. Any failure is shown with its full stack trace
     * and returns null.
     */
    public Editor createEditor(String editorClassName) {
        try {
            Editor editor = (Editor)Class.forName(editorClassName).newInstance();
            editor.init(this);
            return editor;
        } catch (Exception e) {
            StringWriter msg = new StringWriter();
            e.printStackTrace(new PrintWriter(msg));

            JOptionPane.showMessageDialog(getActiveApplicationSurface(),
                Language.getString("error.creatingEditor", "Error while creating editor.")
                + "\n" + msg);
            return null;
        }
    }
    
    /**
     * Returns null when the editor cannot be created. Otherwise it returns the editor's new
     * document view, which the caller still has to add to the manager.
     */
    public View createView(String editorClassName) {
        View view = null;
        Editor editor = createEditor(editorClassName);
        if (editor != null) {
            view = editor.newDocument();
        }
        return view;
    }

    public boolean exit()
    {
        exit(false);
        return true;
    }
    
    /**
     * Persists the session, closes all documents and terminates the JVM. It returns false only
     * when closing the views is cancelled, and in that case the application keeps running.
     */
    public boolean exit(boolean restart) {
        if (Modem.isModemConnected()) {
            Modem.getInstance().disconnectModem();
        }
        LogoProperties props = LogoProperties.instance();
        EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        eventQueue.peekEvent(16);

        // Example: open views with file A, an untitled document and file B store openFile0=A and
        // openFile1=B. The loop that follows then removes openFile2, openFile3 and so on until a
        // key is missing.
        if (props.getBooleanProperty(OPEN_FILE_ON_START_KEY, true)) {
            int i = 0;

            new ArrayList();

            Iterator iter = getMdiManager().getViews().iterator();
            while (iter.hasNext()) {
                View element = (View)iter.next();
                File file = element.getModel().getFile();

                if (!(file instanceof UntitledFile)) {
                    props.setProperty(OPEN_FILE_KEY + i++, file.getAbsolutePath());
                }
            }
            // drop entries left over from an earlier session with more open files
            while (props.removePropertyKey(OPEN_FILE_KEY + i++) != null);
        }

        if (fCtrlDown) {
            ;
        } else {
        // A cancelled close returns here. By then the open file list has already been set on the
        // properties object, but saveProperties below has not run.
        if (!closeAllViews()) {
            return false;
        }
        }
        getMdiManager().close();

        ((ApplicationMenuManager)getMenuManager()).getFileHistoryGroup().storeHistory();

        // Stores the help window's size and position. Any exception, for example when no help
        // broker can be built, is ignored so exit continues.
        try {
            DefaultHelpBroker hb = LogoHelp.getHelpBroker();
            Dimension helpWindowSize = hb.getSize();
            Point pos = hb.getLocation();
            props.setProperty("helpWin.width", String.valueOf((int)helpWindowSize.getWidth()));
            props.setProperty("helpWin.height", String.valueOf((int)helpWindowSize.getHeight()));
            props.setProperty("helpWin.posX", String.valueOf((int)pos.getX()));
            props.setProperty("helpWin.posY", String.valueOf((int)pos.getY()));
        } catch (Exception e) {
        }

        // A directory on drive A: or B: is not remembered, so the next session does not open the
        // chooser on a floppy drive.
        String currentPath = this.getFileChooser().getCurrentDirectory().getPath();
        if (!currentPath.toLowerCase().startsWith("a:\\") &&
                !currentPath.toLowerCase().startsWith("b:\\")) {
            props.setProperty("openSaveDir", currentPath);
        }
        // These install entries are rewritten on every exit from the working directory and the
        // current version, in the form major.minor.build.
        props.setProperty("install.path", System.getProperty("user.dir"));
        props.setProperty("install.jar", "/lib/classes.jar");
        Version v = Version.getCurrentVersion();
        props.setProperty("install.version", v.getMajorVersion() + "." + v.getMinorVersion() + "." + v.getBuildVersion());
        // Written once, after every setProperty call above, so all session values reach storage
        // together.
        props.saveProperties();

        if (fUpdateWizardModel != null) {
            fUpdateWizardModel.finishUpdate();
        }

        SplittedDlg.saveValues();
        
        // With restart set, the external starter program is launched before the JVM exits. A
        // launch failure is only printed, and the exit goes ahead.
        if (restart) {
        
            try {
                String[] command = new String[1];
                command[0] = "Start.exe";
                Runtime.getRuntime().exec("Start.exe");
                System.out.println("Start again....");
            } catch (IOException e) {
                System.err.println("if error=2 - this means teh program Start.exe was not found on path. Extend your path-variable to find Start.exe");
                e.printStackTrace();
            }
        }
        System.exit(0);
        return true;
    }

    /**
     * Picks the editor for a file in three passes and creates a fresh instance of it. The first
     * pass looks for an editor whose default file type accepts the file. The second checks the
     * default editor's loadable types. The third checks every editor's loadable types, and a match
     * there selects the default editor's info. Returns null if nothing accepts the file.
     */
    private Editor findEditor(File file) {
        Vector editorInfos = getEditorInfos();
        EditorInfo foundEditor = null;

        Enumeration elements = editorInfos.elements();
        EditorInfo ei = null;
        while (elements.hasMoreElements()) {
            ei = (EditorInfo)elements.nextElement();
            if (ei.getDefaultFileType().accept(file)) {
                foundEditor = ei;
                break;
            }
        }

        if (foundEditor == null) {
            Iterator fileTypes = this.getDefaultEditor().getEditorInfo().getLoadableFileTypes().iterator();
            FileType fileType = null;
            while (fileTypes.hasNext()) {
                fileType = (FileType)fileTypes.next();
                if (fileType.accept(file)) {
                    foundEditor = this.getDefaultEditor().getEditorInfo();
                    break;
                }
            }
        }

        if (foundEditor == null) {
            elements = editorInfos.elements();
            ei = null;
            while (elements.hasMoreElements()) {
                ei = (EditorInfo)elements.nextElement();
                Iterator fileTypes = ei.getLoadableFileTypes().iterator();
                FileType fileType = null;
                while (fileTypes.hasNext()) {
                    fileType = (FileType)fileTypes.next();
                    if (fileType.accept(file)) {
                        foundEditor = this.getDefaultEditor().getEditorInfo();
                        break;
                    }
                }
            }
        }

        // createEditor can still return null here, for example if the class cannot be
        // instantiated, and loadDocument then reports an unknown file type.
        if (foundEditor != null) {
            return createEditor(foundEditor.getEditorClassName());
        } else {
            return null;
        }
    }
    
    /**
     * Created on first use and bound to this application, with the action package prefix set
     * before the factory is handed out.
     */
    public ActionFactory getActionFactory() {
        
        if (fActionFactory == null) {
            fActionFactory = new ActionFactory(this);
            
            fActionFactory.setActionPackage("DE.allevel.ad.logo.app.action.");
        }
        return fActionFactory;
    }
    
    /**
     * Created lazily on first request and kept for the life of the application.
     */
    public ActionManager getActionManager() {
        if (fActionManager == null) {
            fActionManager = new ActionManager(this);
        }
        return fActionManager;
    }
    
    
    
    /**
     * Goes through getMdiManager, so calling it before any manager exists creates and opens one.
     */
    public ApplicationSurface getActiveApplicationSurface() {
        return getMdiManager().getApplicationSurface();
    }
    
    /**
     * Lists the class names of the two MDI managers this application offers. The Vector is built
     * once and shared, so callers that change it change it for everyone.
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
     * Picks the class name from the property editor.default, falling back to the first editor
     * info, or to a fixed class when there are none. Unlike createEditor, the instance is not
     * passed to init. newDocument and findEditor use it only for its class name and editor info.
     */
    public Editor getDefaultEditor() {
        if (fDefaultEditor == null) {
            String firstEditorName = null;
            if (this.getEditorInfos().size() > 0) {
                firstEditorName = ((EditorInfo)this.getEditorInfos().elementAt(0)).getEditorClassName();
            }
            else {
                firstEditorName = "DE.allevel.ad.pdraw.app.LogoComfort";
            }
            String defaultEditorClassName = LogoProperties.instance().getProperty("editor.default", firstEditorName);
            try {
                fDefaultEditor = (Editor)Class.forName(defaultEditorClassName).newInstance();
            } catch (Exception e) {
                // Any reflection failure falls back to the built-in editor, so this method never
                // returns null.
                System.out.println("Default editor could not be instantiated: " + defaultEditorClassName + ". Using LogoComfort.");
                fDefaultEditor = new LogoComfort();
            }
        }
        return fDefaultEditor;
    }

    /**
     * Loaded once by readEditorInfos. Their order matters: findEditor checks them in sequence and
     * getDefaultEditor falls back to the first.
     */
    public Vector getEditorInfos() {
        if (fEditorInfos == null) {
            fEditorInfos = readEditorInfos();
        }
        return fEditorInfos;
    }

    /**
     * Synchronized together with createFileChooser. wait releases the monitor, so the background
     * thread can store the chooser and notify. An interrupt only repeats the wait.
     */
    public synchronized LogoFileChooser getFileChooser() {
        // the chooser is created by a background thread
        while (fFileChooser == null) {
            try {
                wait();
            } catch (InterruptedException ie) {}
        }
        // Every caller gets single selection back, even if an earlier user switched on multiple
        // selection.
        fFileChooser.setMultiSelectionEnabled(false);

        // never start on a floppy drive
        File currentDirectory = fFileChooser.getCurrentDirectory();
        if (currentDirectory != null) {
            File topDirectory = currentDirectory;
            // Walks up to the root of the current directory. Example: A:\data\plans has the root
            // A:\, which is rejected.
            while (topDirectory.getParentFile() != null) {
                topDirectory = topDirectory.getParentFile();
            }
            String topPath = topDirectory.getAbsolutePath();
            if (FileSystemView.getFileSystemView().isFloppyDrive(topDirectory)
                || topPath.toUpperCase().startsWith("A:\\")
                || topPath.toUpperCase().startsWith("B:\\")) {
                // For JFileChooser, a null directory means the user's default directory.
                fFileChooser.setCurrentDirectory(null);
            }
        }

        return fFileChooser;
    }

    /**
     * Runs on the thread started by the constructor. It starts from the directory that exit last
     * stored under openSaveDir, if any.
     */
    private synchronized void createFileChooser() {
        LogoFileChooser logoFileChooser = new LogoFileChooser();
        logoFileChooser.setDialogSize(new Dimension(630, 400));

        String lastDir = LogoProperties.instance().getProperty("openSaveDir");
        if (lastDir != null) {
            logoFileChooser.setCurrentDirectory(new File(lastDir));
        }

        logoFileChooser.setDragEnabled(true);

        // The field is assigned only after the chooser is fully set up, so a waiting
        // getFileChooser never sees a half-built chooser. notifyAll wakes every waiter.
        fFileChooser = logoFileChooser;
        notifyAll();
    }

    public static Image getIconImage() {
        return Global.getImage("ApplicationIcon.gif");
    }
    
    /**
     * Lazy and not synchronized. The constructor also assigns the field, so an instance created by
     * main is the one returned here.
     */
    public static Application getInstance() {
        if (fSingletonInstance == null) {
            fSingletonInstance = new Application();
        }
        return fSingletonInstance;
    }

    /**
     * The class comes from the property mdiManager. If it cannot be loaded, the stack trace is
     * printed and null is returned, and every caller that needs the window then gets null.
     */
    public MDIManager getMdiManager() {
        if (fMdiManager == null) {
            String managerClassName = LogoProperties.instance().getProperty("mdiManager", "DE.allevel.ad.logo.app.TabbedPaneMDIManager");
            try {
                MDIManager manager = (MDIManager)Class.forName(managerClassName).newInstance();
                setMdiManager(manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fMdiManager;
    }

    /**
     * The application's menu group is built first and passed to the MDI manager's menu manager,
     * which builds its own group on top of it.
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
    
    /**
     * The localized long name with the version's application extension added, used as the title of
     * message boxes.
     */
    public static String getName() {
        String s = Language.getString("app.name.long", "LOGO!Soft Comfort")+" "+Version.getCurrentVersion().getApplicationExtension();
        return s;
    }

    /**
     * Built in the same two layers as getMenuActionGroup: the application group first, then the
     * MDI manager's additions.
     */
    public ActionGroup getToolbarActionGroup() {
        ActionGroup toolbarGroup = getMenuManager().buildToolBarActionGroup(null);
        return getMdiManager().getMenuManager().buildToolBarActionGroup(toolbarGroup);
    }

    public Window getWindow() {
        return getActiveApplicationSurface().getWindow();
    }

    /**
     * Sets a 12-point SansSerif label font for the zh_CN and ja_JP languages, then builds the
     * application and opens documents. A file named on the command line is opened alone, and
     * otherwise the files of the last session are reopened.
     */
    public static void main(String[] args) {

        if (LogoProperties.instance().getProperty("language", "unknown").equals("zh_CN")) {
            UIManager.put("Label.font",
                    new Font("SansSerif", Font.PLAIN, 12));
            System.out.println("Set font to: SansSerif");
        }
        if (LogoProperties.instance().getProperty("language", "unknown").equals("ja_JP")) {
            UIManager.put("Label.font",
                    new Font("SansSerif", Font.PLAIN, 12));
            System.out.println("Set font to: SansSerif");
        }

        // The constructor stores itself as the singleton, so discarding the reference here is
        // enough.
        new Application();
        
        if (args.length > 0) {
            AutoOpenFileThread.openFile(new File(args[0]));
            AutoOpenFileThread.finish();
        } else {
            LogoProperties props = LogoProperties.instance();
            if (props.getBooleanProperty(OPEN_FILE_ON_START_KEY, true)) {
                File file = null;
                int i = 0;
                // Indices are read in order and reading stops at the first missing key. Example:
                // openFile0 and openFile1 present with openFile2 absent opens at most two files,
                // and a stored file that no longer exists is skipped without stopping the loop.
                String fileName = props.getProperty(OPEN_FILE_KEY + i++);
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
    }

    /**
     * Creates a document with the editor named by editorInfo and shows it if the editor could be
     * built. It returns false in every case.
     */
    public boolean newDocument(EditorInfo editorInfo) {
        View view = null;
        view = createView(editorInfo.getEditorClassName());
        if (view != null) {
            addDocument(view);
        }
        return false;
    }

    /**
     * Uses the default editor's class, which getDefaultEditor resolves from the properties. After
     * the view is shown, endNew lets the editor finish setting up the new document.
     */
    public boolean newDocument() {
        View view = null;
        view = createView(getDefaultEditor().getClass().getName());
        if (view != null) {
            addDocument(view);
            view.getEditor().endNew();
        }
        return false;
    }

    /**
     * Returns true only when a view was loaded. An update file with the suffix .luf, matched
     * without regard to case, goes to the update wizard instead and returns false.
     */
    public boolean loadDocument(File file) {
        if (file.getName().toLowerCase().endsWith(".luf")) {
            installUpdate(file);
            return false;
        }
        Editor editor = findEditor(file);
        if (editor != null) {
            // The progress window is visible only while the editor loads and is disposed
            // afterwards, whatever the editor returned.
            ProgressIndicator progressFrame = new ProgressIndicator(getActiveApplicationSurface().getWindow());
            progressFrame.setTitle(Language.getString("msg.loadTitle", "Load"));
            progressFrame.setNote(file.getPath());
            progressFrame.setVisible(true);
            View view = editor.loadDocument(file, progressFrame);
            progressFrame.dispose();

            if (view != null) {
                Model model = view.getModel();
                // A file that the editor can read but does not save natively becomes an untitled
                // document named after its base name. A later saveDocument on it then opens the
                // Save As dialog instead of overwriting the source file.
                if (editor.getEditorInfo().getDefaultFileType().accept(file)) {
                    model.setFile(file);
                } else {
                    model.setFile(new UntitledFile(Util.stripFileExtension(file.getName())));
                }
                model.setModified(false);

                // The editor's own view is added only if it is not already managed, so an editor
                // that reuses an open view does not produce a duplicate tab or frame.
                if (!getMdiManager().getViews().contains(editor.getView())) {
                    addDocument(editor.getView());
                }
                // Each successful load adds an entry to the file history menu.
                OpenNamedDocumentAction openNamed = new OpenNamedDocumentAction();
                openNamed.setDocument(file);
                openNamed.setOwner(getInstance());
                ((ApplicationMenuManager)getMenuManager()).getFileHistoryGroup().addAction(openNamed);
                return true;
            }
        } else {
            String message = Language.getString("msg.unknownFiletype",
                    "Sorry, no editor for this filetype.", Util.getFileExtension(file.getName()));
            String title = Language.getString("msg.loadTitle", "Load file");
            JOptionPane.showMessageDialog(getActiveApplicationSurface(), message, title, JOptionPane.INFORMATION_MESSAGE);
        }
        return false;
    }
    
    /**
     * Runs the update wizard in update mode 1 with the single chosen file. It stops with an error
     * dialog when the parent directory cannot be turned into a URL or when no module fits the
     * installed version.
     */
    private void installUpdate(File file) {
        UpdateWizardModel updateWizardModel = new UpdateWizardModel();
        updateWizardModel.setUpdateMode(1);
        Vector files = new Vector(1);
        files.add(file);
        SelectUpdateDirectoryModel selectUpdateDirectoryModel = new SelectUpdateDirectoryModel(updateWizardModel);
        // An empty result means the update does not match the current version, which is reported
        // below.
        Vector modules = selectUpdateDirectoryModel.getModules(files);        
        try {
            // The wizard receives the file's folder as a URL, not the file itself.
            updateWizardModel.setURL(file.getParentFile().toURL().toString());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(getWindow(), e, Language.getString("wizard.update.updateInfoPanel.title", "Updatecenter"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (modules.isEmpty()) {
            JOptionPane.showMessageDialog(getWindow(), 
                    Language.getString("wizard.update.selectUpdateFilesPanel.error.invalidVersion", 
                      "The selected update is not determined for the current version of your software."),
                      Language.getString("wizard.update.updateInfoPanel.title", "Updatecenter"), 
                      JOptionPane.ERROR_MESSAGE); 
            return;
        }

        updateWizardModel.setAvailableModules(modules); 
        updateWizardModel.setStartPanelModel(new SelectModulesModel(updateWizardModel));
        WizardDialog wd = WizardDialog.createWizardDialog(getWindow(), true);
        wd.setWizardModel(updateWizardModel);
        wd.showWizardDialog();
    }

    /**
     * Reads a serialized Vector of editor infos from the resource editorinfo.dat, opened as a
     * plain file path. If the resource is missing or reading fails for any reason, the two
     * built-in editor infos are used in a fixed order.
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
            infos.add(fupEditorInfo);
            infos.add(kopEditorInfo);
        }
        return infos;
    }

    /**
     * Saves to the document's current file when it can be written. An untitled or write-protected
     * file goes through saveDocumentAs instead. The result is YES, QUERY or whatever
     * saveDocumentAs returns.
     */
    public int saveDocument(View view) {
        File file = null;
        int rw = YES;

        file = view.getModel().getFile();
        if (file instanceof UntitledFile) {
            rw = saveDocumentAs(view);
            return rw;
        }
        if (!file.canWrite()) {
            JOptionPane.showMessageDialog(getActiveApplicationSurface(), 
                    Language.getString("msg.writeProtection", 
                    "This file is write-protected.\nPlease choose another name."),
                    getName(),
                    JOptionPane.INFORMATION_MESSAGE);
            rw = saveDocumentAs(view);
            return rw;
        }
        rw = saveDocument(view, file);
        return rw;
    }

    /**
     * Writes the view to file and returns YES on success. On any exception it logs the error,
     * shows it on the status line and in a dialog, and returns QUERY. The progress indicator is
     * disposed in every case.
     */
    protected int saveDocument(View view, File file) {
        String errorMsg = null;
        String errorLog = null;
        String oldExtension = (view.getModel().getFile().getAbsolutePath()).toLowerCase();
        oldExtension = Util.getFileExtension(oldExtension);

        String newExtension = Util.getFileExtension(file.getAbsolutePath());

        // Example: a document named plan.ABC saved as copy.abc counts as the same extension,
        // because both sides are compared in lower case.
        boolean sameExtension = oldExtension.equals(newExtension.toLowerCase());
        ProgressIndicator progressIndicator = new ProgressIndicator(getWindow(), Language.getString("msg.saveTitle", "Save"));

        try {
            view.getEditor().saveDocument(file, progressIndicator);
            // The document is renamed, marked unmodified and added to the history only when the
            // target is the editor's default type or keeps the old extension. An export to another
            // format leaves the document's name and modified state as they were.
            if (view.getEditor().getEditorInfo().getDefaultFileType().accept(file) || sameExtension) {
                view.getModel().setFile(file);
                view.getModel().setModified(false);            
                OpenNamedDocumentAction openNamed = new OpenNamedDocumentAction();
                openNamed.putValue(Action.NAME, file.getPath());
                openNamed.setDocument(file);
                openNamed.setOwner(getInstance());
                ((ApplicationMenuManager)getMenuManager()).getFileHistoryGroup().addAction(openNamed);
            }
        } catch (FileNotFoundException e) {
            errorMsg = errorLog = Language.getString("error.saveFile", "Error saving file: ") + "\n" + e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            errorMsg = errorLog = Language.getString("error.saveFile", "Error saving file: ") + "\n" + e.getMessage();
        } catch (ProgramException e) {
            // A ProgramException carries a message for the user and an optional log text. Its
            // expert text, if present, is only printed to the console.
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
            progressIndicator.dispose();
        }
        if (errorMsg != null) {
            Log.println(errorLog);
            view.getEditor().getStatusLine().setText(errorMsg);
            new LogoError(getActiveApplicationSurface(), errorMsg).display();
            return QUERY;
        }
        return YES;
    }

    /**
     * Asks for a target file, filtered to the editor's storable types with the default type
     * preselected, and loops until the name is acceptable. It returns the chooser's cancel value,
     * NO when an overwrite prompt is cancelled, or the result of saveDocument.
     */
    public int saveDocumentAs(View view) {
        int rw = YES;
        JFileChooser fileChooser = getFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileView(new LogoFileView(view.getEditor().getEditorInfo().getStorableFileTypes()));

       
       // The filters of the shared chooser are reset because the previous dialog may have been set
       // up for another editor.
       fileChooser.resetChoosableFileFilters();
 
        Iterator fileTypes = view.getEditor().getEditorInfo().getStorableFileTypes().iterator();
        FileType fileType = null;

        while (fileTypes.hasNext()) {
            fileType = (FileType)fileTypes.next();
            fileChooser.addChoosableFileFilter(fileType);
        }

        FileType defaultFileType = view.getEditor().getEditorInfo().getDefaultFileType();
        fileChooser.setFileFilter(defaultFileType);

        // propose the current name without extension
        File file = view.getModel().getFile();
        // The dialog proposes the current path without its extension. Example: C:\work\plan.abc is
        // proposed as C:\work\plan.
        if (file.getAbsolutePath().indexOf(".") != -1) {
            file = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(".")));
        }
        fileChooser.setSelectedFile(file);
        boolean fileNameCorrect;

        File newFileToCheck;

        do {
            fileNameCorrect = true;
            rw = fileChooser.showSaveDialog(getActiveApplicationSurface());
            newFileToCheck = fileChooser.getSelectedFile();

            // The dialog's cancel value equals NO, which is returned as it is, so closeView treats
            // it as an aborted save.
            if ((rw == NO) || (newFileToCheck == null)) {
                return rw;
            }
            String fileName = newFileToCheck.getName();
            // The extension of the selected filter, or the default type's extension when the
            // filter is not a FileType, is added when the name has no dot or no known extension.
            // Example: v1.2 becomes v1.2.ext for a filter with extension ext.
            if (fileName.indexOf(".") == -1 || !checkExtensionExist(fileName, view)) {
                FileType saveFileType = null;
                if (fileChooser.getFileFilter() instanceof FileType) {
                    saveFileType = (FileType) fileChooser.getFileFilter();
                }
                else {
                    saveFileType = view.getEditor().getEditorInfo().getDefaultFileType();
                }
                newFileToCheck = new File(newFileToCheck.getPath() + "." + saveFileType.getExtension());
            }

            // Saving over the document's own file needs no confirmation. For another existing
            // file, No reopens the chooser and Cancel or closing the prompt ends the save.
            if (newFileToCheck.exists() && !newFileToCheck.equals(view.getModel().getFile())) {
                int overwriteRw = JOptionPane.showConfirmDialog(getActiveApplicationSurface(),
                     Language.getString("msg.overwriteDocument", "File \'%\' already exists. Overwrite it?",
                         newFileToCheck.getName()),
                     getName(),
                     JOptionPane.YES_NO_CANCEL_OPTION);

                if (overwriteRw == JOptionPane.CANCEL_OPTION || overwriteRw == JOptionPane.CLOSED_OPTION) {
                    return NO;
                }
                if (overwriteRw == JOptionPane.NO_OPTION) {
                    fileNameCorrect = false;
                }
            }

            // An existing file that cannot be written also reopens the chooser with a notice,
            // after the overwrite question has been answered.
            if (fileNameCorrect && newFileToCheck.exists() && !newFileToCheck.canWrite()) {
                fileNameCorrect = false;
                JOptionPane.showMessageDialog(getActiveApplicationSurface(),
                    Language.getString("msg.writeAsProtection", 
                    "A write protected file with the same name exists. \nPlease choose another name."),
                    Language.getString("app.name.long", "LOGO!Soft Comfort"), JOptionPane.INFORMATION_MESSAGE);
            }

        } while (!fileNameCorrect);

        try {
            // saveDocument already sets the file when the type matches. Setting it again here for
            // the default type does not change the outcome.
            rw = saveDocument(view, newFileToCheck);
            if (rw == YES && view.getEditor().getEditorInfo().getDefaultFileType().accept(newFileToCheck)) {
                view.getModel().setFile(newFileToCheck);
            }
        } catch (Exception e) {
            rw = QUERY;
            JOptionPane.showMessageDialog(getActiveApplicationSurface(), e, "Error", JOptionPane.ERROR_MESSAGE);
        }
        return rw;
    }

    /**
     * The new default editor goes through createEditor, so it is initialized, and its class name
     * is stored so getDefaultEditor picks it again in the next session.
     */
    public void setDefaultEditor(EditorInfo editorInfo) {
        fDefaultEditor = createEditor(editorInfo.getEditorClassName());
        LogoProperties.instance().setProperty("editor.default", editorInfo.getEditorClassName());
    }
    
    /**
     * On first use it installs and opens the manager and shows the first-start help once. On later
     * calls it moves every open view from the old manager to the new one, restores the active
     * view, cascades the windows when that action exists, and stores the choice.
     */
    public void setMdiManager(MDIManager newMdiManager) {
        if (fMdiManager != null) {
             // move all open views from the old manager to the new one
             Vector views = new Vector(fMdiManager.getViews());
             View activeView = fMdiManager.getActiveTopLevelView();
             Enumeration e = views.elements();
             View view = null;
             while(e.hasMoreElements()) {
                 view = (View)e.nextElement();
                 // Views are removed from the old manager before it is closed and re-added after
                 // the new one is open. The Vector copy made above keeps them reachable in
                 // between.
                 fMdiManager.removeView(view);
             }
             fMdiManager.close();
             newMdiManager.setApplication(Application.this);
             newMdiManager.open();
             // The field must hold the new manager before getActiveApplicationSurface is used
             // below, since that call reads the surface through getMdiManager.
             fMdiManager = newMdiManager;
             ((MDIMenuManager)newMdiManager.getMenuManager()).init();
             newMdiManager.getApplicationSurface().setEditor(null);
             getActiveApplicationSurface().validate();
             e = views.elements();
             while(e.hasMoreElements()) {
                 view = (View)e.nextElement();
                 fMdiManager.addView(view);
             }
             fMdiManager.changeToView(activeView);
             
             // Arranges the re-added windows in a cascade when the menu offers that action.
             LogoAction a = getMenuActionGroup().getAction(CascadeAction.class);
             if (a != null) {
                a.doIt();
             }
             
             LogoProperties.instance().setProperty("mdiManager", fMdiManager.getClass().getName());
        } else {
            // The field is set before open, so code that runs during open and calls back into the
            // application finds this manager.
            fMdiManager = newMdiManager;
            newMdiManager.setApplication(Application.this);
            newMdiManager.open();
            final String FIRST_START = "app.firstStart";
            LogoProperties logoProperties = LogoProperties.instance();
            // The app.firstStart flag defaults to true and is cleared after the help has been
            // shown, so the help screen appears in the first session only.
            if (logoProperties.getProperty(FIRST_START, true)) {
                ShowHelpContextAction action = new ShowHelpContextAction();
                action.setHelpID(Global.FIRST_START_HELP_SCREEN);
                action.setActivationWindow((JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, newMdiManager.getApplicationSurface()));
                action.doIt();
                logoProperties.setBooleanProperty(FIRST_START, false);
            }
        }
    }

    /**
     * Shows the about panel in a SplittedDlg placed over the current main window.
     */
    public void showAbout() {
        AboutPanel a = new AboutPanel();
        SplittedDlg d = SplittedDlg.create(getActiveApplicationSurface().getWindow(), a, 1);
        d.show();
    }

    /**
     * Starts an external program with a language-specific PDF as its argument. If the launch
     * throws, it asks for a file name in a dialog and retries with the program named by the system
     * property logo.helpApplication or a fixed default.
     */
    public void showHelp() {
        Runtime r = Runtime.getRuntime();
        String[] cmdArr = new String[2];
        try {
            cmdArr[0] = LogoProperties.instance().getProperty("logo.helpApplication", "");
            if ("".equals(cmdArr[0]))
                cmdArr[0] = "Start.exe";
                
            String language = LogoProperties.instance().getProperty("language");
            if (language != null) {
                // The document name uses the first two letters of the language. Example: de_DE
                // gives Language_de.pdf. With no language set, the argument stays null, exec
                // throws, and the fallback path below runs.
                cmdArr[1] = "Language_" + language.substring(0, 2) + ".pdf";
            } else {
                System.out.println("Error starting .pdf: LanguageProperty not found");
            }
            
            cHelpProcess = r.exec(cmdArr);
        }
        catch (Exception e) {
            System.out.println(e);
            // The fallback casts the main window to JFrame before showing the file name dialog.
            GetFileNamePanel gfnPanel = new GetFileNamePanel((JFrame)getActiveApplicationSurface().getWindow());
            SplittedDlg d = SplittedDlg.create(getActiveApplicationSurface().getWindow(), gfnPanel, 11);
            d.show();
            cmdArr[0] = System.getProperty("logo.helpApplication", "AcroRd32.exe");
            
            try {
                cHelpProcess = r.exec(cmdArr); 
            }
            catch (Exception e2) {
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
     * Returns true when the name ends, ignoring case, with one of four fixed extensions or with
     * the extension of any file type the editor can store. A name without a dot always gives
     * false. Example: Plan.HEX gives true.
     */
    private boolean checkExtensionExist(String fileName, View view){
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
          Iterator fileTypes = view.getEditor().getEditorInfo().getStorableFileTypes().iterator();
          while (fileTypes.hasNext()) {
              FileType fileType = (FileType) fileTypes.next();
              if (fileName.endsWith("." + fileType.getExtension().toLowerCase())) {
                  return true;
              }
          }
      }
      return false;
    }
    
}
