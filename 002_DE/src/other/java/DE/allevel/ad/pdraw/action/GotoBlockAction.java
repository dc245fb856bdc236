/*
 * Lets the user pick a block of the current wiring diagram in a selection dialog, then scrolls the
 * drawing view to that block's figure and selects it. prepareAction creates the panel and dialog
 * on the first run, refreshes the block list and sort order on every run, and shows the dialog.
 * The action registers as the panel's selection listener only around the show call, so selection
 * changes made in the dialog already move the view. The block selected when show returns is kept
 * in fBlock, which doIt uses for the final jump.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.BlockSelectionPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFrame;

public class GotoBlockAction  extends LogoAction implements BlockSelectionPanel.BlockSelectionListener
{
    protected BlockSelectionPanel blockSelectionPanel;
    protected SplittedDlg gotoBlockDialog;
	protected Block fBlock;
	
public GotoBlockAction()
{
    putValue(Action.NAME, "edit.gotoBlock");
    // textsourcekey fuer Werkzeugleisten
    putValue("textKey", "edit.gotoBlock");
    putValue(Action.SMALL_ICON, Global.getIcon("Goto.gif"));
    
    disabledContextVector = new Vector();
    disabledContextVector.add("active_panel_controller_id_net_view");
    disabledContextVector.add("active_panel_controller_id_info_window");
    disabledContextVector.add("active_panel_controller_id_tool_palette");
}
//////////////////////////////////////////////////	
// Methode wird jedesmal aufgerufen, wenn die
// Action ausgefuehrt wird
//////////////////////////////////////////////////	
public boolean prepareAction()
{
    LogoDrawing drawing = (LogoDrawing)((LogoComfort)getOwner()).drawing();
    Vector blockVector = drawing.getWiringDiagram().getBlocks();
    // Panel and dialog are built only once and reused; the vector passed to the constructor is
    // replaced through setBlocks on each run anyway.
    if(gotoBlockDialog == null){
      blockSelectionPanel = new BlockSelectionPanel(blockVector,drawing);
      gotoBlockDialog   = SplittedDlg.create((JFrame)((LogoComfort)getOwner()).getWindow(),blockSelectionPanel,11);
    }

    blockSelectionPanel.setBlocks(blockVector);
    blockSelectionPanel.setDefaultSortOrder();
    blockSelectionPanel.setDefaultSortBtnText();
    gotoBlockDialog.requestFocus();
    blockSelectionPanel.requestFocus();
    blockSelectionPanel.setFocus();
    
    // Removing the listener right after show keeps repeated runs from stacking registrations and
    // stops reactions to the panel outside this run.
    blockSelectionPanel.addBlockSelectionListener(this);
    gotoBlockDialog.show();
    blockSelectionPanel.removeBlockSelectionListener(this);
    
	// Read after show returns; doIt depends on this value and does not query the panel itself.
	fBlock = blockSelectionPanel.getSelectedBlock();
    return true;
}
public boolean doIt()
{   
    LogoDrawingView view = getDrawingView();
    LogoDrawing drawing = (LogoDrawing)((LogoComfort)getOwner()).drawing();
    // When the block has no figure in the drawing, the action ends with false and the view is left
    // unchanged.
    BlockFigure figure = ((LogoDrawing)((LogoComfort)getOwner()).drawing()).getBlockFigure( fBlock);
    if(figure == null)
      return false;
    
    view.scrollToFigure(figure);
    view.clearSelection();
    view.addToSelection(figure);
    // checkDamage repaints the areas changed by the new selection.
    view.checkDamage();
    return true;
}
public LogoDrawingView getDrawingView(){
  return (LogoDrawingView)super.getDrawingView();
}
/**
 * Ignores the passed block and uses the panel's current selection, repeating the same
 * scroll-and-select steps as doIt.
 */
public void selectionGained(Block b){
    LogoDrawingView view = getDrawingView();
    BlockFigure figure = view.drawing().getBlockFigure(blockSelectionPanel.getSelectedBlock());
    if(figure == null)
      return;    
    view.scrollToFigure(figure);
    view.clearSelection();
    view.addToSelection(figure);
    view.checkDamage();
}
/**
 * Losing a selection needs no change to the view.
 */
public void selectionLost(Block b){
	
}

}//class
