package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.CodeBlock;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The class InBlockConnector is the abstract representiative for all connectors of a function block
 * Connectors fixed in a data block, belong for example not to this class.
 * entries and output is connected via the class OutBlockConnector
 *
 * @see    OutBlockConnector
 */
public abstract class InBlockConnector 
	extends BlockConnector implements Visitable {
	
  // database
  /**
   * INFORMATION ON BLOCKCONNECTOR CODES RELEVANT FOR PROGRAMMING
   * Code                 Meaning-1                                                           Meaning-2
   * --------------------------------------------------------------------------------------------------------------------------------------------------------
   * 0                    Binary (False)
   * 1                    Binary (True)
   *
   * 252                  invalid (digital connection to an analog output, or a multifunction according to it?)               Empty Cable
   * 255                  invalid (not connected)	- Empty Cable
   */

  private static short DEFAULT_NOTCONNECTED_CODE = 255;  //Standard Code für nicht verbundene Eingänge
  /**
   * Set by setNegated() and restored in readObject().
   */
  private static short CHANGED_NOTCONNECTED_CODE = 252;  //Wird automatisch gesetzt, wenn Eingang invertiert wird (wichtig, um richtige Wire Codes beim Downloaden einzusetzen)

  /**
   * Stored through write()/read() as an int.
   */
  private short fNotConnectedCode = DEFAULT_NOTCONNECTED_CODE;   // Definiere welchen Code nicht angeschlossene Eingänge erhalten

  /**
   * Name of the connector.
   */
  protected String fConnectorName = "";

	  
  static final long serialVersionUID = 297451429369297172L;
  // This value will be used to track changes in the serializedVersions.
  private int serializedDataVersion  = 2;
  
  /**
   * Value reported by calculateAnalogValue() when nothing is connected.
   */
  protected double fDefaultAnalogValue;
  // It is sufficient to manage only the output connectors in the association.
  protected OutBlockConnector fPreviousConnector = null;

  // You do not need to get the input connectors. So ok, if we use a Vector.
  protected Vector fPreviousConnectors = null;

  // Flag, if, more then one connection is defined
  protected boolean fMultiConnection = false;


  /** Create Connector
   */
  public InBlockConnector() {
	super();
  }

  /** Create Connector
   * @param aggregat instance of aggregat the conector will belong to
   * @param name name of connector
   */
  public InBlockConnector(Block aggregat, String name) {
    super();
    fConnectorName = name;
    fOwner = aggregat;
  } 

  /**
   * @see CH.ifa.draw.util.Storable#read(StorableInput)
   */
  public void read(StorableInput dr) throws IOException {
    super.read(dr);
    fConnectorName = dr.readString();
    fDefaultAnalogValue = dr.readDouble();
    fNotConnectedCode = (short) dr.readInt();
  }

  /**
   * @see CH.ifa.draw.util.Storable#write(StorableOutput)
   */
  public void write(StorableOutput dw) {
    super.write(dw);
    dw.writeString(fConnectorName);
    dw.writeDouble(fDefaultAnalogValue);
    dw.writeInt(fNotConnectedCode);
  }

  public void setName(String name) {
    fConnectorName = name;
  }

  /** Get name of the connector
   * @param longDescription if true, the number of the owner block is prepended
   * @return name of the connector
   */
  public String getLocalizedName(boolean longDescription) {
    if (longDescription) {
      return getOwner().getNumberString() + "/" + fConnectorName;
    } else {
      return fConnectorName;
    }
  }

  public String getName() {
    return fConnectorName;
  }

  /**
   * @see Visitable#acceptVisitor(Visitor)
   */
  public Object acceptVisitor(Visitor visitor) {
    CodeBlock c = new CodeBlock(visitor,"visit");
    c.addParameter(this);
    Object returnValue = null;
    try {
      returnValue = c.execMethod();
    } catch (NoSuchMethodException e) {
      // keine Methode gefunden -> nur Meldung
		System.out.println("Methode visit("+this+")in "+visitor+" nicht definiert");
    }
    return returnValue;
  }

  /** connect the current input connector with an output connector
   * @param previous output connector to be connected with this input
   */
  public void connect(OutBlockConnector previous) {
    // A duplicate is detected by owner block and output position, not by object identity.
    if (isConnected(previous)) {
      return;
    }  
    // Rule: with fMultiConnection false only fPreviousConnector counts; with it true only the
    // vector counts. No shown code sets the flag back to false.
    if(!fMultiConnection) {
      if(fPreviousConnector == null) {
      // If the current connector is not connected, nothing has to be removed to implement our policy
		fPreviousConnector = previous;
      } else {

       // The list will be needed from now on
       getPreviousConnectorsVar().add(fPreviousConnector);
       fPreviousConnectors.add(previous);
       fMultiConnection = true;
      }
    } else {
      // If, the array has been used already, the new connetor can simply be added.
      fPreviousConnectors.add(previous);
    }
    // The output side registers the back-link after the local list is updated.
    previous.connect(this);
    setWiringDiagramModified();
  }

  /** disconnect the given outconnector, if one was connected
   * @param connector will be deleted from connection list, maybe it is 'null'
   */
  /*
   * The requirement is, that, if one was connected before into the connection list it is also 
   * connected in the output connector object.
   */
  public void disconnect(OutBlockConnector connector) {
  	// if connector is null
	if (connector == null) return;
		
    // The output side is unlinked first. In single mode the local link is cleared only if it
    // matches.
    connector.disconnect(this);
    if (!fMultiConnection) {
    if (fPreviousConnector == connector) {
      fPreviousConnector = null;
    }
  } else {
    if (fPreviousConnectors != null) {
      fPreviousConnectors.remove(connector);
    }
  }
  setWiringDiagramModified();
  }

  /** disconnect the current in-connector from its previous out-Connectors
   * the details of the connection will be stored by the corresponding connector
   */
  public void disconnectAll() {
    if (!fMultiConnection) {
      if (fPreviousConnector != null) {
        fPreviousConnector.disconnect(this);
      }
    } else {
      OutBlockConnectorEnumeration enumeration = getLinkedConnectors();
      while (enumeration.hasMoreElements()) {
        enumeration.nextElement().disconnect(this);
      }
    }
    fPreviousConnector = null;
    // fMultiConnection keeps its value, and the vector is created again lazily when needed.
    fPreviousConnectors = null;
  }

  /**Langt Backlink of the first connection. Link to the aggregated instance of the block-block will be returned.
   * if there is no connection 'null' is returned
   *
   * @return Backlink to tile first linking connection
   */
  public Block getLinkedBlock() {
    OutBlockConnector out = getLinkedConnector();
    if (out != null) {
      return out.getOwner();
    } else {
      return null;
    }
  }

  /** Get the very first outconnector, the current input is been connected with
   * If it is currently not connected, 'null' will be returned
   * @return connector to the first outpunt the current object is linked with
   */
  public OutBlockConnector getLinkedConnector() {
    if (fMultiConnection) {
      if (fPreviousConnectors == null || fPreviousConnectors.isEmpty()) {
        return null;
      } else {
        return (OutBlockConnector) fPreviousConnectors.get(0);
      }
    } else {
      return fPreviousConnector;
    }
  }

  /** Get count of connectors, the current object is connected with
   * @return summ of connected connectors
   */
  public int getLinkedConnectorCount() {
    if (fMultiConnection) {
      return getPreviousConnectorsVar().size();
    } else {
      if (fPreviousConnector == null) {
        return 0;
      } else {
        return 1;
      }
    }
  }

  /**Get list onf connected outconnectors. A list obejct of all stored outconnectors is returned.
   * If there aren't any stored, an empty list is returned.
   * @result A list of all connected outconnectors, empty if there isn't any stored connecitng connector
   */
  public ArrayList getLinkedConnectorsList() {
    if (fMultiConnection) {
      return new ArrayList(getPreviousConnectorsVar());
    } else {
      ArrayList list = new ArrayList();
      if (fPreviousConnector != null) {
        list.add(fPreviousConnector);
      }
      return list;
    }
  }

  /** Get reference to linked out-connection-enumeration.
   * If nothing is connected, en 'empty'-enumeration will been returned.
   *
   * @return linked out-connection-enumeration
   */
  public OutBlockConnectorEnumeration getLinkedConnectors() {
    // The vector must exist before the enumeration reads it in multi mode.
    getPreviousConnectorsVar();
    // The enumeration reads the live connection list, not a copy.
    return new OutBlockConnectorEnumeration() {
      int count = 0;
      public boolean hasMoreElements() {
        if (!fMultiConnection) {
          if (count == 0 && fPreviousConnector != null) {
            return true;
          } else {
            return false;
          }
        } else {
          return count < fPreviousConnectors.size();
        }
      }
      public OutBlockConnector nextElement() {
        if (!fMultiConnection) {
          if (count == 0) {
            count++;
            return fPreviousConnector;
          } else {
            throw new NoSuchElementException("InBlockConnector Enumeration");
          }
        } else {
          if (count < fPreviousConnectors.size()) {
            return(OutBlockConnector)fPreviousConnectors.elementAt(count++);
          } else {
            throw new NoSuchElementException("InBlockConnector Enumeration");
          }
        }
      }
    };
  }

  /**
   * Returns the current value for this io. The connection will be evaluated recursively.
   * If there wasn't a connection, the default analog value is reported.
   *
   * @return the current value
   */
  public double calculateAnalogValue() {
    double rw = fDefaultAnalogValue;
    OutBlockConnector out = getLinkedConnector();
    if (out != null) {
      // Only the first connection is evaluated, recursively through its block.
      rw = out.calculateAnalogValue();
    }
    return rw;
  }

  /** Get position of the given connector at the owner-block
   * @param connector input connector whose position is requested
   * @return position of the given connector at the owner-block
   */
  public int getConnectorPosition(BlockConnector connector) {
    // The argument must be an InBlockConnector, or the cast throws ClassCastException.
    return getOwner().getInConnectorPosition((InBlockConnector)connector);
  }

  /*
   * Liefert den Vektor der Verbindungen. Erzeugt dabei den Vektor nötig.
   */
  private Vector getPreviousConnectorsVar() {
    if (fPreviousConnectors == null) {
      // Initial capacity 4, growing by 2.
      fPreviousConnectors = new Vector(4, 2);
    }
    return fPreviousConnectors;
  }

  /** Check, if the current connector is connected with any outconnector
   * @return connection state
   */
  public boolean isConnected() {
    if (fMultiConnection) {
      return getPreviousConnectorsVar().size() != 0;
    } else {
      return fPreviousConnector != null;
    }
  }

  /** Check, if the current connector is connected with the given outconnector
   * @param out outconnector that should be tested for connectivity
   * @return connection state
   */
  public boolean isConnected(OutBlockConnector out) {
    if (fMultiConnection) {
      Enumeration enumeration = getPreviousConnectorsVar().elements();
      OutBlockConnector old;
      while (enumeration.hasMoreElements()) {
        old = (OutBlockConnector)enumeration.nextElement();
         if (old.getOwner() == out.getOwner() &&
             old.getOwner().getOutConnectorPosition(old) ==
             out.getOwner().getOutConnectorPosition(out)) {
          return true;
        }
      }
      return false;
    } else {
      if (fPreviousConnector == null) {
        return false;
      }
      if (fPreviousConnector.getOwner() == out.getOwner() &&
          fPreviousConnector.getOwner().getOutConnectorPosition(fPreviousConnector) ==
          out.getOwner().getOutConnectorPosition(out)) {
        return true;
      }
      return false;
    }
  }

  /**
   * Calls reregister in given out-connectors. Like this, the connection-data for version < 2 will be
   * strored.
   */
  public void postReadObject() {
    // Older data lacked the back-links in the outputs, so each one is registered again. Raising
    // the version makes this run only once.
    if (serializedDataVersion < 2) {
      OutBlockConnectorEnumeration enumeration = getLinkedConnectors();
      while (enumeration.hasMoreElements()) {
        enumeration.nextElement().connect(this);
      }
      serializedDataVersion = 2;
    }
  }
  
  public int getInputOutputType()
  {
  	return 0;
  }

  /*-------------------------------------------------------------------------------------------------------------------------------*/  
  // Unconnected Input Implementation
  /*-------------------------------------------------------------------------------------------------------------------------------*/  
  
  /**
   * Set (negative) unconnected code
   * @param (short) code    Code value for the relevant connector at an offset position
   */
  public void setNotConnectedCode(short code) 
  {
    fNotConnectedCode = code;
  }

  public short getNotConnectedCode() 
  {
    return fNotConnectedCode;
  }
  
  /**
   * Override setNegated method of BlockConnector class
   * aktualise fNotConnectedCode to the appropriate CHANGED_NOTCONNECTED_CODE-value
   */
  public void setNegated(boolean negated) throws UnsupportedOperationException
  {
    super.setNegated(negated);
    // A negated input gets 252, otherwise the default 255.
    setNotConnectedCode(isNegated() ? CHANGED_NOTCONNECTED_CODE : DEFAULT_NOTCONNECTED_CODE);
  }

  private void readObject(ObjectInputStream in)
      throws IOException,ClassNotFoundException
  {
    // The unconnected code is derived from the negation instead of taken from the stream.
    in.defaultReadObject();

    // Notconnected code bleibt nicht in konsistentem Zustand bei Serialisierung.
    // Deshalb manuelle Auffrischung des konsistenten Zustandes nötig
    fNotConnectedCode = isNegated() ? CHANGED_NOTCONNECTED_CODE : DEFAULT_NOTCONNECTED_CODE;
  }
  
}
