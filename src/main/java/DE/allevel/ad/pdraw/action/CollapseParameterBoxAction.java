/*
 * Collapses every expanded parameter box in the drawing as one undoable step, and on undo expands
 * the same boxes again. doIt scans all figures for block figures whose arrow figure is shown,
 * records each one in collapsedList and toggles it through a HideShowAction. undoIt walks that
 * list and toggles back only the boxes that are still collapsed. The view is repainted once after
 * either pass.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;

public class CollapseParameterBoxAction extends UndoableAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the blocks collapsed by the latest doIt. undoIt reads it, so it must survive between
	 * the two calls. It is cleared at the start of each doIt.
	 */
	private List<BlockFigure> collapsedList = new ArrayList<BlockFigure>();
	
	public CollapseParameterBoxAction() {
		super();
		putValue(Action.NAME, "CollapseParameterBoxAction");
		putValue("textKey", "parameterBox.collapseParameterBox");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("CollapseParameters.png", 
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
	}

	@Override
	public boolean doIt() {
		// Clearing first means undo restores only the boxes from this run, not ones collapsed by
		// an earlier one.
		collapsedList.clear();
		ArrayList<BlockFigure> blockFigureList = new ArrayList<BlockFigure>();
		LogoComfort logoComfort = (LogoComfort)getOwner();
		Vector<Figure> allFigures = ((LogoDrawing)logoComfort.drawing()).getFigures();
		for(Figure f : allFigures)
		{
			if(f instanceof BlockFigure)
			{
				blockFigureList.add((BlockFigure)f);
			}
		}
		
		// With no block figures the action still reports success and leaves collapsedList empty,
		// so undo does nothing.
		if (blockFigureList==null || blockFigureList.isEmpty())
			return true;		
		
		Iterator<BlockFigure> it = blockFigureList.iterator();
		while (it.hasNext()){
			final BlockFigure blockFigure = it.next();
			// only expanded parameter boxes are collapsed
			if (blockFigure.getArrowFigure()==null || !blockFigure.getArrowFigure().isShow()){
				continue;
			}
			collapsedList.add(blockFigure);
			
			// A new HideShowAction is made for each block, owned by the action factory's owner and
			// given the arrow figure to toggle before doIt runs it.
			ActionManager actionManager =  ((Editor) getOwner()).getActionManager();
			HideShowAction hideShowAction = new HideShowAction();
			hideShowAction.setOwner(actionManager.getActionFactory().getOwner());
			hideShowAction.setArrowImageBeforeClick(blockFigure.getArrowFigure());
			hideShowAction.doIt();
		}
		blockFigureList.clear();
		// Repaints damaged areas once after all toggles instead of once per block.
		logoComfort.view().checkDamage();
		return true;
	}
	
	
	@Override
	public void undoIt(){
		if (collapsedList.isEmpty()){
			return;
		}
		LogoComfort logoComfort = (LogoComfort)getOwner();
		Iterator<BlockFigure> it = collapsedList.iterator();
		while (it.hasNext()){
			final BlockFigure blockFigure = it.next();
			// Skips blocks whose arrow figure has gone or whose box was expanded again since doIt,
			// so a second toggle never collapses a box that undo should leave open.
			if(blockFigure.getArrowFigure() != null && !blockFigure.getArrowFigure().isShow()){
				ActionManager actionManager =  ((Editor) getOwner()).getActionManager();
				HideShowAction hideShowAction = new HideShowAction();
				hideShowAction.setOwner(actionManager.getActionFactory().getOwner());
				hideShowAction.setArrowImageBeforeClick(blockFigure.getArrowFigure());
				hideShowAction.doIt();
			}
		}
		logoComfort.view().checkDamage();
	}
	
}
