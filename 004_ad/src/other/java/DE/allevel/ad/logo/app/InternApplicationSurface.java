/*
 * Builds the content a host window shows for the current editor: setEditor swaps the editor's view
 * into the window manager's view panel and puts a tool bar of editor actions above it. With no
 * editor, it instead shows a standard tool bar taken from the application's default editor or,
 * failing that, from the application's menu manager. Both constructors store the window and then
 * run init, which creates the window manager used by every later call, so init must finish before
 * setEditor. The window manager and application fields are inherited, not declared here.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.action.BlockToolAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.help.CSH;
import javax.swing.JComponent;

/**
 * Application surface that shows the editor inside the desktop panel of a given window.
 *  
 */
public class InternApplicationSurface extends ApplicationSurface {
    // ************************* Instance attributes

    private Window fWindow;

    protected Editor fEditor;

    // ************************* Constructors

    /**
     * Creates an InternApplicationSurface for the window of the given editor.
     * 
     */
    public InternApplicationSurface(Editor editor) {
        // The given editor must already have a surface with a window; reusing that window puts
        // this surface into the same host window.
        Window window = editor.getApplicationSurface().getWindow();
        setWindow(window);
        init();
    }

    /**
     * Creates an InternApplicationSurface for a given Window.
     *  
     */
    public InternApplicationSurface(Window window) {
        fWindow = window;
        init();
    }

    private void init() {
        // Each surface gets its own window manager; setEditor, setDiagramToolBar and
        // setBlockToolBar all dereference it.
        fWindowManager = new WindowManager();

        setBackground(Color.YELLOW);
        setLayout(new BorderLayout());
    }

    // ************************* Protocol

    public Window getWindow() {
        return fWindow;
    }

    /**
     * Set the current editor.
     * 
     *  
     */
    public void setEditor(Editor editor) {
        // Passing the current non-null editor again returns early, so its view is not removed and
        // re-added; a null editor always runs through and rebuilds the fallback tool bar.
        if ((editor == fEditor) && (editor != null))
            return;

        // hide while the content is exchanged
        setVisible(false);

        // Stored before branching, so getEditor returns null after setEditor(null).
        fEditor = editor;

        if (editor != null) {
            // add new editor
            fWindowManager.getViewPanel().removeAll();
            // The panel is cleared first so it holds exactly one editor view, never two stacked
            // ones.
            fWindowManager.getViewPanel().add(editor.getView().getViewComponent());

            // set menubar, toolbar and statusbar
            fWindowManager.closeAllWindows();

            // Added after the view, at BorderLayout.NORTH, so the tool bar sits above the drawing.
            setDiagramToolBar(editor);

            // Links the editor back to this surface, so both sides refer to each other.
            editor.setApplicationSurface(this);

            setVisible(true);
        } else {
            // Fallback order: the application's default editor supplies the standard tool bar if
            // one exists, otherwise the application's menu manager does.
            Editor defaultEditor = fApplication.getDefaultEditor();
            if (defaultEditor != null) {
                defaultEditor.setApplication(fApplication);
                defaultEditor.setApplicationSurface(this);

                fWindowManager.closeAllWindows();
                JComponent standardToolBarPanel = getWindowManager().getToolbarPanel("Standard", "North");
                standardToolBarPanel.add(defaultEditor.getMenuManager().getDefaultToolBar(
                    fApplication.getToolbarActionGroup()));
            } else {
                fApplication.getMenuManager().getMenuActionGroup(null);

                fWindowManager.closeAllWindows();
                JComponent standardToolBarPanel = getWindowManager().getToolbarPanel("Standard", "North");
                standardToolBarPanel.add(fApplication.getMenuManager().getToolBar(null));
            }

            // remove drawing panel
            fWindowManager.getViewPanel().removeAll();
        }

        // set new panel
        add(fWindowManager.getDesktopPanel());

        setVisible(true);

        // Validate lays out the swapped children before repaint draws them.
        validate();
        repaint();
    }

    public void setWindow(Window window) {
        fWindow = window;
    }

    private void setDiagramToolBar(Editor editor) {
        fWindowManager.getViewPanel().add(createToolBar(editor), BorderLayout.NORTH);
    }

    private RolloverButtonToolBar createToolBar(Editor editor) {
        // The editor must implement LogoComfort, otherwise this cast throws ClassCastException.
        ActionFactory actionFactory = ((LogoComfort) editor).getActionManager().getActionFactory();

        HideableToolBar toolBar = new HideableToolBar();
        toolBar.setTitle(Language.getString("toolbar.title.tools", "Tree"));
        CSH.setHelpIDString(toolBar, "toolbar.drawing");
        toolBar.setFloatable(false);

        // set background color
        toolBar.setBackground(Global.BACKGROUND_COLOR_TOOLS);

        // add listener for mouse click 
        toolBar.addMouseListener(new MouseAdapter() { 
            	public void mousePressed(MouseEvent e) { 
            		Util.activePanelController(e);
            	} 
            });        
        
        
        // Actions are looked up by these key strings; the add order is the button order, and each
        // 18 by 6 separator splits one group from the next.
        toolBar.add(actionFactory.getAction("SelectionToolAction"));
        toolBar.add(actionFactory.getAction("ConnectionToolAction"));
        toolBar.add(actionFactory.getAction("CutConnectToolAction"));
        toolBar.add(actionFactory.getAction("ConnectedTextToolAction"));
        toolBar.addSeparator(18, 6);

        toolBar.add(actionFactory.getAction("AlignBlocksAutomaticallyAction"));
        toolBar.add(actionFactory.getAction("AlignVerticalAction"));
        toolBar.add(actionFactory.getAction("AlignHorizontalAction"));
        toolBar.add(actionFactory.getAction("SpaceHorizontalAction"));
        toolBar.add(actionFactory.getAction("SpaceVerticalAction"));
        toolBar.addSeparator(18, 6);

        toolBar.add(actionFactory.getAction("MarkedToFrontAction"));
        toolBar.add(actionFactory.getAction("MarkedToBackAction"));
        toolBar.addSeparator(18, 6);

        toolBar.add(actionFactory.getAction("UndoAction"));
        toolBar.add(actionFactory.getAction("RedoAction"));
        toolBar.addSeparator(18, 6);

        BlockToolAction[] blockToolActions = ((LogoComfort) editor).getBlockToolActions();
        // One button per block tool action, in array order; an empty array adds none, so two
        // separators end up next to each other.
        for (int i = 0; i < blockToolActions.length; i++) {
            toolBar.add(blockToolActions[i]);
        }
        toolBar.addSeparator(18, 6);
        
        // add actions: zoom
        toolBar.add(actionFactory.getAction("ZoomInAction"));
        toolBar.add(actionFactory.getAction("ZoomOutAction"));
        toolBar.addSeparator(18, 6);
        
        // add actions: parameter box
        toolBar.add(actionFactory.getAction("HiddenParameterLineAction"));
        toolBar.add(actionFactory.getAction("ExpandParameterBoxAction"));
        toolBar.add(actionFactory.getAction("CollapseParameterBoxAction"));       
        
        return toolBar;
    }

    public Editor getEditor() {
        return fEditor;
    }

    public void setBlockToolBar(RolloverButtonToolBar toolBar) {

        toolBar.setVisible(true);
        toolBar.setFloatable(false);

        // Placed at BorderLayout.SOUTH, below the view, while the diagram tool bar takes NORTH;
        // non-floatable keeps it docked there.
        fWindowManager.getViewPanel().add(toolBar, BorderLayout.SOUTH);
    }

}
