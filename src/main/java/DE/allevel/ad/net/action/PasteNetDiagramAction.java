package DE.allevel.ad.net.action;

import CH.ifa.draw.util.Clipboard;
import CH.ifa.draw.util.CopyDataType;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.action.SaveDrawingAction;
import DE.allevel.ad.pdraw.app.DiagramFileSelection;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Replaces the drawing of a LOGO device in the network project with a deep copy of a diagram from
 * the clipboard, which is either a diagram file or a diagram model. prepareAction picks the target
 * and the source and asks the user. doIt swaps the drawings, and undoIt puts the replaced drawing
 * back.
 */
public class PasteNetDiagramAction extends UndoableAction {

	// the source drawing copied
	private LogoDrawing fSourceDrawing;
	
	// the target drawing to be replaced by source drawing
	private LogoDrawing fTargetDrawing;
	
	// the target node to be replaced by source drawing
	private DefaultMutableTreeNode fTargetNode;
	
	// the target drawing view to be replaced by source drawing
	private LogoDrawingView fTargetView;
	
	public PasteNetDiagramAction() {
		super();
		
        putValue(Action.NAME, "PasteNetDiagram");
        putValue("textKey", "palette.project.device.diagram.paste");
        putValue(Action.SMALL_ICON, Global.getIcon("Paste.png"));
        putValue(Action.SHORT_DESCRIPTION, Language.getString("edit.paste", "Paste"));	
	}

	/**
	 * Each run works on a fresh deep copy, so a redo never shares objects with fSourceDrawing or
	 * with a drawing already in the views. Only the file name of the source is kept, not its
	 * parent path.
	 */
	@Override
	public boolean doIt() {
		
		// replace the target drawing with source file
		LogoDrawing newDrawing = (LogoDrawing)Util.deepCopy(fSourceDrawing);
        
        // make sure file of new drawing is not null
		newDrawing.setFile(new File(fSourceDrawing.getFile().getName()));
		
			return resetLogoDrawing(newDrawing, fTargetDrawing);
				
	}

	
	/**
	 * Installs newDrawing in every view of the target editor in place of oldDrawing. oldDrawing's
	 * network info is read before the views switch, so its connections are still reachable.
	 * Afterwards newDrawing gets an untitled file named after oldDrawing's file without its
	 * extension. Always returns true.
	 */
	private boolean resetLogoDrawing(LogoDrawing newDrawing, LogoDrawing oldDrawing) 
	{
		JTree projectTree = NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree();
		
		    newDrawing.constructConstraint();

		    // newDrawing is a new object, so the editor's save action has to be registered on it
		    // to receive its model file events.
		    SaveDrawingAction saveDrawingAction = (SaveDrawingAction)fTargetView.getEditor().getActionFactory().getAction("SaveDrawingAction");
		    newDrawing.addModelFileListener(saveDrawingAction);
		    
		    // have to update the network configuration, otherwise the connection information will be lost
		    updateNetworkConfig(newDrawing.getWiringDiagram(), oldDrawing.getWiringDiagram());
		    
		    // set the new drawing in each view
		    List views = fTargetView.getEditor().getViews();
		    for (Object view : views) {
				((LogoDrawingView)view).setDrawing(newDrawing);
			}
		    
		    // set the new drawing in the comfort app
		    LogoComfort comfort = fTargetView.editor();
		    // Only a comfort app whose current view is the target view gets the new drawing; all
		    // editor views were updated above.
		    if(comfort.getView() == fTargetView) {
		    	comfort.setDrawing(newDrawing);
		    }
		    
		    // set the drawing's file as the name of old drawing
		    File oldFile = oldDrawing.getFile();
		    File newFile = new UntitledFile(Util.stripFileExtension(oldFile.getName()));
		    newDrawing.setFile(newFile);
		    
		    NetworkDrawing networkDrawing =  NetworkProject.getInstance().getNetworkDrawingEditor().getView().editor().drawing();
		    // Marks the network project drawing as modified so the replacement counts as an
		    // unsaved change.
		    networkDrawing.setModified(true);
		    
		    ((LogoComfortStatusLine)comfort.getStatusLine()).setHardware(newDrawing.getWiringDiagram().getHardware());
		    // update the target node
		    ((DefaultTreeModel)projectTree.getModel()).nodeChanged(fTargetNode);
		    Application.getInstance().getActiveMDIManager().activateSelectedView(fTargetView);
		      	
		    return true;	
		   
	}
	
