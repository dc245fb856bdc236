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
 * Base class of constraints that are attached to a figure and linked to other constraints.
 * Moving, deleting or restoring a constraint informs the linked constraints, so they can
 * update themselves.
 */
public class FigureConstraint implements Serializable, Storable {
	/**
	 * Linked constraints are notified when this one moves, is deleted or is restored; the
	 * container follows this constraint's move, delete and undoDelete.
	 */
	static final long			serialVersionUID	= 1L;
	protected HashSet linkedObjects;
	protected Figure figure;
	protected boolean deleted = false;
	public MultiHeadConstraint container;
	protected boolean inDrawing = false;
	protected Dimension lastMoveVector;
	protected Drawing fDrawing;

	/**
	 * Constructor without a figure
	 */
	public FigureConstraint() {
		linkedObjects = new HashSet(10);
	}

	/**
	 * Constructor for the given figure
	 */
	public FigureConstraint(Figure figure) {
		this();
		this.figure = figure;
		// The drawing is set here only for a figure placed directly in a Drawing; otherwise
		// getDrawing() resolves it later. The figure must not be null.
		if (figure.container() instanceof Drawing) {
			fDrawing = (Drawing)figure.container();
		}
	}

	/**
	 * adds a link to another constraint.
	 * Remind: the linkedObjects are no longer only hidden connectors!
	 * @param linkedObject
	 */
	public void addBidirectionalLink(FigureConstraint linkedObject) {
		// Links both ways so each side is notified of the other's changes. HashSet ignores a link
		// that already exists.
		addLink(linkedObject);
		linkedObject.addLink(this);
	}

	/**
	 * Adds a constraint to the linked objects.
	 *
	 * @param linkedObject The linkedObject to add
	 */
	protected void addLink(FigureConstraint linkedObject) {
		linkedObjects.add(linkedObject);
	}

	public void delete() {
		if (deleted) {
			return; // avoid endless loop
		}
		// Set before doDelete and the notifications, so that a neighbour or the container calling
		// delete() back on this constraint returns at once.
		deleted = true;
		inDrawing = false;
		doDelete();
		informNeighboursFromDelete();
		// The container is deleted only after the neighbours have been informed.
		if (container != null) {
			container.delete();
		}
	}

	public void doDelete() {
	}

	public void doInsert(Drawing drawing) {
		fDrawing = drawing;
	}

	public void doMove(Dimension moveVector) {
	}

	public MultiHeadConstraint getContainer() {
		return container;
	}

	protected Drawing getDrawing() {
		// Resolved lazily and cached. It stays null when the figure is neither directly in a
		// Drawing nor a MiniBlockFigure.
		if (fDrawing == null) {
			if (figure.container() instanceof Drawing) {
				fDrawing = (Drawing)figure.container();
			} else if (figure instanceof EditUDFFigure.MiniBlockFigure) {
				// A MiniBlockFigure sits inside an EditUDFFigure, whose container is taken as the
				// drawing.
				fDrawing = (Drawing)((EditUDFFigure)figure.container()).container();
			}
		}
		return fDrawing;
	}

	public Figure getFigure() {
		return figure;
	}

	public FigureConstraint getTopLevelConstraint() {
		// Follows the container chain up to the outermost constraint.
		if (container != null) {
			return container.getTopLevelConstraint();
		} else {
			return this;
		}
	}

	public boolean inDrawing() {
		return false;
	}

	protected void informNeighboursFromDelete() {
		Iterator i = new ArrayList(linkedObjects).iterator(); // new list to avoid java.util.ConcurrentModificationException (object removed itself from the hashset)
		while (i.hasNext()) {
			((FigureConstraint)i.next()).linkedObjectDeleted(this);
		}
	}

	protected void informNeighboursFromMove(Dimension moveVector) {
		// Iterates the live set, so a linkedObjectMoved override must not add or remove links, or
		// the iterator throws ConcurrentModificationException.
		Iterator i = linkedObjects.iterator();
		while (i.hasNext()) {
			((FigureConstraint)i.next()).linkedObjectMoved(this, moveVector);
		}
	}

