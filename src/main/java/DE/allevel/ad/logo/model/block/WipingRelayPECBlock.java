package DE.allevel.ad.logo.model.block;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BlockPropertyChangeEvent;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WipingRelayPECParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * A special block representing wiping relay block with PEC functionality.
 */
public class WipingRelayPECBlock extends SpecialBlock {
    /**
     * Saved with each instance. readObject treats any value below 2 as the older two-input layout
     * and upgrades it.
     */
    static final long serialVersionUID = -2851829847442736964L;
    private int serializedDataVersion = 2;

    /**
     * Transient, so default Java serialization skips it. write() and read() store it explicitly as
     * a Storable.
     */
    private transient WipingRelayPECParameter fParameter;   //the parameter connector

    //[0]: trigger and parameter, [1]: trigger, reset and parameter
    private InBlockConnector[][] fInConnectorsSet;

    /**
     * The constructor for the Drawing View framework.
     */
    public WipingRelayPECBlock() {
    }

    /**
     * The 'real' constructor.
     *
     * @param theWiringDiagram the wiringDiagram the new WipingRelayPECBlock shall belong to.
     */
    public WipingRelayPECBlock(WiringDiagram theWiringDiagram) {
        super(theWiringDiagram);
    }

    /**
     * Compute the output's boolean value of this WipingRelayPECBlock.
     */
    protected boolean calculateBinaryValue() {
        boolean reset = false;
        // The trigger sits at index 0 in both connector layouts.
        boolean trigger = ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();   //the trigger BIC
        // Only the three-input layout has a reset at index 1. With two inputs, index 1 is the
        // parameter connector, so reset stays false.
        if (fInConnectors.length > 2) {
            reset = ((BinaryInBlockConnector) fInConnectors[1]).calculateBinaryValue(); //The reset BIC
        }
        boolean result;
        result = getParameter().getValue(trigger, reset);

        return result;
    }

    protected int getDefaultOrder() {
        return 800;
    }

    public final int getOpcode() {
        return 51;
    }

    /**
     * initializes all InBlockConnectors.
     */
    protected void initInConnectors() {
        InBlockConnector triggerConnector = new BinaryInBlockConnector(this, false, "Trg");
        InBlockConnector resetConnector = new BinaryInBlockConnector(this, false, "R");
        ParameterInBlockConnector parameterConnector =
                new ParameterInBlockConnector(this, "DE.allevel.ad.logo.model.WipingRelayPECParameter", "Par");
        fParameter = (WipingRelayPECParameter) parameterConnector.getLinkedParameter();

        // Both layouts share the same trigger and parameter objects, so switching layouts keeps
        // their links.
        setInConnectorSet(triggerConnector, resetConnector, parameterConnector);

        //Set the InBlockConnectors
        setCorrectInConnectors();
    }

    /**
     * Set the correct in connectors. It depends if the hardware supports reset input or not.
     * This method does not fire an block changed event.
     */
    protected void setCorrectInConnectors() {
        // With no diagram or no hardware, the full three-input layout is used.
        boolean supportResetConnector = true;
        if (fWiringDiagram != null) {
            Hardware hw = fWiringDiagram.getHardware();
            if (hw != null) {
                supportResetConnector = hw.supports("wipingPecR");
            }
        }

        if (supportResetConnector) {
            fInConnectors = fInConnectorsSet[1];
        } else {
            fInConnectors = fInConnectorsSet[0];
        }


    }

    /**
     * Write this WipingRelayPECBlock to StorableOutput dw.
     */
    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeStorable(fParameter);

        // When this is null, a count of 0 is written, and read() then leaves fInConnectors as it
        // was.
        if (fInConnectors != null) { //backwards compatibility
            dw.writeInt(fInConnectors.length);
            for (int i = 0; i < fInConnectors.length; i++) {
                dw.writeStorable(fInConnectors[i]);
            }
        } else {
            dw.writeInt(0);
        }

