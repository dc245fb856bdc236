/*
 * Drives the online test with a device through a state machine whose states are the inner classes
 * below. Each state turns an input into the next state, where an input is a command string or null
 * for a plain poll, and it calls DataTransfer along the way and maps a TransmissionFailedException
 * to an error state. Callers set the DataTransfer and call getStateMachine before run. In
 * ConnectedTesting, each poll reads a simulation telegram, passes it to the DataExchange together
 * with the watched block list, and compares its checksum with fChecksum. Program line requests are
 * built from the requested blocks, and after a request is sent those blocks become the watched
 * list.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.DataExchange;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.logo.util.StateMachine.InputHandler;
import DE.allevel.ad.logo.util.StateMachine.State;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Implements the protocol conform communication with a LOGO! device.
 * It handles the sequence of commands using a finite state machine and
 * provides an easy-to-use interface with methods.
 * Furthermore it stores the program checksum and the list of requested
 * blocks in order to request new programlines.
 */

class SimulationProtocolHandler {
  /**
   * Blocks whose program lines the next request asks for. setRequestedBlocks replaces this with a
   * new Vector and does not change it in place, so the list object that fWatchedBlocks holds keeps
   * its old contents.
   */
  private List fRequestedBlocks = new Vector();
  /**
   * List that was sent with the last successful line request, handed to every
   * OnlineTestTelegramBuffer. It starts empty, so a telegram read before any request carries no
   * blocks.
   */
  private List fWatchedBlocks   = new Vector();
  private DataTransfer fDataTransfer;
  /**
   * Checksum that every received telegram must match to stay in ConnectedTesting. It stays 0 until
   * setChecksum is called.
   */
  private int          fChecksum;
  /**
   * Sink for every telegram read in ConnectedTesting.emptyInput.
   */
  protected DataExchange      fDataExchange;

  // Statemachine
  public abstract static class OnlineTestState extends State {
    public State terminate() {
      // Each transition resolves its target the same way: it loads the nested class by its binary
      // name once, caches it in a static field, and returns the state object that getState gives
      // for that class.
      return getState(terminatedClass == null ? terminatedClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$Terminated") : terminatedClass);
    }
    public State startDevice() {
      return this;
    }
    public State stopDevice() {
      return this;
    }
    public State startTest() {
      return this;
    }
    public State stopTest() {
      return this;
    }
    public State emptyInput() {
      return this;
    }
    public State requestProgramLines() {
      return this;
    }
  }

