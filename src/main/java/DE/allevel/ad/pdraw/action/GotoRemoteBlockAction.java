/*
 * Jumps from a block that has a remote network parameter to the matching block in the remote
 * device's diagram. setBlock must run first: it stores the block only when its parameter resolves
 * to a remote one, and prepareAction refuses to run while no block is stored. doIt follows the
 * remote parameter to the device that owns it and loads that device's diagram if none is set. It
 * then brings that view to the front or adds it as a new document, selects the remote block's
 * figure and scrolls to it.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.NetworkBlockUtil;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Collection;

public class GotoRemoteBlockAction extends LogoAction {
    private static final long serialVersionUID = 1919951808298355134L;

    /**
     * Set only by setBlock and only for a block with a remote parameter; while it is null,
     * prepareAction returns false.
     */
    protected INetworkBlock localBlock;


    public GotoRemoteBlockAction() {
        this.putValue(NAME,"edit.gotoRemoteBlock");
        this.putValue("textKey", "edit.gotoRemoteBlock");
        this.putValue(SMALL_ICON, getPlaceholder());

        disabledContextVector = null;
    }


    public boolean prepareAction() {
        return (this.localBlock != null);
    }

    public boolean doIt() {
        NetworkBlockUtil.NetworkParameterWrapper localWrapper =
                NetworkBlockUtil.getWrapper(localBlock.getNetworkParameter());
        NetworkParameter remoteParameter = localWrapper.getRemoteNetworkParamter();
        // The remote parameter is read again here, and a null one aborts before any view is
        // touched.
        if (remoteParameter == null) { return false; }
        NetworkBlockUtil.NetworkParameterWrapper remoteWrapper =
                NetworkBlockUtil.getWrapper(remoteParameter);
        // The remote parameter's local device is the device that owns the remote block.
        LogoDevice remoteDevice = (LogoDevice)remoteWrapper.getLocalDevice();
        if (remoteDevice == null) { return false; }

        LogoDrawingView remoteView = null;
        if (remoteDevice.isDrawingSet()) {
            remoteView = remoteDevice.getDrawingView();
        } else {
            // If loadDiagram(false) fails, the action aborts before any view is shown or changed.
            if (!remoteDevice.loadDiagram(false)) { return false; }
            remoteView = remoteDevice.getDrawingView();
        }

        //display the opened drawingView for the remote device.
        MDIManager mdiManager = Application.getInstance().getActiveMDIManager();
        Collection<View> views = mdiManager.getViews();
        // A view that is already open is switched to only when it is not already active; a view
        // that is not open is added as a new document.
        if (views.contains(remoteView)) {
            if (mdiManager.getActiveTopLevelView() != remoteView) {
                mdiManager.changeToView(remoteView);
            }
        } else { Application.getInstance().addDocument(remoteView); }

        // The figure is looked up from the remote block in the remote view's drawing, so
        // afterwards the selection holds only that one figure.
        BlockFigure blockFigure = remoteView.drawing().getBlockFigure(remoteParameter.getBlock());
        remoteView.clearSelection();
        remoteView.addToSelection(blockFigure);
        remoteView.scrollToFigure(blockFigure);

        return false;
    }

    public void setBlock(INetworkBlock block) {
        NetworkBlockUtil.NetworkParameterWrapper wrapper =
                NetworkBlockUtil.getWrapper(block.getNetworkParameter());
        NetworkParameter parameter = wrapper.getRemoteNetworkParamter();
        // A block without a remote parameter leaves any previously stored block in place.
        if (parameter != null) { this.localBlock = block; }
    }


}
