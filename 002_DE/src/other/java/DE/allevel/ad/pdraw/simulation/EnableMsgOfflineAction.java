package DE.allevel.ad.pdraw.simulation;

import javax.swing.Action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;

/**
 * Diese Klasse ist für Onlinetestmodus des Teilnehmers für Offline-Simulation da. Wenn der Modus
 * eingeschaltet wird, wird  das Zugehörgie Parameter von SimulationTool Klasse entsprechend zurückgestellt.
 */
public class EnableMsgOfflineAction extends LogoToggleAction
{
	private LogoComfort fEditor;
	
    /**
     * Create Instance
     */
    public EnableMsgOfflineAction()
    {
        super();
        
        // Set presentation properties
        putValue( Action.NAME, "MessageOfflineTest" );
        putValue( "textKey", "offlineTestControl.showMessage" );
        putValue( Action.SMALL_ICON, Global.getIcon( "Show Message Grid.png" ) );
    }

    /**
     * Execute the action.
     * 
     * @return true if the action could be executed else false
     */
    public boolean doIt()
    {
    	// The editor is looked up on every execution, so the toggle applies to whichever view is
    	// active. That view must have a LogoComfort editor whose tool is a SimulationTool.
    	fEditor = (LogoComfort)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
    	((SimulationTool)fEditor.tool()).setMsgOfflineTestEnabled(isSelected());
       // Always reports success.
       return true;
    }
}
