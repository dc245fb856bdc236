/*
 * Runs the online test with an attached device as a state machine. OnlineTestInputHandler passes
 * each input to the current OnlineTestState, which talks to the device through the shared
 * fDataTransfer and returns the next state, looked up by class with getState. The machine starts
 * in NotConnected, which reconnects and checks the hardware, and it ends in Terminated. In
 * ConnectedTesting each emptyInput reads a simulation telegram, hands it to fDataExchange with the
 * watched blocks, and compares its first two bytes with fChecksum. Callers set the shared state
 * with setDataTransfer, setChecksum and setRequestedBlocks, and must call getStateMachine before
 * run, because run uses fStateMachine directly.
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
import DE.allevel.ad.logo.util.StateMachine.State;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * State machine driving the online test protocol with the attached device.
 */
public class OnlineTestProtocolHandler
{


	public class OnlineTestInputHandler extends StateMachine.InputHandler
	{

		public final static String REQUEST_PROGRAM_LINES = "requestProgramLines";
		public final static String TERMINATE = "terminate";
		public final static String START_DEVICE = "startDevice";
		public final static String STOP_DEVICE = "stopDevice";
		public final static String START_TEST = "startTest";
		public final static String STOP_TEST = "stopTest";

		/**
		 * Each test runs on its own, so the last matching branch sets the result. A null input
		 * calls emptyInput, and an input that matches nothing leaves nextState null, which throws
		 * IllegalArgumentException.
		 */
		public State handleInput(Object pInput, State pOldState)
		{
			OnlineTestState state = (OnlineTestState)pOldState;
			State nextState = null;
			if (pInput == REQUEST_PROGRAM_LINES)
				nextState = state.requestProgramLines();
			if (pInput == TERMINATE) nextState = state.terminate();
			if (pInput == START_DEVICE) nextState = state.startDevice();
			if (pInput == STOP_DEVICE) nextState = state.stopDevice();
			if (pInput == START_TEST) nextState = state.startTest();
			if (pInput == STOP_TEST) nextState = state.stopTest();
			if (pInput == null) nextState = state.emptyInput();
			if (nextState == null)
				throw new IllegalArgumentException(
						"The input '" + pInput + "' was not handled by the input handler +'" + this + "' of the state machine " + pOldState.getStateMachine().getName());
			return nextState;
		}

		public Object[] getInputSymbols()
		{
			// Lists six symbols; null is not among them, although handleInput accepts it.
			return new Object[] {REQUEST_PROGRAM_LINES, TERMINATE, START_DEVICE, STOP_DEVICE, START_TEST, STOP_TEST};
		}

	}

	/**
	 * The defaults send terminate to Terminated and keep the current state for every other input,
	 * so subclasses override only the inputs they react to.
	 */
	public static abstract class OnlineTestState extends StateMachine.State
	{

		public State terminate()
		{
			return getState(Terminated.class);
		}

		public State startDevice()
		{
			return this;
		}

		public State stopDevice()
		{
			return this;
		}

		public State startTest()
		{
			return this;
		}

		public State stopTest()
		{
			return this;
		}

		public State emptyInput()
		{
			return this;
		}

		public State requestProgramLines()
		{
			return this;
		}

	}



	/**
	 * The only final state registered in getStateMachine; it keeps all the inherited defaults.
	 */
	public class Terminated extends OnlineTestState
	{
	}



	public class NotConnected extends OnlineTestState
	{


		/**
		 * This is the initial state's polling step: reconnect, then check the hardware. Null or
		 * Unknown hardware stays here, hardware without "onlineTest" support goes to
		 * WrongHardware, and any other hardware goes to ConnectedNotTestingStop.
		 */
		public State emptyInput()
		{
			try
			{
				// A failed reconnect arrives as ExceptionAlreadyHandledException; staying in this
				// state makes the next input retry.
				fDataTransfer.reConnect();

			} catch (ExceptionAlreadyHandledException e)
			{
				//reConnect failed, try again on the next input
				return this;
			}

			Hardware hw = fDataTransfer.getHardware();
			//no usable hardware identified yet, retry later
			if (hw == null || (hw instanceof Unknown))
			{

				// The 2000 ms pause spaces out the repeated reconnect attempts while the hardware
				// stays unidentified.
				sleep(2000);
				return this;
			}

			if (!hw.supports("onlineTest"))
			{
				return getState(WrongHardware.class);
			}
			return getState(ConnectedNotTestingStop.class);
		}

