package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ForceOutputActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.net.util.NetworkBlockUtil;
import DE.allevel.ad.pdraw.action.GotoRemoteBlockAction;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * Menu info for the context menu of the OutputIfcFigure
 */
public class OutputIfcFigureMenuInfo extends MenuInfo {

	/**
	 * Constructor which needs only the editor to create the menu
	 */
	public OutputIfcFigureMenuInfo(Editor editor) {
		super(editor);
	}

	/**
	 * Get the menu for the type of figures.
	 * 
	 * @param object
	 *            <code>object</code> MUST be of type
	 *            <code>OutputIfcFigure</code>
	 * @return JPopupMenu the menu for the figure type.
	 */
	public JPopupMenu getPopupMenu(Object object) {
		// The object must be an OutputIfcFigure. The owner's hash code serves as the id that binds
		// factory actions to this block.
		BlockConnector blockConnector = ((OutputIfcFigure) object).getBlockConnector();
		// popup menu construction by using the hash code of the corresponding block
		String idString = String.valueOf(blockConnector.getOwner().hashCode());

		// check if the type is a binary signal
		if (blockConnector.getSignalType() == 0) {
			// Signal type 0 is treated as binary; every other type gets the analog menu.
			return getBinaryPopup(idString);
		} else {
			return getAnalogPopup(idString);
		}
	}

	/**
	 * Return the popup menu for analog output connectors
	 */
	private JPopupMenu getAnalogPopup(String idString) {
		// get an instance of an ActionFactory
		ActionFactory actionFactory = fEditor.getActionManager().getActionFactory();
		// build up the popupmenu into this object
		JPopupMenu popupMenu = new LogoJPopupMenu();
		// current selection get the actual figure
		Vector selection = ((LogoDrawingView) fEditor.getView()).selection();
		// The menu acts on the first selected figure, so the selection must not be empty and must
		// start with an OutputIfcFigure.
		OutputIfcFigure ifcFigure = (OutputIfcFigure) selection.get(0);
		BlockConnector blockConnector = ifcFigure.getBlockConnector();

		checkGotoRemoteBlockAction(popupMenu, blockConnector);

		// the item connect with input connector
		popupMenu.add(actionFactory.getAction("ConnectOutConnectorWithAction", idString));
		// if help is available, then...
		if (LogoHelp.isAvailable()) {
			popupMenu.addSeparator();
			// help entry text HELP
			popupMenu.add(getHelpAction());
			// what help is wanted
			String classString = getClass().getName();
			// The help id is the simple name of the runtime class, e.g. "OutputIfcFigureMenuInfo".
			getHelpAction().setHelpID(
				classString.substring(classString.lastIndexOf(".") + 1, classString.length()));
		}

		return popupMenu;
	}

	/**
	 * Return the popup menu for output connectors of binary type
	 */
	private JPopupMenu getBinaryPopup(String idString) {
		// get an instance of an ActionFactory
		ActionFactory actionFactory = fEditor.getActionManager().getActionFactory();
		// build up the popupmenu into this object
		JPopupMenu popupMenu = new LogoJPopupMenu();
		// current selection get the actual figure

		Vector selection = ((LogoDrawingView) fEditor.getView()).selection();
		OutputIfcFigure ifcFigure = (OutputIfcFigure) selection.get(0);
		// Binary output connectors must be BinaryOutBlockConnector instances, otherwise this cast
		// throws.
		BinaryOutBlockConnector blockConnector = (BinaryOutBlockConnector) ifcFigure.getBlockConnector();

		checkGotoRemoteBlockAction(popupMenu, blockConnector);

		LogoAction theAction;
		theAction = actionFactory.getAction("ConnectOutConnectorWithAction");
		// The action's context is switched to the class of the editor's current tool.
		checkDiableVector(theAction);
		popupMenu.add(theAction);

		// submenu with the force actions
		ForceOutputActionGroup modeGroup = new ForceOutputActionGroup();
		modeGroup.setFlatMenu(false);
		// The force actions form a submenu, not flat entries, labelled by the key "force.base".
		modeGroup.putValue("textKey", "force.base");

		/** Indicates if a constant value is used or not */
		boolean constantValueUsed = blockConnector.isConstantValue();
		// Constant binary value
		boolean state = blockConnector.getBinaryValue();

		// the action for to force true
		theAction = actionFactory.getAction("ForceBinaryOutputToTrueAction", "high_" + idString);
		// With a constant value, the action that would force the current state is deactivated. For
		// example, a constant true leaves only force-low active. Without a constant value, both
		// are active.
		if (constantValueUsed) {
			theAction.setActivated(!state);
		} else {
			theAction.setActivated(true);
		}
		modeGroup.addAction(theAction);

		// the action for to force false
		theAction = actionFactory.getAction("ForceBinaryOutputToFalseAction", "low_" + idString);
		if (constantValueUsed) {
			theAction.setActivated(state);
		} else {
			theAction.setActivated(true);
		}
		modeGroup.addAction(theAction);

		// the action for to disable forcing the output
		theAction = actionFactory.getAction("ForceBinaryOutputDisableAction", "disable_" + idString);
		((LogoToggleAction) theAction).setSelected(!constantValueUsed);
		// The disable toggle is selected exactly when no constant value is forced.
		modeGroup.addAction(theAction);

		// update the context of the group to the current tool
		checkDiableVector(modeGroup);

		popupMenu.add(modeGroup);

		// if help is available, then...
		if (LogoHelp.isAvailable()) {
			popupMenu.addSeparator();
			// help entry text HELP
			popupMenu.add(getHelpAction());
			// what help is wanted
			String classString = getClass().getName();
			getHelpAction().setHelpID(
				classString.substring(classString.lastIndexOf(".") + 1, classString.length()));
		}

		return popupMenu;
	}

	/**
	 * Adds the goto entry only for network blocks whose remote parameter exists and whose remote
	 * block lies in a wiring diagram.
	 */
	private void checkGotoRemoteBlockAction(JPopupMenu theMenue, BlockConnector blockConnector) {
		// To go to the remote block, the owner must be a network block.
		if (blockConnector.getOwner() instanceof INetworkBlock) {

			NetworkParameter np = ((INetworkBlock) blockConnector.getOwner()).getNetworkParameter();
			NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(np);
			
			NetworkParameter remotePara = wrapper.getRemoteNetworkParamter();
			
			if (remotePara != null && remotePara.getBlock().getWiringDiagram() != null) {
				ActionFactory actionFactory = fEditor.getActionManager().getActionFactory();

				GotoRemoteBlockAction gotoAction = (GotoRemoteBlockAction) actionFactory.getAction("GotoRemoteBlockAction");
				gotoAction.setBlock(((INetworkBlock)blockConnector.getOwner()));
				theMenue.add(gotoAction);
			}
		}
	}

	/** Changes the context of the action to the class of the editor's current tool */
	private void checkDiableVector(LogoAction theAction) {
		// The editor must be a LogoComfort, otherwise this cast throws ClassCastException.
		Tool thisTool = ((LogoComfort) fEditor).tool();
		
		theAction.changeContext(thisTool.getClass());
	}
}