	/**
	 * Each old connection is announced as an event against the old configuration's device. The new
	 * configuration then takes address, subnet mask, gateway and device from the old one and drops
	 * every connection copied with the source. The pasted diagram keeps the target's network
	 * identity but has no connections.
	 */
	private void updateNetworkConfig(WiringDiagram newWiringDiagram, WiringDiagram oldWiringDiagram) 
	{
		NetworkConfiguration oldNetConfig = oldWiringDiagram.getNetworkInfo();
		NetworkConfiguration newNetConfig = newWiringDiagram.getNetworkInfo();
		
		// remove all the old connections
		Vector<EthernetConnection> oldConns = oldNetConfig.getEthernetConnections();
		for (EthernetConnection conn : oldConns) {
			
			// first disconnect from the remote device
			// we handle the pc device exceptionally

			if(conn.getRemoteDevice() instanceof LogoDevice) {

				// LOGO peers get a disconnect event, any other peer a remove event.
				DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(oldNetConfig.getDevice(),
						NetworkEventType.CONNECTION_DISCONNECT, conn));
				
			} else {
				
				DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(oldNetConfig.getDevice(),
						NetworkEventType.CONNECTION_REMOVE, conn));
			}
						
		}
	
		// update the network info of new drawing
		newNetConfig.setIPAddress(oldNetConfig.getIPAddress());
		newNetConfig.setSubnetMask(oldNetConfig.getSubnetMask());
		newNetConfig.setGateWay(oldNetConfig.getGateWay());
		newNetConfig.setDevice(oldNetConfig.getDevice());
		newNetConfig.deleteAllConnections();
		
	}

	@Override
	public boolean prepareAction() {
		
		// The target is resolved first because prepareSourceView compares the source against
		// fTargetView and fTargetDrawing.
		if(!prepareTargetView() || !prepareSourceView()) {
			return false;
		}
		
		// to make sure if user really wants to paste the diagram
		String defaultMsg = "<html>The contents of <b> % </b> will be replaced with the contents of <b> % </b>.<br>"
				+ "Some configurations will be missed and cannot be restored, do you really want to paste the diagram?</html>";
		// Target file name fills the first %, source file name the second.
		String message = Language.getString("msg.paste.diagram", defaultMsg, new Object[] {fTargetDrawing.getFile().getName(), fSourceDrawing.getFile().getName()});
		
		String title = Language.getString("msg.paste.diagram.title", "Paste diagram...");
		
		return wantContinue(message, title);
	}
	
	/**
	 * Uses the last selected project tree node. A LogoDrawing node is mapped to its device's view,
	 * and a LogoDevice node gives its view and that view's drawing. Any other node returns false,
	 * though fTargetNode is still set.
	 */
	public boolean prepareTargetView() {
		JTree projectTree = NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree();
		
		fTargetNode = (DefaultMutableTreeNode) projectTree.getLastSelectedPathComponent();
		Object nodeObj = fTargetNode.getUserObject();
		
		// only a logo drawing or logo device node is accepted, otherwise false
		// is returned
		if(nodeObj instanceof LogoDrawing) {
			fTargetDrawing = (LogoDrawing)nodeObj; 
			fTargetView = ((LogoDevice)NetworkProject.getInstance().getEthernetDevice(fTargetDrawing)).getDrawingView();
			return true;
		} else if(nodeObj instanceof LogoDevice) {
			fTargetView = ((LogoDevice) nodeObj).getDrawingView();
			fTargetDrawing = fTargetView.drawing();
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Diagram file content is checked before diagram model content. A file must exist, be an FBD
	 * diagram, load into a view other than the target, and use Logo7 or Logo8 hardware. A model
	 * must not be the target drawing itself.
	 */
	public boolean prepareSourceView() {
		Object object = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_FILE);
		
		// the source diagram is from a diagram file
		if(object != null) {
			File sourceFile = DiagramFileSelection.getDiagramFile(object);
			
			// if file doesn't exist or is not a diagram file, return false;
			if(!sourceFile.exists()) {
				return false;
			} else {
				if(!Util.isFBDDiagram(sourceFile)) {
					return false;
				}
			}
			
			LogoDrawingView sourceView = (LogoDrawingView)Application.getInstance().
			loadNetDocument(sourceFile, false);
			
			if(sourceView == null) {
				// failed to open the diagram
				return false;
			} else if(fTargetView == sourceView){
				// source diagram is the target diagram
				return false;
			} else {					
				// Deep copy, so later edits in the loaded view do not change what gets pasted.
				fSourceDrawing = (LogoDrawing)Util.deepCopy(sourceView.drawing());
				fSourceDrawing.setFile(new File(sourceView.drawing().getFile().getName()));
				
				Hardware hardware = fSourceDrawing.getWiringDiagram().getHardware();
				if(hardware instanceof Logo7 || hardware instanceof Logo8){
					return true;
				} else {
					return false;
				}
			}
		}
		
		object = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_NET);
		
		// the source diagram is from a diagram model
		if(object != null && fTargetDrawing != ((LogoDrawing) object)) {
			fSourceDrawing = (LogoDrawing)Util.deepCopy((LogoDrawing) object);
			fSourceDrawing.setFile(new File(((LogoDrawing) object).getFile().getName()));
			return true;
		}
		
		return false;
		
	}
	
	
	@Override
	public boolean prepareRedo() {

		
		String defaultMsg = "You're trying to paste the diagram contents, " +
				"some configration will be missed and cannot be restored, do you want to continue?";
		String message = Language.getString("msg.replace.diagram", defaultMsg, new Object[] {fTargetDrawing.getFile().getName(), fSourceDrawing.getFile().getName()});
		
		String title = Language.getString("msg.replace.diagram.title", "Paste diagram...");
		
		return wantContinue(message, title);
		
	}
	
	@Override
	public boolean prepareUndo() {
		
		String defaultMsg = "<html>You are trying to restore the contents, however some configurations " +
				"such as <b>Ethernet Connection</b> cannot be restored.<br>Do you want to continue?</html>";
		String message = Language.getString("msg.restore.diagram", defaultMsg);
		
		String title = Language.getString("msg.restore.diagram.title", "Restore diagram...");
		
		return wantContinue(message, title);
		
	}
	
	/**
	 * Returns true only for the first option (index 0, Continue). Any other result, including a
	 * closed dialog (-1), returns false and clears all four fields.
	 */
	private boolean wantContinue(String message, String title) {
		
		String cOption = Language.getString(
				"msg.diagram.cOption", "Continue...");
		String canOption = Language.getString(
				"msg.diagram.canOption", "Cancel...");
		
		String[] options = { cOption, canOption};

		int ret = JOptionPane.showOptionDialog(
				null,
				message,
				title,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null, /* icon */
				options,
				canOption);
		
		if (ret != 0) {
			
			fSourceDrawing = null;
			fTargetDrawing = null;
			fTargetNode = null;
			fTargetView = null;
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Hands the prepared state to the clone as shared references and clears this instance. The
	 * registered action starts empty for the next paste, and the clone keeps the state for undo
	 * and redo.
	 */
	@Override
	public UndoableAction clone() {
		PasteNetDiagramAction action = (PasteNetDiagramAction) super.clone();
		
		action.fSourceDrawing = fSourceDrawing;
		action.fTargetDrawing = fTargetDrawing;
		action.fTargetNode = fTargetNode;
		action.fTargetView = fTargetView;
		
		fSourceDrawing = null;
		fTargetDrawing = null;
		fTargetNode = null;
		fTargetView = null;
		
		return action;
	}
	
	/**
	 * Reinstalls fTargetDrawing, the drawing that was replaced, in place of the drawing the target
	 * node now refers to.
	 */
	@Override
	public void undoIt() {

		// first get the drawing stored in the project tree
		LogoDrawing oldDrawing = null;
		Object nodeObj = fTargetNode.getUserObject();
		// A drawing node still holds the drawing that doIt replaced, so the target view gives the
		// current one.
		if(nodeObj instanceof LogoDrawing) {
			oldDrawing = fTargetView.drawing();
		}
		if(nodeObj instanceof LogoDevice) {
			oldDrawing = ((LogoDevice) nodeObj).getDrawing();
		}
		
		fTargetView = ((LogoDevice)NetworkProject.getInstance().getEthernetDevice(oldDrawing)).getDrawingView();
		
		if (oldDrawing != null) {

			// resetLogoDrawing derives fTargetDrawing's untitled file name from this file, so
			// oldDrawing takes the name first.
			oldDrawing.setFile(new File(fTargetDrawing.getFile().getName()));
			
			// keep the old connection information first
			Vector<EthernetConnection> connections = 
				new Vector<EthernetConnection>(fTargetDrawing.getWiringDiagram().getNetworkInfo().getEthernetConnections());
			
			
			// updateNetworkConfig deletes every connection of fTargetDrawing, which is why they
			// are copied above and restored below.
			resetLogoDrawing(fTargetDrawing, oldDrawing);
			
			// set the old connection information
			fTargetDrawing.getWiringDiagram().getNetworkInfo().setEthernetConnections(connections);
			
			
		}
	}

}
