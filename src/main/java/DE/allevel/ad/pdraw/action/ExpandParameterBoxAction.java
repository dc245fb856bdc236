/*
 * Expands every hidden parameter box in the owner's drawing and can undo that. doIt collects all
 * BlockFigures, and for each one whose arrow figure exists but is not shown, it runs a new
 * HideShowAction on that arrow and records the block in expandedList. undoIt runs HideShowAction
 * again on the recorded blocks whose arrows are still shown. expandedList is the only state shared
 * between the two methods.
 */
package DE.allevel.ad.pdraw.action;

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

import javax.swing.Action;

/**
 * this action expands the parameter boxes of all blocks whose parameter box
 * is hidden
 */
public class ExpandParameterBoxAction extends UndoableAction {
  private static final long serialVersionUID = 1L;
  private List<BlockFigure> expandedList = new ArrayList<BlockFigure>();

  public ExpandParameterBoxAction() {

      putValue(Action.NAME, "ExpandParameterBoxAction");
      putValue("textKey", "parameterBox.expandParameterBox");

      putValue(
    		  Action.SMALL_ICON,
      ImageScaleUtil.getInstance().getScaleIcon("ExpandParameters.png",
ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));


  }

  /**
   * shows the hidden parameter boxes and remembers the expanded blocks
   */
  public boolean doIt() {

    // Cleared first, so undoIt reverts only the blocks expanded by the latest doIt, not by earlier
    // runs.
    expandedList.clear();
    ArrayList<BlockFigure> blockFigureList = new ArrayList<BlockFigure>();
	    LogoComfort logoComfort = (LogoComfort)getOwner();
	    List allFigures = ((DE.allevel.ad.pdraw.standard.LogoDrawing) logoComfort.drawing()).getFigures();
		for ( Object o : allFigures ) {
			if(o instanceof BlockFigure) {
				final BlockFigure figure = (BlockFigure) o;
				blockFigureList.add(figure);
			}
		}
	    // A drawing with no block figures returns true here without calling checkDamage.
	    if ( blockFigureList == null || blockFigureList.isEmpty())
	      return true;
      
	    for (Iterator<BlockFigure> it = blockFigureList.iterator(); it.hasNext();) {
	    	BlockFigure blockFigure = it.next();
			// Only arrows that exist and are hidden get toggled; blocks without an arrow figure
			// are skipped and are not recorded.
			if (blockFigure.getArrowFigure() != null && blockFigure.getArrowFigure().isShow() == false) {
	    		expandedList.add(blockFigure);
				ActionManager actionManager = ((Editor) getOwner()).getActionManager();
	    		// A fresh HideShowAction is made for each block, owned by the action factory's
	    		// owner, given the arrow before doIt, and run directly.
	    		final HideShowAction hideShowAction = new HideShowAction();
				hideShowAction.setOwner( actionManager.getActionFactory().getOwner());
				hideShowAction.setArrowImageBeforeClick(blockFigure.getArrowFigure());
				hideShowAction.doIt();
	        }
	    }

		blockFigureList.clear();
	    // One checkDamage after all toggles repaints the view once rather than once per block.
	    logoComfort.view().checkDamage();

	    return true;
  }

  // Rückgängig-Funktion
  public void undoIt() {
    if ( expandedList.isEmpty() )
      return;

	    LogoComfort logoComfort = (LogoComfort)getOwner();
	    for (Iterator<BlockFigure> it = expandedList.iterator(); it.hasNext();) {
	    	BlockFigure blockFigure = it.next();
			// doIt used this same action to show these arrows, so running it on a shown arrow
			// reverses that. Recorded arrows that are already hidden again are skipped.
			if (blockFigure.getArrowFigure() != null && blockFigure.getArrowFigure().isShow() == true) {
				ActionManager actionManager = ((Editor) getOwner()).getActionManager();
	    		final HideShowAction hideShowAction = new HideShowAction();
				hideShowAction.setOwner( actionManager.getActionFactory().getOwner());
				hideShowAction.setArrowImageBeforeClick(blockFigure.getArrowFigure());
				hideShowAction.doIt();
	        }
	    }
	    logoComfort.view().checkDamage();

  }
}
