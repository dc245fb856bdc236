/*
 * Ties a figure to a constraint node that links to neighbouring constraints and may sit inside a
 * MultiHeadConstraint container. Delete runs the doDelete hook, tells each neighbour to drop its
 * link to this node, then deletes the container. Move forwards to the container, runs doMove, then
 * notifies neighbours. Subclasses change behaviour through the doDelete, doInsert and doMove
 * hooks, and read and write use the same field order.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Dimension;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class FigureConstraint implements Serializable, Storable {

	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;
	/**
	 * Neighbour constraints. Because it is a set, linking the same neighbour twice keeps one
	 * entry, and addBidirectionalLink keeps both sides in step.
	 */
	protected HashSet linkedObjects;
	protected Figure figure;
	protected boolean deleted = false;
	public MultiHeadConstraint container = null;
	protected boolean inDrawing = false;
	/**
	 * Compared by identity in move to spot a move that has already been handled.
	 */
	protected Dimension lastMoveVector;
	protected Drawing fDrawing;

	public FigureConstraint() {
		linkedObjects = new HashSet(10);
	}

	public FigureConstraint(Figure figure) {
		this();
		this.figure = figure;
		// The drawing is cached only when the figure already sits in a Drawing; otherwise
		// getDrawing tries again later. The figure must not be null here.
		if (figure.container() instanceof Drawing) {
			fDrawing = (Drawing) figure.container();
		}
	}

	public void addBidirectionalLink(FigureConstraint linkedObject) {
		addLink(linkedObject);
		linkedObject.addLink(this);
	}

	protected void addLink(FigureConstraint linkedObject) {
		linkedObjects.add(linkedObject);
	}

	public void delete() {
		if (deleted) {
			return;
		}

		// The flag is set before the hooks run, so a delete that reaches this node again through
		// the container or a neighbour returns at the check above.
		deleted = true;
		inDrawing = false;

		doDelete();

		informNeighboursFromDelete();

		// The container is deleted only after the neighbours have been told.
		if (container != null) {
			container.delete();
		}
	}

	public void doDelete() {
	}

	public void doInsert(Drawing drawing) {
		this.fDrawing = drawing;
	}

	public void doMove(Dimension moveVector) {
	}

	public MultiHeadConstraint getContainer() {
		return container;
	}

	protected Drawing getDrawing() {
		if (fDrawing == null && figure.container() instanceof Drawing)
			fDrawing = (Drawing) figure.container();

		return fDrawing;
	}

	public Figure getFigure() {
		return figure;
	}

	public FigureConstraint getTopLevelConstraint() {
		// Follows the container chain up to the outermost constraint, which has no container.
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
		// iterate over a copy, neighbours remove their links while being informed
		Iterator i = new ArrayList(linkedObjects).iterator();
		while (i.hasNext()) {
			((FigureConstraint) i.next()).linkedObjectDeleted(this);
		}
	}

	protected void informNeighboursFromMove(Dimension moveVector) {
		Iterator i = linkedObjects.iterator();
		while (i.hasNext()) {
			((FigureConstraint) i.next()).linkedObjectMoved(this, moveVector);
		}
	}

	protected void informNeighboursFromRestore() {
		// Iterates over a copy, so a neighbour's reaction can change this set without breaking the
		// iteration.
		HashSet clonedLinkedObjects = (HashSet) linkedObjects.clone();
		Iterator i = clonedLinkedObjects.iterator();
		while (i.hasNext()) {
			((FigureConstraint) i.next()).linkedObjectRestored(this);
		}
	}

	public void insert(Drawing drawing) {
		// Repeated inserts are ignored, and an insert clears the deleted flag.
		if (inDrawing) {
			return;
		}
		doInsert(drawing);
		deleted = false;
		inDrawing = true;
	}

	public boolean isDeleted() {
		return deleted;
	}

	void linkedObjectDeleted(FigureConstraint neighbour) {
		removeLink(neighbour);
	}

	void linkedObjectMoved(FigureConstraint neighbour, Dimension moveVector) {
	}

	void linkedObjectRestored(FigureConstraint neighbour) {
		// The link that linkedObjectDeleted removed comes back, and a deleted node is revived
		// along with its neighbour.
		addLink(neighbour);
		if (deleted == true) {
			undoDelete();
		}
	}

	public void move(Dimension moveVector) {
		// the same vector instance means this move has already been handled
		if (lastMoveVector == moveVector) {
			return;
		}
		lastMoveVector = moveVector;

		// Reached only once per vector instance. If the move returns here through the container or
		// a neighbour, the identity check ends it.
		if (container != null) {
			container.move(moveVector);
		}

		doMove(moveVector);

		informNeighboursFromMove(moveVector);
	}

	public void read(StorableInput storableInput) throws IOException {
		// Reads fields in exactly the order that write stores them.
		container = (MultiHeadConstraint) storableInput.readStorable();
		deleted = storableInput.readBoolean();
		figure = (Figure) storableInput.readStorable();
		int size = storableInput.readInt();
		linkedObjects = new HashSet(5);
		FigureConstraint c;
		for (int i = 0; i < size; i++) {
			c = (FigureConstraint) storableInput.readStorable();
			// A live constraint restores the back-link in each neighbour. A deleted one records
			// only its own side, matching what delete had removed.
			if (deleted == false) {
				addBidirectionalLink(c);
			} else
				addLink(c);
		}
	}

	public void removeBirectionalLink(FigureConstraint linkedObject) {
		// Removes the link in both directions, unlike removeLink.
		linkedObjects.remove(linkedObject);
		linkedObject.removeLink(this);
	}

	void removeLink(FigureConstraint linkedObject) {
		linkedObjects.remove(linkedObject);
	}

	public void setContainer(MultiHeadConstraint newContainer) {
		container = newContainer;
		// newContainer must not be null, because this node is registered as one of its children.
		newContainer.addChildConstraint(this);
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setDrawing(Drawing drawing) {
		fDrawing = drawing;
	}

	public void setFigure(Figure figure) {
		this.figure = figure;
	}

	public void undoDelete() {
		// Clears the deleted flag up the container chain but does not restore links or the
		// inDrawing flag.
		deleted = false;
		if (container != null) {
			container.undoDelete();
		}
	}

	public void write(StorableOutput storableOutput) {
		storableOutput.writeStorable(container);
		storableOutput.writeBoolean(deleted);
		storableOutput.writeStorable(figure);
		// The count comes before the links so that read knows how many to load.
		storableOutput.writeInt(linkedObjects.size());
		Iterator i = linkedObjects.iterator();
		while (i.hasNext()) {
			storableOutput.writeStorable((Storable) i.next());
		}

	}
}
