/*
 * Runs an online test against a connected device and shows the values read back from it on the
 * diagram's objects. prepareInterpreter collects the output, input and internal-marker output
 * blocks and the binary out connectors from the wiring diagram, and gives the diagram checksum to
 * the protocol handler. start starts the protocol handler's state machine and a dispatcher thread.
 * That thread takes each telegram from the DataExchange it shares with the handler, splits it into
 * block result, process image and actual-value sections, and writes the decoded values into
 * connectors, blocks and input simulation parameters. The data transfer must be set before start,
 * because the dispatcher reads its hardware.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.kop.app.KopProcessImageParser;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.model.AbstractInputSimulationParameter;
import DE.allevel.ad.logo.model.AnalogInputSimulationParameter;
import DE.allevel.ad.logo.model.AnalogOrBlockReference;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.util.DataExchange;
import DE.allevel.ad.logo.util.StateMachine;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Der Online-Test-Interpreter berechnet aus den Schaltbildobjekten die Daten,
 * die er zum Gerät überträgt und zeigt die von den Geräteausgängen zurück
 * gelesenen Daten an.
 *
 */
public class OnlineTestInterpreter extends Interpreter
{
  /**
   * Controlproperty fuer Uebertragungsfehler.
   */
  public static final int    TRANSMISSION_ERROR = 1;

  /**
   * Set through setDataTransfer and handed to the protocol handler on each start.
   * getValueDispatcher dereferences it, so it must not be null when start runs.
   */
  private DataTransfer       fDataTransfer;

  /**
   * Output blocks of the current diagram, refreshed by prepareInterpreter and updated on every
   * dispatch cycle.
   */
  protected List             fOutputBlocks;

  /**
   * Internal-marker output blocks. For a non-KOP diagram this is an empty Vector, so the first
   * inner loop of the fixed-point pass in dispatchValues does nothing.
   */
  protected List             fIMOutputBlocks;

  protected List             fInputBlocks;

  /**
   * Cleared and refilled by prepareInterpreter. For KOP diagrams it also holds the left power
   * rail's first out connector.
   */
  protected Vector           fObservedBinaryConnectors = new Vector();

  /**
   * One dispatcher reused across starts; getValueDispatcher re-initialises it rather than creating
   * a new one.
   */
  protected ValueDispatcher  fValueDispatcher;

  /** Thread of the latest start; a dispatcher thread of an earlier start ends at its check. */
  protected volatile Thread  fDispatcherThread;

  /**
   * Owns the state machine that gates the dispatcher loop and drives the controller's actions. It
   * is built in init on the same telegram buffer the dispatcher reads.
   */
  protected OnlineTestProtocolHandler fOnlineTestProtocolHandler;

  /**
   * Handoff point between the protocol handler and the dispatcher thread, which takes each
   * telegram with getData.
   */
  protected DataExchange  fTelegramBuffer;



  /**
   * Pairs a raw telegram with the blocks whose current values should be shown. The array and list
   * are kept as passed in.
   */
  public static class OnlineTestTelegramBuffer
  {
    private int[]  fBytes;
    private List   fWatchedBlocks;


    public OnlineTestTelegramBuffer(int[] bytes, List watchedBlocks)
    {
      fBytes = bytes;
      fWatchedBlocks = watchedBlocks;
    }


    public int[] getBytes()
    {
      return fBytes;
    }


    public List getWatchedBlocks()
    {
      return fWatchedBlocks;
    }
  }


  /**
   * Although it extends Thread, start wraps it in a new Thread, so run executes on
   * fDispatcherThread. That is why run compares Thread.currentThread() with that field rather than
   * relying on the object alone.
   */
  public class ValueDispatcher extends Thread
  {
    protected DataExchange  fTelegramExchange;

    protected OnlineTestTelegramBuffer  fTelegram;

    protected ProcessImageParser           fProcessImageParser;
    protected ProcessImageParser           fProcessImageParserFup;
    protected KopProcessImageParser        fProcessImageParserKop;

    protected ActualValueVisitor           fActualValueVisitor;


