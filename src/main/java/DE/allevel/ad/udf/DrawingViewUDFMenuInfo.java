/*
 * Builds the right-click menu shown in the drawing view while a UDF is being edited. It starts a
 * fresh LogoJPopupMenu and fills it in a fixed order: the selection and connection tools, every
 * block tool the editor supplies, the remaining drawing tools, then editing actions, block
 * navigation and UDF parameter setting, each group set off by separators. It finishes with
 * addDefaultHelp. Actions are looked up by name in the editor's action factory.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.pdraw.action.BlockToolAction;
import DE.allevel.ad.pdraw.app.DrawingViewMenuInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;

/**
 * Popup menu of the drawing view used while editing a UDF.
 */
public class DrawingViewUDFMenuInfo extends DrawingViewMenuInfo {

	/**
	 * @param editor
	 */
	public DrawingViewUDFMenuInfo(Editor editor) {
		super(editor);
		fPopupMenu = new LogoJPopupMenu();
		ActionFactory factory = fEditor.getActionManager().getActionFactory();
		fPopupMenu.add(factory.getAction("SelectionToolAction"));
		fPopupMenu.add(factory.getAction("ConnectionToolAction"));

		// The cast requires the editor to also be a LogoComfort. One entry is added per block
		// tool, in array order, between the connection tool and the connected-text tool.
		BlockToolAction[] actions = ((LogoComfort) fEditor).getBlockToolActions();
		for (int i = 0; i < actions.length; i++) {
			fPopupMenu.add(actions[i]);
		}

		fPopupMenu.add(factory.getAction("ConnectedTextToolAction"));
		fPopupMenu.add(factory.getAction("CutConnectToolAction"));
		fPopupMenu.add(factory.getAction("SimulationToolAction"));
		fPopupMenu.add(factory.getAction("OnlineTestToolAction"));
		fPopupMenu.addSeparator();

		fPopupMenu.add(factory.getAction("PasteAction"));
		fPopupMenu.add(factory.getAction("MarkAllFiguresAction"));
		fPopupMenu.add(factory.getAction("UndoAction"));
		fPopupMenu.addSeparator();
		fPopupMenu.add(factory.getAction("GotoBlockAction"));
		fPopupMenu.addSeparator();
		fPopupMenu.add(factory.getAction("SetUDFParameterAction"));
		addDefaultHelp();
	}

}
