/*
 * Replaces the diagram behind the selected project-tree node with a deep copy of a diagram taken
 * from the clipboard, and can put the old diagram back on undo. prepareAction resolves the target
 * from the tree selection, then the source from the clipboard, then asks the user to confirm. doIt
 * copies the source again and hands it to resetLogoDrawing, which swaps it into every view of the
 * target editor and moves the old network addressing and observers onto it. clone moves the
 * prepared fields to the copy and clears them here; undoIt later uses fTargetDrawing and
 * fTargetNode on that copy.
 */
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
import DE.allevel.ad.net.LogoDrawingNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.action.SaveDrawingAction;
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

public class PasteNetDiagramAction extends UndoableAction {

	/**
	 * Deep copy of the clipboard diagram made in prepareSourceView; its file holds only the bare
	 * name of the copied diagram's file.
	 */
	private LogoDrawing fSourceDrawing;

	/**
	 * Drawing the target view showed when the action was prepared; undoIt installs it again.
	 */
	private LogoDrawing fTargetDrawing;
	
	private LogoDrawingView fTargetView;
	
	/**
	 * Tree node selected at preparation; undoIt reads its user object again to find the view that
	 * now holds the pasted drawing.
	 */
	private DefaultMutableTreeNode fTargetNode;

	public PasteNetDiagramAction() {
		putValue(Action.NAME, "PasteNetDiagram");
		putValue("textKey", "palette.project.device.diagram.paste");
		putValue(Action.SMALL_ICON, Global.getIcon("Paste.png"));
		putValue(Action.SHORT_DESCRIPTION, Language.getString("edit.paste", "Paste"));
	}
	
	/**
	 * Copies the source once more, so the installed drawing never shares objects with
	 * fSourceDrawing; the copy gets only the bare file name and has its NiNq network configuration
	 * removed before it is installed.
	 */
	public boolean doIt() {
		LogoDrawing newDrawing = (LogoDrawing) Util.deepCopy((Serializable) fSourceDrawing);
		newDrawing.setFile(new File(fSourceDrawing.getFile().getName()));
		newDrawing.getWiringDiagram().removeNiNqNetworkConfig();
		return resetLogoDrawing(newDrawing, fTargetDrawing);
	}

	/**
	 * Used by doIt with (pasted copy, target drawing) and by undoIt with (kept target drawing,
	 * pasted drawing), so newDrawing always takes the place of oldDrawing. Always returns true.
	 */
	private boolean resetLogoDrawing(LogoDrawing newDrawing, LogoDrawing oldDrawing) {
		JTree projectTree = NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree();
		newDrawing.constructConstraint();

		// The target editor's save action is registered as a model-file listener on the incoming
		// drawing.
		SaveDrawingAction saveDrawingAction = (SaveDrawingAction) fTargetView.getEditor().getActionFactory().getAction("SaveDrawingAction");
		newDrawing.addModelFileListener(saveDrawingAction);
		// Carries the old addressing and device over and clears the incoming drawing's Ethernet
		// connections.
		updateNetworkConfig(newDrawing.getWiringDiagram(), oldDrawing.getWiringDiagram());

		// Every view of the target editor is switched to the new drawing, not only fTargetView.
		List views = fTargetView.getEditor().getViews();
		for (Object view : views) {
			((LogoDrawingView) view).setDrawing(newDrawing);
		}

		LogoComfort comfort = fTargetView.editor();
		// The editor's own current drawing is replaced only when its active view is the target
		// view.
		if (comfort.getView() == fTargetView) {
			comfort.setDrawing(newDrawing);
		}

		File oldFile = oldDrawing.getFile();
		// The new drawing takes an untitled file named after the old file without its extension,
		// so the diagram keeps its visible base name.
		File newFile = new UntitledFile(Util.stripFileExtension(oldFile.getName()));
		newDrawing.setFile(newFile);
		LogoDrawingNet logoDrawingNet = (LogoDrawingNet) NetworkProject.getInstance().getNetEditor().getView().editor().drawing();
		// The network drawing is marked modified, because one of its diagrams changed.
		logoDrawingNet.setModified(true);

		// Observers are unlinked in both directions from the old drawing before being linked to
		// the new one, so the network drawing and the replaced diagram stop notifying each other.
		NetworkProject.getInstance().getNetEditor().drawing().deleteObserver(oldDrawing);
		oldDrawing.deleteObserver(NetworkProject.getInstance().getNetEditor().drawing());

		NetworkProject.getInstance().getNetEditor().drawing().addObserver(newDrawing);
		newDrawing.addObserver(NetworkProject.getInstance().getNetEditor().drawing());

		((LogoComfortStatusLine) comfort.getStatusLine()).setHardware(newDrawing.getWiringDiagram().getHardware());
		((DefaultTreeModel) projectTree.getModel()).nodeChanged(fTargetNode);
		// Brings the target view to the front of the MDI manager once the swap is complete.
		Application.getInstance().getMdiManager().activateSelectedView(fTargetView);

		return true;
	}