		public State terminate()
		{
			return getState(Terminated.class);
		}



	}



	/**
	 * Reached on transmission failures in ConnectedNotTestingStop, ConnectedNotTestingRunning,
	 * DeviceTimeout and OnlineTestInterrupted, and in ConnectedTesting's stopTest and stopDevice.
	 * The next emptyInput returns to NotConnected to reconnect.
	 */
	public class CommunicationError extends OnlineTestState
	{


		public State emptyInput()
		{
			return getState(NotConnected.class);
		}
		public State terminate()
		{
			return getState(Terminated.class);
		}


	}



	public class WrongHardware extends OnlineTestState
	{


		/**
		 * No recovery from wrong hardware: the next poll ends the machine.
		 */
		public State emptyInput()
		{
			return getState(Terminated.class);
		}


	}



	public class ConnectedNotTestingStop extends OnlineTestState
	{


		/**
		 * Device states 1, 32 and 4 move on to ConnectedNotTestingRunning; any other value waits
		 * 500 ms and stays here. For example, 16 stays here, while ConnectedNotTestingRunning
		 * treats 16 as a value to keep.
		 */
		public State emptyInput()
		{
			State nextState = null;
				try
				{
					int state = fDataTransfer.getDeviceState();
					if (state != 1 &&
					   state != 32 &&
					   state != 4)
					{
						sleep(500);
						nextState = this;
					}
					else
					{
						nextState = getState(ConnectedNotTestingRunning.class);
					}
				}
				catch (TransmissionFailedException e)
				{
					nextState = getState(CommunicationError.class);
				}
			return nextState;
		}

		/**
		 * Moves to ConnectedNotTestingRunning whether or not checkStarted saw an answer. Only a
		 * failure of sendStateCommand, or of the extra getDeviceState after a successful probe,
		 * leads to CommunicationError.
		 */
		public State startDevice()
		{
			State nextState = null;
				try
				{
					fDataTransfer.sendStateCommand(24);
					sleep(1500);
					if(checkStarted())
					{
						fDataTransfer.getDeviceState();
					}
					nextState = getState(ConnectedNotTestingRunning.class);
				}
				catch (TransmissionFailedException e)
				{
					nextState = getState(CommunicationError.class);
				}
			return nextState;

		}

		/**
		 * Sends the same command as startDevice, then requests program lines and enters
		 * ConnectedTesting without passing through ConnectedNotTestingRunning.
		 */
		public State startTest()
		{
			State nextState = null;
				try
				{
					System.out.println("Shift device to run state.");
					fDataTransfer.sendStateCommand(24);
				}
				catch (TransmissionFailedException e)
				{
					nextState = getState(CommunicationError.class);
					return nextState;
				}
				//wait until device answers again
				sleep(1500);
				// The result is not checked, so the program line request below is sent even if all
				// four probes failed.
				checkStarted();
				try
				{
					System.out.println("requestNewProgramLines after see started.");
					requestNewProgramLines();
					nextState = getState(ConnectedTesting.class);
				}
				catch (TransmissionFailedException e)
				{
					nextState = getState(CommunicationError.class);
					return nextState;
				}
			return nextState;
		}

		/**
		 * Like startTest, but it skips the checkStarted probes after the 1500 ms wait.
		 */
		public State requestProgramLines()
		{
			State nextState = null;
				try
				{
					fDataTransfer.sendStateCommand(24);
					sleep(1500);
					requestNewProgramLines();
					nextState = getState(ConnectedTesting.class);
				}
				catch (TransmissionFailedException e)
				{
					nextState = getState(CommunicationError.class);
				}
			return nextState;
		}

