/*
 * Replaces one block figure in the drawing with another as a single composite undoable step,
 * keeping the wiring where the connectors match. doIt builds the child actions from the pair given
 * to setBlockFigures, so that method must be called first. The children are, in order, delete the
 * old figure, insert the new one, then insert one connection per kept wire, each followed by a
 * cut-line action when that wire was drawn as a cut pair. actionToStart selects the wire that each
 * cut-line action works on. After the inherited undo, undoIt points ladder-view contacts back to
 * the old block's outputs.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.figures.LineConnection;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.kop.app.LogoDrawingViewKOP;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.InConnectorConstraint;
import DE.allevel.ad.pdraw.figures.constraints.OutConnectorConstraint;

import java.util.Iterator;
import java.util.Vector;

public class ReplaceBlocksAction extends SequenceCompositeUndoableAction {

	private static final long serialVersionUID = 1175657602892576765L;
	/**
	 * Both fields are set by setBlockFigures and read by doIt and undoIt, so they must hold the
	 * same pair between do and undo.
	 */
	private BlockFigure fOldFigure;
	private BlockFigure fNewFigure;


	public void setBlockFigures(BlockFigure oldFigure, BlockFigure newFigure) {
		fOldFigure = oldFigure;
		fNewFigure = newFigure;
	}
	
	
	/**
	 * Runs before each child action. For a cut-line action it clears the selection and selects the
	 * connection that action will cut, so the cut applies to the newly inserted wire and not to
	 * whatever was selected before.
	 */
	protected void actionToStart(LogoAction action) {
		if (action instanceof CutLineAction) {
			getDrawingView().clearSelection();
			if (getDrawingView().selectionCount() == 0) {
				Figure f = ((CutLineAction)action).getOriginalConnection();
				getDrawingView().addToSelection(f);
			}
		}
	}

	public boolean doIt() {
		Vector actions = new Vector();
		actions.addAll(initAction(fOldFigure, fNewFigure));
		setChildActions(actions);
		// The view's damage is checked only when super.doIt reports that the whole sequence
		// succeeded.
		if (super.doIt()) {
			((LogoComfort)getOwner()).view().checkDamage();
			return true;
		} else {
			return false;
		}
	
	}
	
	/**
	 * The factory's connection and cut-line prototypes are configured and then cloned each time,
	 * so every entry in the list keeps its own connection. The insert action is cloned before its
	 * figure is set.
	 */
	private Vector initAction(BlockFigure oldFigure, BlockFigure newFigure) {
		DrawingView view = ((LogoComfort)getOwner()).view();
		ActionFactory actionFactory = ((Editor)view.editor()).getActionManager().getActionFactory();
		InsertBlockAction insertAction = (InsertBlockAction) ((InsertBlockAction) actionFactory.getAction("InsertBlockAction")).clone();;
		insertAction.setBlockFigure(newFigure);
		
		Vector connectionActions = new Vector();
		
		// Only the first min(old, new) inputs are matched by index. For example, an old block with
		// 4 inputs and a new one with 2 gives inconnCnt 2, so wires on inputs 2 and 3 are not
		// recreated.
		int inconnCnt = oldFigure.getBlock().getInConnectorCount() >  newFigure.getBlock().getInConnectorCount() ? newFigure.getBlock().getInConnectorCount() : oldFigure.getBlock().getInConnectorCount();
		
		for(int i = 0; i < inconnCnt; i++) {
			InBlockConnector OldIn = oldFigure.getBlock().getInConnector(i);
			// An input is kept only if it has at least one linked connector and its signal type
			// equals the type of the new block's input at the same index.
			if(OldIn.getLinkedConnectorsCount() > 0 && OldIn.getSignalType() == newFigure.getBlock().getInConnector(i).getSignalType()) {
				Iterator iter = ((InConnectorConstraint)(oldFigure.getInputIfcFigure(OldIn).getConstraint())).getConnectionLineConstraints().iterator();
				while(iter.hasNext()) 
				{
					FixedElbowConnection connection = new FixedElbowConnection();
					
					Figure f = ((LineConnection)((ConnectionLineConstraint)iter.next()).getFigure()).startFigure();
					
					boolean isSeperated = false;
					// When the wire's source end is a cut marker, the new wire starts at the
					// partner's real source and is marked to be cut again. Otherwise it starts at
					// connector (0,0) of the source figure.
					if (f instanceof CutConnectFigure) {
						connection.connectStart(((CutConnectFigure)f).getPartner().getConnectionFigure().start());
						isSeperated = true;
					}
					else {
						final int X_MAGNET = 0;
						final int Y_MAGNET = 0;
						connection.connectStart(f.connectorAt(X_MAGNET,Y_MAGNET));
					}
					final int X_MAGNET = 0;
					final int Y_MAGNET = 0;
					connection.connectEnd(newFigure.getInputIfcFigure(newFigure.getBlock().getInConnector(i)).connectorAt(X_MAGNET,Y_MAGNET));

					InsertConnectionAction insertConnectionAction = (InsertConnectionAction)actionFactory.getAction("InsertConnectionAction");
					insertConnectionAction.setConnectionFigure(connection);
					connectionActions.add(insertConnectionAction.clone());
					
					if (isSeperated) {
						
						CutLineAction cutLineAction = (CutLineAction)actionFactory.getAction("CutLineAction");
						cutLineAction.setOriginalConnection(connection);
						connectionActions.add(cutLineAction.clone());
					}
				}
			}
			
		}
		
		// Outputs are matched by index while both blocks have index i, because (i+1) <= count is
		// the same test as i < count. This gives min(old, new) pairs.
		for(int i = 0; i < oldFigure.getBlock().getOutConnectorCount() && (i+1) <= newFigure.getBlock().getOutConnectorCount(); i++) {
			
			OutBlockConnector oldOut = oldFigure.getBlock().getOutConnector(i);
			
			// In a ladder (KOP) view, contacts fed by the old output are pointed at the new
			// block's output of the same index when the signal types agree. This is done directly
			// rather than through an undoable child action, which is why undoIt reverses it by
			// hand.
			if(view instanceof LogoDrawingViewKOP && oldOut.getLinkedConnectorsCount() > 0) {
				InBlockConnectorEnumeration inConns = oldOut.getLinkedConnectors();
				
				while(inConns.hasMoreElements()) {
					InBlockConnector inConn = inConns.nextElement();
					if(oldOut.getSignalType() == newFigure.getBlock().getOutConnector(i).getSignalType()) {
						if(inConn.getOwner() instanceof ContactBlock) {
							((ContactBlock)inConn.getOwner()).connectToValueSource(newFigure.getBlock().getOutConnector(i));
						}
					}
				}
			}
			
			if(oldOut.getLinkedConnectorsCount() > 0 && oldOut.getSignalType() == newFigure.getBlock().getOutConnector(i).getSignalType()) {
				
				Iterator iter = ((OutConnectorConstraint)(oldFigure.getOutputIfcFigure(oldOut).getConstraint())).getConnectionLineConstraints().iterator();
				while(iter.hasNext()) {
					FixedElbowConnection connection = new FixedElbowConnection();
					
					ConnectionLineConstraint straint = (ConnectionLineConstraint)iter.next();
					Figure f = ((LineConnection)straint.getFigure()).endFigure();
					
					boolean isSeperated = false;
					// Mirrors the input case on the target end: a cut marker makes the new wire
					// end at the partner's real target.
					if (f instanceof CutConnectFigure) {
						connection.connectEnd(((CutConnectFigure)f).getPartner().getConnectionFigure().end());
						isSeperated = true;
					}
					else {
						final int X_MAGNET = 0;
						final int Y_MAGNET = 0;
						connection.connectEnd(f.connectorAt(X_MAGNET,Y_MAGNET));
					}
					final int X_MAGNET = 0;
					final int Y_MAGNET = 0;
					connection.connectStart(newFigure.getOutputIfcFigure(newFigure.getBlock().getOutConnector(i)).connectorAt(X_MAGNET,Y_MAGNET));
					
					InsertConnectionAction insertConnectionAction = (InsertConnectionAction)actionFactory.getAction("InsertConnectionAction");
					insertConnectionAction.setConnectionFigure(connection);
					connectionActions.add(insertConnectionAction.clone());
					
					if (isSeperated) {
						
						CutLineAction cutLineAction = (CutLineAction)actionFactory.getAction("CutLineAction");
						cutLineAction.setOriginalConnection(connection);
						connectionActions.add(cutLineAction.clone());
					}
				}
			}
			
		}
		
		// The deletion targets the old figure's constraint and is placed first, ahead of the
		// insert and connection actions.
		DeleteFigureAction deleteFigureAction = (DeleteFigureAction)actionFactory.getAction("DeleteFigureAction");
		deleteFigureAction.setConstraint(oldFigure.getConstraint());
		
		Vector actions = new Vector();
		actions.add(deleteFigureAction.clone());
		actions.add(insertAction);
		actions.addAll(connectionActions);
		
		return actions;

	}
	
	/**
	 * After the composite undo, in a ladder view, contacts linked to each of the new block's
	 * outputs are pointed back at the old block's output of the same index where the signal types
	 * match. The outer loop repeats until that new output has no linked connectors left.
	 */
	public void undoIt() {
		super.undoIt();
		
		for (int i = 0; i < fNewFigure.getBlock().getOutConnectorCount() && i+1 <= fOldFigure.getBlock().getOutConnectorCount(); i++) {
			
			DrawingView view = ((LogoComfort)getOwner()).view();
			OutBlockConnector newOut = fNewFigure.getBlock().getOutConnector(i);
			if(view instanceof LogoDrawingViewKOP && newOut.getSignalType() == fOldFigure.getBlock().getOutConnector(i).getSignalType()) {
				while(newOut.getLinkedConnectorsCount() > 0) {
					InBlockConnectorEnumeration inConns = newOut.getLinkedConnectors();
					
					while(inConns.hasMoreElements()) {
						InBlockConnector inConn = inConns.nextElement();
						if(newOut.getSignalType() == fOldFigure.getBlock().getOutConnector(i).getSignalType()) {
							if(inConn.getOwner() instanceof ContactBlock) {
								((ContactBlock)inConn.getOwner()).connectToValueSource(fOldFigure.getBlock().getOutConnector(i));
							}
						}
					}
				}
			}
			
		}
	}
}