	/**
	 * Each Ethernet connection of the old configuration is announced to the event manager: a
	 * disconnect event when the remote end is a LogoDevice, otherwise a remove event. The new
	 * configuration then gets the old IP address, subnet mask, gateway and device.
	 */
	private void updateNetworkConfig(WiringDiagram newWiringDiagram, WiringDiagram oldWiringDiagram) {
		NetworkConfiguration oldNetConfig = oldWiringDiagram.getNetworkInfo();
		NetworkConfiguration newNetConfig = newWiringDiagram.getNetworkInfo();

		Vector<EthernetConnection> oldConns = oldNetConfig.getEthernetConnections();
		for (EthernetConnection conn : oldConns) {
			if (conn.getRemoteDevice() instanceof LogoDevice)
				DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(oldNetConfig.getDevice(), NetworkEventType.CONNECTION_DISCONNECT, conn));
			else
				DefaultNetworkEventManager.getInstance().processNetworkEvent(new EthernetConnectionEvent(oldNetConfig.getDevice(), NetworkEventType.CONNECTION_REMOVE, conn));
		}
		newNetConfig.setIPAddress(oldNetConfig.getIPAddress());
		newNetConfig.setSubnetMask(oldNetConfig.getSubnetMask());
		newNetConfig.setGateWay(oldNetConfig.getGateWay());
		newNetConfig.setDevice(oldNetConfig.getDevice());
		// The incoming drawing keeps no connections of its own; undoIt takes a copy of this list
		// first so it can restore it.
		newNetConfig.getEthernetConnections().clear();
	}

	/**
	 * The target is resolved first because prepareSourceView compares the clipboard view against
	 * fTargetView; if the target fails, the clipboard is not read.
	 */
	public boolean prepareAction() {
		if (prepareTargetView() && prepareSourceView()) {
			String message = new StringBuilder()
					.append("<html>The contents of <b>").append(fTargetDrawing.getFile().getName())
					.append("</b> will be replaced with the contents of <b>").append(fSourceDrawing.getFile().getName())
					.append("</b>.").append("<br>Some configurations will be missed and cannot be restored, do you really want to paste the diagram?")
					.append("</html>").toString();

			return wantContinue(message, "Paste diagram...");
		}

		return false;
	}

	/**
	 * fTargetNode is stored even when the method returns false. A view node is used as it is; a
	 * device node leads to the view linked to that device.
	 */
	public boolean prepareTargetView() {
		JTree projectTree = NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree();
		fTargetNode = (DefaultMutableTreeNode) projectTree.getLastSelectedPathComponent();
		Object nodeObj = fTargetNode.getUserObject();
		if (nodeObj instanceof LogoDrawingView) {
			fTargetView = (LogoDrawingView)nodeObj;
			fTargetDrawing = fTargetView.drawing();
			return true;
		}
		if (nodeObj instanceof LogoDevice) {
			fTargetView = ((LogoDevice)nodeObj).getDiagramLink();
			fTargetDrawing = fTargetView.drawing();
			return true;
		}	
		
		return false;
	}

	public boolean prepareSourceView() {
		// A file on the clipboard takes precedence: if one is present, the DIAGRAM_NET content is
		// never consulted, even when the file is rejected.
		Object object = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_FILE);
		if (object != null) {
			File diagramFile = (File) object;
			if (!diagramFile.exists()) {
				return false;
			}
			if (!Util.isFBDDiagram(diagramFile)) {
				return false;
			}
			LogoDrawingView copiedView = (LogoDrawingView) Application.getInstance().loadNetDocument(diagramFile, false);
			// Rejects a load that failed and pasting a diagram onto its own view.
			if (copiedView != null && fTargetView != copiedView) {
				// The source is a deep copy, so later edits in the loaded view do not reach what
				// gets pasted.
				fSourceDrawing = (LogoDrawing) Util.deepCopy((Serializable) copiedView.drawing());
				fSourceDrawing.setFile(new File(copiedView.drawing().getFile().getName()));
				// only LOGO! 7 and LOGO! 8 diagrams can be pasted into the network project
				Hardware hardware = fSourceDrawing.getWiringDiagram().getHardware();
				// Only LOGO! 7 and LOGO! 8 hardware is accepted from a file; the DIAGRAM_NET
				// branch does no hardware check.
				if (!(hardware instanceof Logo7) && !(hardware instanceof Logo8)) {
					return false;
				}
				return true;
			}
			return false;
		}

		object = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_NET);
		// Compared by identity, so copying a net diagram and pasting it onto the same view is
		// refused.
		if (object != null && fTargetView != object) {
			LogoDrawingView copiedView = (LogoDrawingView) object;
			fSourceDrawing = (LogoDrawing) Util.deepCopy((Serializable) copiedView.drawing());
			fSourceDrawing.setFile(new File(copiedView.drawing().getFile().getName()));
			return true;
		}

		return false;
	}

	/**
	 * Asks again before a redo, passing the target and source file names to the localized message
	 * text.
	 */
	public boolean prepareRedo() {
		String defaultMsg = "You're trying to paste the diagram contents, some configration will be missed and cannot be restored, do you want to continue?";
		String message = Language.getString("msg.replace.diagram", defaultMsg, new Object[] {
				fTargetDrawing.getFile().getName(), fSourceDrawing.getFile().getName() });
		String title = Language.getString("msg.replace.diagram.title", "Paste diagram...");

		return wantContinue(message, title);
	}

	/**
	 * Asks before an undo; cancelling also clears the prepared fields through wantContinue.
	 */
	public boolean prepareUndo() {
		String defaultMsg = "<html>You are trying to restore the contents, however some configurations such as <b>Ethernet Connection</b> cannot be restored.<br>Do you want to continue?</html>";
		String message = Language.getString("msg.restore.diagram", defaultMsg);
		String title = Language.getString("msg.restore.diagram.title", "Restore diagram...");

		return wantContinue(message, title);
	}

	/**
	 * Any answer other than the Continue button, index 0, clears the prepared state and returns false.
	 */
	private boolean wantContinue(String message, String title) {
		String cOption = "Continue...";
		String canOption = "Cancel...";
		String[] options = new String[] { cOption, canOption };
		// Cancel is the initial selection. Closing the dialog returns JOptionPane.CLOSED_OPTION
		// (-1), which is not 0 and therefore counts as Cancel.
		int ret = JOptionPane.showOptionDialog(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, canOption);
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
	 * The copy receives the prepared references, and this instance drops them. Only the copy can
	 * then undo, and this action can be prepared again.
	 */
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
	 * The local fTargetView hides the field. It is resolved again from fTargetNode, because the
	 * node's view now shows the pasted drawing.
	 */
	public void undoIt() {
		LogoDrawing oldDrawing = null;
		LogoDrawingView fTargetView = null;
		
		Object nodeObj = fTargetNode.getUserObject();
		if(nodeObj instanceof LogoDrawingView) {
			fTargetView = (LogoDrawingView)nodeObj;
			oldDrawing = fTargetView.drawing();
		}
		if (nodeObj instanceof LogoDevice) {
			fTargetView = ((LogoDevice)nodeObj).getDiagramLink();
			oldDrawing = fTargetView.drawing();
		}
		
		if (oldDrawing != null) {
			// Example: if the target's file was "Pump", the pasted drawing is given the name
			// "Pump" first. resetLogoDrawing then derives the restored drawing's untitled file
			// from that name, so the original name comes back.
			oldDrawing.setFile(new File(fTargetDrawing.getFile().getName()));
			// The connection list is copied before resetLogoDrawing, because updateNetworkConfig
			// clears the connections of the drawing being installed; they are set back right
			// after.
			Vector<EthernetConnection> connections = new Vector<EthernetConnection>(fTargetDrawing.getWiringDiagram().getNetworkInfo().getEthernetConnections());
			resetLogoDrawing(fTargetDrawing, oldDrawing);
			fTargetDrawing.getWiringDiagram().getNetworkInfo().setEthernetConnections(connections);
		}
	}

}