		/**
		 * Makes up to four getDeviceState probes with no pause between them, and the break leaves
		 * count below 4 on success. For example, failures on probes 1 and 2 and success on probe 3
		 * give count 2 and return true; four failures give count 4 and return false.
		 */
		private boolean checkStarted()
		{
			int count = 0;
			for (; count< 4 ;count++){
				try
				{
					System.out.println("testing device state during waiting device start.");
					fDataTransfer.getDeviceState();
					break;
				}
				catch (TransmissionFailedException e)
				{
					//wait for device start
					System.out.println("Exception cause by device starting.");
				}
			}
			return count<4;
		}

	}



	public class ConnectedNotTestingRunning extends OnlineTestState
	{


		public State terminate()
		{
			return getState(Terminated.class);
		}


		public State requestProgramLines()
		{
			State nextState = null;
				try
				{
					requestNewProgramLines();
					nextState = getState(ConnectedTesting.class);
				}
				catch (TransmissionFailedException e)
				{
					// Error 7 only adds a console message; every failure ends in
					// CommunicationError either way.
					if (e.getError() == 7)
					{
						System.out.println("ERROR+++ Gerät meldete Simulationsfehler 0x07 während der von Blöcken Anforderung im Online-Test.");
					}
					nextState = getState(CommunicationError.class);
				}
			return nextState;
		}

		public State startTest()
		{
			State nextState = null;
				try
				{
					requestNewProgramLines();
					nextState = getState(ConnectedTesting.class);
				}
				catch (TransmissionFailedException e)
				{
					nextState = getState(CommunicationError.class);
				}
			return nextState;
		}

		public State stopDevice()
		{
			State nextState = null;
				try
				{
					// Moves to ConnectedNotTestingStop as soon as the command is sent, without
					// reading back the device state.
					fDataTransfer.sendStateCommand(18);
					nextState = getState(ConnectedNotTestingStop.class);
				}
				catch (TransmissionFailedException e)
				{
					nextState = getState(CommunicationError.class);
				}
			return nextState;
		}

		/**
		 * The opposite test to ConnectedNotTestingStop, with 16 also accepted: 1, 32, 16 or 4
		 * waits 500 ms and stays, and any other value drops back to ConnectedNotTestingStop.
		 */
		public State emptyInput()
		{
			State nextState = null;
				try
				{
					int state = fDataTransfer.getDeviceState();
					if (state != 1 &&
					    state != 32 &&
					    state != 16 &&
					    state != 4)
					{
						nextState = getState(ConnectedNotTestingStop.class);
					}
					else
					{
						sleep(500);
						nextState = this;
					}
				}
				catch (TransmissionFailedException e)
				{
					nextState = getState(CommunicationError.class);
				}
			return nextState;
		}

	}



	/**
	 * Reached from OnlineTestInterrupted when the device still reports 1, 32 or 4; the next poll
	 * requests the current fRequestedBlocks again to resume testing.
	 */
	public class DeviceTimeout extends OnlineTestState
	{


		public State emptyInput()
		{
			State nextState = null;
				try
				{
					requestNewProgramLines();
					nextState = getState(ConnectedTesting.class);
				}
				catch (TransmissionFailedException e)
				{
					nextState = getState(CommunicationError.class);
				}
			return nextState;
		}


	}



	public class DeviceStopped extends OnlineTestState
	{

		/**
		 * Hands control back to the stopped-device polling in ConnectedNotTestingStop.
		 */
		public State emptyInput()
		{
			return getState(ConnectedNotTestingStop.class);
		}

	}



	public class OnlineTestInterrupted extends OnlineTestState
	{


		/**
		 * A program line request here runs the same recovery as a poll; the new blocks in
		 * fRequestedBlocks go out later, once DeviceTimeout requests lines again.
		 */
		public State requestProgramLines()
		{
			return emptyInput();
		}

		public State emptyInput()
		{
			State nextState = null;
				try
				{
					sleep(200);
					//perform a reset
					fDataTransfer.reset();
					int state = fDataTransfer.getDeviceState();
					if (state != 1 &&
					    state != 32 &&
					    state != 4)
					{
						nextState = getState(DeviceStopped.class);
					}
					else
					{
						nextState = getState(DeviceTimeout.class);
					}
				}
				catch (TransmissionFailedException e)
				{
					nextState = getState(CommunicationError.class);
				}
			return nextState;
		}


	}



