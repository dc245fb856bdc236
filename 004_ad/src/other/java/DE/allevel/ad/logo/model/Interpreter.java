package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.logo.util.VariableMemory;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for interpreters.
 * 
 */
public abstract class Interpreter {

  private byte[] fShiftRegisterValue;
  protected List fInterpreterListeners = null;
  protected LogoDrawing fLogoDrawing;
  protected WiringDiagram fWiringDiagram;
  protected int fCommand;
  protected VariableMemory fVM;
  protected transient Hashtable<Timer, Long> fRetenMap;
  protected StateMachine fStateMachine;

  /**
   * Adds an interpreter listener.
   */
  public void addInterpreterListener(InterpreterListener listener) {
    // Duplicates are ignored, so each listener is notified at most once per cycle.
    if (!getInterpreterListeners().contains(listener)) {
      getInterpreterListeners().add(listener);
    }
  }

  /**
   * Removes an interpreter listener.
   * @param listener the listener to remove
   */
  public void removeInterpreterListener(InterpreterListener listener) {
    getInterpreterListeners().remove(listener);
  }

  /**
   * Fires an interpreter event.
   */
  protected void fireCycleFinishedEvent(boolean somethingChanged) {
    // Iterates over a copy, so a listener may add or remove listeners during the callback without
    // a ConcurrentModificationException.
    Iterator i = new ArrayList(getInterpreterListeners()).iterator();
    while (i.hasNext()) {
      InterpreterListener interpreterListener = (InterpreterListener) i.next();
      interpreterListener.interpreterCycleFinished(somethingChanged);
    }
  }

  /**
   * @return a list of interpreter listeners
   */
  public List getInterpreterListeners() {
    // The list is created lazily and the field may be null; go through this getter, not the field.
    if (fInterpreterListeners == null) {
      fInterpreterListeners = new ArrayList();
    }
    return fInterpreterListeners;
  }

  /**
   * Creates the variable memory if the hardware supports networking.
   */
  public void prepareInterpreter() {
    // Without network support fVM stays null, and writeVM, writeVMBit and readVMBit then do
    // nothing or return 0.
    if (fWiringDiagram.getHardware().supports("supportNetwork")) {
      fVM = new VariableMemory(
          fWiringDiagram.getHardware().getIntProperty("VMSizeInByte"));
    }
  }

  /**
   * Starts the interpreter.
   */
  public abstract void start();

  /**
   * @return the current clock time of the simulation
   */
  public abstract long getCurrentSimulationClockTime();

  /**
   * @return the current timer time of the simulation
   */
  public abstract long getCurrentSimulationTimerTime();

  /**
   * @return the state machine for this interpreter
   */
  public StateMachine getStateMachine() {
    return fStateMachine;
  }

  /**
   * Returns the shift register value array.
   *
   * @return the shift register value array.
   */
  public byte[] getShiftRegisterValue() {
    // Sized on the first call only; without a wiring diagram it has one byte, and a diagram set
    // later does not resize it.
    if (fShiftRegisterValue == null) {
      if (fWiringDiagram == null) {
        fShiftRegisterValue = new byte[1];
      } else {
        fShiftRegisterValue = new byte[fWiringDiagram.getHardware()
            .getMaxResource(18)];
      }
    }
    return fShiftRegisterValue;
  }

  /**
   * Sets the shift register value at the given index.
   *
   * @param newValue the new value of the shift register
   * @param index the index of the shift register
   */
  public void setShiftRegisterValue(byte newValue, int index) {
    // index must be below the array length, or an ArrayIndexOutOfBoundsException is thrown.
    getShiftRegisterValue()[index] = newValue;
  }

  /**
   * Returns the VM value for the given address as an int.
   *
   * @param length the length of the value (can be 1, 2 or 4)
   * @param address the address in the VM
   *
   * @return the VM value for the given address
   */
  public int readVM(int length, int address) {
    // fVM must already exist; readVM does not check for null. Any length other than 1, 2 or 4
    // throws.
    if (length == 1) {
      return fVM.get(address);
    } else if (length == 2) {
      return fVM.getWord(address);
    } else if (length == 4) {
      return fVM.getDoubleWord(address);
    } else {
      throw new IllegalArgumentException();
    }
  }
  
  /**
   * Returns the VM value for the given address as an int directly from the IQM Simulation values.
   *
   * @param length the length of the value (can be 1, 2 or 4)
   * @param address the address in the VM
   *
   * @return the VM value for the given address
   */
  public abstract int readIQMSimulationValue(int length, int address);


