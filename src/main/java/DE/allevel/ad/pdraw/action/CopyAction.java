/*
 * Puts the current figure selection of the owner's drawing view on the drawing clipboard and then
 * activates the paste action, so paste becomes available after a copy. The constructor lists
 * contexts in which the action is disabled: the simulation and online test tool classes and one
 * string identifier. prepareAction always reports ready.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.util.Clipboard;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class CopyAction extends LogoAction {

    public CopyAction() {
        putValue(AbstractAction.NAME, "Kopieren");
        putValue("textKey", "edit.copy");
        putValue(
            Action.SMALL_ICON,
            ImageScaleUtil.getInstance().getScaleIcon(
                "Copy.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        // The vector starts with capacity 2 but receives three entries; Vector grows to hold the
        // third.
        disabledContextVector = new Vector(2);
        disabledContextVector
            .add(SimulationTool.class);
        disabledContextVector
            .add(OnlineTestTool.class);
        disabledContextVector.add("active_panel_controller_id_info_window");
    }

    @Override
    public boolean doIt() {
        DrawingView view = ((LogoComfort) getOwner()).view();
        FigureSelection selection = view.getFigureSelection();
        // The selection is fetched and placed on the clipboard without checking whether any
        // figures are selected.
        Clipboard.getClipboard().setContents(selection);

        // synchronise paste action
        ((LogoComfort) getOwner()).getActionFactory().getAction("PasteAction")
            .setActivated(true);
        return true;
    }

    /**
     * Always returns true; no check on the selection is made before doIt runs.
     */
    @Override
    public boolean prepareAction() {
        return true;
    }

}
