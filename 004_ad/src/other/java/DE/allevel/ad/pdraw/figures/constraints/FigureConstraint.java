/*
 * Base constraint tied to one figure: it keeps a set of linked neighbour constraints and an
 * optional container, and passes delete, move and restore events between them. delete sets the
 * deleted flag, runs the doDelete hook, tells each neighbour (which drops the link) and then
 * deletes the container. move forwards to the container, runs doMove and informs neighbours, while
 * undoDelete clears the flag and walks up the container chain. read and write store the container,
 * the deleted flag, the figure and the links in one fixed order.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.udf.EditUDFFigure;

import java.awt.Dimension;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
*<br><b>Beschreibung :</b> basis Constraintelement jeder Figur</br>
*/

public class FigureConstraint implements Serializable, Storable{
	/**
	 * Set by insert and cleared by delete, so a second insert without a delete in between does
	 * nothing.
	 */
	protected boolean inDrawing = false;

	static final long serialVersionUID = 1L;
	/**
	 * Neighbour constraints; as a HashSet, linking the same neighbour twice keeps one entry.
	 */
	protected HashSet linkedObjects;
	protected Figure figure;
	protected boolean deleted=false; 
	/**
	 * Enclosing constraint; setContainer also registers this object as its child.
	 */
	public MultiHeadConstraint container;
	
	/**
	 * Holds the last vector object handled, so move stops when the same Dimension instance comes
	 * back through the container or the neighbours.
	 */
	protected Dimension lastMoveVector;
	/**
	 * Cached drawing, filled by the constructor, doInsert, setDrawing or lazily by getDrawing.
	 */
	protected Drawing fDrawing;
	public FigureConstraint(){
		linkedObjects=new HashSet(10);
	}
	/**
	 * figure must not be null, because its container is read here.
	 */
	public FigureConstraint(Figure figure){
		this();
		this.figure=figure;
		if(figure.container() instanceof Drawing){
			fDrawing=(Drawing)figure.container();
		}
	}
	public void addBidirectionalLink(FigureConstraint linkedObject){
		addLink(linkedObject);
		linkedObject.addLink(this);
	}
	protected void addLink(FigureConstraint linkedObject){
		linkedObjects.add(linkedObject);
	}
	/**
	 * The flag is set before doDelete so that a delete coming back from the container or a
	 * neighbour returns at once; for example, a container deleting its children reaches
	 * container.delete again and stops here.
	 */
	public void delete(){

		if(deleted){return;}
		deleted=true;
		inDrawing = false;
		doDelete();
		informNeighboursFromDelete();
		if(container!=null){
			container.delete();
		}
	}
	/**
	 * führt das Löschen aus
	 */
	public void doDelete(){}
	/**
	 * führt das Einfügen aus
	 */
	public void doInsert(Drawing drawing){
		fDrawing=drawing;
	}

	public void doMove(Dimension moveVector){}
	public MultiHeadConstraint getContainer(){
		return container;
	}
	/**
	 * For a MiniBlockFigure the drawing is two levels up: the figure's container is an
	 * EditUDFFigure, whose container is the drawing. If neither case applies, this returns null.
	 */
	protected Drawing getDrawing(){
		if(fDrawing==null){
			if(figure.container()instanceof Drawing){
				fDrawing=(Drawing)figure.container();
			}
			else if(figure instanceof EditUDFFigure.MiniBlockFigure){
				fDrawing=(Drawing)((EditUDFFigure)figure.container()).container();
			}
		}
		return fDrawing;
	}
	public Figure getFigure(){return figure;}
	