  /**
   * Writes the VM for the given address.
   *
   * @param length the length of the value (can be 1, 2 or 4)
   * @param address the address in the VM
   * @param value the new value
   */
  public synchronized void writeVM(int length, int address, int value) {
    // Without a VM, writes are dropped silently.
    if (fVM == null) {
      return;
    }
    Hardware hw = fLogoDrawing.getWiringDiagram().getHardware();
    // debug output for one particular device address
    if (hw instanceof Logo7 && getLogoDrawing().getWiringDiagram().getNetworkInfo()
        .getIPAddress().equals("192.168.0.118")) {
      int ib1 = ((Logo7) hw).getVMStartAddress(6) + 1;
      int ib2 = ib1 + 1;
      int mb1 = ((Logo7) hw).getVMStartAddress(10) + 1;
      if (length == 1) {

        // Single-byte writes of 0 or 2 to IB1 or MB1 are not logged.
        if (address == ib1 && (value != 0) && (value != 2)) {
          System.err.println("IB1 updated: " + value);
        }
        if (address == ib2) {
          System.err.println("IB2 updated: " + value);
        }

        if (address == mb1 && (value != 0) && (value != 2)) {
          System.err.println("MB1 updated: " + value);
        }
      } else {
        if (address == ib1) {
          System.err.println("IB1 updated: " + value);
        } else if (address <= ib1 && (address + length - 1) >= ib1) {
          System.err.println("IB1 updated: " + value);
        }

        if (address == ib2) {
          System.err.println("IB2 updated: " + value);
        } else if (address <= ib2 && (address + length - 1) >= ib2) {
          System.err.println("IB2 updated: " + value);
        }

        if (address == mb1) {
          System.err.println("MB1 updated: " + value);
        } else if (address <= mb1 && (address + length - 1) >= mb1) {
          System.err.println("MB1 updated: " + value);
        }
      }

      System.out.println("Write " + address + "\t " + value + "\t length: "
          + length);

    }

    // Same length dispatch as readVM, so a value written with one length reads back with the same
    // length.
    if (length == 1) {
      fVM.put(address, value);
    } else if (length == 2) {
      fVM.putWord(address, value);
    } else if (length == 4) {
      fVM.putDoubleWord(address, value);
    } else {
      throw new IllegalArgumentException();
    }

  }

  /**
   * Writes a bit in the VM.
   *
   * @param byteAdd the address of the byte in the VM
   * @param bitAdd the address of the bit in the byte
   * @param value 1 sets the bit, any other value clears it
   */
  public synchronized void writeVMBit(int byteAdd, int bitAdd, int value) {
    if (fVM == null) {
      return;
    }

    // read byte
    int val = readVM(1, byteAdd);

    // change bit
    int ret = val;
    // Read-modify-write of one byte; holding the lock keeps two concurrent bit writes to the same
    // byte from losing one. With val 5 and bitAdd 1, setting gives 7; with bitAdd 2, clearing
    // gives 1.
    if (value == 1) {
      // bit auf 1
      ret = val | (1 << bitAdd);
    } else {
      // bit auf 0
      ret = val & (~(1 << bitAdd));
    }

    // write byte
    writeVM(1, byteAdd, ret);
  }

  /**
   * Reads a byte in the VM and returns a value of a specific bit.
   *
   * @param byteAdd the address of the byte in the VM
   * @param bitAdd the address of the bit in the byte
   *
   * @return 0 or 1
   */
  public int readVMBit(int byteAdd, int bitAdd) {
    // Returns 0 when there is no VM. bitAdd is expected to be 0 to 7 within the byte.
    if (fVM == null) {
      return 0;
    }
    // read byte
    int val = readVM(1, byteAdd);

    // return value of bit
    if ((val & (1 << bitAdd)) > 0) {
      return 1;
    } else {
      return 0;
    }
  }

  public LogoDrawing getLogoDrawing() {
    return fLogoDrawing;
  }

  /**
   * fRetenMap is transient, so it is not serialized and is null after deserialization unless set
   * again.
   */
  public Hashtable<Timer, Long> getRetenMap() {
    return fRetenMap;
  }

  /**
   * Default is a no-op; subclasses override it when they keep block timers.
   */
  public void reviseBlockTimers() {
    // nothing to do
  }
}