    public ValueDispatcher(DataExchange telegramBuffer, Hardware hardware, WiringDiagram wd)
    {
      init(telegramBuffer, hardware, wd);
    }


    /**
     * A KOP diagram selects a KopProcessImageParser, any other diagram a plain ProcessImageParser.
     * Each is created once and re-pointed at new hardware on later calls, and fProcessImageParser
     * is whichever one was chosen last.
     */
    public void init(DataExchange telegramBuffer, Hardware hardware, WiringDiagram wd)
    {
      fTelegramExchange = telegramBuffer;

      if (wd instanceof WiringDiagramKop)
      {
        if (fProcessImageParserKop == null)
        {
          fProcessImageParserKop = new KopProcessImageParser(hardware);
        }
        else
        {
          fProcessImageParserKop.setHardware(hardware);
        }
        // zum Normalfall erheben
        fProcessImageParser = fProcessImageParserKop;
      }
      else
      {
        if (fProcessImageParserFup == null)
        {
          fProcessImageParserFup = new ProcessImageParser(hardware);
        }
        else
        {
          fProcessImageParserFup.setHardware(hardware);
        }
        // zum Normalfall erheben
        fProcessImageParser = fProcessImageParserFup;
      }

      if (fActualValueVisitor == null)
      {
        fActualValueVisitor = new ActualValueVisitor();
      }
    }


    public void run()
    {
      int[] buffer = null;
      // Ends when the state machine stops running, or when a later start has replaced this
      // dispatcher or its thread.
      while (getStateMachine().isRunning())
      {
        // Synchronisation over own thread identity
        if (this!= fValueDispatcher || Thread.currentThread() != fDispatcherThread) return;
        
        Object telegram = fTelegramExchange.getData();
        // Checked again after getData, since a later start may have replaced fDispatcherThread in
        // the meantime.
        if (Thread.currentThread() != fDispatcherThread) return;
        fTelegram = (OnlineTestTelegramBuffer) telegram;
        buffer = fTelegram.getBytes();
        if (buffer != null)
        {
          // Parsing must come first so that the parsers and the visitor hold this telegram's
          // images before values are dispatched.
          parseSimulationTelegram(buffer);
          dispatchValues();
          fireCycleFinishedEvent(true);
        }
      }

    }


