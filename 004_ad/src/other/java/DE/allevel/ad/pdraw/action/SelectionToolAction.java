/*
 * Switches the editor to a selection tool. When the action is selected it takes the
 * OnlineTestTool's watch button figure out of the drawing if that tool is active. It then installs
 * the LogoSelectionTool with its localized name and repaints the active tree if there is one. When
 * the action is not selected, ToolSelectionAction's doIt handles the call.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.standard.LogoSelectionTool;

import javax.swing.Action;
import javax.swing.JTree;

/**
 * This action takes the selection tool.
 */
public class SelectionToolAction extends ToolSelectionAction {

  protected LogoSelectionTool fLogoSelectionTool;

  /**
   * Constructor for non-ui use.
   */
  public SelectionToolAction()
  {
  	super();
  	putValue(Action.NAME, "Ottos Selektionstool");
  	putValue("textKey", "pdraw.app.createTools.selection");
		putValue(Action.SMALL_ICON, Global.getIcon("Selection.png"));
		
		// Built once per action, so every activation installs the same LogoSelectionTool instance,
		// and getSelectionTool returns that same instance.
		fLogoSelectionTool = new LogoSelectionTool();
  }

  public boolean doIt()
  {
		if (isSelected()) 
		{
			// The watch button figure is removed while tool() still returns the OnlineTestTool,
			// because after setTool its figure could no longer be reached through tool().
			if (((LogoComfort)getOwner()).tool() instanceof OnlineTestTool)
			{
				OnlineTestTool tool = (OnlineTestTool)((LogoComfort)getOwner()).tool();
				getDrawingView().drawing().remove(tool.getWatchButtonFigure());
			}
			
			((LogoComfort)getOwner()).setTool(fLogoSelectionTool, Language.getString("pdraw.app.createTools.selection", "selection tool"), this);
	
			// There may be no active tree; the null check keeps the repaint from failing in that
			// case.
			JTree lastSelectedTree = Application.getInstance().getActiveApplicationSurface().getWindowManager().getActiveTree();	   
			if (null != lastSelectedTree) {
				lastSelectedTree.repaint();
			}
		}
		else
		{
  		super.doIt();
		}
    return true;
  }
  
  public LogoSelectionTool getSelectionTool()
  {
  	return fLogoSelectionTool;
  }

} // class SelectionToolAction
