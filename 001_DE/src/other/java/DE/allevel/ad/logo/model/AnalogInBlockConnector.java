package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

/**
 * 
 * Represents an analog input connector. 
 *
 */
public class AnalogInBlockConnector extends InBlockConnector implements AnalogBlockConnector {

    /**
     * Needed to identify a serialized instance.
     */
    static final long serialVersionUID = 6071519477492410696L;

    /**
     * <code>serializedDataVersion</code> is a version number to enable the
     * reading of older serialized instances, The initial Version is 1.
     */
    private int serializedDataVersion = 1;

    /**
     * Creates an AnalogInBlockConnector.
     */
    public AnalogInBlockConnector() {
    	//do nothing
    }

    /**
     * Creates an AnalogInBlockConnector.
     * @param aggregat
     */
    public AnalogInBlockConnector(Block aggregat, double defaultAnalogValue) {
        // The connector name defaults to the empty string.
        this(aggregat, defaultAnalogValue, "");
    }

    /**
     * Creates an AnalogInBlockConnector.
     * @param comp the Base Block
     */
    public AnalogInBlockConnector(Block comp, double dv, String connectorName) {
        this.fOwner = comp;
        this.fDefaultAnalogValue = dv;
        this.fConnectorName = connectorName;
    }

    /**
     * read the object data from the file
     */
    @Override
    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        // The read order matches write: super data, then the default value.
        this.fDefaultAnalogValue = dr.readDouble();
    }

    /**
     * Sets the default value for this Connector.
     * @param value The <code>double</code> default value
     */
    public void setDefaultValue(final double value) {
        this.fDefaultAnalogValue = value;
    }

    /**
     * write the object data to the file
     */
    @Override
    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeDouble(this.fDefaultAnalogValue);
    }

    /**
     * @return the analog signal type
     */
    @Override
    public int getSignalType() {
        return 1;
    }

    /**
     * Dont want to allow negation for analog.
     */
    @Override
    public void setNegated(boolean negate) {
        // Negation is always rejected for analog connectors.
        throw new UnsupportedOperationException(this.getClass().getName() + " supports no negativing");
    }

    /**
     * @see DE.allevel.ad.logo.model.AnalogBlockConnector#getAnalogValue()
     */
    public double getAnalogValue() {
        // The linked connector must be an AnalogOutBlockConnector or the cast fails. An unlinked
        // input reads 0, not fDefaultAnalogValue.
        AnalogOutBlockConnector prevConnector = (AnalogOutBlockConnector) getLinkedConnector();
        if (prevConnector == null)
            return 0.;
        return prevConnector.getAnalogValue();
    }

    /**
     * The maximum number of connections is restricted.  
     * Depending on the actual {@link WiringDiagram} only one connection might be allowed. 
     */
    @Override
    public boolean isConnectable() {
        // The owner must be non-null. Multiple connections are allowed only when the diagram's
        // programming language permits them. Otherwise the connector accepts one link, and only
        // while it has no previous connector.
        WiringDiagram wiringDiagram = this.getOwner().getWiringDiagram();
        if (wiringDiagram != null && wiringDiagram.getProgrammingLanguage().isAnalogInConnectorMultiConnectable()) {
            return true;
        }

        return fPreviousConnector == null;
    }
}
