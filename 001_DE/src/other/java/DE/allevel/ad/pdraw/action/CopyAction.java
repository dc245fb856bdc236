/*
 * Puts the drawing view's current figure selection on the shared clipboard without changing the
 * drawing. The action is disabled in the simulation tool context, whose class is looked up by name
 * once and cached in a static field shared by all instances.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.util.Clipboard;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.util.Vector;

import javax.swing.Action;

/**
 * Copy Action for Blocks
 * 
 * 
 */
public class CopyAction extends LogoAction {

	/**
	 * Constructor that sets the action keys; disabled while simulating.
	 */
	public CopyAction() {
		putValue(Action.NAME, ("Kopieren"));
		putValue("textKey","edit.copy");
		putValue(
			Action.SMALL_ICON,
			Global.getIcon("Copy.gif"));
		disabledContextVector = new Vector(1);
		// The first construction fills the static cache and later instances reuse it.
		disabledContextVector.add(simulationToolClass==null?(simulationToolClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationTool")):simulationToolClass);
	}
	
	static Class simulationToolClass;
	

	/**
	 * Puts the current figure selection into the clipboard
	 */
	public boolean doIt() {
		DrawingView view = ((LogoComfort)getOwner()).view();
		FigureSelection selection = view.getFigureSelection();
		Clipboard.getClipboard().setContents(selection);
		return true;
	}

	/**
	 * Nothing is gathered in advance because doIt reads the selection itself, so preparation
	 * always succeeds.
	 */
	public boolean prepareAction() {
		return true;
	}
	
	/**
	 * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError with the same
	 * message, which lets the constructor call it without declaring an exception.
	 */
	static Class loadClass(String aClassName) {
		try {
			return Class.forName(aClassName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
