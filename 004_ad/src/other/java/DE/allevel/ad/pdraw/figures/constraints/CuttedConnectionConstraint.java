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

public class CuttedConnectionConstraint extends MultiHeadConstraint 
	implements ConnectionConstraint{

	static final long serialVersionUID=1L;
	private int serializedDataVersion = 1;
	protected InBlockConnector inBlockConnector;
	protected OutBlockConnector outBlockConnector;
	protected ConnectionLineConstraint directConnection;
	
	/**
	 * verbindet die Ein -bzw. Austritte der einzelnen Constraint-Paare
	 * in beiden Modellen
	 */
	public void connectInModel(){
		// The model link is made only when both connectors are set; with either one missing this
		// does nothing.
		if( (inBlockConnector!=null) && (outBlockConnector!=null)){
			inBlockConnector.connect(outBlockConnector);
		}
	}
	/**
	 * setzt einen neuen Eintritt,
	 * wenn sich die Verbindung ändert wird eine neue DirectConnection Linie erzeugt
	 * @param ibc
	 */
	public void connectWithInput(InBlockConnector ibc){
		// Connectors are compared by reference. Setting the same connector again leaves the direct
		// line alone. The line is rebuilt before the field is assigned.
		if(ibc!=inBlockConnector){createDirectConnection();}
		inBlockConnector=ibc;
	}
	/**
	 * setzt einen neuen Austritt
	 * Wenn sich die Verbindung ändert wird eine neue DirectConnection Linie erzeugt
	 * @param obc
	 */
	public void connectWithOutput(OutBlockConnector obc){
		if(obc!=outBlockConnector){createDirectConnection();}
		outBlockConnector=obc;
	}
	/**
	 * Builds or reuses the elbow line that joins the input line's end connector to the output
	 * line's start connector. It returns early unless both block connectors are set.
	 */
	private void createDirectConnection(){
		if(inBlockConnector==null||outBlockConnector==null){return;}
		FixedElbowConnection fec=null;
		// An existing direct line figure is reconnected rather than replaced, so directConnection
		// keeps the same figure.
		if(directConnection!=null){
			fec=(FixedElbowConnection)directConnection.getFigure();
		}
		else{
			fec=new FixedElbowConnection();
		}
		Iterator i=childConstraints.iterator();
		InputLineConstraint inputLineConstraint=null;
		OutputLineConstraint outputLineConstraint=null;
		FigureConstraint constraint=null;
		// If several children share a type, the last one found is kept. Child order follows the
		// HashSet.
		while(i.hasNext()){
			constraint=(FigureConstraint)i.next();
			if(constraint instanceof InputLineConstraint){
				inputLineConstraint=(InputLineConstraint)constraint;
			}
			if(constraint instanceof OutputLineConstraint){
				outputLineConstraint=(OutputLineConstraint)constraint;
			}
		}
		Connector end=((ConnectionFigure)inputLineConstraint.getFigure()).end();
		Connector start=((ConnectionFigure)outputLineConstraint.getFigure()).start();
		// Both points are reset before the connectors are attached, so no earlier geometry
		// survives.
		fec.startPoint(0,0);
		fec.endPoint(0,0);
		fec.connectEnd(end);
		fec.connectStart(start);
		// The line's constraint is put into the deleted state, which also clears inDrawing, so a
		// later insert() is not skipped by its inDrawing guard.
		fec.getConstraint().delete();
		directConnection=(ConnectionLineConstraint)fec.getConstraint();
	}
	/**
	 * Entfernet die aktuellen physikalischen und logischen Verbindungen der beiden Blöcke
	 */
	public void disconnectInModel(){
		if(inBlockConnector!=null){
			inBlockConnector.disconnect(outBlockConnector);
		}
	}
	/**
	 * Löscht die Einheit und deren Blöcke
	 */
	public void doDelete(){
		// This runs from delete() after deleted is already true, so super.delete() only reaches
		// deleteChildren. The children go before the model link is dropped.
		super.delete();
		if((inBlockConnector!=null)&&(outBlockConnector!=null)){
			inBlockConnector.disconnect(outBlockConnector);
		}
	}
	/**
	 * fügt die Einheit ins Drawing mit den entsprchenden verbindungen zwischen den Blöcken ein
	 * @see FigureConstraint#doInsert(Drawing)
	 */
	public void doInsert(Drawing drawing){
		super.doInsert(drawing);
		if(inBlockConnector!=null && outBlockConnector!=null){
			inBlockConnector.connect(outBlockConnector);
		}
	}
	public ConnectionLineConstraint getDirectConnection(){
		// Created lazily. It stays null while either connector is unset.
		if(directConnection==null){createDirectConnection();}
		return directConnection;
	}
	public InBlockConnector getInBlockConnector(){return inBlockConnector;}
	public OutBlockConnector getOutBlockConnector(){return outBlockConnector;}
	/**
	 * Fügt die Kindeinheiten ins Drawing ein, nur die Verbindungslinien werden ganz
	 * zum Schluss wieder eingefügt, dadurch liegen sie ganz oben
	 */
	public void insertChildren(Drawing drawing){
		Iterator i=childConstraints.iterator();
		while(i.hasNext()){
			FigureConstraint figureConstraint=(FigureConstraint)i.next();
			// The first pass adds everything except connection lines. The second adds the lines,
			// so they end up on top whatever the HashSet order.
			if(!(figureConstraint instanceof ConnectionLineConstraint)){
				figureConstraint.insert(drawing);
			}
		}
		i=childConstraints.iterator();
		while(i.hasNext()){
			FigureConstraint figureConstraint=(FigureConstraint)i.next();
			if(figureConstraint instanceof ConnectionLineConstraint){
				figureConstraint.insert(drawing);
			}
		}
	}
	/**
	 * This no-op replaces MultiHeadConstraint.move, so a move neither shifts this unit nor reaches
	 * its children through it.
	 */
	public void move(Dimension moveVector){}
	public void read(StorableInput storableInput) throws IOException{
		super.read(storableInput);
		// Reads after the base data, in the order write() stores them: in connector, out
		// connector, direct line.
		inBlockConnector= (InBlockConnector) storableInput.readStorable();
		outBlockConnector= (OutBlockConnector) storableInput.readStorable();
		directConnection=(ConnectionLineConstraint) storableInput.readStorable();
	}
	public void setDirectConnection(ConnectionLineConstraint newDirectConnection){directConnection=newDirectConnection;}
	
	/**
	 * Diese Methode stellt je nach unterschiedlichen Blockarten (InBlockConnector und OutBlockConnector)
	 * jeweils verschiedene Bedingungsvalidierungen an und erzeugt demenstprechend die
	 * Verbindungen zwischen den Figuren, bzw. zwischen den logischen Blöcken
	 * @see FigureConstraint#undoDelete()
	 */
	public void undoDelete(){
		super.undoDelete();	
		if ((inBlockConnector != null) && (outBlockConnector != null)){
			OutBlockConnector previousConnector=inBlockConnector.getLinkedConnector();

			// If the input is already linked to this output, it returns before connect, which also
			// skips processFixedLine.
			if(previousConnector!=null&&previousConnector==outBlockConnector){
				return;
			}
			inBlockConnector.connect(outBlockConnector);
			// Only a parameter-analog pair on both sides gets the fixed-line processing.
			if (( this.inBlockConnector instanceof
           		 ParameterAnalogInBlockConnector) && ( this.outBlockConnector instanceof
               		ParameterAnalogOutBlockConnector) ) {
            	FigureTool.processFixedLine((ParameterAnalogInBlockConnector)
                  inBlockConnector, (ParameterAnalogOutBlockConnector) outBlockConnector);
            }
		}
	}
	public void write(StorableOutput storableOutput) {
		super.write(storableOutput);
		storableOutput.writeStorable(inBlockConnector);
		storableOutput.writeStorable(outBlockConnector);
		storableOutput.writeStorable(directConnection);
	}
}