	protected void informNeighboursFromRestore() {
		// A copy is iterated so that links added while neighbours restore cannot disturb the loop.
		HashSet clonedLinkedObjects = (HashSet)linkedObjects.clone();
		Iterator i = clonedLinkedObjects.iterator();
		while (i.hasNext()) {
			((FigureConstraint)i.next()).linkedObjectRestored(this);
		}
	}

	public void insert(Drawing drawing) {
		// Repeated inserts are ignored until delete() clears inDrawing.
		if (inDrawing) { // already inserted
			return;
		}
		doInsert(drawing);
		deleted = false;
		inDrawing = true;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Do work after deleting only on specific constraints.
	 * Constraints can delete themself if they are no longer valid because they have no more
	 * corresponding existing figures to connect, e.g. deleted connectors.
	 * @param neighbour
	 */
	void linkedObjectDeleted(FigureConstraint neighbour) {
		removeLink(neighbour); // this has to be done by every connector
	}

	/**
	 * Do work after moving the linked object.
	 * @param neighbour
	 * @param moveVector
	 */
	void linkedObjectMoved(FigureConstraint neighbour, Dimension moveVector) {
	}

	void linkedObjectRestored(FigureConstraint neighbour) {
		addLink(neighbour); // undo informNeighboursFromDelete()
		if (deleted) {
			undoDelete();
		}
	}

	/**
	 * Moves the container and this constraint by the move vector and informs all linked objects.
	 */
	public void move(Dimension moveVector) {
		// avoid endless loop
		if (lastMoveVector == moveVector) {
			return;
		}
		// Compared by reference: passing the same Dimension instance around the links stops a
		// cycle, while a new Dimension with equal values moves again. The same instance given
		// twice in a row moves only once.
		lastMoveVector = moveVector;
		if (container != null) {
			container.move(moveVector);
		}
		doMove(moveVector);
		// inform all linked objects about moving
		informNeighboursFromMove(moveVector);
	}

	/**
	 * reads the constraint from the file including references and linked objects.
	 */
	public void read(StorableInput storableInput) throws IOException {
		// Reads in the order write() stores: container, deleted flag, figure, link count, linked
		// constraints.
		container = (MultiHeadConstraint)storableInput.readStorable();
		deleted = storableInput.readBoolean();
		figure = (Figure)storableInput.readStorable();
		int size = storableInput.readInt();
		linkedObjects = new HashSet(5);
		for (int i = 0; i < size; i++) {
			FigureConstraint c = (FigureConstraint)storableInput.readStorable();
			// A live constraint registers itself at each neighbour again. A deleted one keeps only
			// its own link, because deleting removed it from the neighbours' sets.
			if (!deleted) {
				addBidirectionalLink(c);
			} else {
				addLink(c);
			}
		}
	}

	public void removeBirectionalLink(FigureConstraint linkedObject) {
		linkedObjects.remove(linkedObject);
		linkedObject.removeLink(this);
	}

	/**
	 * removes a link to another constraint.
	 * Remind: the linkedObjects are no longer only hidden connectors!
	 * @param linkedObject
	 */
	void removeLink(FigureConstraint linkedObject) {
		linkedObjects.remove(linkedObject);
	}

	public void setContainer(MultiHeadConstraint newContainer) {
		container = newContainer;
		// newContainer must not be null; it is told about this child.
		newContainer.addChildConstraint(this);
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setDrawing(Drawing drawing)
	{
		fDrawing = drawing;
	}

	public void setFigure(Figure figure) {
		this.figure = figure;
	}

	public void undoDelete() {
		deleted = false;
		// Propagates up the container chain; inDrawing is left unchanged.
		if (container != null) {
			container.undoDelete();
		}
	}

	/**
	 * stores the constraint including references and linked objects.
	 */
	public void write(StorableOutput storableOutput) {
		// The order must match read().
		storableOutput.writeStorable(container);
		storableOutput.writeBoolean(deleted);
		storableOutput.writeStorable(figure);
		storableOutput.writeInt(linkedObjects.size());
		Iterator i = linkedObjects.iterator();
		while (i.hasNext()) {
			storableOutput.writeStorable((Storable)i.next());
		}
	}

	public HashSet getLinkedObjects() {
		return linkedObjects;
	}

	public void setInDrawing(boolean inDrawing) {
		this.inDrawing = inDrawing;
	}
}
