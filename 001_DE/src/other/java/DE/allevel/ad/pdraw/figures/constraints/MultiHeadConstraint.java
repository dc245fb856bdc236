/*
 * Holds a set of child constraints under one head constraint and forwards delete, undo, insert,
 * move and storage to each child after handling its own part. Children are kept in a HashSet, so
 * duplicates are ignored and the order of visits is unspecified. Moves go through move, which
 * shifts the head and then every child, while doMove is left empty.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class MultiHeadConstraint extends FigureConstraint{
   protected HashSet childConstraints;
    protected Point lastMoveVector;
    public MultiHeadConstraint(Figure figure){
        super(figure);
        childConstraints = new HashSet(10);
    }
    public MultiHeadConstraint(){
        super();
        childConstraints = new HashSet(10);
    }
    /**
     * Duplicates are ignored, and the back-reference is set only when the child points elsewhere,
     * so a child already naming this container is not set again.
     */
    public void addChildConstraint(FigureConstraint child){
        if(childConstraints.contains(child))
            return;
        childConstraints.add(child);
        if(child.getContainer() != this)
            child.setContainer(this);
    }
    /**
     * The head is deleted before its children.
     */
    public void delete(){
        super.delete();
        deleteChildren();
    }
    public void deleteChildren(){
        Iterator i = childConstraints.iterator();
        while(i.hasNext()){
            ((FigureConstraint)i.next()).delete();
        }
    }
    public void doDelete(){
        super.doDelete();
        deleteChildren();
    }
    public void doInsert(Drawing drawing) {
		super.doInsert(drawing);
		insertChildren(drawing);
	}



	/** 
     * Do the actual move operation.
     *<p>Implemented empty to avoid moving figure twice.
     * @param moveVector the move vector
     */
    public void doMove(Dimension moveVector){
    }
    
    /* (non-Javadoc)
     * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#getFigures(java.util.Vector)
     */
    public void getFigures(Vector figures) {
//    	 loop through children to find MultiHeads
        Iterator childs = childConstraints.iterator();
        FigureConstraint figureConstraint = null;
        // Flattens the tree: nested multi-heads add their own leaves and head figure, leaves add
        // their figure, and this head's figure goes last if present; a head with one nested head
        // holding two leaves yields both leaves, the nested head, then this head.
        while (childs.hasNext()){
            figureConstraint = (FigureConstraint)childs.next();
            if(figureConstraint instanceof MultiHeadConstraint){
            	//nested multihead: collect its figures
            	((MultiHeadConstraint)figureConstraint).getFigures(figures);
            }
            else{
            	//leaf
            	figures.add(figureConstraint.getFigure());
            }
        }
        //add own figure if this is the multihead
        if(getFigure() != null)
        	figures.add(getFigure());
    }
    protected void insertChildren(Drawing drawing) {
		Iterator i = childConstraints.iterator();
        while(i.hasNext()){
            FigureConstraint figureConstraint = 
            	(FigureConstraint)i.next();
            
        		figureConstraint.insert(drawing);
        }
	}
public void move(java.awt.Dimension moveVector)
{
    super.move(moveVector);
    moveChildren(moveVector);
}
protected void moveChildren(Dimension moveVector) {
	    Iterator i = childConstraints.iterator();
        while(i.hasNext()){
            ((FigureConstraint)i.next()).move(moveVector);
        }
}
    /**
     * @see CH.ifa.draw.framework.Figure#read(StorableInput)
     */
    public void read(StorableInput storableInput) throws IOException {
        super.read(storableInput);
        // Reads the count written by write, then that many children; they are added directly
        // rather than through addChildConstraint, so setContainer is not called here.
        int childCount = storableInput.readInt();
        for (int i = 0; i < childCount; i++)
            childConstraints.add(storableInput.readStorable());
    }
    
    private void restoreChildren(){
        Iterator i = childConstraints.iterator();
        while(i.hasNext()){
            ((FigureConstraint)i.next()).undoDelete();
        }
    }
    public void undoDelete()
    {
        // Returns early when not deleted, so an undo on a live group does not restore its
        // children.
        if(!deleted)
            return;
        super.undoDelete();
        restoreChildren();
    }
	/**
     * @see CH.ifa.draw.framework.Figure#write(StorableOutput)
     */
    public void write(StorableOutput storableOutput)
    {
        super.write(storableOutput);
        // The size goes first so read knows how many children follow.
        storableOutput.writeInt(childConstraints.size());
        Iterator i = childConstraints.iterator();
        while(i.hasNext()){
            storableOutput.writeStorable((Storable)i.next());
        }
    }
    
    /**
     * @return Collection
     */
    public Collection getChildConstraints() {
        // Returns the live set, not a copy, so changes made by callers alter this constraint's
        // children.
        return childConstraints;
    }
    static final long serialVersionUID = 1L;
    private int serializedDataVersion = 1;
}
