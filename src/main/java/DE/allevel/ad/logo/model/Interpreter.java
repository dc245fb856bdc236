package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.logo.util.VariableMemory;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public abstract class Interpreter {

	// ------------- instance variables -------------

	protected List<InterpreterListener> fInterpreterListeners = null;
	protected LogoDrawing fLogoDrawing;
	protected WiringDiagram fWiringDiagram;
	protected int fCommand;
	protected VariableMemory fVM;
	protected transient Hashtable<Timer, Long> fRetenMap;

	/**
	 * Holds the values of the shift registers, one byte per shift register block.
	 */
	private byte[] fShiftRegisterValue;

	protected StateMachine fStateMachine;

	public abstract void start();

	public abstract long getCurrentSimulationClockTime();

	public abstract long getCurrentSimulationTimerTime();

	// ------------- instance methods -------------


	/**
	 * Add an InterpreterListener to this Interpreter
	 * 
	 * @param listener
	 */
	public void addInterpreterListener(InterpreterListener listener) {
		// A listener already registered is not added twice, so it is notified once per cycle.
		if (getInterpreterListeners().contains(listener) != true)
			getInterpreterListeners().add(listener);
	}

	/**
	 * Remove an InterpreterListener from this Interpreter
	 * 
	 * @param listener
	 */
	public void removeInterpreterListener(InterpreterListener listener) {
		fInterpreterListeners.remove(listener);
	}

	/**
	 * This Method is invoked by a Interpreter implementation (instance of this class), after once cycle of the algorithm in
	 * it is through. Basically this Method will fire the event, that the Interpreter is ready for the next Cycle.
	 * 
	 * @param somethingChanged
	 *            changed ?
	 */
	protected void fireCycleFinishedEvent(boolean somethingChanged) {
		// Iterates over a copy so a listener may add or remove listeners inside its callback
		// without a ConcurrentModificationException on the live list.
		Iterator<InterpreterListener> i = new ArrayList<InterpreterListener>(getInterpreterListeners()).iterator();
		InterpreterListener interpreterListener;
		while (i.hasNext()) {
			interpreterListener = i.next();
			interpreterListener.interpreterCycleFinished(somethingChanged);
		}
	}

	// ------------- methods for setable listeners -------------
	public List getInterpreterListeners() {
		if (fInterpreterListeners == null) {
			fInterpreterListeners = new ArrayList<InterpreterListener>();
		}

		return fInterpreterListeners;
	}

	public StateMachine getStateMachine() {
		return fStateMachine;
	}

	public byte[] getShiftRegisterValue() {
		if (fShiftRegisterValue == null) {
			if (fWiringDiagram == null) {
				// Without a wiring diagram there is a single slot, so only index 0 is usable.
				fShiftRegisterValue = new byte[1];
			} else {
				// The array is sized once, on first access, and is not resized if the hardware
				// changes later.
				fShiftRegisterValue = new byte[fWiringDiagram.getHardware().getMaxResource(LogoConstants.RES_SHIFT_REGISTER)];
			}
		}
		return fShiftRegisterValue;
	}
  
	/**
	 * Sets the new byte for the shift register value.
	 * @param newValue the new byte for the shift register
	 * @param fb_number index of the shift register
	 */
	public void setShiftRegisterValue(byte newValue, int fb_number) {
		// fb_number must be below the array length or an ArrayIndexOutOfBoundsException is thrown.
		getShiftRegisterValue()[fb_number] = newValue;
	}

	public int readVM(int length, int adress) {

		// Only lengths 1, 2 and 4 are accepted; any other length throws IllegalArgumentException.
		if (length == 1)
			return fVM.get(adress);
		else if (length == 2)
			return fVM.getWord(adress);
		else if (length == 4)
			return fVM.getDoubleWord(adress);
		else
			throw new IllegalArgumentException();
	}

	public long readFourWord(int adress) {
		return fVM.getFourWord(adress);
	}

	public abstract int readIQMSimulationValue(int length, int address);

	public synchronized void writeVM(int length, int adress, int value) {
		if (fVM == null)
			return;

		/*
		 * Debug output tracking write accesses to IB1, IB2 and MB1 of one particular device.
		 */
		
		Hardware hw = fLogoDrawing.getWiringDiagram().getHardware();
		
		if (hw instanceof Logo7 && getLogoDrawing().getWiringDiagram().getNetworkInfo().getIPAddress().equals("192.168.0.118")) {
			int ib1 = ((Logo7) hw).getVMStartAddress(6) + 1;

			int ib2 = ib1 + 1;

			int mb1 = ((Logo7) hw).getVMStartAddress(10) + 1;

			if (length == 1) {
				if (adress == ib1 && value != 0 && value != 2)
					System.err.println("IB1 updated: " + value);

				if (adress == ib2)
					System.err.println("IB2 updated: " + value);

				if (adress == mb1 && value != 0 && value != 2)
					System.err.println("MB1 updated: " + value);
			} else {
				if (adress == ib1)
					System.err.println("IB1 updated: " + value);
				else if (adress <= ib1 && (adress + length - 1) >= ib1)
					System.err.println("IB1 updated: " + value);

				if (adress == ib2)
					System.err.println("IB2 updated: " + value);
				else if (adress <= ib2 && (adress + length - 1) >= ib2)
					System.err.println("IB2 updated: " + value);

				if (adress == mb1)
					System.err.println("MB1 updated: " + value);
				else if (adress <= mb1 && (adress + length - 1) >= mb1)
					System.err.println("MB1 updated: " + value);

			}

			System.out.println("Write " + adress + "\t " + value + "\t length: " + length);
		}

		if (length == 1)
			fVM.put(adress, value);
		else if (length == 2)
			fVM.putWord(adress, value);
		else if (length == 4)
			fVM.putDoubleWord(adress, value);
		else
			throw new IllegalArgumentException();
	}

	public void writeFourWord(int adress, long a64BitValue) {
		fVM.putFourWord(adress, a64BitValue);

	}

	/**
	 * Read-modify-write under the lock, so two bit writes to the same byte cannot lose each
	 * other's change.
	 */
	public synchronized void writeVMBit(int byteAdd, int bitAdd, int value) {
		if (fVM == null)
			return;

		int val = readVM(1, byteAdd);
		int ret = val;
		// Example: val 0b0101, bitAdd 1, value 1 gives 0b0111; value 0 with bitAdd 0 gives 0b0100.
		// Any value other than 1 clears the bit.
		if (value == 1) {
			ret = val | (1 << bitAdd);
		} else {
			ret = val & ~(1 << bitAdd);
		}

		writeVM(1, byteAdd, ret);
	}

	public int readVMBit(int byteAdd, int bitAdd) {
		if (fVM == null)
			return 0;

		int val = readVM(1, byteAdd);

		// Example: val 0x05, bitAdd 2 masks to 4, so the result is 1.
		return (val & (1 << bitAdd)) > 0 ? 1 : 0;
	}

	/**
	 * fVM is created only for hardware supporting the network; otherwise it stays null, writes are
	 * ignored and readVMBit returns 0.
	 */
	public void prepareInterpreter() {
		if (fWiringDiagram.getHardware().supports("supportNetwork")) {
			fVM = new VariableMemory(fWiringDiagram.getHardware().getIntProperty("VMSizeInByte"));
		}
	}

	public void reviseBlockTimers() {

	}

	public LogoDrawing getLogoDrawing() {
		return fLogoDrawing;
	}

	public Hashtable<Timer, Long> getRetenMap() {
		return fRetenMap;
	}
}
