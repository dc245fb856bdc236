package DE.allevel.ad.logo.app.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.pdraw.figures.BlockFigure;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.Action;

/**
 * Runs a list of child actions as one undoable step. Undo visits the children in reverse order of
 * doIt.
 */
public class CompositeUndoableAction extends UndoableAction 
{
	protected Vector children = new Vector();
	
	/**
	 * Overrides the clone() method in order to copy also the vector of child actions.
	 * The child actions are moved to the clone; this action keeps none afterwards.
	 */
	@Override
	public CompositeUndoableAction clone()
	{
		
		CompositeUndoableAction clonedAction = (CompositeUndoableAction)super.clone();
		Vector clonedChildActions = (Vector)children.clone();
		clonedAction.setChildActions(clonedChildActions);
		children.clear(); // remove all references from the original
		return clonedAction;
	}
	
	public boolean doIt() 
	{
		// Children run before super.doIt(). Their results are ignored, and this always returns
		// true.
		Iterator i = children.iterator();
		
		while ( i.hasNext() ) 
		{
			((LogoAction)i.next()).doIt();
		}
		super.doIt();
		return true;
	}
	
	
	/**
	 * Initialize the depending actions, if any.
	 */ 
	public boolean prepareAction() 
	{
		Iterator i = children.iterator();		
		while ( i.hasNext() ) 
		{
			((LogoAction)i.next()).prepareAction();
		}
		return true;
	}
	
	
	/**
	 * Returns a shallow copy of the selection without the comment figures of selected block
	 * figures. The passed vector is left unchanged.
	 */
	protected Vector prepareSelection( Vector originalSelection ) 
	{
		Vector modifiedSelection = (Vector)originalSelection.clone();
		Enumeration e = originalSelection.elements();		
		Figure figure = null;
		
		while ( e.hasMoreElements() ) 
		{
			figure = (Figure)e.nextElement();
			
			if ( figure instanceof BlockFigure )
			{
				if  ( ( (BlockFigure)figure ).getCommentFigure() != null )
				{
					modifiedSelection.remove( ( (BlockFigure)figure ).getCommentFigure() );
				}
			}
		}
		return modifiedSelection;
	}
	
	
	/**
	 * sets the children of this CompositeUndoableAction
	 */
	public void setChildActions(Vector actionVector)
	{
		this.children = actionVector;
	}
	
	
	public void undoIt() 
	{
		// The owner must be an AbstractLogoDrawingEditor, or this cast fails.
		AbstractLogoDrawingView view = ((AbstractLogoDrawingEditor)getOwner()).view();
		ListIterator i = children.listIterator(children.size());
		Action a = null;
		
		while ( i.hasPrevious() ) 
		{
			a = (Action)i.previous();
			
			// Children that are not UndoableActions are skipped. Each undoable child gets
			// prepareUndo() before undoIt().
			if ( a instanceof UndoableAction ) 
			{
				( (UndoableAction)a ).prepareUndo();
				( (UndoableAction)a ).undoIt();
			}
		}
		// The view is marked modified and refreshed once after all children, and super.undoIt()
		// runs last.
		view.getModel().setModified(true);
		view.setPageNumberForSelection();
		view.drawing().updateConnections();
		view.checkDamage();
		super.undoIt();
	}
}
