/*
 * Models a pulse relay block whose output comes from its PulseRelayParameter, fed with trigger,
 * set and reset inputs. All input connectors are created once and kept in three layouts in
 * fInConnectorsSet: trigger/reset; trigger/reset/parameter; and trigger/set/reset/parameter.
 * setCorrectInConnectors picks one of these as fInConnectors, based on the hardware's set-input
 * support and REM resources. hardwareChanged reapplies that choice and fires events when the icon
 * or the connector count changes. Storable read/write persists the parameter, the active layout
 * and all layouts, and readObject upgrades serialized data of version 1 to the three-layout table.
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
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.PulseRelayParameter;
import DE.allevel.ad.logo.model.RamRemSpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class PulseRelayBlock extends RamRemSpecialBlock implements HardwareChangedListener{
    
    static final long serialVersionUID = -5172386603626412794L;

    /**
     * readObject treats a restored value of 1 as older data, rebuilds the layout table and sets it
     * to 2.
     */
    private int pulseRelaylockSerializedDataVersion = 2; // Versionsnummer für gespeicherte Daten

    protected PulseRelayParameter fParameter;
    /**
     * Rows are indexed by capability: 0 has no parameter connector, 1 adds it, 2 adds the set
     * input.
     */
    protected InBlockConnector[][] fInConnectorsSet;

	public PulseRelayBlock() {
	}

	public PulseRelayBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
    }

    /**
     * The layout is recognised by its length. With more than three connectors, index 1 is Set and
     * index 2 is Reset. With two or three, index 1 is Reset and Set stays false. For example,
     * layout 1 (Trg, R, Par) reads Reset from index 1.
     */
    protected boolean calculateBinaryValue() {
        boolean InputTrigger = ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
        boolean InputSet = false;
        boolean InputReset = false;
        if (fInConnectors.length > 3) {
            InputSet = ((BinaryInBlockConnector) fInConnectors[1]).calculateBinaryValue();
            InputReset = ((BinaryInBlockConnector) fInConnectors[2]).calculateBinaryValue();
        }
        else {
            InputReset = ((BinaryInBlockConnector) fInConnectors[1]).calculateBinaryValue();
        }
        return fParameter.getValue(InputTrigger, InputSet, InputReset);
    }
       
    protected int getDefaultOrder() {
        return 600;
    }

	public int[] getMemoryResources(Hardware hardware) {
		int[] result = super.getMemoryResources(hardware);
		BlockParameter param = getParameter();
		// Only when no parameter is present does the block claim one extra unit in slot 1 on top
		// of the superclass resources.
		if(  param == null) {
			result[1] = 1;
		} 
		return result;
	}
	
    public final int getOpcode() {
        return 35;
    }

	/**
	 * The hardware is set first, so the icon name and the connector layout are re-read against the
	 * new hardware. Events fire only when the icon name or the connector count actually changed,
	 * and the cached fToolTipText is reset to null.
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();
		String oldIconName = getIconName();
		setHardware(newHardware);
		String newIconName = getIconName();
		if (!oldIconName.equals(newIconName)) {
			fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "icon","IconName",oldIconName,newIconName)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		fToolTipText = null;
		int ConnectorCount = getInConnectorCount();
		setCorrectInConnectors();
		if (ConnectorCount != getInConnectorCount()) {
			fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "inConnector")); //$NON-NLS-1$
		}
		// The parameter is notified last, after the connector layout has been switched.
		fParameter.hardwareChanged(hardwareChangedEvent);
	}

    public void init(Interpreter interpreter, boolean forceReset) {
        fParameter.init(interpreter, forceReset);
    }
    
    /**
     * Hardware without set-input support is rejected only when the set input is in use; an
     * ErrorInfo is then recorded.
     */
    public boolean isAvailable(Hardware hw, List errorList) {
        boolean result = super.isAvailable(hw, errorList);
        if (isSetInputNeeded() && !(hw.supports("pulseRelayWithSetInput"))) {
            result &= false;
            errorList.add(new ErrorInfo(this, "error.convert.pulseRelaySet", hw)); //$NON-NLS-1$
        }            
        return result;
    }
    
    /**
     * The set input counts as used only when the 4-connector layout is active and connector 1 (S)
     * is either linked to something or negated. An unlinked, non-negated S does not require
     * set-input support.
     */
    public boolean isSetInputNeeded() {
        boolean result = getInConnectorCount() > 3;
        if (!result) {
            return false;
        }
        InBlockConnector setConnector = getInConnector(1);
        if (setConnector.getLinkedConnectorsCount() > 0) {
            return true;
        }
        else {
            if (setConnector.isNegated()) {
                return true;
            }
        }
        return false;
    }
    
    protected void initInConnectors() {
        InBlockConnector triggerConnector = new BinaryInBlockConnector(this, false, "Trg"); //$NON-NLS-1$
        InBlockConnector setConnector = new BinaryInBlockConnector(this, false, "S"); //$NON-NLS-1$
        InBlockConnector resetConnector = new BinaryInBlockConnector(this, false, "R"); //$NON-NLS-1$
        ParameterInBlockConnector parameterConnector = new ParameterInBlockConnector(this, 
									"DE.allevel.ad.logo.model.PulseRelayParameter", "Par"); //$NON-NLS-1$ //$NON-NLS-2$
        // fParameter is taken from the connector, so both refer to the same object. Remanence
        // starts enabled, and setCorrectInConnectors may switch it off.
        fParameter = (PulseRelayParameter) parameterConnector.getLinkedParameter();
        fParameter.setRemanenceAvailable(true);
        setInConnectorSet(triggerConnector, setConnector, resetConnector, parameterConnector);
        setCorrectInConnectors();
    }

    protected void setInConnectorSet(InBlockConnector triggerConnector, InBlockConnector setConnector, InBlockConnector resetConnector, ParameterInBlockConnector parameterConnector) {
        // Every row reuses the same connector instances, so switching layouts keeps each
        // connector's state.
        fInConnectorsSet = new InBlockConnector[3][];

        fInConnectorsSet[0] = new InBlockConnector[2];
        fInConnectorsSet[0][0] = triggerConnector;
        fInConnectorsSet[0][1] = resetConnector;

        fInConnectorsSet[1] = new InBlockConnector[3];
        fInConnectorsSet[1][0] = triggerConnector;
        fInConnectorsSet[1][1] = resetConnector;
        fInConnectorsSet[1][2] = parameterConnector;

        fInConnectorsSet[2] = new InBlockConnector[4];
        fInConnectorsSet[2][0] = triggerConnector;
        fInConnectorsSet[2][1] = setConnector;
        fInConnectorsSet[2][2] = resetConnector;
        fInConnectorsSet[2][3] = parameterConnector;
    }

    /**
     * Reads in the order write produces: superclass data, parameter, active-connector count and
     * entries, then all layout entries row by row. fInConnectorsSet must already be allocated with
     * rows of length 2, 3 and 4, because its shape decides how many entries are read.
     */
    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        fParameter = (PulseRelayParameter) dr.readStorable();
        int count = dr.readInt();
        // A count of 0 leaves the current fInConnectors unchanged.
        if (count > 0) {
            fInConnectors = new InBlockConnector[count];
            for (int i=0; i<count; i++) {
                fInConnectors[i] = (InBlockConnector) dr.readStorable();
            }
        }
        for (int i=0; i<fInConnectorsSet.length; i++) {
            for (int j=0; j<fInConnectorsSet[i].length; j++) {
                fInConnectorsSet[i][j] = (InBlockConnector) dr.readStorable();
            }
        }
    }

    /**
     * Without a wiring diagram the defaults select the 4-connector layout. Otherwise set-input
     * support wins. Without it, any REM resource selects the layout with the parameter connector;
     * failing that, the 2-connector layout is used and remanence is switched off.
     */
    protected void setCorrectInConnectors() {
        boolean supportREM = false;
        boolean supportSetConnector = true;
        if (fWiringDiagram != null) {
            Hardware hw = fWiringDiagram.getHardware();
            supportREM = hw.getMaxResource(LogoConstants.RES_REM) > 0;
            supportSetConnector = hw.supports("pulseRelayWithSetInput");
        }
        if (supportSetConnector) {
            fInConnectors = fInConnectorsSet[2];
            fParameter.setRemanenceAvailable(true);
        }
        else {
            if (supportREM) {
                fInConnectors = fInConnectorsSet[1];
                fParameter.setRemanenceAvailable(true);
            }
            else {
                fInConnectors = fInConnectorsSet[0];
                fParameter.setRemanenceAvailable(false);
            }
        }
    }

    /**
     * Writes 0 as the count when there are no active connectors, so read skips them.
     */
    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeStorable(fParameter);
        if (fInConnectors != null) {
            dw.writeInt(fInConnectors.length);
            for (int i=0; i<fInConnectors.length; i++) {
                dw.writeStorable(fInConnectors[i]);
            }
        }
        else {
            dw.writeInt(0);
        }
        for (int i=0; i<fInConnectorsSet.length; i++) {
            for (int j=0; j<fInConnectorsSet[i].length; j++) {
                dw.writeStorable(fInConnectorsSet[i][j]);
            }
        }
    }

    /**
     * Hook-Methode: beim Laden der Serialisierten Daten muss die Versionsnummer behandelt werden.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Version 1 data is upgraded after default deserialization. Connectors 0 and 1 become
        // trigger and reset, and a new S connector is created. Connector 2 is reused as the
        // parameter connector when present; otherwise a new one is made and its parameter becomes
        // fParameter.
        in.defaultReadObject();
        if (pulseRelaylockSerializedDataVersion == 1) {
            pulseRelaylockSerializedDataVersion = 2;
            InBlockConnector triggerConnector = getInConnector(0);
            InBlockConnector resetConnector = getInConnector(1);
            InBlockConnector setConnector = new BinaryInBlockConnector(this, false, "S"); //$NON-NLS-1$
            ParameterInBlockConnector parameterConnector;
            if (getInConnectorCount() > 2) {
                parameterConnector = (ParameterInBlockConnector) getInConnector(2);
            }
            else {
                parameterConnector = new ParameterInBlockConnector(this, 
                                                "DE.allevel.ad.logo.model.PulseRelayParameter", "Par"); //$NON-NLS-1$ //$NON-NLS-2$
                fParameter = (PulseRelayParameter) parameterConnector.getLinkedParameter();
                fParameter.setRemanenceAvailable(true);
            }
            setInConnectorSet(triggerConnector, setConnector, resetConnector, parameterConnector);
        }
    }
    
    /**
     * Parameters are compared only when this block has one, and the result stays false once the
     * superclass finds a difference.
     */
    public boolean compareTo(Block otherBlock, DifferenceTableModel differences) {
        boolean equal = super.compareTo(otherBlock, differences);
        if (fParameter != null) {
            equal = equal && fParameter.compareTo(otherBlock.getParameter(), differences);
        }
        return equal;
    }
    
    /**
     * Hardware with set-input support gets its own icon; with no hardware, or without that
     * support, the superclass icon is used.
     */
    public String getIconName() {
		Hardware hardware = getHardware();
		if (hardware != null && hardware.supports("pulseRelayWithSetInput")) { //$NON-NLS-1$
			return "PulseLatchingRelayIcon.gif"; //$NON-NLS-1$
		} else {
			return super.getIconName();
		}
    }
}