	public class ConnectedTesting extends OnlineTestState
	{



		private boolean sendEndSimulation() throws TransmissionFailedException
		{
			// Callers ignore the returned boolean; only the exception changes the state.
			return fDataTransfer.sendStateCommand(20);
		}


		public State stopTest()
		{
			State nextState = null;
				try
				{
					sendEndSimulation();
					// Ending the simulation keeps the device running, hence
					// ConnectedNotTestingRunning.
					nextState = getState(ConnectedNotTestingRunning.class);
				}
				catch (TransmissionFailedException e)
				{
					nextState = getState(CommunicationError.class);
				}
			return nextState;
		}

		public State stopDevice()
		{
			State nextState = null;
				try
				{
					fDataTransfer.sendStateCommand(18);
					nextState = getState(ConnectedNotTestingStop.class);
				}
				catch (TransmissionFailedException e)
				{
					nextState = getState(CommunicationError.class);
				}
				return nextState;
		}

		public State requestProgramLines()
		{
			State nextState = null;
				try
				{
					// Reads one telegram with false and drops it before sending the new request. A
					// failure here or in the request goes to OnlineTestInterrupted, not
					// CommunicationError.
					fDataTransfer.readSimulationTelegram(false);
					requestNewProgramLines();
					nextState = getState(ConnectedTesting.class);
				}
				catch (TransmissionFailedException e)
				{
					if (e.getError() == 7)
					{
						System.out.println("ERROR+++ Gerät meldete Simulationsfehler 0x07 während der von Blöcken Anforderung im Online-Test.");
					}
					nextState = getState(OnlineTestInterrupted.class);
				}
			return nextState;
		}

		public State emptyInput()
		{
			State nextState = null;
				try
				{

					//perform a read action
					int data[] = fDataTransfer.readSimulationTelegram(true);
					//add the current data to the online test buffer
					OnlineTestInterpreter.OnlineTestTelegramBuffer telegram = new OnlineTestInterpreter.OnlineTestTelegramBuffer(data, fWatchedBlocks);
					// The telegram is stored before the checksum check, so data from a device
					// whose checksum does not match still reaches fDataExchange.
					fDataExchange.putData(telegram);
					//get the checksum from a telegram received from the current hardware
					int HiByte = data[0];
					int LoByte = data[1];
					// Bytes may arrive as negative signed values, and adding 256 maps them into
					// 0..255. Example: data[0] = 1 and data[1] = -56 give HiByte 1 and LoByte 200,
					// so checksum = 200 + 256 = 456.
					LoByte = LoByte >= 0 ? LoByte : LoByte + 256;
					HiByte = HiByte >= 0 ? HiByte : HiByte + 256;
					int checksum = LoByte + (HiByte << 8);
					//compare the expected checksum to the value,
					//which is communicated by the attached hardware
					if (checksum == fChecksum )
					{
						nextState = this;
					}
					else
					{
						// WrongProgram ends the machine on its next poll.
						nextState = getState(WrongProgram.class);
					}
				}
				catch (TransmissionFailedException e)
				{
					nextState = getState(OnlineTestInterrupted.class);
				}
			return nextState;
		}

		public State terminate()
		{
			// Tries to end the simulation, and ignores a failure so that termination always goes
			// ahead.
			try
			{
				sendEndSimulation();
			}
			catch (TransmissionFailedException e)
			{
			}
			return super.terminate();
		}

	}



	public class WrongProgram extends OnlineTestState
	{

		public State terminate()
		{
			return getState(Terminated.class);
		}


		public State emptyInput()
		{
			return getState(Terminated.class);
		}

	}

