/*
 * Builds the right-click menu for an output connector figure, choosing a binary or analog variant
 * by the connector's signal type. Each call creates a new popup from actions fetched from the
 * editor's action factory. The help action is appended when help is available. The binary variant
 * adds a nested group of force actions whose activation mirrors whether the connector currently
 * holds a constant value and which one. It reads that state from the first figure in the view's
 * selection, not from the clicked object.
 */
package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ForceOutputActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * MenuInfo zum Anzeigen des Kontextmenues f√ºr einen Block.
 */
public class OutputIfcFigureMenuInfo extends MenuInfo {

    /**
     * Constructor for OutputIfcFigureMenuInfo.
     * @param editor
     */
    public OutputIfcFigureMenuInfo(Editor editor) {
        super(editor);
    }
    
    /**
     * Liefert je nach Signaltyp des Ausgangs das binaere oder das
     * analoge PopUpMenu.
     * @param anObject
     * @return JPopupMenu
     */
    @Override
    public JPopupMenu getPopupMenu(Object anObject){
     
    	BlockConnector outConn = 
    		 ((OutputIfcFigure)anObject).getBlockConnector();
        // The owner's hash code as a decimal string is passed as the id to getAction, and in the
        // binary menu it is prefixed per action, e.g. hash 1234 gives "high_1234", "low_1234" and
        // "disable_1234".
        String id = String.valueOf(outConn.getOwner().hashCode());
        
        // Signaltyp 0 ist binaer
        if (outConn.getSignalType() == 0)
            return getBinaryPopup(id);
        else
            return getAnalogPopup(id);
    }
    
    /**
     * Analog outputs only get the connect action, requested with the block id and without the tool
     * context that the binary menu applies.
     */
    private JPopupMenu getAnalogPopup(String aId) {
        ActionFactory aFactory = fEditor.getActionManager().getActionFactory();
        JPopupMenu menu = new LogoJPopupMenu();
        
        menu.add(aFactory.getAction("ConnectOutConnectorWithAction",aId));
        if (LogoHelp.isAvailable()) {
            menu.addSeparator();
            menu.add(getHelpAction() );
            String className = getClass().getName();
            // Keeps the text after the last dot, e.g.
            // "DE.allevel.ad.pdraw.app.OutputIfcFigureMenuInfo" becomes "OutputIfcFigureMenuInfo",
            // which serves as the help id.
            className = className.substring(className.lastIndexOf(".")+1,className.length());
            getHelpAction().setHelpID(className);        
        }        
        return menu;
    }
    
    /* hole das Popupmenu-Objekt und setze es entsprechend zusammen evtl. nach Kontext. */
    private JPopupMenu getBinaryPopup(String anId) {
        ActionFactory aFactory = fEditor.getActionManager().getActionFactory();
        JPopupMenu menu = new LogoJPopupMenu();
        LogoAction a1;
        ForceOutputActionGroup forceGroup;
        
        a1 = aFactory.getAction("ConnectOutConnectorWithAction");
        checkDiableVector(a1);
        menu.add(a1);
        
        // Non-flat group under the text key "force.base"; it is added to the menu as one entry
        // holding the three force actions.
        forceGroup = new ForceOutputActionGroup();
        forceGroup.setFlatMenu(false);
        forceGroup.putValue("textKey","force.base");
        
        // bestimme nun den Status des selektierten Blockes.
        Vector selectionVec = ((LogoDrawingView)fEditor.getView()).selection();
        // Precondition: the selection is non-empty and its first element is an OutputIfcFigure
        // with a binary connector, otherwise get or the casts throw.
        BinaryOutBlockConnector conn = (BinaryOutBlockConnector)
        	((OutputIfcFigure)selectionVec.get(0)).getBlockConnector();
        boolean isConst;
        boolean state;
        
        isConst = conn.isConstantValue();
        state = conn.getBinaryValue();
        
        // Example: forced constant true gives high inactive and low active; not constant gives
        // both active.
        a1 =  
        	aFactory.getAction("ForceBinaryOutputToTrueAction","high_" + anId);
        if (isConst)
            a1.setActivated( ! state);
        else
            a1.setActivated(true);
        forceGroup.addAction(a1);

        a1 = 
        	aFactory.getAction("ForceBinaryOutputToFalseAction","low_" + anId);
        if (isConst)
            a1.setActivated( state );
        else
            a1.setActivated(true);
        forceGroup.addAction(a1);

	    // The disable toggle shows as selected exactly when the output is not forced to a
	    // constant.
	    a1 = 
	    	aFactory.getAction("ForceBinaryOutputDisableAction","disable_" + anId);
	    ((LogoToggleAction)a1).setSelected(!isConst);
	    forceGroup.addAction(a1);

        // The tool context is applied to the group as a whole.
        checkDiableVector(forceGroup); 
        menu.add(forceGroup);                
        if (LogoHelp.isAvailable()) {
            menu.addSeparator();
            menu.add(getHelpAction() );
            String className = getClass().getName();
            className = className.substring(className.lastIndexOf(".")+1,className.length());
            getHelpAction().setHelpID(className);        
        }        
        return menu;
    }
    
    /**
     * Teilt der √ºbergebenen Action die Klasse des aktuell in der
     * Toolleiste selektierten Tools als Kontext mit.
     * @param action
     */
    private void checkDiableVector(LogoAction action) {
    	// Requires the editor to be a LogoComfort, otherwise the cast throws ClassCastException.
    	Tool tool = ((LogoComfort)fEditor).tool();
    	action.changeContext(tool.getClass());
    }
}
