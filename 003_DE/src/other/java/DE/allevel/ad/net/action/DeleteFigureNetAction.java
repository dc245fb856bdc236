/*
 * Deletes one figure from the network drawing as an undoable step and restores it on undo. The
 * figure can be a project device, an out-of-project device or a connection line. The figure comes
 * from the FigureConstraint given to setConstraint, which must be set before prepareAction, doIt
 * or undoIt run. initConnectionHandler collects the connector pairs linked to that figure into a
 * DeleteEthernetConnectionAction. doIt runs that handler first and then removes the figure through
 * its constraint. undoIt re-creates the device or line first and then undoes the connection
 * deletion. The constraint field is replaced whenever a fresh figure is found, so later undo and
 * redo calls act on the figure that is currently in the drawing.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceConnectorPair;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.FixedElbowConnectionBus;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NonProjectDeviceConnector;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.net.util.BusConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class DeleteFigureNetAction extends UndoableAction{
	private static final long serialVersionUID = -7868372404305775810L;
	/**
	 * The figure being deleted or restored; doIt and undoIt reassign it to the constraint of the
	 * figure currently shown in the drawing.
	 */
	private FigureConstraint figureNetConstraint = null;
	/**
	 * Removes and restores the figure's connections; each initConnectionHandler call replaces it,
	 * so the handler built in prepareAction is discarded and rebuilt in doIt.
	 */
	private DeleteEthernetConnectionAction connectionHandler = null;
	
	public DeleteFigureNetAction() {
        putValue(Action.NAME, "DeleteDevice");
        putValue("textKey", "palette.project.device.delete"); //$NON-NLS-1$
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Delete.png",ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
		putValue("ShortDescription", Language.getString("netView.action.delete", "Delete")); //$NON-NLS-1$
	}

	@Override
	public boolean doIt() {	
		Figure figure = figureNetConstraint.getFigure();
		NetworkDrawing drawing = NetworkProject.getInstance().getNetworkDrawingEditor().drawing();

		// The figure is looked up again by its device in the current drawing, because after an
		// undo the device is shown by a different figure object; the constraint is then switched
		// to that figure.
		if (figure instanceof DeviceFigure) {
			figure = NetworkProject
					.getInstance()
					.getDeviceFigureByEthernetDevice(drawing,((DeviceFigure) figure).getEthernetDevice());
			figureNetConstraint = figure.getConstraint();
		}else if(figure instanceof NonProjectDeviceFigure){
			figure = NetworkProject
					.getInstance()
					.getNonProjectDeviceFigureByEthernetDevice(drawing,((NonProjectDeviceFigure) figure).getEthernetDevice());
			figureNetConstraint = figure.getConstraint();
		}

		// Connector pairs are collected again from the looked-up figure; a failure, such as a
		// diagram that would not load or a missing connection, returns false before anything is
		// removed.
		if (!initConnectionHandler())
			return false;
		
		if (figure instanceof DeviceFigure
				&& ((DeviceFigure) figure).getEthernetDevice() instanceof IUnknownDevice)
			return false;

		// Connections are removed before the device and its figure, so no line is left pointing at
		// a deleted interface.
		connectionHandler.doIt();
				
		if (figure instanceof DeviceFigure) {
			IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
			/**
			 * Out of project device
			 */
			if (device instanceof NonProjectDevice) {
				return false;
			}
			/**
			 * Unknown device
			 */
			if (device instanceof IUnknownDevice) {
				return false;
			}
			
			// Listeners receive DEVICE_REMOVE before the device leaves the project tree.
			DefaultNetworkEventManager.getInstance().processNetworkEvent(
					new DeviceEvent(device, NetworkEventType.DEVICE_REMOVE));
			
		    NetworkProject.getInstance().getNetworkProjectTreeTool().deleteSelectedDevice(device);
		    
		    NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
			view.repaint();
		}else if(figure instanceof NonProjectDeviceFigure){
			if(!((NonProjectDeviceFigure)figure).isCanBeDeletedByUser()){
				return false;
			}
		}
		
		// The figure itself is removed last through its constraint; a connection line goes through
		// only this step and the connection deletion.
		figureNetConstraint.doDelete();
		
        if (Global.fun) {
            SoundProxy.getInstance().getClip("Delete.au").play();
        }
        
		// The action's result is whatever the base class reports.
		return super.doIt();
	}
	
    @Override
    public boolean prepareAction() {
		// Building the handler here lets a refused diagram load or a missing connection cancel the
		// action before doIt runs.
		if (!initConnectionHandler())
			return false;
		
		return super.prepareAction();
    }
    
    /**
     * Builds a new DeleteEthernetConnectionAction with this action's owner and returns false to
     * abort. For a project device it adds one pair per linked connector. For a net line it adds
     * the line's two interface figures. For an out-of-project figure it adds its interface figure
     * and the figure itself. Any other figure type gets an empty list.
     */
    private boolean initConnectionHandler(){
		connectionHandler = new DeleteEthernetConnectionAction();
		Figure figure = figureNetConstraint.getFigure();
		connectionHandler.setOwner(getOwner());
		List<DeviceConnectorPair> pairList = new ArrayList<DeviceConnectorPair>();
		
		if(figure instanceof DeviceFigure){
			IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();

			// The device's logic diagram must load; a false result aborts without building any
			// pairs.
			if (!LoadNetworkDiagramUtil.loadLogoDeviceDiagram(device))
				return false;
			
			// A NonProjectDevice held by a DeviceFigure contributes no pairs.
			if (!(device instanceof NonProjectDevice)) {
				for (DeviceConnector startConnector : device
						.getDeviceConnectors()) {
					Vector linkedConnectors = startConnector
							.getLinkedConnectors();
					for (Iterator iter = linkedConnectors.iterator(); iter
							.hasNext();) {
						DeviceConnector endConnector = (DeviceConnector) iter
								.next();
						// A link to an out-of-project device pairs the start interface figure with
						// that device's figure. Its connection type comes from the start device's
						// configuration entry whose id equals the start connector's index.
						if (endConnector instanceof NonProjectDeviceConnector) {
							pairList
									.add(new DeviceConnectorPair(
											EthernetConnectionUtil
													.getIfcFigureBaseOnConnector(startConnector),
											NetworkProject
													.getInstance()
													.getNonProjectDeviceFigureByEthernetDevice(
															NetworkProject
																	.getInstance()
																	.getNetworkDrawingEditor()
																	.drawing(),
															(NonProjectDevice) endConnector
																	.getOwner()),
											startConnector
													.getOwner()
													.getNetworkConfiguration()
													.getConnectionById(
															startConnector
																	.getIndex())
													.getConnectionType()));
							continue;
						}
						
						DeviceIfcFigure startIfcFigure = EthernetConnectionUtil.getIfcFigureBaseOnConnector(startConnector);
						DeviceIfcFigure endIfcFigure = EthernetConnectionUtil.getIfcFigureBaseOnConnector(endConnector);
						// The Ethernet connection is looked up from the start interface first and
						// then the end. If neither has one, the user is told to open the end
						// device's diagram and the whole collection fails.
						EthernetConnection ethCon = EthernetConnectionUtil
								.getEthernetConnectionByConnector(startIfcFigure);
						ethCon = ethCon != null ? ethCon
										: EthernetConnectionUtil
												.getEthernetConnectionByConnector(endIfcFigure);
						if(ethCon == null){
							showWarningMessage(endIfcFigure);
							return false;
						}
						pairList.add(new DeviceConnectorPair(
								startIfcFigure,
								endIfcFigure,ethCon.getConnectionType()));
					}
				}
			}
		} else if (figure instanceof FixedElbowConnectionNet) {
			FixedElbowConnectionNet lineFigure = (FixedElbowConnectionNet) figure;
			// A line without a client connector cannot be deleted.
			if(lineFigure.getClientConn()==null){
				return false;
			}
			// The line's end owner is passed first and its start owner second.
			pairList.add(new DeviceConnectorPair((DeviceIfcFigure) lineFigure
					.end().owner(), (DeviceIfcFigure) lineFigure.start()
					.owner(), lineFigure.getConnectionType()));
		} else if (figure instanceof NonProjectDeviceFigure) {
			NonProjectDeviceFigure npFigure = (NonProjectDeviceFigure) figure;
			if(!npFigure.isCanBeDeletedByUser()){
				return false;
			}
			IEthernetDevice ethernetDevice = npFigure.getIfcFigure()
					.getDeviceConnector().getOwner();
			// The owning device's diagram must load. The connection type is then read from its
			// configuration entry at the interface connector's index.
			if (!LoadNetworkDiagramUtil
					.loadLogoDeviceDiagram(ethernetDevice))
				return false;
			
			NetworkConfiguration tempNf = ethernetDevice.getNetworkConfiguration();
			pairList.add(new DeviceConnectorPair(npFigure
					.getIfcFigure(), npFigure, 
					tempNf.getConnectionById(npFigure.getIfcFigure().getDeviceConnector().getIndex()).
					getConnectionType()));
		}
		
		connectionHandler.setDeviceConnectorPairList(pairList);
		
		return true;
    }
    
	/**
	 * Shows an error naming the end device's IP address in place of the % in the message.
	 */
	private void showWarningMessage(DeviceIfcFigure endIfcFigure) {
		EthernetDevice endDevice = endIfcFigure
				.getDeviceConnector().getOwner();
		String endDeviceIP = endDevice.getIpAddress();
		String errorInfo = Language
				.getString(
						"ethernet.device.delete.wrong",
						"Please open diagram of device: %",
						endDeviceIP);
		new LogoError(Application.getInstance().getApplicationSurface(),
				errorInfo, errorInfo, 2).display();
	}

	/**
	 * check whether the undo can be done
	 */
	@Override
    public boolean prepareUndo(){
		// Undoing a project-device deletion is refused when the project already holds a device
		// with the same IP address, which would be the case if one had been added since. Other
		// figure types go straight to the base check.
		Figure figure = figureNetConstraint.getFigure();
		if(figure instanceof DeviceFigure){
			IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
			boolean isCoexistedIP = checkCoexistedIP(device.getIpAddress());
			if(isCoexistedIP){
				String message = Language.getString("msg.uploadDev.devExisted", 
						"A device with the IP address % exists in the Network Project.", device.getIpAddress());
				JOptionPane.showMessageDialog(
						Application.getInstance().getApplicationSurface(), 
						message);
				return false;
			}
		}
		
		return super.prepareUndo();
	}
	
	/**
	 * check if a device with the ip already exists in the network project
	 * @param IP the ip to be checked
	 * @return true if co exist, otherwise false
	 */
	private boolean checkCoexistedIP(String IP){
		NetworkProject instance = NetworkProject.getInstance();
		return (instance.findDeviceByIp(IP) != null);
	}

	@Override
	public void undoIt() {
		Figure figure = figureNetConstraint.getFigure();
		if (figure instanceof DeviceFigure) {
			IEthernetDevice device = ((DeviceFigure) figure)
					.getEthernetDevice();
			if (!(device instanceof NonProjectDevice)) {
				// For a LogoDevice, the diagram view is added back to its editor and opened
				// through OpenNetDiagramAction before the device re-enters the project.
				if(device != null && device instanceof LogoDevice){
	            	LogoDrawingView diagramView = ((LogoDevice)device).getDrawingView();
					// add to application
					LogoComfort logoComfort = diagramView.getEditor();
					logoComfort.addView(diagramView);

					// invoke open action
					ActionManager actionManager = logoComfort.getActionManager();
					OpenNetDiagramAction action = (OpenNetDiagramAction) actionManager
							.getActionFactory().getAction(
									"DE.allevel.ad.net.action.OpenNetDiagramAction"); //$NON-NLS-1$
					action.setDevice((LogoDevice) device);
					actionManager.invokeAction(action);

				}
				NetworkDrawingView projectView = NetworkProject.getInstance().getNetworkDrawingEditor().getView();

				// After the device is added back, its figure is looked up in the drawing by
				// device.
				NetworkProject.getInstance().addNewDevice(device);
				
				NetworkDrawing drawing = projectView.drawing();
				DeviceFigure myFigure = 
						NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, device);
								
				/* recovering position of the selected device */
				Point origalLocation = figure.displayBox().getLocation();
				Point currentLocation = myFigure.displayBox().getLocation();
				myFigure.getConstraint().move(new Dimension(origalLocation.x - currentLocation.x, 
						                                               origalLocation.y - currentLocation.y));
				
				projectView.scrollToFigure(myFigure);
				// Later redo works on the restored figure, not the deleted one.
				figureNetConstraint = myFigure.getConstraint();
				
				projectView.repaint();
	            if(device instanceof LogoDevice) {
	                NetworkProject.getInstance().getNetworkProjectTreeTool()
	                                                                       .updateProtectedStatusByView((LogoDevice)device);
	            }
			}
		}
		else if(figure instanceof NonProjectDeviceFigure){
		    /* re-create the out-of-project device and take over its new figure */
			NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
			NetworkDrawing drawing = view.drawing();

			NonProjectDeviceFigure npFigure = (NonProjectDeviceFigure)figure;
			DeviceConnector startConnector = npFigure.getIfcFigure().getDeviceConnector();
	        // The out-of-project device is re-created on the same owner and connector index, and
	        // its new figure's constraint is taken over.
	        NetworkProject.getInstance().addNewOutOfProjectDevice(
	        		startConnector.getOwner(),
	        		startConnector.getIndex(), 
	        		npFigure.getEthernetDevice());
	        
	        NonProjectDeviceFigure myFigure = NetworkProject.getInstance().
	        		getNonProjectDeviceFigureByEthernetDevice(drawing, npFigure.getEthernetDevice());
			figureNetConstraint = myFigure.getConstraint();
	        
			view.scrollToFigure(myFigure);
	        view.repaint();
		}
		else if (figure instanceof FixedElbowConnectionBus) {
			FixedElbowConnectionBus fixedElbowConnectionBus = (FixedElbowConnectionBus) figure;
			IEthernetDevice device = fixedElbowConnectionBus
					.getEthernetPortFigure().getDevice();

			NetworkDrawingView projectView = NetworkProject.getInstance()
					.getNetworkDrawingEditor().getView();
			NetworkDrawing drawing = projectView.drawing();

			DeviceFigure linkedDeviceFigure = NetworkProject.getInstance()
					.getDeviceFigureByEthernetDevice(drawing, device);
			FixedElbowConnectionBus connectionBus = BusConnectionLineUtil
					.insertBusConnectionLine(drawing, linkedDeviceFigure);
			if(connectionBus!=null){
				figureNetConstraint = connectionBus.getConstraint();
			}
		}
		// Connections are restored after their devices exist again; the null check covers an undo
		// where no handler was ever built.
		if(connectionHandler != null)
			connectionHandler.undoIt();

        super.undoIt();
	}
	
    public void setConstraint(FigureConstraint figureNetConstraint) {
        this.figureNetConstraint = figureNetConstraint;
    }
    
    /**
     * The copy is made before this instance's constraint is cleared, leaving this object without a
     * figure.
     */
    @Override
	public UndoableAction clone() {
    	UndoableAction action = super.clone();
    	figureNetConstraint = null;
		return action;
	}
}