  /**
   * setRequestedBlocks replaces this list with a fresh copy, and requestNewProgramLines shares it
   * as fWatchedBlocks after a successful send.
   */
  private List fRequestedBlocks = new Vector();
  private List fWatchedBlocks = new Vector();
	/**
	 * Needed by every connected state; set it with setDataTransfer before the machine runs.
	 */
	private DataTransfer fDataTransfer;
  /* Checksum of the expected user program; if the device reports a
   * different checksum, the state machine changes to WrongProgram
   */
	private int fChecksum;
	/* receives the telegrams acquired in the online test state
	 */
  protected DataExchange fDataExchange;
	/* The statemachine which acts as the 'controller'. It yields states
	 * which execute the corresponding device commands.
	 */
  private StateMachine fStateMachine;

/* This method sends a request for every line represented by a block in the
 * requested block list, referencing the corresponding lines of the user program.
 */
  protected void requestNewProgramLines() throws TransmissionFailedException
  {
    // Block number n maps to line code 9 + n, so blocks 1 and 5 give [10, 14]. An empty list sends
    // an empty array.
    int[] ProgramLines = new int[fRequestedBlocks.size()];
    // program line codes start at 10 for block number 1
    Iterator i = fRequestedBlocks.iterator();
    for (int index = 0; i.hasNext(); index++)
    {
      Block block = (Block)i.next();
      ProgramLines[index] = 10 + block.getNumber() - 1;
    }
    fDataTransfer.sendProgramLineRequest(ProgramLines);
		// Runs only after the send succeeded, so a failed request keeps the previous watched list.
		// Both fields then refer to the same Vector, which setRequestedBlocks replaces rather than
		// changes.
		fWatchedBlocks = fRequestedBlocks;
  }


	public OnlineTestProtocolHandler(DataExchange pDataExchange)
	{
		// Data transfer and checksum are not set here; they have their own setters.
		fDataExchange = pDataExchange;
	}


	public void run()
	{
		// Needs getStateMachine to have been called first, since fStateMachine is only created
		// there.
		fStateMachine.start();
	}


	public DataTransfer getDataTransfer()
	{
		return fDataTransfer;
	}


	public void setDataTransfer(DataTransfer pDataTransfer)
	{
		fDataTransfer = pDataTransfer;
	}


	/* If a state-machine does not exist, create one with a node for every
	 * possible state the online test can get into. Terminated is the only
	 * final state; inputs are dispatched by the OnlineTestInputHandler.
	 */
	public StateMachine getStateMachine()
	{
		// Built once; later calls and the calls in setRequestedBlocks return the same machine.
		if (fStateMachine == null)
		{
			State notConnected = new NotConnected();
			State wrongHardware = new WrongHardware();
			State terminated = new Terminated();
			State connectedNotTestingStop = new ConnectedNotTestingStop();
			State connectedNotTestingRunning = new ConnectedNotTestingRunning();
			State connectedTesting = new ConnectedTesting();
			State wrongProgram = new WrongProgram();
			State communicationError = new CommunicationError();

			State deviceStopped = new DeviceStopped();
			State deviceTimeout = new DeviceTimeout();
			State onlineTestInterrupted = new OnlineTestInterrupted();

			State states[] = new State[] {notConnected,
																		terminated,
																		wrongHardware,
																		connectedNotTestingRunning,
																		connectedNotTestingStop,
																		connectedTesting,
																		wrongProgram,
																		communicationError,
																		deviceStopped,
																		deviceTimeout,
																		onlineTestInterrupted};
			ArrayList finalStates = new ArrayList();
			finalStates.add(terminated);
			// notConnected is passed as the start state and Terminated as the only final state.
			fStateMachine = new StateMachine("OnlineTestProtocolHandler",
																			 states,
																			 notConnected,
																			 finalStates,
																			 true);
			fStateMachine.setInputHandler(new OnlineTestInputHandler());
		}
		return fStateMachine;
	}


	/* Stores the blocks to request. While testing, the new program lines
	 * are requested at once.
	 */
	public void setRequestedBlocks(List pRequested)
	{
		// The copy keeps later changes to the caller's list out of the handler.
		fRequestedBlocks = new Vector(pRequested);
		// A request is queued only while testing. In other states the new blocks wait for the next
		// startTest, requestProgramLines or DeviceTimeout poll.
		if (getStateMachine().getCurrentState() == getStateMachine().getState(ConnectedTesting.class))
		{
			getStateMachine().addInput(OnlineTestInputHandler.REQUEST_PROGRAM_LINES);
		}
	}


	public int getChecksum()
	{
		return fChecksum;
	}


	public void setChecksum(int pChecksum)
	{
		fChecksum = pChecksum;
	}


}