    /**
     * Updates, in order, the binary connectors, output blocks and input parameters, then settles
     * internal markers, then sets the current-value text of the watched blocks and the online
     * setpoints of PID blocks.
     */
    private void dispatchValues()
    {
      Iterator i = fObservedBinaryConnectors.iterator();

      while (i.hasNext())
      {
        BinaryOutBlockConnector outBlockConnector = (BinaryOutBlockConnector) i.next();
        boolean binaryValue = fProcessImageParser.getDigitalValue(outBlockConnector.getOwner());
        outBlockConnector.setBinaryValue(binaryValue);
      }

      i = fOutputBlocks.iterator();
      while (i.hasNext())
      {
        OutputBlock outputBlock = (OutputBlock) i.next();
        // Blocks without out connectors are skipped. Signal types other than 0 and 1 leave the
        // block unchanged.
        if (outputBlock.getOutConnectorCount() > 0)
        {

          // binary signal
          if (outputBlock.getOutConnector(0).getSignalType() == 0)
          {
            boolean binaryValue = fProcessImageParser.getDigitalValue(outputBlock);
            outputBlock.setBinaryValue(binaryValue);
          }

          // analog signal
          if (outputBlock.getOutConnector(0).getSignalType() == 1)
          {
            double analogValue = fProcessImageParser.getAnalogValue(outputBlock);
            outputBlock.setAnalogValue(analogValue);
          }

        } // if grösser sonst exception
      } // while ausgangsblöcke

      i = fInputBlocks.iterator();
      while (i.hasNext())
      {
        InputBlock inputBlock = (InputBlock) i.next();
        AbstractInputSimulationParameter simulationParameter =
          (AbstractInputSimulationParameter) inputBlock.getSimulationParameter();
        if (simulationParameter instanceof InputSimulationParameter)
        {
          boolean binaryValue = fProcessImageParser.getDigitalValue(inputBlock);
          simulationParameter.setBinaryValue(binaryValue);
        }
        if (simulationParameter instanceof AnalogInputSimulationParameter)
        {
          double analogValue = fProcessImageParser.getAnalogValue(inputBlock);
          simulationParameter.setInternAnalogValue(analogValue);
        }
      }

      // Fixed-point pass over internal markers. Each pass changes at most one IM output, then
      // re-reads every contact that references an internal marker, and repeats while something
      // changed. Because times is checked after it is incremented, at most 33 passes run: after
      // pass 33 times is 33, which exceeds 32.
      int times = 0;
      boolean findChanged;
      do
      {
        i = fIMOutputBlocks.iterator();
        findChanged = false;
        OutputBlock outputBlock;
        while (i.hasNext())
        {
          outputBlock = (OutputBlock) i.next();
          if (outputBlock.getOutConnectorCount() <= 0) continue;
          // The cast holds because fIMOutputBlocks is non-empty only for KOP diagrams, and init
          // picks the KOP parser for those.
          boolean binaryValue = ((KopProcessImageParser)fProcessImageParser).getIMOutputValue(outputBlock);
          if (outputBlock.getBinaryValue() != binaryValue)
          {
            outputBlock.setBinaryValue(binaryValue);
            findChanged = true;
            // Stops after the first change so the contacts are re-read before the remaining
            // outputs are compared.
            break;
          }
        } // while

        BinaryOutBlockConnector outBlockConnector;
        i = fObservedBinaryConnectors.iterator();
        while (i.hasNext())
        {
          outBlockConnector = (BinaryOutBlockConnector) i.next();
          // The && short-circuits, so the KOP cast is reached only for contact blocks.
          if (outBlockConnector.getOwner() instanceof ContactBlock
              && ((KopProcessImageParser)fProcessImageParser).isInternalMarker(
                  ((ContactBlock)outBlockConnector.getOwner()).getReferencedOutConnector().getOwner()))
          {
            boolean binaryValue = fProcessImageParser.getDigitalValue(outBlockConnector.getOwner());
            if (outBlockConnector.getBinaryValue() != binaryValue)
            {
              outBlockConnector.setBinaryValue(binaryValue);
              findChanged = true;
            }
          }
        }
        times++;
        if (times > 32) // limit for depth of recursion
        {
          System.err.println("Dispatch Values for IM exit. Too deep recursion."); //$NON-NLS-1$
          break;
        }

      }
      while (findChanged);

      // für die Blöcke, die überwacht werden müssen und PID-Blöcke sind
      // den Reflerenzblock herausfinden
      Map watchedPIDBlockRefMap = new HashMap();
      // Maps each setpoint reference block to the list of watched PID blocks that use it. A list
      // is kept so that several PIDs sharing one reference all receive its value.
      Iterator watchedBlocksIterator = fTelegram.getWatchedBlocks().iterator();
      while (watchedBlocksIterator.hasNext())
      {
        Block watchedBlock = (Block) watchedBlocksIterator.next();
        if (watchedBlock instanceof PIDBlock)
        {
          AnalogOrBlockReference ref =
            ((PIDParameter) ((PIDBlock) watchedBlock).getParameter()).getSetpoint();
          if (ref.isReference())
          {
            if (watchedPIDBlockRefMap.containsKey(ref.getReferenceToBlock()))
            {
              // zur vorhandenen Liste hinzufuegen
              ((List) watchedPIDBlockRefMap.get(ref.getReferenceToBlock())).add(watchedBlock);
            }
            else
            {
              // lege Liste an und speichere sie in der HashMap mit dem Referenzblock als Key
              List list = new ArrayList();
              list.add(watchedBlock);
              watchedPIDBlockRefMap.put(ref.getReferenceToBlock(), list);
            }
          }
        }
      }

      watchedBlocksIterator = fTelegram.getWatchedBlocks().iterator();
      while (watchedBlocksIterator.hasNext())
      {
        Block watchedBlock = (Block) watchedBlocksIterator.next();
        // The visitor renders the block's current value from the actual-value section of the
        // telegram.
        String currentParameterString = (String) watchedBlock.acceptVisitor(fActualValueVisitor);
        watchedBlock.getParameter().setCurrentParameterText(currentParameterString);
        // für Blöcke haben als Parameter einen Referenz auf diese Block
        if (watchedPIDBlockRefMap.containsKey(watchedBlock))
        {
          // Only reached when the referenced block is itself watched. Its text is trimmed and
          // parsed with Integer.valueOf, which throws NumberFormatException on non-numeric text.
          List refPIDBlock = (List) watchedPIDBlockRefMap.get(watchedBlock);
          Iterator PIDBlockIter = refPIDBlock.iterator();
          while (PIDBlockIter.hasNext())
          {
            ((PIDBlock) PIDBlockIter.next()).setOnlineTestSP(Integer.valueOf(currentParameterString.trim()));
          }
        }
      }

    } // dispatchValues()


