package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.udf.UDFBlock;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * <p>elementary or aggregat block terminal</p>
 *
 * <p>Description: inputs of aggregate-, elementary-, I/O- and profileblocks, except analog profilblocks.<br>
 * <p>
 * An InBlockConnector can be an input signal, digital or analog.<br>
 * Are you looking for the signal source?
 *
 * @see OutBlockConnector
 */
public abstract class InBlockConnector extends BlockConnector implements Visitable {
    /**
     * read the state from the specified parameter.
     * @param dr the specified parameter.
     */
    public void read(StorableInput dr) throws java.io.IOException {
        // Order must match write: superclass state, then name, then default analog value. Any
        // change breaks reading of stored data.
        super.read(dr);
        fConnectorName = dr.readString();
        fDefaultAnalogValue = dr.readDouble();
    }
    
    /**
     * Mirror of read. Keep the field order identical.
     */
    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeString(fConnectorName);
        dw.writeDouble(fDefaultAnalogValue);
    }

    /**
     * set the name of this connector.
     * @param name
     */
    public void setName(String name) {
        fConnectorName = name;
    }

    /**
     * The long form needs an owner, because getOwner() is dereferenced.
     */
    public String getLocalizedName(boolean longDescription) {
        if (longDescription)
            return getOwner().getNumberString() + "/" + fConnectorName;
        else
            return fConnectorName;
    }

    /**
     * get name of this connector.
     * @return the name
     */
    public String getName() {
        return fConnectorName;
    }
    /**
     * Code kept for an unconnected input. Negated inputs use CHANGED_NOTCONNECTED_CODE. readObject
     * and writeObject recompute it from isNegated.
     */
    private static short DEFAULT_NOTCONNECTED_CODE = (short) 0xFF;
    private static short CHANGED_NOTCONNECTED_CODE = (short) 0xFC;
    private short fNotConnectedCode = DEFAULT_NOTCONNECTED_CODE;

    /** name of connector */
    protected String fConnectorName = "";

    /** version-id for serialization */
    static final long serialVersionUID = 297451429369297172L;

    /**
     * New objects start at 2. Objects deserialized with a lower value get their back links rebuilt
     * once in postReadObject.
     */
    private int serializedDataVersion = 2;

    /** value of block terminal while the terminal is unconnected */
    protected double fDefaultAnalogValue;

    /** reference to the previous connector of the Block that is connected with this connector */
    protected OutBlockConnector fPreviousConnector = null;

    /**
     * references to the previous connectors of blocks that are connected with this connector<br>
     * (will not be initialize if this connectors isn't multi connectable)
     */
    protected Vector fPreviousConnectors = null;

    /** if this flag is true, then this connector has more than one previous connector */
    protected boolean fMultiConnection = false;

    /** empty constructor */
    public InBlockConnector() {
        super();
    }

    /**
     * constructor to create an InBlockConnector
     *
     * @param aggregat owner of this connector
     * @param name name of this connector
     */
    public InBlockConnector(Block aggregat, String name) {
        super();
        fConnectorName = name;
        fOwner = aggregat;
    }

    /**
     * invoke the visit method for this object on the specified visitor and return the result.
     * @param v the specified visitor.
     * @return the return object of the visit method if the visit method is not void type. null, otherwise.
     */
    public Object acceptVisitor(Visitor v) {
        // Dispatches reflectively to v.visit(this). If the visitor has no matching visit, a
        // message is printed and null is returned instead of throwing.
        CodeBlock cb = new CodeBlock(v, "visit");
        cb.addParameter(this);
        Object returnValue = null;
        try {
            returnValue = cb.execMethod();
        } catch (java.lang.NoSuchMethodException noM) {
            System.out.println("Methode visit(" + this + ")in " + v + " nicht definiert");
        }

        return returnValue;
    }

    /**
     * to make a connection from a previous connector to a next connector
     *
     * @param previous the previous connector (OutBlockConnector)
     */
    public void connect(OutBlockConnector previous) {
        // A source counts as already linked when it has the same owner and out position, so the
        // call is a no-op and nothing is marked modified.
        if (!isConnected(previous)) {
            if (!fMultiConnection) {
                if (fPreviousConnector == null) {
                    fPreviousConnector = previous;
                } else {
                    // The second source switches to multi mode. The first source goes into the
                    // vector ahead of the new one, so index 0 stays the first source. The shown
                    // code never resets fMultiConnection, and fPreviousConnector is then ignored
                    // by the getters.
                    getPreviousConnectorsVar().add(fPreviousConnector);
                    fPreviousConnectors.add(previous);
                    fMultiConnection = true;
                }
            } else {
                getPreviousConnectorsVar().add(previous);
            }
            // Sets the back link on the source side, so both ends know each other.
            previous.connect(this);
            setWiringDiagramModified();
        }
    }

    /**
     * disconnect this connector to the cancelled OutBlockConnector
     *
     * @param connector OutgoingConnector, from which this connector is disconnected
     */

    public void disconnect(OutBlockConnector connector) {
        if (connector == null)
            return;
        // The source is always told to drop this connector, even if this side does not list it.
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

        // Marked modified even when the connector was not linked here.
        setWiringDiagramModified();
    }

    /** disconnect this connector of which end points it is connected */
    public void disconnectAll() {
        // Every source drops its link first, then both references are cleared. fMultiConnection
        // stays as it was, and the diagram is not marked modified here.
        if (!fMultiConnection) {
            if (fPreviousConnector != null) {
                fPreviousConnector.disconnect(this);
            }
        } else {
            OutBlockConnectorEnumeration enumer = getLinkedConnectors();
            while (enumer.hasMoreElements()) {
                (enumer.nextElement()).disconnect(this);
            }
        }
        fPreviousConnector = null;
        fPreviousConnectors = null;
    }

    /**
     * get the Block, which is linked to this connector
     *
     * @return the Block linked to this connector or null, if this connector isn't connected
     */
    public Block getLinkedBlock() {
        OutBlockConnector linkedConnector = getLinkedConnector();
        return (linkedConnector != null ? linkedConnector.getOwner() : null);
    }

    /**
     * get the OutBlockConnector, which is linked to this terminal
     *
     * @return the OutBlockConnector (Signalsource) linked with this connector or null, if this connector isn't connected
     */
    public OutBlockConnector getLinkedConnector() {
        // In multi mode the first vector entry stands for the connection. The result is null when
        // the vector is absent or empty.
        if (fMultiConnection) {
            return (!(fPreviousConnectors == null || fPreviousConnectors.isEmpty()) ?
                    (OutBlockConnector) fPreviousConnectors.get(0) : null);
        } else {
            return fPreviousConnector;
        }
    }

    /**
     * get the number of the OutBlockConnectors, which are linked to this connector
     *
     * @return the number of linked OutBlockConnectors
     */
    public int getLinkedConnectorsCount() {
        if (fMultiConnection) {
            return getPreviousConnectorsVar().size();
        } else {
            return (fPreviousConnector == null ? 0 : 1);
        }
    }

    /**
     * get a list of the OutBlockConnectors (ArrayList), which are linked to this connector
     *
     * @return a list of linked OutBlockConnector
     */
    public ArrayList getLinkedConnectorsList() {
        if (fMultiConnection) {
            // A copy, so callers can change it without touching the links.
            return new ArrayList(getPreviousConnectorsVar());
        } else {
            ArrayList result = new ArrayList();
            if (fPreviousConnector != null) {
                result.add(fPreviousConnector);
            }
            return result;
        }
    }

    /**
     * get an Enumeration of the OutBlockConnectors, which are linked to this connector
     *
     * @return an Enumeration of linked OutBlockConnector
     */
    public OutBlockConnectorEnumeration getLinkedConnectors() {
        // Ensures the vector exists for the multi branch below. The enumeration reads the fields
        // live, not from a snapshot, so links changed during iteration show up in it.
        getPreviousConnectorsVar();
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
                        return (OutBlockConnector) fPreviousConnectors.elementAt(count++);
                    } else {
                        throw new NoSuchElementException("InBlockConnector Enumeration");
                    }
                }
            }
        };
    }

    /**
     * calculate, compute the value of this terminal
     *
     * @return value as a double
     */
    public double calculateAnalogValue() {
        // An unconnected input yields fDefaultAnalogValue. So does an input fed from a UDFBlock,
        // whose value is not computed through.
        double result = fDefaultAnalogValue;
        OutBlockConnector bc = getLinkedConnector();
        if (bc != null) {
            if (!(bc.getOwner() instanceof UDFBlock)) {
                result = bc.calculateAnalogValue();
            }
        }
        return result;
    }

    /**
     * get the position in the owner by comparing this connector
     *
     * @return the position between 0 an number of InConnectors -1
     */
    public int getConnectorPosition() {
        // Needs an owner that holds this connector.
        return getOwner().getInConnectorPosition(this);
    }

    /**
     * get the vector with the previous connectors, created on first use
     *
     * @return the vector with the previous connectors
     */
    private Vector getPreviousConnectorsVar() {
        if (fPreviousConnectors == null) {
            // Starts with room for 4 sources and grows by 2.
            fPreviousConnectors = new Vector(4, 2);
        }
        return fPreviousConnectors;
    }

    /**
     * to check if this Connector is connected.
     *
     * @return true, if and only if this Connector is connected.
     */
    public boolean isConnected() {
        if (fMultiConnection) {
            return getPreviousConnectorsVar().size() != 0;
        } else {
            return fPreviousConnector != null;
        }
    }

    /**
     * find out, whether the handover OutBlockConnector is connected to this connector
     *
     * @param connector OutgoingConnector to check, whether it is connected
     * @return true, if handover connector is connected, otherwise false
     */
    public boolean isConnected(OutBlockConnector connector) {
        // Links are matched by owner identity plus out-connector position, not by object identity.
        // connector and its owner must be non-null.
        if (fMultiConnection) {
            Enumeration enumer = getPreviousConnectorsVar().elements();
            OutBlockConnector oldConnector;
            while (enumer.hasMoreElements()) {
                oldConnector = (OutBlockConnector) enumer.nextElement();
                if (oldConnector.getOwner() == connector.getOwner() &&
                        oldConnector.getOwner().getOutConnectorPosition(oldConnector)
                        == connector.getOwner().getOutConnectorPosition(connector)) {
                    return true;
                }
            }

            return false;
        } else {
            if (fPreviousConnector == null) {
                return false;
            } else if ((fPreviousConnector.getOwner() == connector.getOwner()) &&
                    (fPreviousConnector.getOwner().getOutConnectorPosition(fPreviousConnector) ==
                    connector.getOwner().getOutConnectorPosition(connector))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Re-registers this input on each source for data older than version 2. Raising the version
     * makes the repair run only once.
     */
    public void postReadObject() {
        if (serializedDataVersion < 2) {
            OutBlockConnectorEnumeration enumer = getLinkedConnectors();

            while (enumer.hasMoreElements()) {
                enumer.nextElement().connect(this);
            }

            serializedDataVersion = 2;
        }
    }

    public int getInputOutputType() {
        return 0;
    }

    /**
     * 根据读入的数据设置相应的未连接状态。
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // After the default fields load, the not-connected code is recomputed from the current
        // negation and fConnectable is forced to true.
        in.defaultReadObject();
        fNotConnectedCode = getNotConnectedCode(isNegated());
        fConnectable = true;
    }

     /**
     * 根据当前模块是否是取反的，设置相应的未连接状态后写出。
     *
     * @param out 输出流。
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
         // Recomputed before writing so the stored code matches the current negation.
         fNotConnectedCode = getNotConnectedCode(isNegated());
         out.defaultWriteObject();
    }

    /*
    * @param negate 是否应该进行取反。
    **/
    public void setNegated(boolean negate) throws UnsupportedOperationException {
        // Only delegates. fNotConnectedCode follows the new state at the next serialization.
        super.setNegated(negate);
    }

    /**
     * @param isNagative 如果当前模块是取反操作的，则isNagative将是true。
     * @return 返回未连接点对应的状态值，不同isNagative，返回不同的值。
     */
    private short getNotConnectedCode(boolean isNagative) {
        return isNagative? CHANGED_NOTCONNECTED_CODE : DEFAULT_NOTCONNECTED_CODE;
     }

    public BlockParameter getLinkedParameter() {
        return null;
    }

    public void setParameter(BlockParameter param) {
    }
}
