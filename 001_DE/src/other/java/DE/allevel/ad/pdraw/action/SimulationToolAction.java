package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * This is the action that is related to a simulation tool
 * The simulation tool is the tool, that is activated when the simulation-menu is selected
 * it checks the drawing before the simulation starts
 *  
 */
public class SimulationToolAction extends ToolSelectionAction{

	  ///////////////////////////////////////////////////////////////////////////
	  //                                                                       // 
	  //                      constructor                             		  // 
	  //                                                                       // 
	  ///////////////////////////////////////////////////////////////////////////
	
	  /**
	   * constructor
	   */
	  public SimulationToolAction() {
	      super();
	      
	      putValue(Action.NAME,
		      "simulation tool");
	      
	      // set icon of corresponding button
	      putValue(Action.SMALL_ICON,
		      Global.getIcon("Simulation.gif"));
	      
	      putValue("textKey",
	      	  "extra.simulation");
	      
	  }
	  
	@Override
	public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);
	  }
	  
	
	  ///////////////////////////////////////////////////////////////////////////
	    //                                                                       // 
	    //                      LogoAction                                       // 
	    //                                                                       // 
	    ///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Another doIt, because LogoComfort needs a special setTool call.
	 * Means setTool (Tool, String, ToolSelectionAction)
	 * The tool is only set if the drawing passes the check.
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	@Override
	public boolean doIt(){
		// Selected means switching to the simulation tool. Deselection is left to
		// ToolSelectionAction.
		if (isSelected()) {
			LogoComfort editor = (LogoComfort)getOwner();
			// A failed drawing check leaves the current tool in place and returns false. The
			// selection state is not reset here.
			if (!editor.checkDrawing()) {
				return false;
			}
			// LogoComfort needs the three-argument setTool with the localized tool name and this
			// action.
			editor.setTool (
			    getTool(),
			    Language.getString("pdraw.app.createTools.simulation","simulation tool"),
			    this);
		}
		else {
			super.doIt();
		}	
		// True is also returned after deselection, whatever super.doIt returned.
		return true;
	}
	  
	  ///////////////////////////////////////////////////////////////////////////
	    //                                                                       // 
	    //                      Worker-Methods                                   // 
	    //                                                                       // 
	    ///////////////////////////////////////////////////////////////////////////

	/**
	 * get the simulation tool, created on first use
	 * @return Tool the simulation tool
	 */
	private Tool getTool(){
		// Created on first use and reused afterwards. It is bound to the owner at that moment, so
		// a later owner change is not reflected.
		if (fTool == null){
			fTool = new SimulationTool((LogoComfort)getOwner());
		}
		return fTool;
	}
	private SimulationTool fTool;	
}
