package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.ShowHelpContextAction;

import javax.swing.JPopupMenu;

/**
 *  Informationen fuer die Popupmenu Generierung
 * Content-Based Methoden
 */
public abstract class MenuInfo {

    protected Editor fEditor;

    /**
     * Must be assigned before addDefaultHelp or addHelp, which append to it.
     */
    protected JPopupMenu fPopupMenu; // die Menu Strukturen
    protected transient ShowHelpContextAction fHelpAction;

    public MenuInfo(Editor editor) {
        fEditor = editor;
    }

    /**
     * The help ID is the simple runtime class name, e.g. "SimulationButtonMenuInfo", so each
     * subclass gets its own ID. It is set even when help is unavailable.
     */
    protected void addDefaultHelp() {
        addHelp(getHelpAction());
        String str = getClass().getName();
        getHelpAction().setHelpID(str.substring(str.lastIndexOf(".") + 1, str.length()));
    }

    /**
     *  adds the help action if it is available.
     *  @param helpAction Action used for help
     */
    protected void addHelp(LogoAction helpAction) {
        // The first call may load the help jar.
        if (LogoHelp.isAvailable()) {
            fPopupMenu.addSeparator();
            fPopupMenu.add(helpAction);
        }
    }

    protected ShowHelpContextAction getHelpAction() {
        // Created lazily once per instance and keyed by the subclass name.
        if (fHelpAction == null) {
            fHelpAction = (ShowHelpContextAction) fEditor.getActionFactory()
                    .getAction("DE.allevel.ad.logo.app.action.ShowHelpContextAction",
                               getClass().getName());
        }
        return fHelpAction;
    }

    /**
     * This method is used to get the popupmenu for the given object.
     * @param obj the object the popupmenu should be retrieved for.
     * @return the popupmenu for the given object
     */
    public abstract JPopupMenu getPopupMenu(Object obj);
}