  /**
   * The device runs but no test is active. Starting a test or requesting lines sends a line
   * request first and only then enters ConnectedTesting.
   */
  public class ConnectedNotTestingRunning extends OnlineTestState {
    public State startTest() {
      State nextState = null;
      try {
        // If the request fails, ConnectedTesting is never entered and the machine goes to
        // CommunicationError instead.
        requestNewProgramLines();
        nextState = getState(connectedTestingClass == null ? connectedTestingClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedTesting") : connectedTestingClass);
      } catch (TransmissionFailedException e) {
        nextState = getState(communicationErrorClass == null ? communicationErrorClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$CommunicationError") : communicationErrorClass);
      }
      return nextState;
    }

    public State requestProgramLines() {
      State nextState = null;
      try {
        requestNewProgramLines();
        nextState = getState(connectedTestingClass == null ? connectedTestingClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedTesting") : connectedTestingClass);
      } catch (TransmissionFailedException e) {
        // Error code 7 only adds a console message. Every failure, code 7 included, ends in
        // CommunicationError.
        if (e.getError() == 7) {
          System.out.println("ERROR+++ Gerät meldete Simulationsfehler 0x07 während der von Blöcken Anforderung im Online-Test.");
        }
        nextState = getState(communicationErrorClass == null ? communicationErrorClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$CommunicationError") : communicationErrorClass);
      }
      return nextState;
    }

    public State stopDevice() {
      State nextState = null;
      try {
        fDataTransfer.changeDeviceStateToStop();
        nextState = getState(connectedNotTestingStopClass == null ? connectedNotTestingStopClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedNotTestingStop") : connectedNotTestingStopClass);
      } catch (TransmissionFailedException e) {
        nextState = getState(communicationErrorClass == null ? communicationErrorClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$CommunicationError") : communicationErrorClass);
      }
      return nextState;
    }

    public State emptyInput() {
      State nextState = null;
      try {
        int deviceState = fDataTransfer.getDeviceState();
        // Any of these four device state values counts as still running, so the state waits 500 ms
        // and polls again. Any other value moves to ConnectedNotTestingStop. This check also
        // accepts 16, which the checks in ConnectedNotTestingStop and OnlineTestInterrupted do
        // not.
        if (deviceState == 1 || deviceState == 32 || deviceState == 16 || deviceState == 4) {
          sleep(500);
          nextState = this;
        } else {
          nextState = getState(connectedNotTestingStopClass == null ? connectedNotTestingStopClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedNotTestingStop") : connectedNotTestingStopClass);
        }
      } catch (TransmissionFailedException e) {
        nextState = getState(communicationErrorClass == null ? communicationErrorClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$CommunicationError") : communicationErrorClass);
      }
      return nextState;
    }
  }

  /**
   * The telegram checksum differed from fChecksum. The next poll and terminate both lead to
   * Terminated, the final state, so the machine stops.
   */
  public class WrongProgram extends OnlineTestState {
    public State terminate() {
      return getState(terminatedClass == null ? terminatedClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$Terminated") : terminatedClass);
    }
    public State emptyInput() {
      return getState(terminatedClass == null ? terminatedClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$Terminated") : terminatedClass);
    }
  }

  /**
   * Reached from OnlineTestInterrupted when the device no longer reports a running state. The next
   * poll goes back to ConnectedNotTestingStop, where the test can be restarted.
   */
  public class DeviceStopped extends OnlineTestState {
    public State emptyInput() {
      //try to resume the operation
      return getState(connectedNotTestingStopClass == null ? connectedNotTestingStopClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedNotTestingStop") : connectedNotTestingStopClass);
    }
  }

  /**
   * Reached from OnlineTestInterrupted while the device still runs. The next poll sends the line
   * request again to re-enter ConnectedTesting.
   */
  public class DeviceTimeout extends OnlineTestState {
    public State emptyInput() {
      //try to resume the operation
      State nextState = null;

      try {
        // set it to online-test mode
        requestNewProgramLines();
        nextState = getState(connectedTestingClass == null ? connectedTestingClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedTesting") : connectedTestingClass);
      } catch (TransmissionFailedException e) {
        nextState = getState(communicationErrorClass == null ? communicationErrorClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$CommunicationError") : communicationErrorClass);
      }

      return nextState;
    }
  }

  /**
   * Entered when reading or requesting fails during the test. A line request is treated like a
   * poll, so both take the recovery path in emptyInput.
   */
  public class OnlineTestInterrupted extends OnlineTestState {
    public State requestProgramLines() {
      return emptyInput();
    }

    public State emptyInput() {
      State nextState = null;

      try {
        // reset the connection and check whether the device still runs
        sleep(200);
        // Waits 200 ms, then resets the transfer before asking for the device state, so the query
        // runs on the reset connection.
        fDataTransfer.reset();

        int state = fDataTransfer.getDeviceState();
        // Values 1, 32 or 4 mean the device still runs, and the machine moves to DeviceTimeout to
        // resume the test. Any other value leads to DeviceStopped.
        if (state == 1 || state == 32 || state == 4) {
          nextState = getState(deviceTimeoutClass == null ? deviceTimeoutClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$DeviceTimeout") : deviceTimeoutClass);
        } else {
          nextState = getState(deviceStoppedClass == null ? deviceStoppedClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$DeviceStopped") : deviceStoppedClass);
        }
      } catch (TransmissionFailedException e) {
        nextState = getState(communicationErrorClass == null ? communicationErrorClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$CommunicationError") : communicationErrorClass);
      }

      return nextState;
    }
  }

  /**
   * The test is active. Every poll consumes one telegram. A failed transfer leads to
   * OnlineTestInterrupted rather than CommunicationError, so recovery first checks whether the
   * device still runs.
   */
  public class ConnectedTesting extends OnlineTestState {
    public State stopTest() {
      State nextState = null;
      try {
        fDataTransfer.sendEndSimulation();
        nextState = getState(connectedNotTestingRunningClass == null ? connectedNotTestingRunningClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedNotTestingRunning") : connectedNotTestingRunningClass);
      } catch (TransmissionFailedException e) {
        nextState = getState(communicationErrorClass == null ? communicationErrorClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$CommunicationError") : communicationErrorClass);
      }
      return nextState;
    }

    public State stopDevice() {
      State nextState = null;
      try {
        fDataTransfer.changeDeviceStateToStop();
        nextState = getState(connectedNotTestingStopClass == null ? connectedNotTestingStopClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedNotTestingStop") : connectedNotTestingStopClass);
      } catch (TransmissionFailedException e) {
        nextState = getState(communicationErrorClass == null ? communicationErrorClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$CommunicationError") : communicationErrorClass);
      }
      return nextState;
    }

    public State requestProgramLines() {
      State nextState = null;
      try {
        // Reads one telegram with argument false before sending the new request. Only after both
        // calls succeed does the state stay ConnectedTesting.
        fDataTransfer.readSimulationTelegram(false);

        // get next lines
        requestNewProgramLines();
        nextState = getState(connectedTestingClass == null ? connectedTestingClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedTesting") : connectedTestingClass);
      } catch (TransmissionFailedException e) {
        if (e.getError() == 7) {
          System.out.println("ERROR+++ Gerät meldete Simulationsfehler 0x07 während der von Blöcken Anforderung im Online-Test.");
        }
        // Error code 7 adds only a console message and otherwise takes the same path as any other
        // failure.
        nextState = getState(onlineTestInterruptedClass == null ? onlineTestInterruptedClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$OnlineTestInterrupted") : onlineTestInterruptedClass);
      }
      return nextState;
    }

    public State emptyInput() {
      State nextState = null;

      try {
        // read the simulation telegram
        int[] telegram = fDataTransfer.readSimulationTelegram(true);

        // The telegram is wrapped together with the current watched list and stored before the
        // checksum test. A telegram from a mismatching program still reaches the DataExchange
        // before the machine moves to WrongProgram.
        OnlineTestInterpreter.OnlineTestTelegramBuffer dataTransferObject = new OnlineTestInterpreter.OnlineTestTelegramBuffer(telegram, fWatchedBlocks);

        // store the telegram
        fDataExchange.putData(dataTransferObject);

        // get the received checksum
        int checksumHigher = telegram[0];
        int checksumLower = telegram[1];
        // The first two telegram entries are bytes that may arrive negative. Adding 256 maps them
        // to 0..255, so -2 becomes 254.
        if (checksumLower < 0) {
          checksumLower += 256;
        }
        if (checksumHigher < 0) {
          checksumHigher += 256;
        }
        // Builds a 16-bit value with the high byte first. For entries 18 and -2 it gives 18*256 +
        // 254 = 4862, which is then compared with fChecksum.
        checksumLower += (checksumHigher << 8);

        // A match keeps polling in this state. Any difference, including fChecksum still being 0,
        // moves to WrongProgram.
        if (checksumLower == fChecksum) {
          nextState = this;
        } else {
          nextState = getState(wrongProgramClass == null ? wrongProgramClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$WrongProgram") : wrongProgramClass);
        }
      } catch (TransmissionFailedException e) {
        nextState = getState(onlineTestInterruptedClass == null ? onlineTestInterruptedClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$OnlineTestInterrupted") : onlineTestInterruptedClass);
      }

      return nextState;
    }

    public State terminate() {
      // Simulationsmodus beenden
      try {
        // Tries to end the simulation before terminating. A failed send is ignored, so Terminated
        // is reached in every case.
        fDataTransfer.sendEndSimulation();
      } catch (TransmissionFailedException e) {}
      return super.terminate();
    }
  }

  /**
   * Connected with the device stopped, the state that a successful connect leads to. Starting the
   * device, starting a test or requesting lines all switch the device to run first.
   */
  public class ConnectedNotTestingStop extends OnlineTestState {
    public State startDevice() {
      State nextState = null;
      try {
        fDataTransfer.changeDeviceStateToRun();
        // Waits 1500 ms after the run command before the next state, or before the line request in
        // the methods below.
        sleep(1500);
        nextState = getState(connectedNotTestingRunningClass == null ? connectedNotTestingRunningClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedNotTestingRunning") : connectedNotTestingRunningClass);
      } catch (TransmissionFailedException e) {
        nextState = getState(communicationErrorClass == null ? communicationErrorClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$CommunicationError") : communicationErrorClass);
      }
      return nextState;
    }

    public State startTest() {
      State nextState = null;
      try {
        fDataTransfer.changeDeviceStateToRun();
        sleep(1500);
        requestNewProgramLines();
        nextState = getState(connectedTestingClass == null ? connectedTestingClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedTesting") : connectedTestingClass);
      } catch (TransmissionFailedException e) {
        nextState = getState(communicationErrorClass == null ? communicationErrorClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$CommunicationError") : communicationErrorClass);
      }
      return nextState;
    }

    public State requestProgramLines() {
      State nextState = null;
      try {
        fDataTransfer.changeDeviceStateToRun();
        sleep(1500);
        requestNewProgramLines();
        nextState = getState(connectedTestingClass == null ? connectedTestingClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedTesting") : connectedTestingClass);
      } catch (TransmissionFailedException e) {
        nextState = getState(communicationErrorClass == null ? communicationErrorClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$CommunicationError") : communicationErrorClass);
      }
      return nextState;
    }

    public State emptyInput() {
      State nextState = null;
      try {
        int deviceState = fDataTransfer.getDeviceState();
        // A running device value (1, 32 or 4) moves to ConnectedNotTestingRunning. Otherwise the
        // state waits 500 ms and polls again.
        if (deviceState == 1 || deviceState == 32 || deviceState == 4) {
          nextState = getState(connectedNotTestingRunningClass == null ? connectedNotTestingRunningClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedNotTestingRunning") : connectedNotTestingRunningClass);
        } else {
          sleep(500);
          nextState = this;
        }
      } catch (TransmissionFailedException e) {
        nextState = getState(communicationErrorClass == null ? communicationErrorClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$CommunicationError") : communicationErrorClass);
      }
      return nextState;
    }
  }

  /**
   * The connected hardware lacks "onlineTest". The next poll returns to NotConnected, which tries
   * to connect again, so the machine keeps retrying rather than stopping.
   */
  public class WrongHardware extends OnlineTestState {
    public State emptyInput() {
      // rejected hardware
      return getState(notConnectedClass == null ? notConnectedClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$NotConnected") : notConnectedClass);
    }
  }

  /**
   * A waypoint for regular endings.
   */
  public class Terminated extends OnlineTestState {
  }

  /**
   * Start state. Each poll tries to connect, and only terminate leaves this connect loop.
   */
  public class NotConnected extends OnlineTestState {
    public State terminate() {
      return getState(terminatedClass == null ? terminatedClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$Terminated") : terminatedClass);
    }
    public State emptyInput() {
      // when the connection is closed, try a new connect
      try {
        // If reConnect reports an already handled failure, the state stays NotConnected without
        // checking the hardware.
        fDataTransfer.reConnect();
      } catch (ExceptionAlreadyHandledException e) {
        return this;
      }

      Hardware hardware = fDataTransfer.getHardware();
      // No hardware or an Unknown one means the connect failed, so the state waits 2000 ms before
      // the next attempt.
      if (hardware == null || hardware instanceof Unknown) {
        // connect failed
        sleep(2000);
        return this;
      } else if (!hardware.supports("onlineTest")) {
        // wrong hardware
        return getState(wrongHardwareClass == null ? wrongHardwareClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$WrongHardware") : wrongHardwareClass);
      } else {
        // hardware ok
        return getState(connectedNotTestingStopClass == null ? connectedNotTestingStopClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedNotTestingStop") : connectedNotTestingStopClass);
      }
    }
  }

  /**
   * Any failed command outside the test ends here. The next poll drops to NotConnected and starts
   * a fresh connect, and terminate ends the machine.
   */
  public class CommunicationError extends OnlineTestState {
    public State emptyInput() {
      return getState(notConnectedClass == null ? notConnectedClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$NotConnected") : notConnectedClass);
    }
    public State terminate() {
      return getState(terminatedClass == null ? terminatedClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$Terminated") : terminatedClass);
    }
  }

  /**
   * Sends one line number per requested block, in list order. An empty list sends an empty array.
   * The watched list changes only after the send succeeds, because an exception skips the
   * assignment below.
   */
  protected void requestNewProgramLines() throws TransmissionFailedException {
    int[] programLineNumbers = new int[fRequestedBlocks.size()];

    int i = 0;
    for (Iterator it = fRequestedBlocks.iterator(); it.hasNext(); i++) {
      Block block = (Block) it.next();
      // Each line number is the block number minus 1 plus 10, so block 1 becomes 10 and block 5
      // becomes 14.
      programLineNumbers[i] = (block.getNumber() - 1 + 10);
    }
    // After a successful send, the watched list becomes the very same list object that was
    // requested. Telegrams read from then on are paired with the blocks just asked for.
    fDataTransfer.sendProgramLineRequest(programLineNumbers);

    //Blocklist, die angefordert wurde, als Watch-List ziehen
    fWatchedBlocks = fRequestedBlocks;
  }


  /**
   * Creates a protocol handler that stores received telegrams in the given DataExchange.
   */
  public SimulationProtocolHandler(DataExchange dataExchange) {
    fDataExchange = dataExchange;
  }

  public void  run() {
    // Uses the field directly, so getStateMachine must have built the machine before this is
    // called.
    fStateMachine.start();
  }

  /**
   * Returns a DataTransfer object.
   */
  public DataTransfer getDataTransfer() {
    return fDataTransfer;
  }

  /**
   * Must be set before polling begins, because every state calls fDataTransfer without checking
   * it.
   */
  public void setDataTransfer(DataTransfer dataTransfer) {
    fDataTransfer = dataTransfer;
  }

  private StateMachine fStateMachine;

  public StateMachine getStateMachine() {
    if (fStateMachine == null) {
      // Builds one instance of each state. Position 0 (NotConnected) becomes the start state and
      // position 1 (Terminated) the only final state, so changing the order changes both.
      State[] states = new State[] {
        new NotConnected(),
        new Terminated(),
        new WrongHardware(),
        new ConnectedNotTestingRunning(),
        new ConnectedNotTestingStop(),
        new ConnectedTesting(),
        new WrongProgram(),
        new CommunicationError(),
        new DeviceStopped(),
        new DeviceTimeout(),
        new OnlineTestInterrupted()
      };
      ArrayList finalStates = new ArrayList();
      finalStates.add(states[1]);

      fStateMachine = new StateMachine("SimulationProtocolHandler", states, states[0], finalStates, true);
      // Every input given to the machine is routed to handleInput, which calls the matching method
      // of the current state.
      fStateMachine.setInputHandler(new OnlineTestInputHandler());
    }
    return fStateMachine;
  }

  /**
   * Turns input objects into calls on the current OnlineTestState. A null input means a poll and
   * calls emptyInput.
   */
  public class OnlineTestInputHandler extends InputHandler {
    public static final String REQUEST_PROGRAM_LINES      = "requestProgramLines";
    public static final String TERMINATE = "terminate";
    public static final String START_DEVICE = "startDevice";
    public static final String STOP_DEVICE  = "stopDevice";
    public static final String START_TEST   = "startTest";
    public static final String STOP_TEST    = "stopTest";

    /**
     * Inputs are compared by identity, so a probe is recognised only if it is the very constant
     * String object or null. At most one branch matches.
     */
    public State handleInput(Object probe, State state) {
      OnlineTestState onlineTestState = (OnlineTestState)state;
      State result = null;
      if (probe == REQUEST_PROGRAM_LINES) {
        result = onlineTestState.requestProgramLines();
      }
      if (probe == TERMINATE) {
        result = onlineTestState.terminate();
      }
      if (probe == START_DEVICE) {
        result = onlineTestState.startDevice();
      }
      if (probe == STOP_DEVICE) {
        result = onlineTestState.stopDevice();
      }
      if (probe == START_TEST) {
        result = onlineTestState.startTest();
      }
      if (probe == STOP_TEST) {
        result = onlineTestState.stopTest();
      }
      if (probe == null) {
        result = onlineTestState.emptyInput();
      }

      // A probe that matches no constant leaves result null and raises an exception naming the
      // input and the machine.
      if (result == null) {
        throw new IllegalArgumentException("The input '" + probe + "' was not handled by the input handler +'" + this + "' of the state machine " + state.getStateMachine().getName());
      }

      return result;
    }

    /**
     * Lists the six command constants. The null poll input is handled in handleInput but is not
     * among these symbols.
     */
    public Object[] getInputSymbols() {
      return new Object[] {REQUEST_PROGRAM_LINES, TERMINATE,
                           START_DEVICE, STOP_DEVICE, START_TEST, STOP_TEST};
    }
  }
  public int getChecksum() {
    return fChecksum;
  }
  public void setChecksum(int checksum) {
    fChecksum = checksum;
  }

  /*
   * State classes, loaded lazily by name and cached
   */
  static Class terminatedClass;
  static Class wrongHardwareClass;
  static Class connectedNotTestingStopClass;
  static Class notConnectedClass;
  static Class connectedNotTestingRunningClass;
  static Class communicationErrorClass;
  static Class connectedTestingClass;
  static Class deviceTimeoutClass;
  static Class deviceStoppedClass;
  static Class onlineTestInterruptedClass;
  static Class wrongProgramClass;


  /*
   * Loads a class by name, turning a ClassNotFoundException into a NoClassDefFoundError
   */
  static Class loadClass(String name) {
    try {
      // Nested classes are loaded by their binary name with '$', as in the strings passed above.
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public void setRequestedBlocks(List requestedBlocks) {
    // Copies the given list. While the test is running, the new blocks are requested at once. In
    // any other state they wait for the next startTest or requestProgramLines.
    fRequestedBlocks = new Vector(requestedBlocks);

    // Only in ConnectedTesting is a line request queued as input. The request then runs on the
    // machine's own input processing instead of on the caller's thread of control.
    if (getStateMachine().getCurrentState() == getStateMachine().getState(connectedTestingClass == null ? connectedTestingClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationProtocolHandler$ConnectedTesting") : connectedTestingClass)) {
      getStateMachine().addInput(OnlineTestInputHandler.REQUEST_PROGRAM_LINES);
    }
  }
}
