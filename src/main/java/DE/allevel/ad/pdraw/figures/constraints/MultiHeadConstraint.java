/*
 * Constraint that owns a set of child constraints and passes insert, delete, move, restore and
 * persistence on to them. Each child's container points back to it, so events raised by a child
 * reach the parent, and the parent then forwards them to every child. Re-entry is stopped by the
 * deleted flag and the moved-vector identity checks in the base class.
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

/**
* <p><b>Beschreibung:</b> constraint fuer alle Elemente mit Childs</p>
*/
public class MultiHeadConstraint extends FigureConstraint{
	static final long serialVersionUID=1L;
	private int serializedDataVersion = 1;
	/**
	 * Child constraints; their container field points to this object.
	 */
	protected HashSet childConstraints;
	protected Point lastMoveVector;
	public MultiHeadConstraint(){
		super();
		childConstraints=new HashSet(10);
	}
	public MultiHeadConstraint(Figure figure){
		super(figure);
		childConstraints=new HashSet(10);
	}
	/**
	 * fuegt ein ChildConstraint(Die einzelnen Bloecke) hinzu
	 * @param child
	 */
	public void addChildConstraint(FigureConstraint child){
		// Stops the loop with setContainer, which calls back here.
		if(childConstraints.contains(child)){return;}
		childConstraints.add(child);
		if(child.getContainer()!=this){child.setContainer(this);}
	}
	/**
	 * super.delete already deletes the children through doDelete; in this second pass each child
	 * returns early because its deleted flag is set.
	 */
	public void delete(){
		super.delete();
		deleteChildren();
	}
	/**
	 * loescht alle kinder
	 */
	public void deleteChildren(){
		Iterator i=childConstraints.iterator();
		while(i.hasNext()){
			((FigureConstraint)i.next()).delete();
		}
	}
	/**
	 * loescht alle kinder
	 * @see FigureConstraint#doDelete()
	 */
	public void doDelete(){
		super.doDelete();
		deleteChildren();
	}
	public void doInsert(Drawing drawing){
		super.doInsert(drawing);
		insertChildren(drawing);
	}
	public void doMove(Dimension moveVector){}
	/**
	 * bekommt alle Figuren dies Constraints
	 * @param figures
	 */
	public void getFigures(Vector figures) {
		// Nested multi-heads add their children's figures and their own; other children add only
		// their figure.
		Iterator childs=childConstraints.iterator();
		FigureConstraint figureConstraint=null;
		while (childs.hasNext()){
			figureConstraint=(FigureConstraint)childs.next();
			if(figureConstraint instanceof MultiHeadConstraint){
				((MultiHeadConstraint)figureConstraint).getFigures(figures);
			}
			else {
				figures.add(figureConstraint.getFigure());
			}
		}
		if (getFigure()!=null){
			figures.add(getFigure());
		}
	}
	/**
	 * fuegt alle Childkonstraints ein
	 */
	protected void insertChildren(Drawing drawing){
		Iterator i=childConstraints.iterator();
		while(i.hasNext()){
			((FigureConstraint)i.next()).insert(drawing);
		}
	}
	/**
	 * moveChildren runs even when super.move returned early for a repeated vector; each child's
	 * own identity check keeps it from moving twice, including the child that started the move
	 * through its container.
	 */
	public void move(Dimension moveVector){
		super.move(moveVector);
		moveChildren(moveVector);
		

	}
	protected void moveChildren(Dimension moveVector){
		Iterator i=childConstraints.iterator();
		while(i.hasNext()){
			((FigureConstraint)i.next()).move(moveVector);
		}
	}
	
	
	/**
	 * Children are read after the base fields, as a count followed by that many constraints, in
	 * the same order write uses.
	 */
	public void read(StorableInput storableInput) throws IOException{
		super.read(storableInput);
		int childCount=storableInput.readInt();
		for(int i=0;i<childCount;i++){
			childConstraints.add(storableInput.readStorable());
		}

	}
	private void restoreChildren(){
			
		Iterator i=childConstraints.iterator();
		FigureConstraint o;
		while(i.hasNext()){
			o =(FigureConstraint)i.next();
			o.undoDelete();
		}
	}
	/**
	 * setzt das Constraint auf nicht deleted
	 * @see FigureConstraint#undoDelete()
	 */
	public void undoDelete(){
		// super.undoDelete clears the flag before restoreChildren, so a child calling
		// container.undoDelete comes back here and returns.
		if (!deleted) return;
		super.undoDelete();
		restoreChildren();
	}
	public void write(StorableOutput storableOutput){
		super.write(storableOutput);
		storableOutput.writeInt(childConstraints.size());
		Iterator i=childConstraints.iterator();
		while(i.hasNext()){
			storableOutput.writeStorable((Storable)i.next());
		}
	}
	/**
	 * bekommt eine Liste aller childconstraints
	 * @return collection childConstraints
	 */
	public Collection getChildConstraints() {
		// Returns the live set, not a copy.
		return childConstraints;
	}
	public void removeSpecialConstraint(FigureConstraint figureConstraint) {
		// Only removes the child from the set; the child's container field still points here.
		childConstraints.remove(figureConstraint);
		
	}
}
