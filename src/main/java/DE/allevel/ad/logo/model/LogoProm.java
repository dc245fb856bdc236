/*
 * Models a prommer that writes a program for any LOGO model whose order lies between those of
 * Basic1 and Modular0. prepareDownload picks such a target, lets it prepare the download, and then
 * writes its firmware ID to the address the target reports. A static block registers the feature
 * dictionary from getSystemInfo under the name LogoProm.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

public class LogoProm extends Logo2
{
   //------------------------------------------------------------------------------------------------
   //--------------------------------------------- Statics ------------------------------------------
   //------------------------------------------------------------------------------------------------
   
   static final long serialVersionUID = 1L;

   private   int    serializedDataVersion = 1;
   
   // the address where to write the firmware id
   protected int fFirmwareIDAdress;
   
   
   static
   {
      
      // Runs when the class is initialised and adds this class's entry under LogoProm.
      cSystemInfoDict.put("LogoProm", getSystemInfo());
   }
   
   /**
    * Writes the low 16 bits of firmwareID, high byte first: 0x1234 sends 0x12 to fFirmwareIDAdress
    * and then 0x34 by writeNextByte. fFirmwareIDAdress must already be set, as prepareDownload
    * does. A failed transfer is repeated as long as LogoError.checkRepeatTransmission allows.
    */
   public void downloadFirmwareID(DataTransfer dt, int firmwareID) throws ExceptionAlreadyHandledException
   {
      boolean tryAgain = false;
      try
      {
         do
         {
            // Reset on each pass so that a successful write ends the loop.
            tryAgain = false;
            try
            {
               dt.writeByte(fFirmwareIDAdress, (firmwareID & 0xFF00) >> 8);
               dt.writeNextByte(firmwareID & 0xFF);
            }
            catch(TransmissionFailedException tfe)
            {
               tryAgain = LogoError.checkRepeatTransmission(tfe);
               if (!tryAgain)
               {
                  throw new ExceptionAlreadyHandledException();
               }
            }
         }
         while (tryAgain);
      }
      catch (ExceptionAlreadyHandledException e)
      {
         throw e;
      }
   }
   
   /**
    * The hardware factory compares against ID 2 to return a LogoProm.
    */
   public int getID() { return 2; }
   public int getOrder() { return 9990; }
   
   protected static Dictionary getSystemInfo()
   {
      // Capabilities are looked up by string key; knownBlocks holds three rows of block names.
      Hashtable dict = new Hashtable(20);

      String[][] sArr =
      { 
         {"Constant", "Input", "Output", "Marker", "High", "Low", "AnalogInput"},
         {"Base", "And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd",
            "PecNand"},
         {"Special", "OnDelay", "OffDelay", "PulseRelay", "Clock",
            "LatchingRelay", "SymPulseGenerator", "RetentiveOnDelay",
            "Counter", "HoursCounter", "WipingRelay", "Trigger", "AsymPulseGenerator",
            "YearClock", "OnOffDelay", "Random", "StairsSwitch",
            "ComfortSwitch", "WipingRelayPEC", "Message", "AnalogTrigger",
            "AnalogComparator", "Softkey"
         }

      };

      dict.put("knownBlocks", sArr);

      // 0 - prgLines, 1 - flags, 2 - ??, 3 - params, 4 - timers
      // 5 - comfortSwitchWayCnt, 6 - digInputs, 7 - digOutputs
      // 8 - digASiInputs, 9 - digASiOutputs, 10 - anaFlags,
      // 11 - anaInputs, 12 - messageTexts
      int[] iArr = {
         56, 27, 15, 48, 16, 58, 24, 16, 0, 0, 8, 8, 5
      };

      dict.put("maxValues", iArr);
      
      TimeUnit[] availableTimeUnits = new TimeUnit[3];
      availableTimeUnits[0] = new Hours();
      availableTimeUnits[1] = new Minutes();
      availableTimeUnits[2] = new Seconds();
      dict.put("availableTimeUnits", availableTimeUnits);
      
      dict.put("longCounter", Boolean.TRUE);
      dict.put("asymPulseWithDifferentTimeUnits", Boolean.TRUE);
      dict.put("anyDayClock", Boolean.TRUE);
      dict.put("readFunctionParameter", Boolean.TRUE);
      dict.put("messageBlockWithReceipt", Boolean.TRUE);
      dict.put("parameterItemTable", new ParameterItemTableLogo3());
      dict.put("displayWidth", new Integer(10));
      dict.put("msgPrioCount", new Integer(10));
      
      dict.put("prgName", Boolean.TRUE);

      return dict;
   }

   /* (non-Javadoc)
    * @see DE.allevel.ad.logo.model.Hardware#prepareDownload()
    */
   public Hardware prepareDownload(DataTransfer dt, WiringDiagram wd)
      throws ProgramException, ExceptionAlreadyHandledException
   {
      // determine suitable/handled hardware for our diagram
      Logo targetHardware = (Logo)wd.getHardware();
      
      // 0xFF is never written: if no target in range is found, an exception is thrown instead.
      int firmwareID = 0xFF;
      // Both bounds come from fresh Basic1 and Modular0 instances, so the orders of those classes
      // define the accepted range.
      int minOrder = getMinHardware().getOrder();
      int maxOrder = getMaxHardware().getOrder();
      int targetOrder = targetHardware.getOrder();
      
      // A target above the range, or an Unknown one, starts a search of the suitable hardware. A
      // target below the range skips the search and falls through to the exception.
      if ( targetOrder > maxOrder || targetHardware.getName().equals("Unknown") )
      {
         // suitable HW does not handled by this prommer
         // => try other suitable HW
         Hardware[] suitableHW = wd.getSuitableHardware(new ArrayList());
         int i = 0;
         // Takes suitable entries in order until one lies within the range or the list runs out.
         // The last one tried stays in targetHardware even if it is out of range, which is why the
         // range is checked again below.
         do
         {
            targetHardware = (Logo)suitableHW[i++];
            targetOrder = targetHardware.getOrder();
         }
         while (i < suitableHW.length && (targetOrder < minOrder || targetOrder > maxOrder));
      }
      
      if (targetOrder >= minOrder && targetOrder <= maxOrder)
      {
         // ok, handled by this prommer
         // delegate prepare download to targethardware
         firmwareID = targetHardware.getFirmwareID();
         targetHardware.prepareDownload(dt, wd);
         fFirmwareIDAdress = targetHardware.getAdress(Logo.ADR_FIRMWARE_ID); 
         downloadFirmwareID(dt, firmwareID);
         Object s = targetHardware.getLocalizedPath() + targetHardware.getLocalizedName();
         Log.println(Language.getString("msg.moduleForHardware",
                  "Module for %", s));
         return targetHardware;
      } 
      else
      {
         // Order nicht erlaubt 
         targetHardware = (Logo)wd.getHardware();
         String s = targetHardware.getLocalizedPath() + targetHardware.getLocalizedName();
         throw new ProgramException(Language.getString(
                  "error.prom.deviceNotSupported",
                  "Prommer doesn't handle %", s));
      }
   }
   
   /**
    * Creates a new Basic1 on each call; any reflection failure becomes a ProgramException.
    */
   protected Hardware getMinHardware() throws ProgramException
   {
      try {
         return (Hardware)Class.forName("DE.allevel.ad.logo.model.hardware.Basic1").newInstance();
      } catch (Exception e) {
         throw new ProgramException("LogoProm.getMinHardware();  No Basic1-class available.");
      }
   }
   
   protected Hardware getMaxHardware() throws ProgramException
   {
      try {
         return (Hardware)Class.forName("DE.allevel.ad.logo.model.hardware.Modular0").newInstance();
      } catch (Exception e) {
         throw new ProgramException("LogoProm.getMaxHardware(); No Modular0-class available.");
      }
   }

}
