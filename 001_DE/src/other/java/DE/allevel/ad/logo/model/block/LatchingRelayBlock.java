/*
 * Latching relay block whose output comes from a LatchingRelayParameter given the set and reset
 * inputs. It keeps two connector arrays that share the same S and R objects: a three-element one
 * with the parameter connector and a two-element one without it. setCorrectInConnectors swaps them
 * according to whether the hardware has any resource 0x02, and sets the parameter's remanence flag
 * to match. hardwareChanged runs that swap, fires "inConnector" when the count changes, then
 * stores the new hardware. write and read persist the parameter and the inactive array after the
 * superclass data, in matching order.
 */
package DE.allevel.ad.logo.model.block;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.BlockPropertyChangeEvent;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.HardwareChangedListener;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.LatchingRelayParameter;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.RamRemSpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.DifferenceTableModel;

import java.io.IOException;

public class LatchingRelayBlock extends RamRemSpecialBlock implements HardwareChangedListener {
    static final long    serialVersionUID              = 4850175885661162429L;
    private int          latchingRelayBlockSerializedDataVersion = 1;
    /**
     * Taken from the parameter connector in initInConnectors, or from the stream in read, and used
     * directly rather than through getParameter.
     */
    protected LatchingRelayParameter fParameter;
    /**
     * Holds whichever connector set is currently inactive, so that a swap can restore it.
     */
    protected InBlockConnector[]     fAlternativeInConnectors;

    public LatchingRelayBlock() {

    }

    public LatchingRelayBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    protected boolean calculateBinaryValue() {
        // S and R sit at indices 0 and 1 in both arrays, so this works whichever set is active.
        boolean s = ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
        boolean r = ((BinaryInBlockConnector) fInConnectors[1]).calculateBinaryValue();
        return fParameter.getValue(s, r);
    }

    protected int getDefaultOrder() {
        return 500;
    }

    public int[] getMemoryResources(Hardware hardware) {
        int[] resources = super.getMemoryResources(hardware);
        BlockParameter parameter = getParameter();
        // When getParameter returns null, slot 1 is set to 1 on top of the superclass resources.
        if (parameter == null) {
            resources[ 1 ] = 1;
        }
        return resources;
    }

    public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
        // Counts are compared before and after the swap to detect it: moving to hardware without
        // the 0x02 resource goes from 3 to 2 connectors and fires the event.
        int oldCount = getInConnectorCount();
        setCorrectInConnectors();
        int newCount = getInConnectorCount();
        if (oldCount != newCount) {
            fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "inConnector"));
        }
        // The new hardware is stored only after the event, so listeners run before setHardware.
        setHardware((Hardware) hardwareChangedEvent.getNewValue());
    }

    protected void initInConnectors() {
        fAlternativeInConnectors = new InBlockConnector[2];
        fAlternativeInConnectors[0] = new BinaryInBlockConnector(this, false, "S");
        fAlternativeInConnectors[1] = new BinaryInBlockConnector(this, false, "R");

        ParameterInBlockConnector pIB = new ParameterInBlockConnector(this,
                "DE.allevel.ad.logo.model.LatchingRelayParameter", "Par");
        // The field and the connector share one parameter object, since the field is taken from
        // the connector's linked parameter.
        fParameter = (LatchingRelayParameter) pIB.getLinkedParameter();
        fParameter.setRemanenceAvailable(true); // mit Remanenz

        // The three-connector set starts active, matching the remanence flag set to true above.
        fInConnectors = new InBlockConnector[3];
        fInConnectors[0] = fAlternativeInConnectors[0];
        fInConnectors[1] = fAlternativeInConnectors[1];
        fInConnectors[2] = pIB;
    }

    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        // The read order must mirror write: superclass data, parameter, count, then each
        // connector.
        fParameter = (LatchingRelayParameter) dr.readStorable();

        int count = dr.readInt();
        // A count of 0, which write emits for a null array, leaves fAlternativeInConnectors as it
        // was.
        if (count > 0) {
            fAlternativeInConnectors = new InBlockConnector[count];
            for (int i = 0; i < count; i++) {
                fAlternativeInConnectors[i] = (InBlockConnector) dr.readStorable();
            }
        }
    }

    protected void setCorrectInConnectors() {
        InBlockConnector[] vInConnectorsTMP;
        boolean hasRemanence = false;

        if (fWiringDiagram != null) {
            // Without a wiring diagram, hasRemanence stays false and the two-connector set is
            // chosen.
            hasRemanence = fWiringDiagram.getHardware().getMaxResource(0x02) > 0;
        }

        if (hasRemanence) {
            // The length of the active array identifies the current set (3 means the parameter
            // connector is present), and the early return prevents swapping back.
            if (fInConnectors.length == 3) {
                return;
            }
            vInConnectorsTMP = fInConnectors;
            fInConnectors = fAlternativeInConnectors;
            fAlternativeInConnectors = vInConnectorsTMP;
            fParameter.setRemanenceAvailable(true); // mit Remanenz
        } else {
            if (fInConnectors.length == 2) {
                return;
            }
            vInConnectorsTMP = fInConnectors;
            fInConnectors = fAlternativeInConnectors;
            fAlternativeInConnectors = vInConnectorsTMP;
            fParameter.setRemanenceAvailable(false); // ohne Remanenz
        }
    }

    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeStorable(fParameter);

        // A null alternate array is written as a count of 0 with no connectors.
        if (fAlternativeInConnectors != null) {
            dw.writeInt(fAlternativeInConnectors.length);
            for (int i = 0; i < fAlternativeInConnectors.length; i++) {
                dw.writeStorable(fAlternativeInConnectors[i]);
            }
        } else {
            dw.writeInt(0);
        }
    }

    public void init(Interpreter interpreter, boolean runSimulation) {
        super.init(interpreter, runSimulation);
        // fParameter must be set, by initInConnectors or read, before init is called.
        fParameter.init(interpreter, runSimulation);
    }

    public boolean compareTo(Block other, DifferenceTableModel diff) {
        boolean isEqual = super.compareTo(other, diff);

        // Parameters are compared only when this block has one; equal superclass data with
        // differing parameters gives false.
        if (fParameter != null) {
            isEqual = isEqual && fParameter.compareTo(other.getParameter(), diff);
        }

        return isEqual;
    }

}
