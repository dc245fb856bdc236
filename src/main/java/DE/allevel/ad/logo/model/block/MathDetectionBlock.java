/*
 * Block that passes its enable and reset inputs to a MathDetectionParameter, whose getValue gives
 * the block's single binary output. It has three input connectors (En, R and the parameter
 * connector) and one binary output connector built in initOutConnectors.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.MathDetectionParameter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

public class MathDetectionBlock extends SpecialBlock {
    private static final long serialVersionUID = 6452560290001545188L;

    public MathDetectionBlock() {
    }

    public MathDetectionBlock(final WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    @Override
    protected boolean calculateBinaryValue() {
        // Enable is at index 0 and reset at index 1, the reverse of the counter blocks, which put
        // R first.
        final boolean en  = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
        final boolean rst = ((BinaryInBlockConnector)fInConnectors[1]).calculateBinaryValue();
        // The cast assumes getParameter returns a MathDetectionParameter.
        return ((MathDetectionParameter)getParameter()).getValue(en, rst);
    }

    @Override
    protected void initInConnectors() {
        fInConnectors    = new InBlockConnector[3];
        fInConnectors[0] = new BinaryInBlockConnector (this, false, "En");
        fInConnectors[1] = new BinaryInBlockConnector (this, false, "R");
        fInConnectors[2] = new ParameterInBlockConnector(this, "DE.allevel.ad.logo.model.MathDetectionParameter","Par");
    }

    @Override
    protected void initOutConnectors() {
        // Exactly one output connector, and it is binary.
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new BinaryOutBlockConnector (this);
    }
}
