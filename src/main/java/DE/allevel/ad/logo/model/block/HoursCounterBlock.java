/*
 * Hours counter block: reads the reset, enable and Ral inputs and passes them in that order to the
 * HoursCounterParameter, which decides the output; the fourth connector links that parameter.
 * Unlike CounterBlock, hardwareChanged fires a "param;" property change on every hardware change,
 * after the superclass handler, whether or not anything changed.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BlockPropertyChangeEvent;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

public class HoursCounterBlock extends SpecialBlock {
    static final long serialVersionUID = 2860744143539364288L;
    private int hoursCounterBlockSerializedDataVersion = 1;

    public HoursCounterBlock() {

    }

    public HoursCounterBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    protected boolean calculateBinaryValue() {
        // The indices follow initInConnectors (0 R, 1 En, 2 Ral), and the casts rely on those
        // slots holding binary connectors.
        boolean r = ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
        boolean en = ((BinaryInBlockConnector) fInConnectors[1]).calculateBinaryValue();
        boolean ral = ((BinaryInBlockConnector) fInConnectors[2]).calculateBinaryValue();
        // The cast assumes getParameter returns an HoursCounterParameter.
        return ((HoursCounterParameter) getParameter()).getValue(r, en, ral);
    }

    protected int getDefaultOrder() {
        return 1200;
    }

    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[4];
        fInConnectors[0] = new BinaryInBlockConnector(this, false, "R");
        fInConnectors[1] = new BinaryInBlockConnector(this, false, "En");
        fInConnectors[2] = new BinaryInBlockConnector(this, false, "Ral");
        fInConnectors[3] = new ParameterInBlockConnector(this,
                "DE.allevel.ad.logo.model.HoursCounterParameter",
                "Par");
    }

    public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
        super.hardwareChanged(hardwareChangedEvent);
        // The event is unconditional, so listeners refresh on every hardware change.
        fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "param;"));
    }
}
