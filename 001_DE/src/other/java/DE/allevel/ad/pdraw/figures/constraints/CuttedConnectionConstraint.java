/*
 * Pairs the two halves of a cut connection, held as an input-line child and an output-line child,
 * and mirrors that pairing in the logic model by linking its in-block connector to its out-block
 * connector. The line constraints report their connectors through connectWithInput and
 * connectWithOutput. Once both are known, createDirectConnection joins the input line's end
 * connector to the output line's start connector with one elbow connection. Insert and undo relink
 * the model, and delete unlinks it.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Iterator;

public class CuttedConnectionConstraint extends MultiHeadConstraint 
	implements ConnectionConstraint{
	/**
	 * Model connectors of the two halves; the model link is made or undone only while both are
	 * non-null.
	 */
	protected InBlockConnector inBlockConnector;
	protected OutBlockConnector outBlockConnector;
	protected ConnectionLineConstraint directConnection;
	public void connectInModel() {
		if((inBlockConnector != null) && (outBlockConnector != null))
			inBlockConnector.connect(outBlockConnector);
	}

	/**
	 * The direct connection is rebuilt only when the connector changes, and the rebuild runs
	 * before the field is assigned, so it sees the previous value.
	 */
	public void connectWithInput(InBlockConnector ibc) {
		if(ibc != inBlockConnector)
		{
			createDirectConnection();
		}
		inBlockConnector = ibc;
		
	}

	public void connectWithOutput(OutBlockConnector obc) {
		if(obc != outBlockConnector)
		{
			createDirectConnection();
		}
		outBlockConnector = obc;
		
	}
	
	private void createDirectConnection()
	{
		if((inBlockConnector == null) || (outBlockConnector == null))
			return;
		FixedElbowConnection fec=null;
		if(directConnection != null)
			fec = (FixedElbowConnection)directConnection.getFigure();
		else 
			fec = new FixedElbowConnection();
		
		//search for children
		Iterator i= childConstraints.iterator();
		InputLineConstraint inputLineConstraint=null;
		OutputLineConstraint outputLineConstraint=null;
		FigureConstraint constraint=null;
		// Expects one InputLineConstraint and one OutputLineConstraint among the children; if
		// several of a kind exist, whichever the set yields last is used.
		while (i.hasNext())
		{
			constraint = (FigureConstraint)i.next();
			if(constraint instanceof InputLineConstraint)
				inputLineConstraint = (InputLineConstraint)constraint;
			if(constraint instanceof OutputLineConstraint)
				outputLineConstraint = (OutputLineConstraint)constraint;
		}
		Connector end =((ConnectionFigure)inputLineConstraint.getFigure()).end();
		Connector start =((ConnectionFigure)outputLineConstraint.getFigure()).start();
		
		fec.startPoint(0,0);
		fec.endPoint(0,0);
		fec.connectEnd(end);
		fec.connectStart(start);
		
		fec.getConstraint().delete();
		directConnection = (ConnectionLineConstraint)fec.getConstraint();
		
	}

	public void disconnectInModel() {
		if(inBlockConnector != null)
			inBlockConnector.disconnect(outBlockConnector);
		
	}
	public void doDelete() {
		// Calls the inherited delete, which in MultiHeadConstraint also deletes every child,
		// before unlinking the model connectors.
		super.delete();
		if((inBlockConnector != null) && (outBlockConnector !=null))
			inBlockConnector.disconnect(outBlockConnector);
	}
	public void doInsert(Drawing drawing) {
		// The inherited insert calls insertChildren, which this class overrides, and only then is
		// the model link made.
		super.doInsert(drawing);
		if((inBlockConnector != null) && (outBlockConnector !=null))
			inBlockConnector.connect(outBlockConnector);
	}


	/**
	 * @return Returns the directConnection.
	 */
	public ConnectionLineConstraint getDirectConnection() {
		if(directConnection != null)
			return directConnection;
		createDirectConnection();
		
		return directConnection;
	}
	/**
	 * @return Returns the inBlockConnector.
	 */
	public InBlockConnector getInBlockConnector() {
		return inBlockConnector;
	}
	/**
	 * @return Returns the outBlockConnector.
	 */
	public OutBlockConnector getOutBlockConnector() {
		return outBlockConnector;
	}
	/**
	 * Two passes over the unordered child set: every child that is not a ConnectionLineConstraint
	 * goes first, then every connection line, so lines always follow the other children.
	 */
	public void insertChildren(Drawing drawing) {
		Iterator i = childConstraints.iterator();
        while(i.hasNext()){
            FigureConstraint figureConstraint = 
            	(FigureConstraint)i.next();
            //don't insert connection lines
            if(!(figureConstraint instanceof ConnectionLineConstraint))
            	figureConstraint.insert(drawing);
        }
        i = childConstraints.iterator();
        //insert connection lines
        while(i.hasNext()){
            FigureConstraint figureConstraint = 
            	(FigureConstraint)i.next();
            if(figureConstraint instanceof ConnectionLineConstraint)
            	figureConstraint.insert(drawing);
        }
	}
	/**
	 * Left empty, so moving this group neither moves its own figure nor forwards the move to its
	 * children, unlike the inherited move.
	 */
	public void move(Dimension moveVector) {
    }
    
	/**
	 * @see CH.ifa.draw.framework.Figure#read(StorableInput)
	 */
	public void read(StorableInput storableInput) throws IOException {
		// Fields are read in the order write stores them: inherited data, in connector, out
		// connector, direct connection; changing one side requires changing the other.
		super.read(storableInput);
		inBlockConnector = (InBlockConnector)storableInput.readStorable();
		outBlockConnector = (OutBlockConnector)storableInput.readStorable();
		directConnection= (ConnectionLineConstraint)storableInput.readStorable();
	}
	public void setDirectConnection(ConnectionLineConstraint newDirectConnection) {
		directConnection = newDirectConnection;
	}
	
	public void undoDelete() {
		super.undoDelete();
		if((inBlockConnector != null) && (outBlockConnector != null))
			inBlockConnector.connect(outBlockConnector);
	}
	/**
	 * @see CH.ifa.draw.framework.Figure#write(StorableOutput)
	 */
	public void write(StorableOutput storableOutput)
	{
		super.write(storableOutput);
		storableOutput.writeStorable(inBlockConnector);
		storableOutput.writeStorable(outBlockConnector);
		storableOutput.writeStorable(directConnection);
	}
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;
}
