/*
 * Replaces a block figure in a drawing with a new figure built from another block, keeping its
 * wiring. The caller sets the new block and the old figure. prepareAction then fills the
 * composite's children with one InsertBlockAction, one ChangeConnectionAction per line on any in
 * or out interface figure of the old figure, and one DeleteFigureAction. doIt clears the selection
 * and runs the composite, after which getNewBlockFigure returns the inserted figure.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.ConnectorConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Iterator;
import java.util.Vector;

/**
 * This action delete a BlockFigure and insert a new BlockFigure, the ConnectionFigures
 * from the deleted BlockFigure will be reconnected to the new inserted BlockFigure.
 */
public class SubstituteBlockAction extends CompositeUndoableAction {

    /** All ConnectionFigures from the out BlockConnectors */
    protected Vector fConnectedOutBlockConnectors;
    /** All ConnectionFigures from the in BlockConnectors */
    protected Vector fConnectedInBlockConnectors;
    /**
     * Block the replacement figure is built from; it can be set directly or through setNewBlock.
     */
    public Block fNewBlock;
    protected BlockFigure fOldBlockFigure;
    protected LogoDrawing fOldDrawing;
    /**
     * Figure created by prepareAction for fNewBlock; it stays null until a preparation gets past
     * the null and class checks.
     */
    protected BlockFigure fInsertedFigure;

    public SubstituteBlockAction() {
        putValue("Name", "substitueBlock");
        putValue("textKey", "substitue.block");
    }

    public boolean doIt() {
        getDrawingView().clearSelection();
        return super.doIt();
    }

    public BlockFigure getNewBlockFigure() {
        return fInsertedFigure;
    }

    /**
     * Returns false, leaving the children untouched, when either block is null or both blocks have
     * the same class; otherwise it fills the children and returns true. Example: an old block with
     * two in connectors carrying three lines and none, plus one out connector carrying one line,
     * gives 1 insert, 4 change and 1 delete action.
     */
    public boolean prepareAction() {
        LogoComfort ccomfort = (LogoComfort) getOwner();
        LogoDrawingView cdrawingView = (LogoDrawingView) ccomfort.view();
        LogoDrawing cdrawing = (LogoDrawing) cdrawingView.drawing();

        Block oldBlock = fOldBlockFigure.getBlock();
        
        // wenn Typ gleich, dann nicht Substitute
        if (oldBlock != null && fNewBlock != null && oldBlock.getClass() == fNewBlock.getClass())
        	return false;
        
        if (oldBlock != null && fNewBlock != null) {

            // The new figure is placed at the location of the old figure's image display box.
            fInsertedFigure =
                new BlockFigure(
                    fNewBlock,
                    fOldBlockFigure.getImageFigure().displayBox().getLocation());
          
            InsertBlockAction insertAction = new InsertBlockAction();
            insertAction.setOwner(getOwner());
            insertAction.setBlockFigure(fInsertedFigure);

            Vector changeConnectionActions = new Vector();

            //Alle IN Connection an neue Block connecten          
            for (int i = 0; i < oldBlock.getInConnectorCount(); i++) {

                InputIfcFigure oldInputIfcFigure =
                    fOldBlockFigure.getInputIfcFigure(
                        oldBlock.getInConnector(i));

                Iterator connections =
                    ((ConnectorConstraint) oldInputIfcFigure.getConstraint())
                        .getConnectionLineConstraints()
                        .iterator();

                while (connections.hasNext()) { //Alle Connections zu selektierten InConnector aktualisieren                
                    FixedElbowConnection fec =
                        (FixedElbowConnection) ((ConnectionLineConstraint) connections.next()).getFigure();
                
                    ChangeConnectionAction cca = new ChangeConnectionAction();
                    cca.setOwner(getOwner());
                    cca.setConnectionFigure(fec);
                    cca.setOriginalStartConnector(fec.start());
                    cca.setStartConnector(fec.start());
             
                    // Lines on connector i of the old block move to connector i of the new block,
                    // so the new block needs at least as many in connectors as the old one.
                    cca.setEndConnector(
                        fInsertedFigure.getInputIfcFigure(
                            fNewBlock.getInConnector(i)).connectorAt(0, 0));                     
                    // A line into an input keeps its start and only moves its end, and both of its
                    // original ends are stored in the change action.
                    cca.setOriginalEndConnector(fec.end());
                    changeConnectionActions.add(cca);
                }
            }

            //            Alle OUT Connection an neuen Block connecten
            for (int i = 0; i < oldBlock.getOutConnectorCount(); i++) {

                OutputIfcFigure oldOutputIfcFigure =
                    fOldBlockFigure.getOutputIfcFigure(
                        oldBlock.getOutConnector(i));

                Iterator connections =
                    ((ConnectorConstraint) oldOutputIfcFigure.getConstraint())
                        .getConnectionLineConstraints()
                        .iterator();

                while (connections.hasNext()) {                
                    FixedElbowConnection fec =
                        (FixedElbowConnection) ((ConnectionLineConstraint) connections.next()).getFigure();
                    
                    ChangeConnectionAction cca = new ChangeConnectionAction();
                    cca.setOwner(getOwner());
                    cca.setConnectionFigure(fec);                  
                    cca.setOriginalStartConnector(fec.start());
                    // For an output line the start moves to the new figure's out connector with
                    // the same index i, while the end stays on the same connector.
                    cca.setStartConnector(
                        fInsertedFigure.getOutputIfcFigure(
                            fNewBlock.getOutConnector(i)).connectorAt(0, 0));

                    cca.setEndConnector(fec.end()); // gleiches Objekt
                    cca.setOriginalEndConnector(fec.end());
                                          
                    changeConnectionActions.add(cca);
                }
            }

            DeleteFigureAction deleteAction = new DeleteFigureAction();
            deleteAction.setOwner(getOwner());
            deleteAction.setConstraint(fOldBlockFigure.getConstraint());

            // Alle Actionen setzen.
            children.removeAllElements();
            children.add(insertAction);
            children.addAll(changeConnectionActions);
            children.add(deleteAction);

            return true;
        }

        return false;
    }

    public void setNewBlock(Block block) {
        fNewBlock = block;

    }

    public void setOldBlockFigure(BlockFigure figure) {
        fOldBlockFigure = figure;
    }
}
