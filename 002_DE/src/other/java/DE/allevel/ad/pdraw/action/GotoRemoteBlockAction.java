/*
 * Navigates from a network block to the block it is linked to on a remote device. setBlock accepts
 * a block only if its network parameter has a remote parameter, and prepareAction refuses to run
 * without an accepted block. doIt resolves the remote parameter to its device and loads that
 * device's diagram if no drawing is set yet. It then brings the remote view to the front, or adds
 * it as a new document, and selects and scrolls to the remote block's figure.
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

import javax.swing.Action;

public class GotoRemoteBlockAction extends LogoAction {
	
	private static final long serialVersionUID = 1919951808298355134L;
	protected INetworkBlock localBlock; 
	
	public GotoRemoteBlockAction()
	{
		super();
		
		//Name
		putValue(Action.NAME, "edit.gotoRemoteBlock");
		//Key fuer Sprache
		putValue("textKey", "edit.gotoRemoteBlock");
		putValue(Action.SMALL_ICON,getPlaceholder());
		
		// No disabled contexts are set for this action.
		disabledContextVector = null;
	}
	
	public boolean prepareAction() {						
		return localBlock!= null;
	}
	
	public boolean doIt() {
		
		// localBlock is known to be non-null here only because prepareAction returns false for a
		// null block.
		NetworkBlockUtil.NetworkParameterWrapper localWrapper = NetworkBlockUtil.getWrapper(localBlock.getNetworkParameter());
		NetworkParameter remoteParameter = localWrapper.getRemoteNetworkParamter();
		
		if(remoteParameter == null) return false;
		NetworkBlockUtil.NetworkParameterWrapper remoteWrapper = NetworkBlockUtil.getWrapper(remoteParameter);

		LogoDevice remoteDevice = (LogoDevice)remoteWrapper.getLocalDevice();
		if(remoteDevice == null) return false;
		
		LogoDrawingView remoteView = null;
		// Wenn die Drawingview des entfernten Bausteins schon offen ist, kein Laden notwendig.
		if (remoteDevice.isDrawingSet()) {
		remoteView = remoteDevice.getDrawingView();
		} else {
			remoteDevice.loadDiagram(false);
			remoteView = remoteDevice.getDrawingView();
		}
		
		MDIManager mdiManager = Application.getInstance().getActiveMDIManager();
		
		Collection<View> views = mdiManager.getViews();
		// A view already managed by the MDI manager is activated only if it is not already on top;
		// otherwise it is added as a new document.
		if(views.contains(remoteView)) {
			if(mdiManager.getActiveTopLevelView()!=remoteView) {
				mdiManager.changeToView(remoteView);				
			}
		}
		else
			Application.getInstance().addDocument(remoteView);
		
		BlockFigure blockFigure =  remoteView.drawing().getBlockFigure(remoteParameter.getBlock());
		
		remoteView.clearSelection();
		remoteView.addToSelection(blockFigure);
		remoteView.scrollToFigure(blockFigure);
		
		return false;
	}
	
	/**
	 * A block without a remote parameter is ignored and leaves any previously accepted block in
	 * localBlock.
	 */
	public void setBlock(INetworkBlock block) {
		NetworkParameter remoteParameter = NetworkBlockUtil.getWrapper(block.getNetworkParameter()).getRemoteNetworkParamter();
		if(remoteParameter != null)
			localBlock = block;
	}

}
