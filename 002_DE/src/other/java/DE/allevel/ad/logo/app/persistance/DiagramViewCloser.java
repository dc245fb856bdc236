/*
 * Closes views of the "Diagrams" MDI manager and asks about saving modified documents first. close
 * saves according to savePolicy unless another view shares the editor, then removes the view and
 * either only detaches it or ends the editor. closeAll collects the modified views, lets the user
 * pick the ones to save in one dialog, then calls close on every view with the policy set to YES
 * or NO per view. A global key listener tracks Ctrl and F4 so that a close done with Ctrl held,
 * unless the last key was F4, skips the prompts.
 */
package DE.allevel.ad.logo.app.persistance;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoJMenuBar;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.dialog.SelectDocumentToSaveControlPanel;
import DE.allevel.ad.logo.dialog.SelectDocumentsToSavePanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.udf.LogoComfortUDF;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

public class DiagramViewCloser<T extends View> implements ViewCloser<T> {

    /**
     * Both flags are static, so all instances share them; each key event overwrites both, and
     * close and closeAll reset them to false after deciding whether to prompt.
     */
    private static boolean fCtrlDown;
    private static boolean fF4Down;

    static {
        AWTEventListener awtEventListener = new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                if (event instanceof KeyEvent) {
                    KeyEvent keyEvent = (KeyEvent) event;
                    fCtrlDown = keyEvent.isControlDown();
                    fF4Down = 115 == keyEvent.getKeyCode();
                }
            }
        };

        // Mask 8 is AWTEvent.KEY_EVENT_MASK, so the listener sees every key event in the
        // application; the code 115 checked above is KeyEvent.VK_F4.
        Toolkit.getDefaultToolkit().addAWTEventListener(awtEventListener, 8);
    }

    private MDIManager mdiManager = null;

    /**
     * How to save modified document.
     */
    private SavePolicy savePolicy  = SavePolicy.QUERY;

    /**
     * 构造函数
     */
    public DiagramViewCloser() {
        this.mdiManager = Application.getInstance().getMDIManager("Diagrams");
    }


    /**
     * Set save policy.
     */
    public void setPolicy(SavePolicy policy) {
        savePolicy = policy;
    }

    /**
     * Close one view.
     * 
     * @param view the view
     * @return 2 means cancel
     */
    public int close(T view) {
        if (!this.mdiManager.getViews().contains(view)) {
            return 0;
        }
        
       // Computed before removeView, since both the save step and the branches below depend on
       // whether another view still shares this view's editor.
       boolean hasCopy = hasDuplicateView(view);
        if (view.getModel().isModified() && !hasCopy) {
            if (saveViewBeforeClose(view, this.savePolicy) == 2) {
                return 2;
            }
        }

        // Reset after the save decision so that a stale Ctrl state does not suppress the prompt on
        // a later close.
        fCtrlDown = false;
        fF4Down = false;

        if (mdiManager instanceof AbstractTabbedPaneMDIManager) {
            ((AbstractTabbedPaneMDIManager) mdiManager).removeItemFromLabelsMap(view);
        }

        this.mdiManager.removeView(view);
        if (!hasCopy) { 
        	NetworkProject.getInstance().getDiagramTreeTool().removeUnsavedFileNode(view.getModel().getFile());
        }
        
        // While a copy stays open, only this view leaves the editor; the menus, toolbars and the
        // editor stay in place for the remaining view.
        if (hasCopy) {
        	view.getEditor().removeView(view);
        	return 0;
        }
        
        endEditor(view);
        return 0;
    }

    /**
     * Close all views.
     */
    public boolean closeAll() {
        ArrayList<T> modifiedViews = new ArrayList<T>();
        T view = null;

        Iterator i = this.mdiManager.getViews().iterator();
        while (i.hasNext()) {
            view = (T) i.next();
            if (view.getModel().isModified()) {
                modifiedViews.add(view);
            }
        }
        
        List<T> viewList = removeDuplicateViews(modifiedViews);

        Collection<T> selectedViews = new ArrayList<T>(5);
        // The dialog appears only when something is modified and either Ctrl is up or the last key
        // was F4; otherwise selectedViews stays empty and every view closes without saving.
        if (!modifiedViews.isEmpty() && (!fCtrlDown || (fCtrlDown && fF4Down))) {
            SelectDocumentsToSavePanel selectDocumentsPanel = new SelectDocumentsToSavePanel(viewList);
            SplittedDlg dialog = SplittedDlg.create(
                Application.getInstance().getApplicationSurface().getWindow(), 
                    selectDocumentsPanel, 0);
            dialog.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
            dialog.setControlPanel(new SelectDocumentToSaveControlPanel(0));
            dialog.setTitle(Language.getStringNoTilde("file.closeAll", "Close all"));
            dialog.show();
            // A result of 2 aborts the whole close; any result other than 2 or 128 leaves the
            // selection empty, so nothing is saved.
            if (dialog.getControlPanel().getResult() == 2) {
                return false;
            }
            if (dialog.getControlPanel().getResult() == 128) {
                selectedViews = selectDocumentsPanel.getSelectedViews();
            }
        }

        fCtrlDown = false;
        fF4Down = false;

        // The dialog listed one view per document; this adds back the extra copies, so every view
        // of a selected document gets the YES policy.
        selectedViews = findBackToList(selectedViews, modifiedViews);
        
        SavePolicy previousPolicy = this.savePolicy;
        Iterator views = new ArrayList<T>(this.mdiManager.getViews()).iterator();
        while (views.hasNext()) {
            view = (T) views.next();
            // The field is overwritten for each view and restored once closeAll finishes.
            this.savePolicy = selectedViews.contains(view) ? SavePolicy.YES : SavePolicy.NO;
            // A cancel from any single close stops the loop, and views closed before it stay
            // closed.
            if (close(view) == 2) {
                this.savePolicy = previousPolicy;
                return false;
            }
        }

        this.savePolicy = previousPolicy;
        return true;
    }

    private synchronized void endEditor(final T view) {
        JMenuBar menuBar = view.getEditor().getMenuManager().getMenuBar(null);
        if (menuBar instanceof LogoJMenuBar) {
            ((LogoJMenuBar) menuBar).unregisterMenuItemsForActions();
        }

        JToolBar toolBar = view.getEditor().getMenuManager().getToolBar(null);
        if (toolBar instanceof RolloverButtonToolBar) {
            ((RolloverButtonToolBar) toolBar).unregisterToolbarItemsForActions();
        }

        view.getEditor().removeView(view);
        if (view.getEditor().getViews().isEmpty()) {
            view.getEditor().end();
        }

        if (view instanceof DrawingView) {
            ((DrawingView) view).setEditor(null);
        }
    }

    /**
     * Whether view has duplicate entries
     */
    private boolean hasDuplicateView(T view) {
        // Counts the views held by the same editor, not the views sharing a model as
        // getDuplicateViews does.
        return (view.getEditor().getViews().size() > 1);
    }

    /**
     * Save modified view.
     * 
     */
    @SuppressWarnings("javadoc")
    private int saveViewBeforeClose(T view, SavePolicy save) {
        //Close the Simulatioin or Online test
        Util.deactivateOnlineTestAndSimulation(view);

        // If Ctrl suppresses the QUERY prompt, the method falls through and returns 0 without
        // saving; NO also returns 0.
        if (save == SavePolicy.QUERY && (!fCtrlDown || (fCtrlDown && fF4Down))) {
            int rw = JOptionPane.showConfirmDialog(Application.getInstance()
                .getApplicationSurface(), Language.getString("msg.saveDocument",
                "Document % changed. Save the changes?", view.getModel().getFile().getName()),
                ApplicationUtil.getName(), JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);

            // 2 is JOptionPane.CANCEL_OPTION and 0 is YES_OPTION; answering No returns 0 and the
            // view closes unsaved.
            if (rw == 2) {
                return rw;
            }

            if (rw == 0) {
                if (view.getEditor() instanceof LogoComfortUDF) {
                    // A failed version check on a LogoComfortUDF editor counts as a cancel, so the
                    // view stays open and unsaved.
                    boolean verCheck = ((LogoComfortUDF) view.getEditor()).specifiedValidVersionNum();

                    if (!verCheck) {
                        return 2;
                    }
                }

                int saveRw = Application.getInstance().saveDocument(view);
                if (saveRw == JFileChooser.CANCEL_OPTION) {
                    return 2;
                }
            }
        } else if (save == SavePolicy.YES) {
            int saveRw = Application.getInstance().saveDocument(view);
            if (saveRw == JFileChooser.CANCEL_OPTION) {
                return 2;
            }
        }

        return 0;
    }
    
    
    private ArrayList<T> removeDuplicateViews(List<T> views) {
        ArrayList<T> dupList = getDuplicateViews(views);
        ArrayList<T> newList = new ArrayList<T>(views);
        for (T view : dupList) {
            newList.remove(view);
        }

        return newList;
    }
    
    
    /**
     * For each view, the first later view with the identical model is recorded. Example: [A1, A2,
     * B1, A3], where the A views share a model, gives [A2, A3], and removeDuplicateViews then
     * returns [A1, B1].
     */
    private ArrayList<T> getDuplicateViews(List<T> views) {
        ArrayList<T> dupList = new ArrayList<T>();
        ArrayList<T> oreginList = new ArrayList<T>(views);
        for (int i = 0; i < oreginList.size(); i++) {
            for (int j = i + 1; j < oreginList.size(); j++) {
                if (oreginList.get(i).getModel() == oreginList.get(j).getModel()) {
                    dupList.add(oreginList.get(j));
                    break;
                }
            }
        }

        return dupList;
    }

    /**
     * Continuing the example, if A1 was selected the result is [A1, A2, A3]; the passed
     * selectedViews collection itself is not changed.
     */
    private Collection<T> findBackToList(final Collection<T> selectedViews, ArrayList<T> modifiedViews) {
        ArrayList<T> list = getDuplicateViews(modifiedViews);
        Collection<T> temp = new ArrayList<T>(selectedViews);
        for (T view : list) {
            for (T selected : selectedViews) {
                if (selected.getModel() == view.getModel()) {
                    temp.add(view);
                    break;
                }
            }
        }

        return temp;
    }

}
