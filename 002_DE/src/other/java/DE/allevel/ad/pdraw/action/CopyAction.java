package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.util.Clipboard;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

import javax.swing.Action;

public class CopyAction extends LogoAction {

	// Constructor

	/**
	 * Constructor
	 */
	public CopyAction() {
		super();

		putValue(Action.NAME, "Kopieren");
		putValue("textKey", "edit.copy");
		putValue(Action.SMALL_ICON, Global.getIcon("Copy.png"));

		disabledContextVector = new Vector<>(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
		// The disabled contexts mix tool classes with a string id; the Vector grows past its
		// initial capacity of 2.
		disabledContextVector.add("active_panel_controller_id_info_window");
	}

	// Actions

	/**
	 * Always allows this action.
	 * 
	 * @return true
	 */
	public boolean prepareAction() {
		return true;
	}

	/**
	 * Perform this action.
	 * 
	 * @return true if successful, false if not
	 */
	public boolean doIt() {
		DrawingView view;
		FigureSelection fs;

		view = ((LogoComfort) getOwner()).view();
		fs = view.getFigureSelection();

		// Copies the current figure selection to the shared clipboard; PasteAction is enabled
		// afterwards and never disabled here.
		Clipboard.getClipboard().setContents(fs);

		// Activate the paste action now that the clipboard holds a selection
		((LogoComfort) getOwner()).getActionFactory().getAction("PasteAction").setActivated(true);

		return true;
	}
}
