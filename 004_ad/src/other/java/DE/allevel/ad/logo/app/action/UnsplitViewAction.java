package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.TabbedPaneMDIManager;
import DE.allevel.ad.logo.app.TabbedPaneMenuManager;
import DE.allevel.ad.logo.util.Global;

import java.util.Vector;

import javax.swing.Action;

/**
 * This class implements the action of unsplitting the editor and the net project view.
 * It only invokes the method <i>unsplitView</i> of the MDI manager.
 *
 */
public class UnsplitViewAction extends LogoToggleAction
{
    /**
     * Constructor
     *
     */
    public UnsplitViewAction()
    {
        super();
        putValue(Action.NAME, "unspliteditor");
        putValue("textKey", "window.unsplit");
        putValue(Action.SMALL_ICON, Global.getIcon("Split1.png"));

        // The inherited vector is replaced here, so any entries the superclass constructor put
        // there are dropped.
        disabledContextVector = new Vector<>();    	
		disabledContextVector.add("active_panel_controller_id_net_view");
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");
		
        setSelected(false);
    }

    /**
     * Unsplits the view if this button is selected.
     */
    public boolean doIt()
    {
        // An unselected button changes nothing but still reports success.
        if(isSelected())
            Application.getInstance().getMdiManager().unsplitView();
        return true;
    }


    /**
     * Checks if this button is selected (Editor is splited ?).
     * If the button is selected this mehtod passes itself to the
     * menu manager as the split action.
     *
     * @return true if this button is selected otherwise false
     */
    public boolean prepareAction()
    {
        // The owner must be a TabbedPaneMDIManager whose menu manager is a TabbedPaneMenuManager.
        // The split action is registered only while the button is selected.
        if(!isSelected())
            return false;
            
        ((TabbedPaneMenuManager) ((TabbedPaneMDIManager)(getOwner())).getMenuManager())
             .setSplitAction(this);
        
        return true;
    }
}
