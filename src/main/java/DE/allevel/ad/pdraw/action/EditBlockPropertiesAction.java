/*
 * Opens the parameter dialog for the first block figure in the current selection. prepareAction
 * stores that figure's block in fBlock, or returns false if the selection has no block figure;
 * doIt then edits the block and clears fBlock again. In simulation mode the dialog is non-modal,
 * offers Apply and is registered with the simulation tool; otherwise it is modal and uses its
 * preferred size. If editing changed the block's number string, the undo buffer is discarded.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.comp.ParameterTabbedPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Vector;

import javax.swing.Action;

public class EditBlockPropertiesAction extends LogoAction
{
	protected Vector fParameters;
	protected Block fBlock;
	
//////////////////////////////////////////////////
// Konstruktor
//////////////////////////////////////////////////
public EditBlockPropertiesAction()
	{
	// Name der Action
	putValue(Action.NAME, "editproperties");
	// textsourcekey fuer Werkzeugleisten
	putValue("textKey", "edit.blockproperty");
	putValue(Action.SMALL_ICON, getPlaceholder());
	disabledContextVector = new Vector();
	disabledContextVector.add(OnlineTestTool.class);
	disabledContextVector.add("active_panel_controller_id_net_view");
	disabledContextVector.add("active_panel_controller_id_info_window");
	disabledContextVector.add("active_panel_controller_id_tool_palette");
	}
//////////////////////////////////////////////////	
// Methode wird jedesmal aufgerufen, wenn die
// Action ausgefuehrt wird
//////////////////////////////////////////////////	
public boolean doIt()
	{
	// The number string is saved before editing so that a renumbering can be detected afterwards.
	String old = fBlock.getNumberString();
	editBlockProperties(fBlock);
	// Blocknummer geaendert: Undo-Puffer verwerfen
	if(!old.equals(fBlock.getNumberString()))
	{
		try{
		  // A missing owner or action manager shows up as a NullPointerException, which is only
		  // logged in debug mode; the edit itself is kept.
		  getOwner().getActionManager().deleteUndoBuffer();
		}catch(NullPointerException ex)
		{
			if(Global.debug) System.out.println("Warnung: Action "+getClass().getName()+" hat keinen Owner!");
		}
	}
	// Cleared so that a later run cannot reuse a stale block; prepareAction has to set it again.
	fBlock = null;
	return true;
	}
	
public boolean prepareAction()
{   
	// Reset first so that a selection without block figures yields false instead of the previous
	// block.
	fBlock = null;
	DrawingView view = ((LogoComfort)getOwner()).view();
	BlockFigure tmpBlockFigure = null;
	Vector selectedFigures = view.selection();
	// Only the first BlockFigure in selection order is used; any other selected figures are
	// ignored.
	for(int i=0; i< selectedFigures.size();i++)
	{
		if(selectedFigures.elementAt(i) instanceof BlockFigure)
		{
			tmpBlockFigure = (BlockFigure)selectedFigures.elementAt(i);
			break;
		}
	}
	if(tmpBlockFigure != null) fBlock = tmpBlockFigure.getBlock();
	return fBlock!= null;
}
public void editBlockProperties(final Block block)
{
  LogoComfort app = (LogoComfort)getOwner();
  boolean onLineMode;

  // Online mode here means only that the active tool is the SimulationTool.
  onLineMode = app.tool() instanceof SimulationTool;
  
   CommentManager commentMgr =  ((LogoDrawing)getDrawingView().drawing()).getCommentManager();
   ParameterTabbedPanel pane = new ParameterTabbedPanel(block,commentMgr,onLineMode,(LogoDrawing)getDrawingView().getModel());
  int controlPanelMode = (onLineMode? ControlPanel.APPLY_OK_CANCEL_HELP : ControlPanel.OK_CANCEL_HELP);
  SplittedDlg dialog = SplittedDlg.create(app.getApplicationSurface().getWindow(),pane,controlPanelMode);
  dialog.setModal(!onLineMode);
  if(onLineMode) 
	  ((SimulationTool)app.tool()).addOpenDialog(dialog);
  else
	  dialog.setConsiderPreferedSize(true);
  dialog.show();
  
  LogoDrawingView dv = app.view();
  if(dv!=null) dv.checkDamage();
}



}//class