    /**
     * buffer[2], buffer[3] and buffer[4] give the section lengths, and the sections follow one
     * another from index 5. For example, lengths 4, 10 and 6 place the block results at 5–8, the
     * process image at 9–18 and the actual values at 19–24, so the buffer needs at least 25 ints.
     * Indices 0 and 1 are not read here.
     */
    protected void parseSimulationTelegram(int[] buffer)
    {

      int blockResultValuesLength = buffer[2];
      int processImageLength = buffer[3];
      int actValueLength = buffer[4];

      int[] blockResultBuffer = new int[blockResultValuesLength];
      System.arraycopy(buffer, 5, blockResultBuffer, 0, blockResultValuesLength);

      int[] processImageBuffer = new int[processImageLength];
      System.arraycopy(buffer, 5 + blockResultValuesLength, processImageBuffer, 0, processImageLength);

      int[] actValueBuffer = new int[actValueLength];
      System.arraycopy(buffer, 5 + blockResultValuesLength + processImageLength, actValueBuffer, 0, actValueLength);

      fProcessImageParser.setProcessImage(processImageBuffer);
      fProcessImageParser.setBlockResultImage(blockResultBuffer);
      fActualValueVisitor.setBuffer(actValueBuffer);

    }
  }


  /**
   * Called before run() is called.
   */
  public void prepareInterpreter()
  {

    // Liste der Ausgangsblöcke erfragen.

    fOutputBlocks = fWiringDiagram.getOutputBlocks();

    // Only a KOP diagram has internal-marker outputs.
    if (fWiringDiagram instanceof WiringDiagramKop)
    {
      fIMOutputBlocks = ((WiringDiagramKop) fWiringDiagram).getIMOutputBlocks();
    }
    else
    {
      fIMOutputBlocks = new Vector();
    }

    // Liste der Eingangblöcke erfragen.
    fInputBlocks = fWiringDiagram.getInputBlocks();

    // Liste der binären ausgänge

    fObservedBinaryConnectors.removeAllElements();
    // Only binary connectors are kept; other out connectors are dropped.
    Enumeration enumeration = fWiringDiagram.getAllOutConnectors().elements();
    Object      o;

    while (enumeration.hasMoreElements())
    {
      o = enumeration.nextElement();
      if (o instanceof BinaryOutBlockConnector)
      {
        fObservedBinaryConnectors.add(o);
      }
    }

    if (fWiringDiagram instanceof WiringDiagramKop)
    {
      // Linkes Powerrail als zusätzlicher Ausgangsconnector für Internal Marker
      fObservedBinaryConnectors.add(((WiringDiagramKop) fWiringDiagram).getLeftPowerRailBlock().getOutConnector(0));
    }

    // Checksumme für Verbindungstelegramm speichern
    Hardware h = fWiringDiagram.getHardware();
    // Stays -1 if the hardware is not a Logo or if computing the checksum throws.
    int checksum = -1;
    try
    {
      checksum = ((Logo) h).getChecksum( fWiringDiagram) ;
    }
    catch (Exception e)
    { /* ignore*/
    }
    fOnlineTestProtocolHandler.setChecksum(checksum);

    // Vorberechnung im Logobuch
    fWiringDiagram.netOn(this, true);
  }


