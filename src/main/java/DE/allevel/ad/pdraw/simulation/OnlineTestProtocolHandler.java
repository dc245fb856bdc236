/*
 * Runs an online test against a device as a state machine whose states poll and command the device
 * through a DataTransfer. getStateMachine builds the states once and starts in NotConnected. A
 * null input is the polling tick, handled by each state's emptyInput. The string inputs of
 * OnlineTestInputHandler start or stop the device, start or stop the test, or send a new block
 * request. After connecting, the machine waits in ConnectedNotTestingStop or
 * ConnectedNotTestingRunning until a test enters ConnectedTesting. There telegrams are read, their
 * checksum is compared with the wiring diagram, and the data is pushed into the DataExchange
 * objects. Transmission failures lead to CommunicationError, which reconnects through
 * NotConnected, or during a test to OnlineTestInterrupted, which probes the device. Terminated is
 * the only final state.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.DataExchange;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.logo.util.StateMachine.InputHandler;
import DE.allevel.ad.logo.util.StateMachine.State;
import DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter.OnlineTestTelegramBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class OnlineTestProtocolHandler
{
    /**
     * Starts true and is cleared when a TDE message read throws. While false,
     * readTDEOnlineTestMessageData skips the TDE read until setTDEConnectStatus sets it again.
     */
    private boolean isTDEConnected = true;
    
    /**
     * Maps each input object to the matching event method of the current OnlineTestState and
     * returns the state that method chooses.
     */
    public class OnlineTestInputHandler extends InputHandler
    {
        /**
         * These constants are compared by reference in handleInput, so callers have to pass these
         * fields themselves rather than equal text built at runtime.
         */
        public static final String REQUEST_PROGRAM_LINES = "requestProgramLines";
        public static final String TERMINATE = "terminate";
        public static final String START_DEVICE = "startDevice";
        public static final String STOP_DEVICE = "stopDevice";
        public static final String START_TEST = "startTest";
        public static final String STOP_TEST = "stopTest";
        /**
         * The constants have different text and so are distinct objects, so at most one branch
         * matches. Null maps to emptyInput, the periodic tick. An input matching nothing leaves
         * nextState null and raises IllegalArgumentException naming the machine; the same happens
         * if the chosen state method returns null.
         */
        public State handleInput(Object input, State currentState)
        {
            OnlineTestState state = (OnlineTestState) currentState;
            State nextState = null;
            if (input == REQUEST_PROGRAM_LINES)
            {
                nextState = state.requestProgramLines();
            }
            if (input == TERMINATE)
            {
                nextState = state.terminate();
            }
            if (input == START_DEVICE)
            {
                nextState = state.startDevice();
            }
            if (input == STOP_DEVICE)
            {
                nextState = state.stopDevice();
            }
            if (input == START_TEST)
            {
                nextState = state.startTest();
            }
            if (input == STOP_TEST)
            {
                nextState = state.stopTest();
            }            
            if (input == null)
            {
                nextState = state.emptyInput();
            }
            if (nextState == null)
            {
                throw new IllegalArgumentException(
                                                   "The input '"
                                                   + input
                                                   + "' was not handled by the input handler +'"
                                                   + this
                                                   + "' of the state machine "
                                                   + currentState
                                                   .getStateMachine().getName());
            }
            return nextState;
        }
        /**
         * Lists the six named inputs. Null, the tick input, is not among them even though
         * handleInput accepts it.
         */
        public Object[] getInputSymbols()
        {
            return new Object[] { REQUEST_PROGRAM_LINES, TERMINATE,
                                 START_DEVICE, STOP_DEVICE, START_TEST, STOP_TEST};
        }
    }
    /* ------------------------------------------------------------------ */
    /* StateDefinitions */
    /* ------------------------------------------------------------------ */
    public abstract static class OnlineTestState extends State
    {
        /**
         * Default for every state: leave through Terminated. ConnectedTesting overrides this to
         * notify the device first.
         */
        public State terminate()
        {
            return getState(Terminated.class);
        }
        /**
         * The remaining defaults ignore the event by returning the current state, so an input a
         * state does not override changes nothing instead of failing.
         */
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
     * A waypoint for regular endings.
     */
    public class Terminated extends OnlineTestState
    {

    }
    /**
     * The hardware is currently not connected
     */
    public class NotConnected extends OnlineTestState
    {
        /**
         * Each tick tries to rebuild the main connection and, if one is set, the TDE connection.
         * If rebuilding throws ExceptionAlreadyHandledException, the state stays as it is and
         * retries on the next tick without the sleep(2000) pause used below.
         */
        public State emptyInput()
        {
            try
            {
                fDataTransfer.rebuildConnection();
                if (tdeDataTransfer != null)
                    tdeDataTransfer.rebuildConnection();
            }
            catch(ExceptionAlreadyHandledException e)
            {
                return this;
            }
            // Only known hardware (not null and not Unknown) decides the branch. Hardware without
            // "onlineTest" support heads for WrongHardware and termination; otherwise the machine
            // waits in ConnectedNotTestingStop. An unidentified device is polled again after
            // sleep(2000).
            Hardware hardware = fDataTransfer.getHardware();
            if (hardware != null && !(hardware instanceof Unknown))
            {
                if (!hardware.supports("onlineTest"))
                {
                    return getState(WrongHardware.class);
                }
                else
                {
                    return getState(ConnectedNotTestingStop.class);
                }
            }
            else
            {
                sleep(2000);
                return this;
            }
        }
        public State terminate()
        {
            return getState(Terminated.class);
        }
    }
    /**
     * Communication to the device has failed.
     */
    public class CommunicationError extends OnlineTestState
    {
        /**
         * Any tick after a failure becomes a reconnect attempt by handing over to NotConnected.
         */
        public State emptyInput()
        {
            return getState(NotConnected.class);
        }
        public State terminate()
        {
            return getState(Terminated.class);
        }
    }
    /**
     * Wrong hardware
     */
    public class WrongHardware extends OnlineTestState
    {
        /**
         * A device without online-test support ends the run on the next tick.
         */
        public State emptyInput()
        {
            return getState(Terminated.class);
        }
    }
    /**
     * Connected, with the device not in a running mode. Each tick polls the device state and moves
     * to ConnectedNotTestingRunning once it reports TS_RUN, TS_PARAM or TS_PARAM_MESSAGE;
     * otherwise it polls again after sleep(500).
     */
    public class ConnectedNotTestingStop extends OnlineTestState
    {
        public State emptyInput()
        {
            if(Global.debug)
               System.out.println("Enter ConnectedNotTestingStop.");
            State nextState = null;
            try
            {
                int state = fDataTransfer.getDeviceState();                   
                if(state == DataTransfer.TS_RUN
                   || state == DataTransfer.TS_PARAM
                   || state == DataTransfer.TS_PARAM_MESSAGE)
                {
                    nextState = getState(ConnectedNotTestingRunning.class);
                }
                else
                {
                    sleep(500);
                    nextState = this;
                }
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                // On a failed poll a TERMINATE input is queued on the interpreter's state machine,
                // while this machine moves to CommunicationError.
                fInterpreter.getStateMachine().addInput(OnlineTestInputHandler.TERMINATE);
                nextState = getState(CommunicationError.class);
            }
            return nextState;
        }
        /**
         * Starts the device, pauses with sleep(1500) and probes it with checkStarted. The move to
         * ConnectedNotTestingRunning happens whether or not the probe succeeded; that state's own
         * polling falls back to ConnectedNotTestingStop if the device does not report a running
         * mode.
         */
        public State startDevice()
        {
            State nextState = null;
            try
            {
                fDataTransfer.startLogo();
                sleep(1500);
                if (checkStarted())
                {
                    fDataTransfer.getDeviceState();
                }
                nextState = getState(ConnectedNotTestingRunning.class);
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                // Error code 246 shows a dialog before the CommunicationError transition; any
                // other code goes there silently.
                if (transmissionFailedException.getError() == 246)
                {
                    new LogoError(null,
                                  "changeDeviceState.ineditingstate",
                                  "Can't switch to run mode.").display();
                }
                nextState = getState(CommunicationError.class);
            }
            return nextState;
        }  
        /**
         * Puts the device into run mode, sends the requested block lines and enters
         * ConnectedTesting. checkStarted is called only for its polling here; its result does not
         * change the path.
         */
        public State startTest()
        {
            State nextState = null;
            try
            {
                if(Global.debug)
                    System.out.println("Shift device to run state.");
                fDataTransfer.startLogo();
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                // A failure to start the device goes straight to CommunicationError, without the
                // 246 dialog used for a failed block request below.
                nextState = getState(CommunicationError.class);
                return nextState;
            }
            sleep(1500);
            checkStarted();
            try
            {
                System.out.println("requestNewProgramLines after see started.");
                requestNewProgramLines();
                nextState = getState(ConnectedTesting.class);
                return nextState;
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                if (transmissionFailedException.getError() == 246)
                {
                    new LogoError(null,
                                  "changeDeviceState.ineditingstate",
                                  "Can't switch to run mode.").display();
                }
                nextState = getState(CommunicationError.class);
            }
            return nextState; 
        }
        /**
         * Unlike startTest, this path does not call checkStarted. A start failure and a request
         * failure land in the same catch, where error 246 gets the dialog.
         */
        public State requestProgramLines()
        {
            State nextState = null;
            try
            {
                fDataTransfer.startLogo();
                sleep(1500);
                requestNewProgramLines();
                nextState = getState(ConnectedTesting.class);
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                if (transmissionFailedException.getError() == 246)
                {
                    new LogoError(null,
                                  "changeDeviceState.ineditingstate",
                                  "Can't switch to run mode.").display();
                }
                nextState = getState(CommunicationError.class);
            }
            return nextState;
        }        
        /**
         * Polls the device state up to four times with no pause between tries and stops at the
         * first success; the loop index gives the outcome. Example: two failures then a success
         * break with i = 2, so the result is true; four failures leave i = 4, so the result is
         * false.
         */
        private boolean checkStarted()
        {
            int i = 0;
            for( ; i < 4; i ++)
            {
                try
                {
                    System.out.println("testing device state during waiting device start.");
                    fDataTransfer.getDeviceState();
                }
                catch (TransmissionFailedException e)
                {
                    System.out.println("Exception cause by device starting.");
                    continue;
                }
                break;
            }
            return i < 4;
        }               
    }
    /**
     * Connected, with the device running but no test active. A block request or startTest moves
     * into ConnectedTesting, and stopDevice returns to the stopped state.
     */
    public class ConnectedNotTestingRunning extends OnlineTestState
    {
        public State terminate()
        {
            return getState(Terminated.class);
        }        
        /**
         * Error code 7 only adds a console message. Every transmission failure still leads to
         * CommunicationError.
         */
        public State requestProgramLines()
        {
            State nextState = null;
            try
            {
                requestNewProgramLines();
                nextState = getState(ConnectedTesting.class);
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                if (transmissionFailedException.getError() == 7)
                {
                    System.out.println("ERROR+++ Gerät meldete Simulationsfehler 0x07 während der von Blöcken Anforderung im Online-Test.");
                }
                nextState = getState(CommunicationError.class);
            }
            return nextState;
        }
        /**
         * Same transition as requestProgramLines, but without the code 7 message.
         */
        public State startTest()
        {
            if(Global.debug)
               System.out.println("Enter ConnectedNotTestingRunning.");
            State nextState = null;
            try
            {
                requestNewProgramLines();
                nextState = getState(ConnectedTesting.class);
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                nextState = getState(CommunicationError.class);
            }
            return nextState;
        }
        /**
         * Stopping the device ends in ConnectedNotTestingStop, whose polling returns here if the
         * device reports a running mode again.
         */
        public State stopDevice()
        {
            State nextState = null;
            try
            {
                fDataTransfer.stopLogo();
                nextState = getState(ConnectedNotTestingStop.class);
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                nextState = getState(CommunicationError.class);
            }
            return nextState;
        }  
        /**
         * TS_ATTEMPT also counts as running here, on top of the three states
         * ConnectedNotTestingStop accepts. A device in TS_ATTEMPT therefore keeps this state but
         * is not moved into it from the stopped state.
         */
        public State emptyInput()
        {
            State nextState = null;
            try
            {
                int state = fDataTransfer.getDeviceState();
                if(state == DataTransfer.TS_RUN
                   || state == DataTransfer.TS_PARAM
                   || state == DataTransfer.TS_ATTEMPT
                   || state == DataTransfer.TS_PARAM_MESSAGE)
                {
                    sleep(500);
                    nextState = this;
                }
                else
                {
                    nextState = getState(ConnectedNotTestingStop.class);
                }
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                nextState = getState(CommunicationError.class);
            }
            return nextState;
        }
    }
    /**
     * Reached from OnlineTestInterrupted when the device still reports a running mode. The next
     * tick resends the block request to resume ConnectedTesting.
     */
    public class DeviceTimeout extends OnlineTestState
    {
        public State emptyInput()
        {
            if(Global.debug)
               System.out.println("Enter DeviceTimeout.");
            State nextState = null;
            try
            {
                requestNewProgramLines();
                nextState = getState(ConnectedTesting.class);
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                nextState = getState(CommunicationError.class);
            }
            return nextState;
        }        
    }    
    /**
     * Reached from OnlineTestInterrupted when the device is no longer in a running mode. It hands
     * over to ConnectedNotTestingStop, which resumes state polling.
     */
    public class DeviceStopped extends OnlineTestState
    {
        public State emptyInput()
        {
            if(Global.debug)
               System.out.println("Enter DeviceStopped.");            
            return getState(ConnectedNotTestingStop.class);
        }        
    }    
    /**
     * Recovery state, entered when ConnectedTesting gets no telegram or a read or request fails.
     */
    public class OnlineTestInterrupted extends OnlineTestState
    {
        /**
         * A block request while interrupted runs the same recovery as a tick instead of being
         * ignored by the default.
         */
        public State requestProgramLines()
        {
            return emptyInput();
        }          
        /**
         * Pauses with sleep(200), rebuilds the connections and asks the device for its state.
         * Unlike NotConnected, an ExceptionAlreadyHandledException here is swallowed and the state
         * query still runs. A running device leads through DeviceTimeout back into testing; any
         * other state leads through DeviceStopped.
         */
        public State emptyInput()
        {
            if(Global.debug)
               System.out.println("Enter OnlineTestInterrupted.");
            State nextState = null;
            try
            {
                sleep(200);
                try
                {
                    fDataTransfer.rebuildConnection();
                    if (tdeDataTransfer != null)
                        tdeDataTransfer.rebuildConnection();
                }
                catch (ExceptionAlreadyHandledException e)
                {
                
                }
                int state = fDataTransfer.getDeviceState();        
                if(state == DataTransfer.TS_RUN
                   || state == DataTransfer.TS_PARAM
                   || state == DataTransfer.TS_PARAM_MESSAGE)
                {
                    nextState = getState(DeviceTimeout.class);
                }
                else
                {
                    nextState = getState(DeviceStopped.class);
                }
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                // The transmission error is displayed from a new thread, so this method returns
                // and the machine moves to CommunicationError without waiting for display() to
                // finish.
                new Thread()
                {
                      public void run()
                      {
                          super.run();
                          new LogoError(Language.getString("error.com.transmissionFailed", 
                                                           "Transmission failed.")).display();
                      }
                }.start();
                nextState = getState(CommunicationError.class);
            }
            return nextState;
        }        
    } 
    /**
     * Active online test. Each tick reads one round of device data and compares the device
     * checksum with the wiring diagram. It then either forwards the data for display or
     * synchronizes parameter changes.
     */
    public class ConnectedTesting extends OnlineTestState
    {
        /**
         * Number of leading ints in the "GetFB" reply that form the header. readOnlineTestTelegram
         * overwrites slots 4 to 9 of it with section lengths.
         */
        private static final int ONLINE_TEST_HEADER_LENGTH = 10;
        /**
         * Ends the test with the call that matches the transfer type. Callers ignore the returned
         * flag; only a TransmissionFailedException changes their path.
         */
        private boolean sendEndSimulation() throws TransmissionFailedException
        {
            if(fDataTransfer instanceof TcpLogo8DataTransfer)
            {
                return ( (TcpLogo8DataTransfer) fDataTransfer).stopOnlineTest();
            }             
            else
            {
                return fDataTransfer.sendStateCommand(20);
            }
        }
        /**
         * After the simulation ends, the device is treated as still running, so the machine goes
         * to ConnectedNotTestingRunning.
         */
        public State stopTest()
        {
            State nextState = null;
            try
            {
                sendEndSimulation();
                nextState = getState(ConnectedNotTestingRunning.class);
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                nextState = getState(CommunicationError.class);
            }        
            return nextState;
        }        
        /**
         * Stops the device directly with stopLogo and enters ConnectedNotTestingStop;
         * sendEndSimulation is not called on this path.
         */
        public State stopDevice()
        {
            State nextState = null;
            try
            {
                fDataTransfer.stopLogo();
                nextState = getState(ConnectedNotTestingStop.class);
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                nextState = getState(CommunicationError.class);
            }
            return nextState;
        }        
        /**
         * Reads one simulation telegram and discards it before sending the new block list. A
         * failure here goes to OnlineTestInterrupted rather than CommunicationError, so recovery
         * probes the device instead of reconnecting from scratch.
         */
        public State requestProgramLines()
        {
            State nextState = null;
            try
            {
                fDataTransfer.readSimulationTelegram(false, new int[1]);
                requestNewProgramLines();
                nextState = getState(ConnectedTesting.class);
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                if (transmissionFailedException.getError() == 7)
                {
                    System.out.println("ERROR+++ Gerät meldete Simulationsfehler 0x07 während der von Blöcken Anforderung im Online-Test.");
                }
                nextState = getState(OnlineTestInterrupted.class);
            }
            return nextState;
        }         
        /**
         * One polling round of the test. Transmission failures go to OnlineTestInterrupted.
         */
        public State emptyInput()
        {
            if(Global.debug)
               System.out.println("Enter ConnectedTesting.");
            State nextState = null;
            try
            {
                int [] commandType = new int[1];
                int [] onlineTestBuffer = null;
                int [] onlineTDEMessageData = null;
                int [] parameterChangeBuffer = null;
                // On the Logo8 TCP transfer, a pending parameter change request is handled first,
                // and no telegram is read in that tick. Otherwise the telegram and the TDE message
                // data are read, a missing telegram moves to OnlineTestInterrupted, and the round
                // ends with a 100 ms Thread.sleep. Other transfers read one simulation telegram,
                // which also fills commandType[0].
                boolean isLogo8DataTransfer = fDataTransfer instanceof TcpLogo8DataTransfer;
                if(isLogo8DataTransfer)
                {
                    parameterChangeBuffer = ( (TcpLogo8DataTransfer) fDataTransfer).readParaChangeRequest();
                    if(parameterChangeBuffer != null)
                    {
                        if(syncParams(true, parameterChangeBuffer))
                            nextState = this;
                        else
                            nextState = getState(WrongProgram.class);
                    }
                    else
                    {
                        onlineTestBuffer = readOnlineTestTelegram();
                        onlineTDEMessageData = readTDEOnlineTestMessageData();
                        if(onlineTestBuffer == null)
                        {
                            return getState(OnlineTestInterrupted.class);
                        }                        
                    }
                    Thread.sleep(100);
                }
                else
                    onlineTestBuffer = fDataTransfer.readSimulationTelegram(true, commandType);
                // On the Logo8 path a null buffer here means the parameter change branch ran, so
                // the state chosen there is returned.
                if (onlineTestBuffer == null)
                {
                    return nextState;    
                }
                // The device checksum sits little-endian at the start of the telegram: four bytes
                // on the Logo8 transfer, two otherwise. Masking with 0xff keeps the low byte of
                // each int. Example: leading ints 0x34, 0x12 give 0x1234 = 4660; on Logo8, 0x78,
                // 0x56, 0x34, 0x12 give 0x12345678.
                int deviceChecksum;
                if(isLogo8DataTransfer)
                {
                    deviceChecksum = onlineTestBuffer[0] & 0xff;
                    deviceChecksum += (onlineTestBuffer[1] & 0xff) << 8;
                    deviceChecksum += (onlineTestBuffer[2] & 0xff) << 16;
                    deviceChecksum += (onlineTestBuffer[3] & 0xff) << 24;                    
                }
                else
                {
                    deviceChecksum = onlineTestBuffer[0] & 0xff;
                    deviceChecksum += (onlineTestBuffer[1] & 0xff) << 8;
                }
                if (deviceChecksum == fWD.getOldChecksum())
                {
                    boolean remoteChanged = false;
                    // Local changes are blocks edited in the diagram and still pending. A remote
                    // change is signalled only on the non-Logo8 transfer, by command type 26.
                    boolean localChanged = fWD.getChangedBlocks().size() > 0;
                    if(!(fDataTransfer instanceof TcpLogo8DataTransfer))
                        remoteChanged = commandType[0] == 26;
                    // With nothing to synchronize, the telegram is wrapped with the blocks last
                    // sent by requestNewProgramLines and published. The TDE data, which may be
                    // null, is published as its own telegram with no blocks.
                    if (! localChanged && ! remoteChanged)
                    {
                        OnlineTestTelegramBuffer telegram = new OnlineTestTelegramBuffer(onlineTestBuffer, fWatchedBlocks);
                        fDataExchange.putData(telegram);
                        OnlineTestTelegramBuffer tdeTelegram = new OnlineTestTelegramBuffer(onlineTDEMessageData, null);
                        tdeDataExchange.putData(tdeTelegram);
                        nextState = this;
                        return nextState;
                    }
                    // On the Logo8 transfer remoteChanged is always false here. syncParams
                    // therefore takes the local branch and does not read the null
                    // parameterChangeBuffer.
                    int[] buffer = isLogo8DataTransfer ? parameterChangeBuffer : onlineTestBuffer;
                    if(syncParams(remoteChanged, buffer))
                        nextState = this;
                    else
                        nextState = getState(WrongProgram.class);
                    return nextState; 
                }                                   
                else
                {
                    if(Global.debug)
                    {
                        System.out.println("local checksum:" + fWD.getOldChecksum());
                        System.out.println("remote checksum:" + deviceChecksum);                        
                    }


                    // A checksum mismatch ends a non-Logo8 test at once by queuing TERMINATE on
                    // the interpreter's machine and moving to WrongProgram. On Logo8 the test
                    // continues only if a parameter change request is pending now and syncParams
                    // applies it.
                    if(!isLogo8DataTransfer)
                    {
                        fInterpreter.getStateMachine().addInput(OnlineTestInputHandler.TERMINATE);
                        nextState = getState(WrongProgram.class);
                        return nextState;
                    }

                    parameterChangeBuffer = ((TcpLogo8DataTransfer)fDataTransfer).readParaChangeRequest();
                    boolean isRemoteParameterChanged = (parameterChangeBuffer != null);
                    if(isRemoteParameterChanged && syncParams(true, parameterChangeBuffer))
                    {
                      nextState = this;
                    }
                    else
                    {                     
                        fInterpreter.getStateMachine().addInput(OnlineTestInputHandler.TERMINATE);
                        nextState = getState(WrongProgram.class);
                    }                   
                }
            }
            catch (TransmissionFailedException transmissionFailedException)
            {
                nextState = getState(OnlineTestInterrupted.class);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            return nextState; 
        }
        /**
         * Builds one combined telegram from six reads: the "GetFB" header reply, then the
         * "GetPIB", "GetAVB", "GetNIB", "ReadMsg" and "GetDTB" replies, in that order. Header
         * slots 4 to 9 hold the length of each part. A header reply that is null or shorter than
         * ONLINE_TEST_HEADER_LENGTH makes the whole result null. A later part that comes back null
         * is left out, and its slot keeps the value the device sent.
         */
        private int[] readOnlineTestTelegram() throws TransmissionFailedException
        {
            int retLength = 0;
            int[] firstBuffer = ((TcpLogo8DataTransfer)fDataTransfer).readIntArray("GetFB");
            if(firstBuffer == null || firstBuffer.length < ONLINE_TEST_HEADER_LENGTH)
                return null;

            // Slot 4 counts the ints after the header in the "GetFB" reply itself. Example: a
            // 14-int reply gets 4 in slot 4; with a 20-int "GetPIB" reply, slot 5 becomes 20 and
            // retLength reaches 34 so far.
            firstBuffer[4] = firstBuffer.length - ONLINE_TEST_HEADER_LENGTH;
            retLength += firstBuffer.length;

            int[] processImageBuffer = ((TcpLogo8DataTransfer)fDataTransfer).readIntArray("GetPIB");
            if(processImageBuffer != null)
            {
                firstBuffer[5] = processImageBuffer.length;
                retLength += processImageBuffer.length;
            }

            // This read passes the program line numbers of the current fRequestedBlocks, not of
            // fWatchedBlocks.
            int[] actualValueBuffer = ((TcpLogo8DataTransfer)fDataTransfer).readIntArray("GetAVB",
                                                   OnlineTestProtocolHandler.this.getNewProgramLines(), 1);
            if(actualValueBuffer != null)
            {
                firstBuffer[6] = actualValueBuffer.length;
                retLength += actualValueBuffer.length;          
            }

            int[] networkInfoBuffer = ((TcpLogo8DataTransfer) fDataTransfer).readIntArray("GetNIB");
            if(networkInfoBuffer != null)
            {
                firstBuffer[7] = networkInfoBuffer.length;
                retLength += networkInfoBuffer.length;          
            }

            // Whether a message reply came back sets setIsNoMsgDisplayOnDevice on the
            // interpreter's message data center: false when a reply came, true when it is null.
            int[] messageValueBuffer = ((TcpLogo8DataTransfer)fDataTransfer).readIntArray("ReadMsg");
            if(messageValueBuffer != null)
            {
                firstBuffer[8] = messageValueBuffer.length;
                retLength += messageValueBuffer.length;
                fInterpreter.getMessageDataCenter().setIsNoMsgDisplayOnDevice(false);
            }
            else
                fInterpreter.getMessageDataCenter().setIsNoMsgDisplayOnDevice(true);

            int[] dataTableBuffer = ((TcpLogo8DataTransfer)fDataTransfer).readIntArray("GetDTB",
                                     OnlineTestProtocolHandler.this.getInterpreter().getDataTableReq(), 0);
            if(dataTableBuffer != null)
            {
                firstBuffer[9] = dataTableBuffer.length;
                retLength += dataTableBuffer.length;
            }

            // Copies the parts back to back in the same order as the header slots, so the combined
            // array can be split using those lengths.
            int ret[] = new int[retLength];
            int lastRetPostion = 0;
            if(firstBuffer != null)
            {
                System.arraycopy(firstBuffer, 0, ret, lastRetPostion, firstBuffer.length);
                lastRetPostion = lastRetPostion + firstBuffer.length;
            }

            if(processImageBuffer != null)
            {
                System.arraycopy(processImageBuffer, 0, ret, lastRetPostion, processImageBuffer.length);
                lastRetPostion = lastRetPostion + processImageBuffer.length;
            }

            if(actualValueBuffer != null)
            {
                System.arraycopy(actualValueBuffer, 0, ret, lastRetPostion, actualValueBuffer.length);
                lastRetPostion = lastRetPostion + actualValueBuffer.length;
            }

            if(networkInfoBuffer != null)
            {
                System.arraycopy(networkInfoBuffer, 0, ret, lastRetPostion, networkInfoBuffer.length);
                lastRetPostion = lastRetPostion + networkInfoBuffer.length;
            }

            if(messageValueBuffer != null)
            {
                System.arraycopy(messageValueBuffer, 0, ret, lastRetPostion, messageValueBuffer.length);
                lastRetPostion = lastRetPostion + messageValueBuffer.length;
            }

            if(dataTableBuffer != null)
            {
                System.arraycopy(dataTableBuffer, 0, ret, lastRetPostion, dataTableBuffer.length);
                lastRetPostion = lastRetPostion + dataTableBuffer.length;
            }

            return ret;
        }
        /**
         * Reads TDE message data only when a TDE transfer is set and isTDEConnected is still true.
         * Any exception, including one from the cast, is caught, clears isTDEConnected and leaves
         * the result null. The TDE message data center flag is set from whether data arrived, also
         * when the read was skipped.
         */
        private int[] readTDEOnlineTestMessageData() throws TransmissionFailedException
        {
            int[] tdeMessageValueBuffer = null;

            if(tdeDataTransfer != null && isTDEConnected == true)
            {
                try
                {
                    tdeMessageValueBuffer = ((TcpLogo8DataTransfer)tdeDataTransfer).readIntArray("ReadTDMsg");
                    isTDEConnected = true;
                }
                catch(Exception exp)
                {
                    isTDEConnected = false;
                    exp.printStackTrace();
                }
            }
                      
            if(tdeMessageValueBuffer != null)
                fInterpreter.getTdeMessageDataCenter().setIsNoMsgDisplayOnDevice(false);
            else
                fInterpreter.getTdeMessageDataCenter().setIsNoMsgDisplayOnDevice(true);

            return tdeMessageValueBuffer;
        }      
        /**
         * Synchronizes in one direction per call. With remoteChanged, the buffer is applied to the
         * diagram, the device is told the change was taken, and the result of applying it is
         * returned. Otherwise, if the diagram has changed blocks, they are sent to the device and
         * the result is true even if the device refuses them. With neither, the result is false.
         */
        private boolean syncParams(boolean remoteChanged, int[] buffer)
        {
            boolean ret = false;
            if(remoteChanged)
            {
                ret = fWD.handleRemoteChangedBlocks(buffer);
                fDataTransfer.confirmRemoteParamChange();
                if(ret)
                {
                    OnlineTestTool.setDrawingModified();
                    Log.println(Language.getString("dialog.onlinetest.bmToLscSynSucceddfully",
                                                   "Block parameter changes successfully " +
                                                   "synchronized from the Base Module " +
                                                   "to LOGO!Soft Comfort."));
                }
                else
                {
                    Log.println(Language.getString("dialog.onlinetest.bmToLscSynFailed",
                                                   "Failed to synchronize block parameter " +
                                                   "changes from the Base Module " +
                                                   "to LOGO!Soft Comfort."));
                }
            }
            else if(fWD.getChangedBlocks().size() > 0)
            {
                if(fDataTransfer.sendParamChangeRequest(fWD.getParamChangeCommandBytes()))
                {
                    Log.println(Language.getString("dialog.onlinetest.lscToBMSynSucceddfully",
                        "User program changes successfully " +
                        "synchronized from LOGO!Soft Comfort " +
                        "to the Base Module."));
                    ret = true;
                }
                else
                {
                    // On refusal, each saved Memory is written back through handleChangedBlock
                    // from offset 0 over its full size, which undoes the local edits.
                    Iterator<Memory> memoryVector = fWD.getOldMemory().iterator();
                    while(memoryVector.hasNext())
                    {
                        Memory memory = memoryVector.next();
                        fWD.handleChangedBlock(memory.asArray(), 0, memory.size());
                    }
                    ret = true;
                    Log.println(Language.getString("dialog.onlinetest.lscToBMSynFailed",
                        "Failed to synchronize user program changes from LOGO!Soft Comfort " +
                        "to the Base Module. The changes in LOGO!Soft Comfort will be undone."));
                }
                // After a local sync or undo, the stored checksum is recomputed from the diagram
                // and change tracking is cleared. The next telegram is then compared with the
                // current program, and the same changes are not sent again.
                fWD.setOldChecksum(((Logo)fWD.getHardware()).getChecksum(fWD));
                fWD.getChangedBlocks().clear();
                fWD.getOldMemory().clear();
            }

            return ret;            
        }
        /**
         * Tries to end the simulation on the device first. A failure is ignored, so termination
         * still reaches Terminated.
         */
        public State terminate()
        {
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
    /**
     * The Program in the device is not the same as the in LSC
     */
    public class WrongProgram extends OnlineTestState
    {
        public State terminate()
        {
            return getState(Terminated.class);
        }
        /**
         * A program mismatch ends the run on the next tick as well as on TERMINATE.
         */
        public State emptyInput()
        {
            return getState(Terminated.class);
        }
    }	
	/**
	 * Die Blöcke, die ausgewertet werden sollen;
	 */
    private List fRequestedBlocks = new Vector();
    
    /** Blöcke, die aktuell beobachtet werden */
    private List fWatchedBlocks = new Vector();
	/**
	 * Der Kommunikator zum Gerät
	 */
    private DataTransfer fDataTransfer;
    /**
     * Optional second transfer for TDE data; every use checks it for null first.
     */
    private DataTransfer tdeDataTransfer;
    /**
     * Wiring diagram whose stored checksum and changed blocks ConnectedTesting compares and
     * synchronizes. It has to be set through setWiringDiagram before a test runs.
     */
    private WiringDiagram fWD = null;
	/**
	 * Der in den Daten für die Simulationsdarstellung
	 */
    protected DataExchange fDataExchange;
    /**
     * Receives the TDE telegrams built in ConnectedTesting. Unlike fDataExchange, it gets
     * telegrams without watched blocks.
     */
    private DataExchange tdeDataExchange;
	/**
	 * Built lazily by getStateMachine and read directly by run.
	 */
	private StateMachine fStateMachine;
    /**
     * Supplies the message data centers, the data table request and the state machine that
     * receives queued TERMINATE inputs. It stays null when the two-argument constructor is used.
     */
    protected OnlineTestInterpreter fInterpreter;

    /**
     * Converts each requested block number n to n - 1 + 10 and sends the list; blocks 1 and 3 give
     * [10, 12]. fWatchedBlocks is set only after the send returns, so a failed request keeps the
     * previous list. It then shares the list object, which setRequestedBlocks replaces rather than
     * changes.
     */
    protected void requestNewProgramLines() throws TransmissionFailedException
    {
        int[] programLines = new int[fRequestedBlocks.size()];
        Iterator i = fRequestedBlocks.iterator();
        int index = 0;
        while (i.hasNext())
        {
             Block block = (Block)i.next();
             programLines[index++] = block.getNumber() - 1 + 10;
        }
        fDataTransfer.sendProgramLineRequest(programLines);
        fWatchedBlocks = fRequestedBlocks;
    }

    /**
     * Same conversion as requestNewProgramLines, but without sending or touching fWatchedBlocks;
     * used for the "GetAVB" read.
     */
    private int[] getNewProgramLines()
    {
        int[] programLines = new int[fRequestedBlocks.size()];
        Iterator i = fRequestedBlocks.iterator();
        int index = 0;
        while (i.hasNext())
        {
             Block block = (Block)i.next();
             programLines[index++] = block.getNumber() - 1 + 10;
        }
        
        return programLines;
    }

    /**
     * Leaves fInterpreter null, so states that reach fInterpreter need the three-argument
     * constructor.
     */
    public OnlineTestProtocolHandler(DataExchange dataExchange, DataExchange tdeDataExchange)
    {
        fDataExchange = dataExchange;
        this.tdeDataExchange = tdeDataExchange;
    }
    
    public OnlineTestProtocolHandler(OnlineTestInterpreter interpreter, DataExchange dataExchange, DataExchange tdeDataExchange)
    {
        fDataExchange = dataExchange;
        this.tdeDataExchange = tdeDataExchange;
        fInterpreter = interpreter;
    }    
    
    private OnlineTestInterpreter getInterpreter()
    {
        return fInterpreter;
    }
    
	/**
	 * Starts the machine built by getStateMachine. getStateMachine must have been called first,
	 * because fStateMachine is read directly here.
	 */
	public void run()
	{
		fStateMachine.start();
	}
	public DataTransfer getDataTransfer()
	{
		return fDataTransfer;
	}
	
	/**
	 * Must be set before the machine runs, since NotConnected uses it on its first tick.
	 */
	public void setDataTransfer(DataTransfer dataTransfer)
	{
		fDataTransfer = dataTransfer;
	}

	public DataTransfer getTdeDataTransfer()
	{
	    return tdeDataTransfer;
	}

	public void setTdeDataTransfer(DataTransfer tdeDataTransfer)
    {
	    this.tdeDataTransfer = tdeDataTransfer;
	}

    /**
     * Lets the owner re-enable TDE reads after readTDEOnlineTestMessageData cleared the flag.
     */
    public void setTDEConnectStatus(boolean isConnected)
    {
        isTDEConnected = isConnected;
    }
	
	
	
	/**
	 * Creates the eleven states only on the first call. Each state is an inner instance with
	 * access to this handler's fields. They are registered with NotConnected as the start and
	 * Terminated as the only final state, and the input handler is attached.
	 */
	public StateMachine getStateMachine()
	{
		if (fStateMachine == null)
		{
			NotConnected notConnected = new NotConnected();
			WrongHardware wrongHardware = new WrongHardware();
			Terminated terminated = new Terminated();            
			ConnectedNotTestingStop connectedNotTestingStop = new ConnectedNotTestingStop();
			ConnectedNotTestingRunning connectedNotTestingRunning = new ConnectedNotTestingRunning();
			ConnectedTesting connectedTesting = new ConnectedTesting();
			WrongProgram wrongProgram = new WrongProgram();
			CommunicationError communicationError = new CommunicationError();
            DeviceStopped deviceStopped = new DeviceStopped();
            DeviceTimeout deviceTimeout = new DeviceTimeout();
            OnlineTestInterrupted onlineTestInterrupted = new OnlineTestInterrupted();
			OnlineTestState states[] =
				new OnlineTestState[] {notConnected, terminated, wrongHardware, connectedNotTestingRunning, connectedNotTestingStop, connectedTesting,  wrongProgram, communicationError, deviceStopped, deviceTimeout, onlineTestInterrupted};
			ArrayList finalStates = new ArrayList();
			finalStates.add(terminated);
			fStateMachine =
				new StateMachine("OnlineTestProtocolHandler", states, notConnected, finalStates, true);
			fStateMachine.setInputHandler(new OnlineTestInputHandler());
		}
		return fStateMachine;
	}
    
    /**
     * Copies the list, so later additions or removals by the caller do not reach this handler.
     * During ConnectedTesting a REQUEST_PROGRAM_LINES input is queued so the device gets the new
     * selection; in other states the next request picks up the list.
     */
    public void setRequestedBlocks(List requestedBlocks)
    {
        fRequestedBlocks = new Vector(requestedBlocks);
        if (getStateMachine().getCurrentState() == getStateMachine().getState(ConnectedTesting.class))
        {
            getStateMachine().addInput(OnlineTestInputHandler.REQUEST_PROGRAM_LINES);
        }
    }
    
    public void setWiringDiagram(WiringDiagram wd)
    {
        fWD = wd;
    }
}
