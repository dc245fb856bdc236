/*
 * Models a pulse relay block whose input layout depends on the target hardware. initInConnectors
 * builds the Trg, S, R and Par connectors once and arranges them into three arrays in
 * fInConnectorsSet. setCorrectInConnectors then points fInConnectors at one of them, and
 * hardwareChanged re-runs that choice, firing icon and connector events when the result differs.
 * calculateBinaryValue reads the binary inputs by position and leaves the relay logic to the
 * shared PulseRelayParameter. read and write stream the active connectors and every set entry in a
 * fixed order.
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
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.PulseRelayParameter;
import DE.allevel.ad.logo.model.RamRemSpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class PulseRelayBlock extends RamRemSpecialBlock implements HardwareChangedListener {
	static final long serialVersionUID = -5172386603626412794L;

	public PulseRelayBlock() {
	}

	public PulseRelayBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	/**
	 * Positions depend on the active set. With four connectors (Trg, S, R, Par) set is index 1 and
	 * reset is index 2. With two or three connectors there is no set input, so it stays false and
	 * reset is index 1. The Par connector is never read as binary.
	 */
	protected boolean calculateBinaryValue() {
		boolean inputTrigger = ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
		boolean inputSet = false;
		boolean inputReset = false;
		if (fInConnectors.length > 3) {
			inputSet = ((BinaryInBlockConnector) fInConnectors[1]).calculateBinaryValue();
			inputReset = ((BinaryInBlockConnector) fInConnectors[2]).calculateBinaryValue();
		} else {
			inputReset = ((BinaryInBlockConnector) fInConnectors[1]).calculateBinaryValue();
		}
		return fParameter.getValue(inputTrigger, inputSet, inputReset);
	}
	protected int getDefaultOrder() {
		return 600;
	}

	/**
	 * Adds one unit at resource index 1 to the inherited counts, but only when getParameter
	 * returns null.
	 */
	public int[] getMemoryResources(Hardware hardware) {
		int[] result = super.getMemoryResources(hardware);
		BlockParameter param = getParameter();
		if (param == null)
			result[1] = 1;
		return result;
	}

	public final int getOpcode() {
		return 35;
	}

	/**
	 * The icon name is sampled before and after setHardware because getIconName depends on whether
	 * the hardware supports the set input. An "icon" event fires only when the name actually
	 * changes.
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();
		
		String oldIconName = getIconName();
		setHardware(newHardware);
		String newIconName = getIconName();
		
		if (!oldIconName.equals(newIconName)) {
			fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "icon", 
					"IconName", 
					oldIconName, newIconName));
		}
		
		fToolTipText = null;
		// The count is captured before the set is switched so that an "inConnector" event fires
		// only when the layout changes, for example from 4 to 2 connectors.
		int connectorCount = getInConnectorCount();

		setCorrectInConnectors();
		if (connectorCount != getInConnectorCount()) 
        				fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "inConnector"));

		// Forwarded last, after the connector set already matches the new hardware.
		fParameter.hardwareChanged(hardwareChangedEvent);
	}

	public void init(Interpreter interpreter, boolean forceReset) {
		fParameter.init(interpreter, forceReset);
	}

	/**
	 * Adds an error to the list and returns false when the set input is in use but the hardware
	 * lacks "pulseRelayWithSetInput"; otherwise it keeps the inherited result.
	 */
	public boolean isAvailable(Hardware hw, List errorList) {
		boolean result = super.isAvailable(hw, errorList);

		if (isSetInputNeeded() && !hw.supports("pulseRelayWithSetInput")) {
			result &= false;
			errorList.add(new ErrorInfo(this, "error.convert.pulseRelaySet", hw));
		}
		return result;
	}
	
	/**
	 * The set input exists only in the four-connector layout. It counts as in use when the S
	 * connector at index 1 has links or is negated, so an unlinked, non-negated S does not block
	 * conversion.
	 */
	public boolean isSetInputNeeded() {
		boolean tResult = getInConnectorCount() > 3;
		if (!tResult)
			return false;
		InBlockConnector setConnector = getInConnector(1);
		if (setConnector.getLinkedConnectorCount() > 0) 
			return true;
		if (setConnector.isNegated()) 
			return true;
		return false;
	}
	
	/**
	 * Each connector object is created once and shared by all three layouts, so switching layouts
	 * keeps that connector's links and negation. fParameter must be assigned before
	 * setCorrectInConnectors, which calls setRemanenceAvailable on it.
	 */
	protected void initInConnectors() {
		InBlockConnector triggerConnector = new BinaryInBlockConnector(this, false, "Trg");
		InBlockConnector setConnector = new BinaryInBlockConnector(this, false, "S");
		InBlockConnector resetConnector = new BinaryInBlockConnector(this, false, "R");
		ParameterInBlockConnector parameterConnector = new ParameterInBlockConnector(this, 
				"DE.allevel.ad.logo.model.PulseRelayParameter", "Par");
		fParameter = (PulseRelayParameter) parameterConnector.getLinkedParameter();
		fParameter.setRemanenceAvailable(true);
		setInConnectorSet(triggerConnector, setConnector, resetConnector, parameterConnector);
		setCorrectInConnectors();
	}
	
	/**
	 * Layout 0 is Trg and R, layout 1 adds Par, and layout 2 is Trg, S, R and Par. The index-based
	 * reads in calculateBinaryValue rely on this order.
	 */
	protected void setInConnectorSet(InBlockConnector triggerConnector,
			InBlockConnector setConnector, InBlockConnector resetConnector,
			ParameterInBlockConnector parameterConnector) {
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
	 * Must mirror write exactly: super data, parameter, connector count and connectors, then all
	 * nine set entries (2 + 3 + 4) row by row. It expects fInConnectorsSet to already have that
	 * shape. A count of 0 keeps the current fInConnectors.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fParameter = (PulseRelayParameter) dr.readStorable();
		
		
		int count = dr.readInt();
		if (count > 0) {
			fInConnectors = new InBlockConnector[count];
			for (int i = 0; i < count; ++i)
				fInConnectors[i] = (InBlockConnector) dr.readStorable();
		}
		
		for (int i = 0; i < fInConnectorsSet.length; i++)
			for (int j = 0; j < fInConnectorsSet[i].length; j++)
				fInConnectorsSet[i][j] = (InBlockConnector) dr.readStorable();
	}

	/**
	 * With no wiring diagram the full layout is used. Otherwise set-input support wins, then
	 * remanence via getMaxResource(2) > 0, and only the two-connector layout turns remanence off.
	 * For example, hardware without set input but with a positive maximum at index 2 gets Trg, R
	 * and Par.
	 */
	protected void setCorrectInConnectors() {
		boolean supportREM = false;
		boolean supportSetConnector = true;
		if (fWiringDiagram != null) {
			Hardware hw = fWiringDiagram.getHardware();
			supportREM = hw.getMaxResource(2) > 0;
			supportSetConnector = hw.supports("pulseRelayWithSetInput");
		}

		if (supportSetConnector) {
			fInConnectors = fInConnectorsSet[2];
			fParameter.setRemanenceAvailable(true);
		} else if (supportREM) {
			fInConnectors = fInConnectorsSet[1];
			fParameter.setRemanenceAvailable(true);
		} else {
			fInConnectors = fInConnectorsSet[0];
			fParameter.setRemanenceAvailable(false);
		}
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fParameter);
		
		// A null array is written as count 0, which read treats as "keep the current connectors".
		if (fInConnectors != null) {
			dw.writeInt(fInConnectors.length);
			for (int i = 0; i < fInConnectors.length; i++)
				dw.writeStorable(fInConnectors[i]);
		} else
			dw.writeInt(0);

		for (int i = 0; i < fInConnectorsSet.length; i++)
			for (int j = 0; j < fInConnectorsSet[i].length; j++)
				dw.writeStorable(fInConnectorsSet[i][j]);
	}

    protected InBlockConnector[][] fInConnectorsSet;
    protected PulseRelayParameter fParameter;
	
	private int pulseRelaylockSerializedDataVersion = 2;

    /**
     * Upgrades version-1 streams, which had no set input. Connectors 0 and 1 become trigger and
     * reset, and a new S connector is added. An existing Par connector at index 2 is reused,
     * otherwise a new one is created along with its parameter. fInConnectors itself is left as
     * deserialized.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        
		if (pulseRelaylockSerializedDataVersion == 1) {
						pulseRelaylockSerializedDataVersion = 2;
						InBlockConnector triggerConnector = getInConnector(0);
						InBlockConnector resetConnector = getInConnector(1);
						InBlockConnector setConnector = new BinaryInBlockConnector(this, false, "S");
						ParameterInBlockConnector parameterConnector;
						
			if (getInConnectorCount() > 2) {
								parameterConnector = (ParameterInBlockConnector) getInConnector(2);	
						} else {
								parameterConnector = new ParameterInBlockConnector(this, 
								 		"DE.allevel.ad.logo.model.PulseRelayParameter", "Par");
								fParameter = (PulseRelayParameter) parameterConnector.getLinkedParameter();
								fParameter.setRemanenceAvailable(true);
						}
						setInConnectorSet(triggerConnector, setConnector, resetConnector, parameterConnector);
				}
    }
		 
		

		 /**
		  * The parameter comparison runs only when this block has a parameter, and the result is
		  * false whenever the inherited comparison already failed.
		  */
		 public boolean compareTo(Block otherBlock, DifferenceTableModel differences) {
				boolean equal = super.compareTo(otherBlock, differences);
				if (fParameter != null)
						equal = equal && fParameter.compareTo(otherBlock.getParameter(), differences);
				return equal;
		}
		
		public String getIconName() {
		 	Hardware hardware = getHardware();
		 	if (hardware != null && hardware.supports("pulseRelayWithSetInput"))
		 		return "PulseLatchingRelayIcon.gif";
		 	else return super.getIconName();
		}

}