        // Writes 2 + 3 = 5 entries, row 0 first. The order must match read(). Trigger and
        // parameter appear in both rows.
        for (int i = 0; i < fInConnectorsSet.length; i++) {
            for (int j = 0; j < fInConnectorsSet[i].length; j++) {
                dw.writeStorable(fInConnectorsSet[i][j]);

            }
        }


    }

    /**
     * read this WipingRelayPECBlock from   StorableInput dr.
     */
    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        fParameter = (WipingRelayPECParameter) dr.readStorable();

        // A count of 0 leaves fInConnectors unchanged.
        int count = dr.readInt();
        if (count > 0) {
            fInConnectors = new InBlockConnector[count];
            for (int i = 0; i < count; i++) {
                fInConnectors[i] = (InBlockConnector) dr.readStorable();
            }
        }

        // Fills the existing arrays in place. fInConnectorsSet must already hold rows of length 2
        // and 3, or this throws.
        for (int i = 0; i < fInConnectorsSet.length; i++) {
            for (int j = 0; j < fInConnectorsSet[i].length; j++) {
                fInConnectorsSet[i][j] = (InBlockConnector) dr.readStorable();

            }
        }

    }

    /**
     * set the in connector set
     */
    protected void setInConnectorSet(InBlockConnector triggerConnector, InBlockConnector resetConnector, ParameterInBlockConnector parameterConnector) {
        // The parameter connector is always last: index 1 in row 0 and index 2 in row 1.
        fInConnectorsSet = new InBlockConnector[2][];
        fInConnectorsSet[0] = new InBlockConnector[2];
        fInConnectorsSet[0][0] = triggerConnector;
        fInConnectorsSet[0][1] = parameterConnector;

        fInConnectorsSet[1] = new InBlockConnector[3];
        fInConnectorsSet[1][0] = triggerConnector;
        fInConnectorsSet[1][1] = resetConnector;
        fInConnectorsSet[1][2] = parameterConnector;

        // Always selects the three-input layout. Callers run setCorrectInConnectors() afterwards
        // to pick the one the hardware supports.
        fInConnectors = fInConnectorsSet[1];
    }

    /**
     * This block is not available if a hardware device does not support it.
     * Adds an error info to the errorList
     */
    public boolean isAvailable(Hardware hw, List errorList) {
        boolean result = super.isAvailable(hw, errorList);
        //if the reset input is used
        if (isResetInputNeeded() && !hw.supports("comfortSwitchResetWarning")) {
            // A reset input in use needs the "comfortSwitchResetWarning" feature. Without it the
            // error is appended and false is returned.
            errorList.add(new ErrorInfo(this, "error.convert.comfortSwitch.resetUsed", hw));
            result &= false;
        }

        return result;
    }

    /**
     * Tests if the reset input must be used on this block, i.e. it is connected or negated.
     *
     * @return true if reset input is needed.
     */
    public boolean isResetInputNeeded() {
        boolean result = false;
        // More than two connectors means the reset input exists at index 1.
        boolean hasTwoInputs = getInConnectorCount() > 2;
        if (!hasTwoInputs) {
            return result;
        }

        InBlockConnector resetConnector = getInConnector(1);
        // The reset counts as needed if it is linked or negated. An unlinked, plain reset can be
        // dropped without changing behaviour.
        if (resetConnector.getLinkedConnectorsCount() > 0) {               //connected with something
            result = true;
            return result;
        }

        if (resetConnector.isNegated()) {
            result = true;
            return result;
        }
        return result;
    }

    public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
        super.hardwareChanged(hardwareChangedEvent);
        setTimerRemanence((Hardware) hardwareChangedEvent.getNewValue());
        fToolTipText = null;   //clear tooltip
        // The count is taken before switching so the event fires only when the layout actually
        // changes between 2 and 3 inputs.
        int connectorCount = getInConnectorCount();
        setCorrectInConnectors();
        if (connectorCount != getInConnectorCount()) {
            fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "inConnector"));
        }
    }

    /**
     * Create a WipingRelayPECBlock correctly when deserializing.
     *
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        // Version-1 data holds [trigger, parameter], so index 1 is the parameter. A new reset
        // connector is added to build the three-input layout.
        if (serializedDataVersion < 2) {
            // Raised first so the next serialization records the new layout.
            serializedDataVersion = 2;
            //add the reset input from version 1
            InBlockConnector triggerConnector = getInConnector(0);
            ParameterInBlockConnector parameterConnector = (ParameterInBlockConnector) getInConnector(1);
            InBlockConnector resetConnector = new BinaryInBlockConnector(this, false, "R");
            setInConnectorSet(triggerConnector, resetConnector, parameterConnector);
            // Needed because setInConnectorSet always leaves the three-input layout selected.
            setCorrectInConnectors();

        }

    }

}
