/*
 * Stands for a connection that has been cut into child lines, an input-side line and an
 * output-side line, while it keeps the model link between one InBlockConnector and one
 * OutBlockConnector. connectWithInput and connectWithOutput record these connectors. When one of
 * them changes, they build or reuse a direct FixedElbowConnection that joins the outer ends of the
 * two pieces; it is created in the deleted state. Insert and undo connect the pair in the model,
 * and delete disconnects it. Children are inserted with connection lines last, and read and write
 * store the in, out and direct-connection fields in that order.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterAnalogInBlockConnector;
import DE.allevel.ad.logo.model.ParameterAnalogOutBlockConnector;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.standard.FigureTool;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Iterator;

/**
 * 本类负责把连接线割开的连接线走MULTIHEAD方式。
 * 
 * for the cutted connection
 * 
 */
public class CuttedConnectionConstraint
	extends MultiHeadConstraint
	implements ConnectionConstraint {
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

	protected InBlockConnector inBlockConnector;
	protected OutBlockConnector outBlockConnector;

	protected ConnectionLineConstraint directConnection;

	/**
	 * @see DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint#connectInModel()
	 */
	public void connectInModel() {
		if (inBlockConnector == null || outBlockConnector == null)
		   return ;
		inBlockConnector.connect(outBlockConnector);
	}

	/**
	 * The comparison is made before assignment, so createDirectConnection still sees the previous
	 * pair; on the first call the old value is null and creation returns early.
	 */
	public void connectWithInput(InBlockConnector inConnector) {
		if (inConnector != inBlockConnector) {
			createDirectConnection();
		}
		inBlockConnector = inConnector;
	}

	public void connectWithOutput(OutBlockConnector outConnector) {
		if (outConnector != outBlockConnector) {
			createDirectConnection();
		}
	    outBlockConnector = outConnector;
	}
	/**
	 * 创建直接连接割开线段两端的连接线，创建后处于删除状态。
	 */
	private void createDirectConnection() {
		// Without both connectors there is nothing to bridge, and directConnection stays as it
		// was.
		if (inBlockConnector == null || outBlockConnector == null)
		   return ;
		FixedElbowConnection fec = null;
		// An existing direct connection's figure is reused, so repeated changes do not create more
		// lines.
		if (directConnection != null) {
			fec = (FixedElbowConnection)directConnection.getFigure();
		}
		else 
		{
			fec = new FixedElbowConnection();
		}
		// The last InputLineConstraint and the last OutputLineConstraint found among the children
		// supply the ends to be bridged.
		Iterator i = childConstraints.iterator();
        InputLineConstraint inputLineConstraint = null;
        OutputLineConstraint outputLineConstraint = null;
		FigureConstraint constraint = null;
		while (i.hasNext()) {
			constraint = (FigureConstraint) i.next();
			if (constraint instanceof InputLineConstraint)
			   inputLineConstraint = (InputLineConstraint) constraint;
			if (constraint instanceof OutputLineConstraint)
			   outputLineConstraint = (OutputLineConstraint) constraint;
		}
		// The input piece's end and the output piece's start become the direct line's ends, so it
		// spans the cut.
		Connector end = ((ConnectionFigure) inputLineConstraint.getFigure()).end();
		Connector start = ((ConnectionFigure)outputLineConstraint.getFigure()).start();
		// The points are zeroed; the connectors set the real positions once the line is connected.
		fec.startPoint(0, 0);
		fec.endPoint(0, 0);
		/*
		 * 刚创建的时候，肯定是没有连接上的。
		 */
		fec.connectEnd(end);
		fec.connectStart(start);
        // Deleted at once so the bridge stays off the drawing until it is restored; the constraint
        // is taken after connecting both ends.
        fec.getConstraint().delete();
        directConnection = (ConnectionLineConstraint)fec.getConstraint();
	}

	public void disconnectInModel() {
		if (inBlockConnector != null)
		   inBlockConnector.disconnect(outBlockConnector);
	}

	/**
	 * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#delete()
	 */
	public void doDelete() {
		super.delete();
		// Both connectors are needed before the model link can be removed.
		if (inBlockConnector == null || outBlockConnector == null)
		   return ;
		inBlockConnector.disconnect(outBlockConnector);
	}

	/**
	 * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#doInsert(CH.ifa.draw.framework.Drawing)
	 */
	public void doInsert(Drawing newDrawing) {
		super.doInsert(newDrawing);
		// Both connectors are needed before the pair can be linked in the model.
		if (inBlockConnector == null || outBlockConnector == null)
		   return ;
		inBlockConnector.connect(outBlockConnector);
	}

	/**
	 * @return direct Connection
	 */
	public ConnectionLineConstraint getDirectConnection() {
		// Built lazily on first request; the result is still null if either connector is unknown.
		if (directConnection == null) {
			createDirectConnection();
		}
		return directConnection;
	}

	/**
	 * @see DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint#getInBlockConnector()
	 */
	public InBlockConnector getInBlockConnector() {
		return inBlockConnector;
	}

	/**
	 * @see DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint#getOutBlockConnector()
	 */
	public OutBlockConnector getOutBlockConnector() {
		return outBlockConnector;
	}

	/**
	 * some children have to be inserted after others.
	 * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#insertChildren(CH.ifa.draw.framework.Drawing)
	 */
	public void insertChildren(Drawing newDrawing) {
		// First pass inserts every child that is not a connection line, so the lines inserted in
		// the second pass find their end figures already in the drawing.
		Iterator i = childConstraints.iterator();
		FigureConstraint figureConstraint;
		while (i.hasNext()) {
			figureConstraint = (FigureConstraint) i.next();
			if (figureConstraint instanceof ConnectionLineConstraint)
			   continue;
			figureConstraint.insert(newDrawing);
		}
		i = childConstraints.iterator();
		while (i.hasNext()) {
			figureConstraint = (FigureConstraint) i.next();
			if (figureConstraint instanceof ConnectionLineConstraint)
			   figureConstraint.insert(newDrawing);
		}

	}

	/**
	 * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#move(java.awt.Dimension)
	 */	
	public void move(Dimension moveVector) {
	}

	/**
	 * @param storableInput
	 */
	public void read(StorableInput storableInput) throws IOException {
		// Reads in the same order write stores: input connector, output connector, direct
		// connection.
		super.read(storableInput);
		inBlockConnector = (InBlockConnector) storableInput.readStorable();
		outBlockConnector = (OutBlockConnector) storableInput.readStorable();
		directConnection = (ConnectionLineConstraint) storableInput.readStorable() ;
	}

	/**
	 * @param newDirectConnection
	 */
	public void setDirectConnection(
		ConnectionLineConstraint newDirectConnection) {
		directConnection = newDirectConnection;
	}

	/**
	 * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#undoDelete()
	 */
	public void undoDelete() {
		super.undoDelete();
		if (inBlockConnector == null || outBlockConnector == null)
		   return ;
		OutBlockConnector previousConnector =
			inBlockConnector.getLinkedConnector();
		// If the input is already linked to this output, there is nothing to rebuild.
		if (previousConnector != null && previousConnector == outBlockConnector)
		   return ;
		/*
		 * 需要重建参数连接线。
		 */
		inBlockConnector.connect(outBlockConnector);
		// For an analog parameter pair, the fixed parameter line is redrawn through FigureTool
		// after reconnecting.
		if (inBlockConnector instanceof ParameterAnalogInBlockConnector && outBlockConnector instanceof ParameterAnalogOutBlockConnector)
        {
		    FigureTool.processFixedLine((ParameterAnalogInBlockConnector)inBlockConnector, (ParameterAnalogOutBlockConnector)outBlockConnector);
        }
	}
	/**
	 * @param storableOutput
	 */
	public void write(StorableOutput storableOutput) {
		// The order must match read.
		super.write(storableOutput);
		storableOutput.writeStorable(inBlockConnector);
		storableOutput.writeStorable(outBlockConnector);
		storableOutput.writeStorable(directConnection);
	}

}