	public FigureConstraint getTopLevelConstraint(){
		if (container!=null){
			return container.getTopLevelConstraint();
		}
		else{
			return this;
		}

	}
	protected void informNeighboursFromDelete(){
		// Loops over a copy, because a neighbour's reaction can call back into this object and
		// remove entries from linkedObjects during the loop.
		Iterator i=new ArrayList(linkedObjects).iterator();
        while(i.hasNext()){
        	((FigureConstraint)i.next()).linkedObjectDeleted(this);
        }
	}
	/**
	 * benachrichtigt alle Nachbarn dass das Objekt verschoben wurde
	 * @param moveVector
	 */
	protected void informNeighboursFromMove(Dimension moveVector){
		Iterator i=linkedObjects.iterator();
        while(i.hasNext()){
        	((FigureConstraint)i.next()).linkedObjectMoved(this,moveVector);
        }
	}
	protected void informNeighboursFromRestore(){
		// Uses a shallow clone, so link changes made by a neighbour's callback do not disturb the
		// iteration.
		HashSet clonedLinkedObjects=(HashSet)linkedObjects.clone();
		Iterator i=clonedLinkedObjects.iterator();
        while(i.hasNext()){
        	((FigureConstraint)i.next()).linkedObjectRestored(this);
        }
	}
	public void insert(Drawing drawing){
		if ( inDrawing ) return;
		doInsert(drawing);
		deleted=false;
		inDrawing = true;
	}
	
	public boolean inDrawing() {
		return  false;
	}
	
	public boolean isDeleted(){
		return deleted;
	}
	/**
	 * Drops the link on this side only; the neighbour still lists this object.
	 */
	void linkedObjectDeleted(FigureConstraint neighbour){
		removeLink(neighbour);
	}
	void linkedObjectMoved(FigureConstraint neighbour,Dimension moveVector){}
	/**
	 * Also restores itself if it was deleted, so one restore can spread across the link graph.
	 */
	void linkedObjectRestored(FigureConstraint neighbour){
		addLink(neighbour);
		if(deleted){
			undoDelete();
		}
	}
	/**
	 * verschiebt die Einheit
	 * @param moveVector
	 */
	public void move(Dimension moveVector){

		if(lastMoveVector==moveVector){return;}
		lastMoveVector=moveVector;
		if(container!=null){
			container.move(moveVector);
		}
		doMove(moveVector);
		informNeighboursFromMove(moveVector);
	}
	/**
	 * The read order must match write. Without the deleted flag, links are made in both directions
	 * so neighbours point back; with it, only one side is linked, and a restore adds the other
	 * side later.
	 */
	public void read(StorableInput storableInput) throws IOException{
		container=(MultiHeadConstraint)storableInput.readStorable();
		deleted=storableInput.readBoolean();
		figure=(Figure)storableInput.readStorable();
		int size=storableInput.readInt();
		linkedObjects=new HashSet(5);
		FigureConstraint c;
		for ( int i=0;i<size;i++){
			c=((FigureConstraint)storableInput.readStorable());
			if(!deleted){
				addBidirectionalLink(c);
			}
			else{
				addLink(c);
			}

		}
	}
	
	public void removeBirectionalLink(FigureConstraint linkedObject){
		linkedObjects.remove(linkedObject);
		linkedObject.removeLink(this);	
	}
	void removeLink(FigureConstraint linkedObject){
		linkedObjects.remove(linkedObject);	
	}
	/**
	 * newContainer must not be null. Because container is set first, addChildConstraint does not
	 * call back here a second time.
	 */
	public void setContainer(MultiHeadConstraint newContainer){
		container=newContainer;
		newContainer.addChildConstraint(this);
	}
	
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	public void setDrawing(Drawing drawing){
		fDrawing=drawing;
	}
	public void setFigure(Figure figure) {
		this.figure = figure;
	}
	
	/**
	 * Clears only the deleted flag up the container chain; neighbours are not told.
	 */
	public void undoDelete(){
		deleted=false;
		if(container!=null){
			container.undoDelete();
		}
	}
	
	public void write(StorableOutput storableOutput){
		storableOutput.writeStorable(container);
		storableOutput.writeBoolean(deleted);
		storableOutput.writeStorable(figure);
		storableOutput.writeInt(linkedObjects.size());
		Iterator i=linkedObjects.iterator();
		while(i.hasNext()){
			storableOutput.writeStorable((Storable)i.next());
		}
	}
	/**
	 * Returns the live set, so changes made by callers affect this constraint.
	 */
	public HashSet getLinkedObjects() {
		return linkedObjects;
	}
	public void setInDrawing(boolean inDrawing) {
		this.inDrawing = inDrawing;
	}
 
}