  /**
   *
   * @param wd WiringDiagram.
   */
  public OnlineTestInterpreter(WiringDiagram wd)
  {
    init(wd);
  }


  /**
   * The handler and the dispatcher share fTelegramBuffer, which links protocol traffic to
   * dispatching.
   */
  private void init(WiringDiagram wd) {
    fWiringDiagram = wd;

    fTelegramBuffer = new DataExchange();

    fOnlineTestProtocolHandler = new OnlineTestProtocolHandler(fTelegramBuffer);
}

  /**
   * Neues Schaltbild setzen.
   *
   * @param wiringdiagram Schaltbild
   */
  public void setWiringDiagram(WiringDiagram wiringdiagram)
  {
    // Only swaps the field. The block lists wait for prepareInterpreter, and the parser waits for
    // the next getValueDispatcher.
    fWiringDiagram = wiringdiagram;
  }


  /**
   * get Statemachine
   * @return statemachine of the OnlineTestProtocolHandler
   */
  public StateMachine getStateMachine()
  {
    return fOnlineTestProtocolHandler.getStateMachine();
  }


  /**
   * Startet den Interpreter.
   *
   */
  public void start()
  {
    // Resets the requested blocks to empty, so a setRequestedBlocks call made before start is
    // lost.
    fOnlineTestProtocolHandler.setRequestedBlocks(new Vector());
    fOnlineTestProtocolHandler.setDataTransfer(fDataTransfer);
    fOnlineTestProtocolHandler.getStateMachine().start();
    // Assigning fDispatcherThread makes any thread from an earlier start exit at its next identity
    // check.
    fDispatcherThread = new Thread(getValueDispatcher(),"ValueDispatcher");
    fDispatcherThread.start();
  }


  /**
   * Returns the current simulationclock time in seconds.
   * <BR>
   * This implementation returns 0.<br>
   *
   * @return The current simulationclock time in seconds.
   */
  public long getCurrentSimulationClockTime()
  {
    return 0;
  }


  /**
   * Returns getCurrentSimulationTimerTime in seconds.
   * <BR>
   * This implementation returns 0.<br>
   *
   * @return The current simulationtimer time in seconds.
   */
  public long getCurrentSimulationTimerTime()
  {
    return 0;
  }


  /**
   * Gibt den zugehörigen DataTransfer zurück.
   * @return DataTransfer.
   */
  public DataTransfer getDataTransfer()
  {
    return fDataTransfer;
  }


  /**
   * Setzt den DataTransfer.
   * @param datatransfer DataTransfer
   */
  public void setDataTransfer(DataTransfer datatransfer)
  {
    fDataTransfer = datatransfer;
  }


  /**
   * Gibt den ValueDispatcher zurück.
   * @return ValueDispatcher
   */
  public ValueDispatcher getValueDispatcher()
  {
    if (fValueDispatcher == null)
    {
      // Built from the current telegram buffer, hardware and diagram; on later calls the same
      // instance is re-initialised.
      fValueDispatcher = new ValueDispatcher(fTelegramBuffer, fDataTransfer.getHardware(), fWiringDiagram);
    }
    else
    {
      fValueDispatcher.init(fTelegramBuffer, fDataTransfer.getHardware(), fWiringDiagram);
    }
    return fValueDispatcher;

  }


  /**
   * setzt die Liste der Blöcke, der sichtbaren Eigenschaften, deren Werte angezeigt werden soll.
   * @param requestedBlocks Blöcke.
   */
  public void setRequestedBlocks(List requestedBlocks)
  {
    // Effective after start, which otherwise overwrites the list with an empty one.
    fOnlineTestProtocolHandler.setRequestedBlocks(requestedBlocks);
  }
}
