package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

/**
 * CutAction for Blocks to modify the WiringDiagram as well as the LogoDrawing;
 * copies and deletes the selected Figures, remembers the cut Blocks and
 * reserves them in the WiringDiagram, releasing the previously cut ones.
 * 
 * 
 */
public class CutAction extends CompositeUndoableAction {

	/** 
	 * Blocks of the last cut
	 */
	public Block[] lastCutBlocks = new Block[0];

	public CutAction() {
		putValue(Action.NAME, ("Ausschneiden"));
		putValue("textKey","edit.cut");
		putValue(
			Action.SMALL_ICON,Global.getIcon("Cut.gif"));
		putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("edit.cut", "cut"));

		disabledContextVector = new Vector(2);
		disabledContextVector.add(simulationToolClass==null?(simulationToolClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationTool")):simulationToolClass);
		disabledContextVector.add(onlineTestToolClass==null?(onlineTestToolClass = loadClass("DE.allevel.ad.pdraw.simulation.OnlineTestTool")):onlineTestToolClass);
	}
	
	static Class simulationToolClass;
	static Class onlineTestToolClass;

	/**
	 * Releases the previously cut Blocks, copies and deletes the selection
	 * and reserves the newly cut Blocks
	 */
	public boolean doIt() {
		LogoDrawing drawing = (LogoDrawing)((LogoComfort)getOwner()).drawing();
		WiringDiagram wiringDiagram = drawing.getWiringDiagram();

		// Release all Blocks
		try {
			// Releases the previous cut before a new one; on the first cut the array is empty.
			// Failures are swallowed so they cannot stop the new cut.
			wiringDiagram.releaseBlock(lastCutBlocks);
		} catch (Exception e) {
		}

		// Remember the new Cut blocks
		fillLastCutBlocks();
		// The blocks must be collected before this call, because the delete child clears the
		// selection.
		super.doIt();

		// Reserve the new cut blocks for the Wiring Diagram
		wiringDiagram.reserveBlock(lastCutBlocks);

		return true;
	}

	/**
	 * Collects the Blocks of the selected Figures into lastCutBlocks
	 */
	public void fillLastCutBlocks() {
		DrawingView view = ((LogoComfort)getOwner()).view();
		Vector lastCutBlocksVector = new Vector();
		//get selected Figures
		Enumeration figures = view.selectionElements();
		int counter = 0;
		Figure f = null;
		while (figures.hasMoreElements()) {
			f = (Figure) figures.nextElement();
			//-- fill selected Blocks to vector
			if (f instanceof BlockFigure) {
				// Only BlockFigures are remembered. Other selected figures are still copied and
				// deleted but never reserved.
				lastCutBlocksVector.add(((BlockFigure) f).getBlock());
			}
		}
		//-- fill vector into array
		lastCutBlocks = new Block[lastCutBlocksVector.size()];
		lastCutBlocksVector.copyInto(lastCutBlocks);
	}

	/**
	 * Builds the children: a CopyAction followed by a DeleteFiguresAction
	 */
	public boolean prepareAction() {
		// Children are rebuilt on every prepare. Copy comes before delete, so the clipboard
		// receives the figures while they are still in the drawing.
		children = new Vector();

		CopyAction copyAction = new CopyAction();
		copyAction.setOwner(getOwner());
		// Both children are prepared now, while the selection still holds the figures.
		// DeleteFiguresAction copies the selection at this point.
		copyAction.prepareAction();

		DeleteFiguresAction deleteAction = new DeleteFiguresAction();
		deleteAction.setOwner(getOwner());
		deleteAction.prepareAction();

		children.add(copyAction);
		children.add(deleteAction);
		return true;
	}

	/**
	 * Undoes the cut and releases the cut Blocks
	 */
	public void undoIt() {
		WiringDiagram wiringDiagram =((LogoDrawing)((LogoComfort) getOwner()).drawing()).getWiringDiagram();
		super.undoIt();
		// The figures are back in the drawing, so their blocks no longer need reserving.
		// lastCutBlocks keeps its contents and is released again on the next cut.
		wiringDiagram.releaseBlock(lastCutBlocks);
	}
	
	static Class loadClass(String aClassName) {
		try {
			return Class.forName(aClassName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
