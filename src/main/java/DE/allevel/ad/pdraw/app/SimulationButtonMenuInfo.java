package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.pdraw.action.EditInputSimulationParameterAction;
import DE.allevel.ad.pdraw.simulation.SimulationButton;

import javax.swing.JPopupMenu;

/**
 * MenuInfo zum Anzeigen des Kontextmenues f√ºr einen SimulationButton.
 */
public class SimulationButtonMenuInfo extends MenuInfo {
	
	/*Deklaration der verwendeten EditInputSimulationParameterAction*/
	protected EditInputSimulationParameterAction editInputSimulationParameterAction;

    /**
     * Constructor for SimulationButtonMenuInfo.
     * @param editor
     */
    public SimulationButtonMenuInfo(Editor editor) {
        // The menu and its single action are built once here and shared by every later
        // getPopupMenu call.
        super(editor);

        /*Zuweisung des Popupmenus zur jeweilligen Klasse*/
        fPopupMenu = new LogoJPopupMenu();

        /*ActionFactory des Editors holen*/
        ActionFactory actionFactory = editor.getActionManager().getActionFactory();
        
        /*mittels ActionFactory wird die Instanz der 
         * EditInputSimulationParameterAction geholt*/
        editInputSimulationParameterAction = (EditInputSimulationParameterAction)actionFactory.getAction("EditInputSimulationParameterAction");
        
        /*Action dem fPopupMenu hinzufuegen*/
        fPopupMenu.add(editInputSimulationParameterAction);
        
        /*Hilfe benutzbar machen*/
		addDefaultHelp();
    }
    
    /*
     * Diese Methode liefert einfach das Popup-Menu.
     */
    @Override
    public JPopupMenu getPopupMenu(Object anObject) {
        
        /*editInputSimulationParameterAction hÑlt mouseClickObject*/
    	editInputSimulationParameterAction.setSimulationButton((SimulationButton)anObject);
        // The same menu instance is returned every time. The shared action only knows the button
        // passed in the latest call.
        return fPopupMenu; 
    }
}
