/*
 * Undoable composite action that links every contact that is not yet connected to the left power
 * rail. prepareAction rebuilds the list of child actions on each run. For each contact reported by
 * the wiring diagram, it creates an elbow connection from the left power rail to the contact's
 * first input. It then wraps that connection in an InsertConnectionAction with the same owner. The
 * action returns false when there is nothing to connect, and otherwise leaves it to the superclass
 * to prepare the collected children.
 */
package DE.allevel.ad.kop.app;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.action.InsertConnectionAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;

import java.util.Iterator;
import java.util.List;

public class ConnectWithPowerRailAction extends CompositeUndoableAction {


    public ConnectWithPowerRailAction() {
        putValue("Name", "edit.connectContactsWithPowerRail");
        putValue("textKey", "edit.connectContactsWithPowerRail");
        putValue("ShortDescription", Language.getStringNoTilde("edit.connectContactsWithPowerRail", "Connect with power rail"));
    }

    @Override
    public boolean prepareAction() {
        LogoDrawingKOP kopDrawing = (LogoDrawingKOP) ((LogoComfort) getOwner()).getView().getModel();
        WiringDiagramKop wd = (WiringDiagramKop) kopDrawing.getWiringDiagram();
        
        // Cleared first so child actions from an earlier run are not inserted again.
        children.clear();

        List notConnectedContactsList = wd.getNotConnectedContacts();
        
        // With no unconnected contacts, it returns false without calling super.prepareAction.
        if(notConnectedContactsList.isEmpty()) {
            return false;
        } else {
            Iterator notConnectedContacts = notConnectedContactsList.iterator();
            
            Block contact = null;
            while(notConnectedContacts.hasNext()) {
                contact = (Block) notConnectedContacts.next();
                
                // Connect the first input of each contact with the left power rail
                InputIfcFigure inputIfcFigure = kopDrawing.getBlockFigure(contact).getInputIfcFigure(contact.getInConnector(0));
                FixedElbowConnection fec = new FixedElbowConnection();
                fec.connectStart(kopDrawing.getLeftPowerRailFigure().connectorAt(0,0));
                fec.connectEnd(inputIfcFigure.connectorAt(0,0));
                
                InsertConnectionAction insertConnectionAction = new InsertConnectionAction();
                // Each child shares this action's owner, so its connection is inserted into the
                // same editor.
                insertConnectionAction.setOwner(getOwner());
                insertConnectionAction.setConnectionFigure(fec);
                children.add(insertConnectionAction);
            }
        }
        
        return super.prepareAction();
    }
}
