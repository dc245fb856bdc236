/*
 * Simulates a counter block: calculateBinaryValue reads the reset, count and direction inputs from
 * the first three connectors and passes them to the CounterParameter, which computes the output.
 * The fourth connector links that parameter. When the hardware changes, hardwareChanged sets the
 * parameter's long-counter flag to match the hardware's "longCounter" support, then runs the
 * superclass handler. A "param;" property change fires only when the flag actually flipped.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BlockPropertyChangeEvent;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.HardwareChangedListener;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.RamRemSpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

public class CounterBlock extends RamRemSpecialBlock implements HardwareChangedListener {
    static final long serialVersionUID = 9028788599903627015L;
    private int counterBlockSerializedDataVersion = 1;

    public CounterBlock() {

    }

    public CounterBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
        // The superclass already receives the diagram; setWiringDiagram is called again only for a
        // non-null diagram.
        if (wiringDiagram != null) {
            this.setWiringDiagram(wiringDiagram);
        }
    }

    public boolean canCreateInstance(int opcode, int blockNumber) {
        // Only opcodes 0x2B and 0x28 give true; blockNumber is never consulted.
        if (opcode != 0x2B && opcode != 0x28) {
            return false;
        }
        return true;
    }

    protected boolean calculateBinaryValue() {
        // The indices follow initInConnectors (0 R, 1 Cnt, 2 Dir), and the casts rely on those
        // slots holding binary connectors.
        boolean r = ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
        boolean cnt = ((BinaryInBlockConnector) fInConnectors[1]).calculateBinaryValue();
        boolean dir = ((BinaryInBlockConnector) fInConnectors[2]).calculateBinaryValue();
        // The cast assumes getParameter returns a CounterParameter; otherwise this throws
        // ClassCastException.
        boolean result = ((CounterParameter) getParameter()).getValue(r, cnt, dir);
        return result;
    }

    protected int getDefaultOrder() {
        return 1100;
    }

    public final void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
        boolean hasChanged = false;
        CounterParameter cP = (CounterParameter) getParameter();

        {
            boolean oldLongCounter = cP.isLongCounter();
            boolean newLongCounter = fWiringDiagram.getHardware().supports("longCounter");
            // The flag is compared before it is set so the event fires only on a real change: if
            // the flag is false and the hardware now supports "longCounter", it becomes true and
            // hasChanged is set.
            if (oldLongCounter != newLongCounter) {
                cP.setLongCounter(newLongCounter);
                hasChanged = true;
            }
        }
        // The event is fired only after the superclass handler has run, so listeners are notified
        // after that handling.
        super.hardwareChanged(hardwareChangedEvent);
        if (hasChanged) {
            fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "param;"));
        }
    }

    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[4];
        fInConnectors[0] = new BinaryInBlockConnector(this, false, "R");
        fInConnectors[1] = new BinaryInBlockConnector(this, false, "Cnt");
        fInConnectors[2] = new BinaryInBlockConnector(this, false, "Dir");
        // The parameter connector names its parameter class by its fully qualified name as a
        // string.
        fInConnectors[3] = new ParameterInBlockConnector(this, "DE.allevel.ad.logo.model.CounterParameter",
                "Par");
    }

}
