/*
 * Evaluates a trigger on its first input and reads the result through the TriggerParameter. It
 * chooses between binary and analog evaluation by the value type of the single linked source
 * connector. When that source is a DeputyBlock with a linked input, it looks through to the
 * deputy's own source for both the type and the analog value. The block has a binary "Fre" input
 * and a parameter connector.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.TriggerParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

public class TriggerBlock extends SpecialBlock {

    static final long serialVersionUID = -7582476293377277853L;

    private int       triggerBlockSerializedDataVersion    = 1;

    /**
     * Default constructor for externalizing.
     */
    public TriggerBlock() {
        super();
    }

    /**
     * Creates a new trigger block. <br>
     * Support: 1x Binary input , 1x Parameter
     * 
     * @param wiringDiagram 
     *            diagram
     */
    public TriggerBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    @Override
    protected boolean calculateBinaryValue() {
        final InBlockConnector inConnector = getInConnector(0);
        int inputType = 0;
        // The connector feeding a looked-through DeputyBlock; it also supplies the analog value.
        OutBlockConnector deputySource = null;
        // The type is detected only when there is exactly one link; with none or several links
        // inputType stays 0 and the binary path is taken.
        if (inConnector.getLinkedConnectorsCount() == 1) {
            final Block block = inConnector.getLinkedConnector().getOwner();
            // A DeputyBlock whose first input is linked is passed through: its source decides the
            // type and later supplies the analog value.
            if (block instanceof DeputyBlock && block.getInConnector(0).getLinkedConnector() != null) {
                deputySource = block.getInConnector(0).getLinkedConnector();
                inputType = deputySource.getValueTyp();
            } else {
                inputType = inConnector.getLinkedConnector().getValueTyp();
            }
        }

        final boolean result;
        // binary trigger
        if (inputType == 0) {
            result = ((TriggerParameter) getParameter()).getValue(((BinaryInBlockConnector) inConnector).calculateBinaryValue());
        } else {
            double input;
            if (deputySource != null) {
                input = deputySource.calculateAnalogValue();
            } else {
                input = fInConnectors[0].calculateAnalogValue();
            }
            result = ((TriggerParameter) getParameter()).getValue(input);
        }

        return result;
    }

    @Override
    protected int getDefaultOrder() {
        return 1600;
    }

    @Override
    public final int getOpcode() {
        return 44;
    }

    @Override
    protected void initInConnectors() {
        // Input 0 is the binary "Fre" input that calculateBinaryValue reads; input 1 links the
        // TriggerParameter by its class name.
        fInConnectors = new InBlockConnector[2];
        fInConnectors[0] = new BinaryInBlockConnector(this, false, "Fre");
        String name = "DE.allevel.ad.logo.model.TriggerParameter";
        fInConnectors[1] = new ParameterInBlockConnector(this, name, "Par");
    }
}
