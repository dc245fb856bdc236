/*
 * Base behaviour for special function blocks: memory resource accounting, hardware-dependent
 * opcode and user name support, and a pair of parameter connector lists that are serialized after
 * the base block data. Several operations are delegated to the block's parameter and guard against
 * it being null. When the hardware changes, when units are forced, or when a copy is made, timer
 * parameters have their time units converted to the units the target hardware lists under
 * availableTimeUnits. setHardware converts only for a different hardware class, while deepCopy and
 * forceUpdateUnits convert only for Logo8.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SpecialBlock extends Block {
	static final long serialVersionUID = 1911195630685775372L;

	private int specialBlockSerializedDataVersion = 1;

	/**
	 * These lists are created empty by the diagram constructor and on read, but may still be null
	 * after the no-argument constructor, which is why the add, clear and write methods check for
	 * null.
	 */
	private Vector<OutBlockConnector> fParameterOutConnectors;
	private Vector<InBlockConnector> fParameterInConnectors;

	public SpecialBlock() {
	}

	public SpecialBlock(WiringDiagram aWiringDiagram) {
		super(aWiringDiagram);
		initParameterConnectors();
	}

	@Override
	protected int getDefaultOrder() {
		return 300;
	}

	@Override
	public int[] getMemoryResources(Hardware hardware) {
		int result[] = super.getMemoryResources(hardware);
		// block type
		result[0] = 1;
		BlockParameter param = this.getParameter();
		if (param != null) {
			// RAM, REM, parameter and timer usage
			result[1] = param.getAllocatedRAM();
			result[2] = param.getAllocatedREM();
			result[3] = param.getAllocatedParameter();
			result[4] = param.getAllocatedTimer();
			MemoryUsageTable blockMemoryUsageTable = (MemoryUsageTable) hardware
					.getProperty("blockMemoryTable");
			if (blockMemoryUsageTable != null) {
				result[14] = blockMemoryUsageTable
						.getMemoryUsage(this.getClass());
			} else {
				result[14] = 0;
			}
			if (param.getRemanenceAvailable()
					&& param.getRemanenceObject().getRemanence()) {
				MemoryUsageTable blockREMMemoryUsageTable = (MemoryUsageTable) hardware
						.getProperty("blockREMMemoryTable");
				if (blockREMMemoryUsageTable != null) {
					result[2] = blockREMMemoryUsageTable
							.getMemoryUsage(this);
				}
			}
		}
		if (this.isUserDefinedNameAvailable()) {
			// user defined name slot
			result[15] = 1;
		}
		return result;
	}

	@Override
	public int getNumberType() {
		return 0;
	}

	@Override
	public int getOpcode(Hardware hw, int blockNr)
			throws IllegalArgumentException {
		// The cast requires the hardware to be a Logo; the opcode is looked up by block name, and
		// blockNr is not used.
		return ((Logo) hw).getOpcodeSF(this.getName());
	}

	@Override
	public String getToolTipText() {
		// Built once and cached in fToolTipText. The first loop adds only the first connector
		// name, because its update moves i to the end; the second loop adds the rest with commas.
		// Inputs a, b, c give a suffix of (a,b,c), and no inputs give ().
		if (fToolTipText == null) {
			fToolTipText = super.getToolTipText();
			fToolTipText = fToolTipText + "(";

			InBlockConnector[] conns = this.getInConnectors();
			
			if (conns != null) {
				for (int i = 0; i < conns.length; i = conns.length) {
					fToolTipText = fToolTipText + conns[i].getName();
				}
				for (int i = 1; i < conns.length; i++) {
					fToolTipText = fToolTipText + "," + conns[i].getName();
				}
			}

			fToolTipText = fToolTipText + ")";
		}
		return fToolTipText;
	}

	@Override
	public String getType() {
		return "Special";
	}

	@Override
	public void init(Interpreter inter, boolean forceReset) {
		BlockParameter param = this.getParameter();
		if (param != null)
			param.init(inter, forceReset);
	}

	@Override
	public boolean isLeftTerminal() {
		return false;
	}

	@Override
	public boolean compareTo(Block otherBlock, DifferenceTableModel differences) {
		// A false base comparison ends the check only when the classes differ; for the same class,
		// the parameter comparison decides the result.
		if (!super.compareTo(otherBlock, differences)) {
			if (this.getClass() != otherBlock.getClass()) {
				return false;
			}
		}
		BlockParameter param = this.getParameter();
		if (param != null) {
			return param.compareTo(otherBlock.getParameter(), differences);
		}
		return true;
	}

	@Override
	public void hardwareChanged(
			HardwareChangedEvent newHardwareChangedEvent) {
		super.hardwareChanged(newHardwareChangedEvent);
		if (this.getParameter() != null) {
			this.getParameter().hardwareChanged(newHardwareChangedEvent);
		}
	}

	/**
	 * Expects a non-null parameter; an event is fired only when remanence availability actually
	 * changes with the hardware's REMTimer support.
	 */
	public void setTimerRemanence(Hardware hardware) {
		BlockParameter param = this.getParameter();
		boolean oldRem = param.getRemanenceAvailable();
		boolean newRem = hardware.supports("REMTimer");
		if (oldRem != newRem) {
			if (newRem)
				this.getParameter().setRemanenceAvailable(true);
			else {
				this.getParameter().setRemanenceAvailable(false);
			}
			this.fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this,
					"param;"));
		}
	}

	@Override
	public void setWiringDiagram(WiringDiagram newWiringDiagram) {
		super.setWiringDiagram(newWiringDiagram);
	}

	@Override
	public boolean supportsUserDefinedName() {
		// A missing wiring diagram or hardware surfaces as a NullPointerException and is rethrown
		// as IllegalStateException.
		try {
			return this.getWiringDiagram().getHardware()
					.supports("userBlockName");
		} catch (NullPointerException e) {
			throw new IllegalStateException(
					"block.supportsUserDefinedName(): Noch keine Hardware definiert");
		}
	}

	@Override
	public void deleteReferences(
			HashMap dict) {
		BlockParameter param = this.getParameter();
		if (param != null) {
			// Time units are brought in line with the current hardware before references to
			// parameter items in dict are removed.
			this.forceUpdateUnits(getHardware());
			param.deleteReferencesToParameterItem(dict);
		}
	}

	protected void initParameterConnectors() {
		fParameterOutConnectors = new Vector<OutBlockConnector>();
		fParameterInConnectors = new Vector<InBlockConnector>();
	}

	public Vector<OutBlockConnector> getParameterOutConnectors() {
		return fParameterOutConnectors;
	}

	public Vector<InBlockConnector> getParameterInConnectors() {
		return fParameterInConnectors;
	}

	public void addParamInConnector(InBlockConnector paramInConnector) {
		if (fParameterInConnectors == null) {
			fParameterInConnectors = new Vector<InBlockConnector>();
		}
		fParameterInConnectors.add(paramInConnector);
	}

	public void addParamOutConnector(OutBlockConnector paramOutConnector) {
		if (fParameterOutConnectors == null) {
			fParameterOutConnectors = new Vector<OutBlockConnector>();
		}
		fParameterOutConnectors.add(paramOutConnector);
	}

	public void clearParamConnectors() {
		if (fParameterInConnectors != null) {
			fParameterInConnectors.clear();
		}
		if (fParameterOutConnectors != null) {
			fParameterOutConnectors.clear();
		}

	}

	@Override
	public void write(StorableOutput dw) {
		super.write(dw);

		if (fParameterInConnectors != null) {
			dw.writeInt(fParameterInConnectors.size());
			InBlockConnector ibc;
			for (int i = 0; i < fParameterInConnectors.size(); i++) {
				ibc = fParameterInConnectors.get(i);
				dw.writeStorable(ibc);
			}
		} else {
			dw.writeInt(0);
		}

		if (fParameterOutConnectors != null) {
			dw.writeInt(fParameterOutConnectors.size());
			OutBlockConnector obc;
			for (int y = 0; y < fParameterOutConnectors.size(); y++) {
				obc = fParameterOutConnectors.get(y);
				dw.writeStorable(obc);
			}
		} else {
			dw.writeInt(0);
		}
	}

	@Override
	public void read(StorableInput dr) throws IOException {
		// Reads back what write stored, in the same order; a count of zero or less yields an empty
		// list, so both lists are non-null afterwards.
		super.read(dr);

		fParameterInConnectors = new Vector<InBlockConnector>(2);
		int count = dr.readInt();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				fParameterInConnectors.add((InBlockConnector) dr.readStorable());
			}
		}

		fParameterOutConnectors = new Vector<OutBlockConnector>(2);
		count = dr.readInt();
		if (count > 0) {
			for (int y = 0; y < count; y++) {
				fParameterOutConnectors.add((OutBlockConnector) dr
						.readStorable());
			}
		}
	}

	/**
	 * Expects a parameter with parameter items. Returns true when any box item's value is a
	 * TimeValueProperties whose current value is of the given unit class, or is a Reference whose
	 * time unit is of that class. An empty or null item list gives false.
	 */
	public boolean haveSpecialTimeUnit(Class<? extends TimeUnit> timeUnitClass) {
		ParameterItemList paramList = getParameter().getParameterItems()
				.getParameterBoxItems();
		if (paramList != null && !paramList.isEmpty()) {
			Iterator it = paramList.iterator();
			ParameterItem pi;
			while (it.hasNext()) {
				pi = (ParameterItem) it.next();
				Object obj = pi.getInstanceForParameter(getParameter())
						.getValue();
				if (obj instanceof TimeValueProperties) {
					if (timeUnitClass
							.isInstance(((TimeValueProperties) obj)
									.getCurrentValue())) {
						return true;
					} else if (((TimeValueProperties) obj).getCurrentValue() instanceof Reference) {
						TimeUnit timeUnit = ((Reference) ((TimeValueProperties) obj)
								.getCurrentValue()).getTimeUnit();
						if (timeUnitClass.isInstance(timeUnit)) {
							return true;
						}
					}
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public void setHardware(Hardware hardware) {
		// With a null hardware, isSameHardware stays true, so no conversion runs and the field is
		// simply cleared. Hardware counts as the same when the class names match, so switching
		// between two instances of one model keeps the timer units.
		boolean isSameHardware = true;
		if (hardware != null) {
			if (this.fHardware == null) {
				isSameHardware = false;
			} else {
				isSameHardware = this.fHardware.getClass().getName()
						.equals(hardware.getClass().getName());

			}
		}
		if (!isSameHardware
				&& this.getParameter() instanceof Time2ProtectionParameter) {
			TimeUnit[] availableTimeUnits = (TimeUnit[]) hardware
					.getProperty("availableTimeUnits");
			((Time2ProtectionParameter) this.getParameter()).getHTimer()
					.convertTimerTo(availableTimeUnits);
			((Time2ProtectionParameter) this.getParameter()).getLTimer()
					.convertTimerTo(availableTimeUnits);
		} else if (!isSameHardware
				&& this.getParameter() instanceof TimeProtectionParameter) {
			TimeUnit[] availableTimeUnits = (TimeUnit[]) hardware
					.getProperty("availableTimeUnits");
			((TimeProtectionParameter) this.getParameter()).getTimer()
					.convertTimerTo(availableTimeUnits);
		}

		this.fHardware = hardware;
	}

	@Override
	public Block deepCopy() {
		Block clonedBlock = super.deepCopy();
		Hardware clonedHardware = clonedBlock.getHardware();
		// Units of the copy's timers are converted only when the copy carries Logo8 hardware. The
		// type checks use this block's parameter, but the conversion acts on the copy's parameter.
		boolean isLogo8 = clonedHardware == null ? false
				: clonedHardware instanceof Logo8;

		if (isLogo8 && this.getParameter() instanceof Time2ProtectionParameter) {
			TimeUnit[] availableTimeUnits = (TimeUnit[]) clonedHardware
					.getProperty("availableTimeUnits");
			((Time2ProtectionParameter) clonedBlock.getParameter()).getHTimer()
					.convertTimerTo(availableTimeUnits);
			((Time2ProtectionParameter) clonedBlock.getParameter()).getLTimer()
					.convertTimerTo(availableTimeUnits);
		} else if (isLogo8
				&& this.getParameter() instanceof TimeProtectionParameter) {
			TimeUnit[] availableTimeUnits = (TimeUnit[]) clonedHardware
					.getProperty("availableTimeUnits");
			((TimeProtectionParameter) clonedBlock.getParameter()).getTimer()
					.convertTimerTo(availableTimeUnits);
		}
		return clonedBlock;
	}

	public void forceUpdateUnits(Hardware newHardware) {
		// Converts only for Logo8 hardware. The break timer of a WipingRelayPECParameter is
		// converted only inside the TimeProtectionParameter branch, so the parameter must pass
		// that check as well.
		boolean isLogo8 = (newHardware instanceof Logo8);
		if (isLogo8 && this.getParameter() instanceof Time2ProtectionParameter) {
			TimeUnit[] availableTimeUnits = (TimeUnit[]) newHardware
					.getProperty("availableTimeUnits");
			((Time2ProtectionParameter) this.getParameter()).getHTimer()
					.convertTimerTo(availableTimeUnits);
			((Time2ProtectionParameter) this.getParameter()).getLTimer()
					.convertTimerTo(availableTimeUnits);
		} else if (isLogo8
				&& this.getParameter() instanceof TimeProtectionParameter) {
			TimeUnit[] availableTimeUnits = (TimeUnit[]) newHardware
					.getProperty("availableTimeUnits");
			((TimeProtectionParameter) this.getParameter()).getTimer()
					.convertTimerTo(availableTimeUnits);
			if (isLogo8 && this.getParameter() instanceof WipingRelayPECParameter) {
				((WipingRelayPECParameter)this.getParameter()).getBreakTimer().convertTimerTo(availableTimeUnits);
			}

		}
	}

	public void stopSimulation() {
	}
}
