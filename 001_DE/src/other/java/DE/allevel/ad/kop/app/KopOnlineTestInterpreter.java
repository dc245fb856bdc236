package DE.allevel.ad.kop.app;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.DataExchange;
import DE.allevel.ad.pdraw.simulation.ActualValueVisitor;
import DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter;

/**
 * Sets the value dispatcher to KopValueDispatcher.
 *  
 * @see DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter
 */
public class KopOnlineTestInterpreter extends OnlineTestInterpreter {
  
  /**
   * Creates an OnlineTestInterpreter.
   * 
   * @param wiringDiagram
   *      The wiring diagram.
   */
  public KopOnlineTestInterpreter(WiringDiagram wiringDiagram)  {
    super(wiringDiagram);
  }

  /**
   * Sets DataTransfer.
   * 
   * @param dataTransfer
   *      The DataTransfer.
   */
  public void setDataTransfer(DataTransfer dataTransfer) {
    super.setDataTransfer(dataTransfer);
    // The dispatcher from the base setup is replaced, so that online values go through the KOP
    // parser. The hardware is taken from the given transfer, so dataTransfer must not be null.
    fValueDispatcher = new KopValueDispatcher(fTelegramBuffer, dataTransfer.getHardware());
  }
  
  /**
   * Extends OnlineTestInterpreter.ValueDispatcher by setting KopProcessImageParser.
   * 
   * @see DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter.ValueDispatcher
   */
  protected class KopValueDispatcher extends OnlineTestInterpreter.ValueDispatcher {
    
    /**
     * Creates a KopValueDispatcher.
     * 
     * @param telegramBuffer
     *      Exchanger for the telegram.
     * @param hardware
     *      The hardware.
     */
    public KopValueDispatcher(DataExchange telegramBuffer, Hardware hardware)  {
      super(telegramBuffer, hardware);
    }
    
    /**
     * Fills the fields the base dispatcher works with. The parser is KopProcessImageParser, so
     * coil and contact values are resolved the KOP way.
     */
    protected void init(DataExchange telegramExchange, Hardware hardware) {
      fTelegramExchange = telegramExchange;
      fProcessImageParser = new KopProcessImageParser(hardware);
      fActualValueVisitor = new ActualValueVisitor();
    }
  }
    
}
