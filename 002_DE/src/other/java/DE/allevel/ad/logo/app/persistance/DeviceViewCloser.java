/*
 * Closes device views held by the "Project" MDI manager. close removes a view from the manager and
 * from NetworkProject. It then marks the closed device's figure on the network drawing inactive
 * and the figure of the new top-level view active, and finally detaches the view from its editor.
 * closeAll runs close on each view the manager holds at the moment of the call.
 */
package DE.allevel.ad.logo.app.persistance;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoJMenuBar;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public class DeviceViewCloser<T extends View> implements ViewCloser<T> {

    /**
     * Fetched once, when the closer is constructed; close and closeAll both work only on the views
     * of this manager.
     */
    private MDIManager mdiManager = Application.getInstance().getMDIManager("Project");

    public int close(T view) {
        // Views the manager does not hold are ignored; the result is 0 in every case, so this
        // closer never reports a cancel.
        if (!this.mdiManager.getViews().contains(view)) {
            return 0;
        }

        mdiManager.removeView(view);
        NetworkProject.getInstance().closeView(view);
        EthernetDevice closeDevice = NetworkProject.getInstance().getEthernetDevice(view);
        DeviceFigure closeDeviceFigure =
            NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
                NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), closeDevice);
        if (closeDeviceFigure != null) {
            closeDeviceFigure.setActivated(DeviceFigure.DeviceState.INACTIVE_STATE);
        }

        // This is read after removeView, so it is the view that is top-level once the closed one
        // is gone, and its device figure takes over the active state.
        View activeView = this.mdiManager.getActiveTopLevelView();
        if (activeView != null) {
            EthernetDevice activeDevice = NetworkProject.getInstance().getEthernetDevice(activeView);
            DeviceFigure activeDeviceFigure =
                NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
                    NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), activeDevice);
            if (activeDeviceFigure != null) {
                activeDeviceFigure.setActivated(DeviceFigure.DeviceState.ACTIVE_STATE);
            }
        }

        endEditor(view);
        return 0;
    }

    public boolean closeAll() {
        // Iterates over a copy because close removes each view from the manager while the loop
        // runs.
        Collection<T> views = new ArrayList<T>(this.mdiManager.getViews());
        for (T view : views) {
            close(view);
        }
        return true;
    }

    /**
     * Menu and toolbar items are unregistered and the view removed before the editor check, so end
     * runs only once no view of that editor remains; setEditor(null) comes last because every
     * earlier step still reads view.getEditor().
     */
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
}
