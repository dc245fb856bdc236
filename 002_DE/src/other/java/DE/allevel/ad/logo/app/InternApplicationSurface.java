/*
 * Shows the active editor inside a panel owned by an InternWindowManager rather than in a window
 * of its own. setEditor rebuilds that panel. For a non-null editor, it adds the editor's view
 * component together with a tools toolbar built from the editor's action factory. For null, it
 * puts either the default editor's toolbar or the application menu manager's toolbar into the
 * "Standard" toolbar panel, then empties the view panel. The fields fWindowManager and
 * fApplication come from ApplicationSurface. setBlockToolBar adds a further toolbar at the bottom
 * of the same view panel.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.kop.app.LogoComfortKOP;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.help.CSH;
import javax.swing.JComponent;

public class InternApplicationSurface extends ApplicationSurface {
    /**
     * Stored by the constructor, but getWindow does not return it.
     */
    private LSCMainFrame fWindow;
    protected Editor fEditor;

    public InternApplicationSurface(LSCMainFrame window) {
        fWindow = window;
        init();
    }

    private void init() {
        // setEditor and setBlockToolBar depend on this manager, so init must run in the
        // constructor before either can be called.
        fWindowManager = new InternWindowManager();
        this.setBackground(Color.YELLOW);
        // The view panel is later added without a constraint, so BorderLayout places it in the
        // centre.
        this.setLayout(new BorderLayout());
    }

    @Override
    public LSCMainFrame getWindow() {
        // Returns null, so callers get no frame from this surface.
        return null;
    }

    /**
     * Sets the Editor into which this ApplicationSurface is plugged into
     */
    @Override
    public void setEditor(Editor editor) {
        // Passing the current non-null editor again does nothing; null always takes the reset
        // path.
        if (editor == fEditor && editor != null)
            return;

        // The surface stays hidden while its content is rebuilt.
        setVisible(false);
        fEditor = editor;
        if (editor != null) {
            // The view panel is cleared first, and the view is added without a constraint, so it
            // takes the centre of the panel's BorderLayout while the toolbar goes north.
            fWindowManager.getViewPanel().removeAll();
            fWindowManager.getViewPanel().add(editor.getView().getViewComponent());
            fWindowManager.closeAllWindows();
            setDiagramToolBar(editor);
            // The editor learns its surface only after its view and toolbar are in place.
            editor.setApplicationSurface(this);
            setVisible(true);
        } else {
            // Without an editor, the application's default editor, if it has one, is attached to
            // this surface and supplies the standard toolbar.
            Editor defaultEditor = fApplication.getDefaultEditor();
            if (defaultEditor != null) {
                defaultEditor.setApplication(fApplication);
                defaultEditor.setApplicationSurface(this);
                fWindowManager.closeAllWindows();
                JComponent standardToolBarPanel = fWindowManager.getToolbarPanel("Standard");
                standardToolBarPanel.add(defaultEditor.getMenuManager().getDefaultToolBar(fApplication.getToolbarActionGroup()));
            } else {
                fApplication.getMenuManager().getMenuActionGroup(null);
                fWindowManager.closeAllWindows();
                JComponent standardToolBarPanel = fWindowManager.getToolbarPanel("Standard");
                standardToolBarPanel.add(fApplication.getMenuManager().getToolBar(null));
            }

            // Both fallback branches leave the view panel empty.
            fWindowManager.getViewPanel().removeAll();
        }
        // Container.add first detaches the panel from any previous parent, so repeated calls keep
        // a single copy.
        this.add(fWindowManager.getViewPanel());
        setVisible(true);
        // validate lays out the changed children before repaint draws them.
        validate();
        repaint();
    }

    private void setDiagramToolBar(Editor editor) {
        fWindowManager.getViewPanel().add(createToolBar(editor), "North");
    }

    private RolloverButtonToolBar createToolBar(Editor editor) {
        // The editor must be a LogoComfort; any other Editor causes a ClassCastException here.
        ActionFactory actionFactory = ((LogoComfort) editor).getActionManager().getActionFactory();

        HideableToolBar toolbar = new HideableToolBar();
        toolbar.setTitle(Language.getString("toolbar.title.tools", "Tree"));
        CSH.setHelpIDString(toolbar, "toolbar.drawing");

        toolbar.setFloatable(false);
        toolbar.setBackground(Global.BACKGROUND_COLOR_TOOLS);
        toolbar.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A mouse press on the toolbar hands the event to Util.activePanelController.
                Util.activePanelController(e);
            }
        });

        toolbar.add(actionFactory.getAction("SelectionToolAction")); //$NON-NLS-1$
        toolbar.add(actionFactory.getAction("ConnectionToolAction")); //$NON-NLS-1$
        toolbar.add(actionFactory.getAction("CutConnectToolAction")); //$NON-NLS-1$
        toolbar.add(actionFactory.getAction("ConnectedTextToolAction")); //$NON-NLS-1$
        // The 18 by 6 separators split the tools into groups: selection and connection tools,
        // alignment and spacing, z-order, undo and redo, block tools, zoom, and parameter display.
        toolbar.addSeparator(18, 6);
        toolbar.add(actionFactory.getAction("AlignBlocksAutomaticallyAction")); //$NON-NLS-1$
        toolbar.add(actionFactory.getAction("AlignVerticalAction")); //$NON-NLS-1$
        toolbar.add(actionFactory.getAction("AlignHorizontalAction")); //$NON-NLS-1$
        toolbar.add(actionFactory.getAction("SpaceHorizontalAction")); //$NON-NLS-1$
        toolbar.add(actionFactory.getAction("SpaceVerticalAction")); //$NON-NLS-1$
        toolbar.addSeparator(18, 6);
        toolbar.add(actionFactory.getAction("MarkedToFrontAction")); //$NON-NLS-1$
        toolbar.add(actionFactory.getAction("MarkedToBackAction")); //$NON-NLS-1$
        toolbar.addSeparator(18, 6);
        toolbar.add(actionFactory.getAction("UndoAction")); //$NON-NLS-1$
        toolbar.add(actionFactory.getAction("RedoAction")); //$NON-NLS-1$
        toolbar.addSeparator(18, 6);

        BlockToolAction blockToolActions[];
        // The editor's block tool actions go in array order, between undo/redo and zoom.
        blockToolActions = ((LogoComfort) editor).getBlockToolActions();
        for (int i = 0; i < blockToolActions.length; i++) {
            toolbar.add(blockToolActions[i]);
        }

        toolbar.addSeparator(18, 6);
        toolbar.add(actionFactory.getAction("ZoomInAction")); //$NON-NLS-1$
        toolbar.add(actionFactory.getAction("ZoomOutAction")); //$NON-NLS-1$

        toolbar.addSeparator(18, 6);
        // Editors that are LogoComfortKOP instances get no parameter line or parameter box
        // actions.
        if (!(editor instanceof LogoComfortKOP)) {
            toolbar.add(actionFactory.getAction("HiddenParameterLineAction")); //$NON-NLS-1$
            toolbar.add(actionFactory.getAction("ExpandParameterBoxAction")); //$NON-NLS-1$
            toolbar.add(actionFactory.getAction("CollapseParameterBoxAction")); //$NON-NLS-1$
        }
        return toolbar;
    }

    public Editor getEditor() {
        return fEditor;
    }

    /**
     * setEditor clears the view panel, so this must be called after setEditor for the toolbar to
     * stay at the bottom.
     */
    public void setBlockToolBar(RolloverButtonToolBar toolBar) {
        toolBar.setVisible(true);
        toolBar.setFloatable(false);
        fWindowManager.getViewPanel().add(toolBar, "South");
    }

}
