/*
 * Network analog input block with one in-connector carrying the AnalogNetworkNodeParameter and one
 * analog out-connector. The out-connector delivers the value that parameter calculates. The kind
 * of in-connector depends on the hardware: Logo8 gets a network connector, other hardware gets a
 * parameter connector. The out-connector object survives repeated initialisation, and the sensor
 * and measurement hooks are empty.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogNetworkNodeParameter;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.NetworkInBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;

import java.util.List;

/** The block for analog network input. */
public class AnalogNetworkNodeBlock extends NetworkNodeBlock implements AnalogBlock {
    /** Used for serialization. */
    private static final long serialVersionUID = 4419046380370529133L;

    /** Creates new instance of AnalogNetworkNodeBlock. */
    public AnalogNetworkNodeBlock() {
        this(null);
    }

    /**
     * Creates new instance of AnalogNetworkNodeBlock.
     *
     * @param wiringDiagram WiringDiagram of the Block.
     */
    public AnalogNetworkNodeBlock(final WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    /**
     * Prefix of block (NAI for AnalogNetworkNodeBlock).
     *
     * @return Prefix of block number.
     */
    @Override
    public String getNumberPrefix() {
        return "NAI";
    }

    @Override
    public int getNumberType() {
        return 23;
    }

    @Override
    public int getResourceIndex() {
        return 23;
    }

    /** Creates the InConnectors: as for the binary node, with the analog network parameter. */
    @Override
    public void initInConnectors() {
        // The current parameter is fetched first and, when there is one, handed to the new
        // connector, so rebuilding the connectors keeps it; with null the connector starts without
        // one.
        final BlockParameter blockParam = getParameter();
        fInConnectors = new InBlockConnector[1];
        final String name = "DE.allevel.ad.logo.model.AnalogNetworkNodeParameter"; //$NON-NLS-1$
        // Logo8 and its subclasses get the network connector labelled Net, and other hardware gets
        // the parameter connector labelled Par; both are keyed by the same parameter class name.
        if (this.getHardware() instanceof Logo8) {
            fInConnectors[0] = new NetworkInBlockConnector(this, name, "Net"); //$NON-NLS-1$
        } else {
            fInConnectors[0] = new ParameterInBlockConnector(this, name, "Par"); //$NON-NLS-1$
        }
        if (blockParam != null) {
            fInConnectors[0].setParameter(blockParam);
        }
    }

    /** Creates the analog OutConnector, reusing an existing one. */
    @Override
    public void initOutConnectors() {
        // The first existing out-connector object is reused, so whatever refers to it stays valid
        // across a re-initialisation. A new AnalogOutBlockConnector is made only when the array is
        // null or empty, and any further out-connectors are dropped.
        OutBlockConnector oldOutConnector = null;
        if ((fOutConnectors != null) && (fOutConnectors.length > 0)) {
            oldOutConnector = fOutConnectors[0];
        }
        fOutConnectors = new OutBlockConnector[1];
        if (oldOutConnector != null) {
            fOutConnectors[0] = oldOutConnector;
        } else {
            fOutConnectors[0] = new AnalogOutBlockConnector(this);
        }
    }

    /**
     * Returns the analog value of this block, taken from its network parameter.
     */
    @Override
    public double calculateAnalogValue() {
        // The cast assumes the parameter is an AnalogNetworkNodeParameter: another type throws
        // ClassCastException, and a null parameter throws NullPointerException.
        return ((AnalogNetworkNodeParameter) getParameter()).calculateAnalogValue();
    }

    /**
     * get the type of the value an outgoing connector provides
     * @return Typ des Rückgabewertes (BINARYTYP, ANALOGTYP, ...)
     */
    @Override
    public int getOutConnectorValueType() {
        return 1;
    }

    /**
     * There is no measurement or sensor, so this method and the two below do nothing.
     */
    public void collectSensors(List sensorContainer) {
    }

    public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
    }

    public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
    }
}
