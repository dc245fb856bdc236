/*
 * Prepares a download of a wiring diagram through a programming device. prepareDownload picks a
 * target hardware whose order lies between the orders of getMinHardware and getMaxHardware, lets
 * that hardware prepare the transfer, then writes the hardware's firmware ID at the address the
 * hardware reports. That address is kept in fFirmwareIDAdress, so downloadFirmwareID depends on
 * prepareDownload having set it first. A static initializer registers the block catalogue and
 * feature settings from getSystemInfo in cSystemInfoDict under the key "LogoProm".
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

public class LogoProm extends Logo2 {
    static final long serialVersionUID= 1L;
    private int serializedDataVersion= 1;
    /**
     * Set by prepareDownload just before downloadFirmwareID uses it; it holds the int default of
     * zero until then.
     */
    protected int fFirmwareIDAdress;
    static {
        // getSystemInfo is static, so this call is bound to this class's own version, even where a
        // subclass declares its own getSystemInfo.
        cSystemInfoDict.put("LogoProm", getSystemInfo());
    }
    /** down loads the firmware Id to logo, repeating the transmission on request */
    public void downloadFirmwareID( DataTransfer dt, int firmwareID) throws ExceptionAlreadyHandledException {
        boolean tryAgain= false;
        try {
            do {
                tryAgain= false;
                try {
                    // Writes the ID in two bytes, high byte first: for 0x1234 the byte 0x12 goes
                    // to the stored address and 0x34 follows as the next byte. After a failure
                    // both writes are repeated together.
                    dt.writeByte( fFirmwareIDAdress, (firmwareID & 0xff00) >> 8);
                    dt.writeNextByte( firmwareID & 0xff);
                }
                catch( TransmissionFailedException tfe) {
                    // LogoError.checkRepeatTransmission decides whether to retry; if it says no,
                    // the download ends with ExceptionAlreadyHandledException.
                    tryAgain= LogoError.checkRepeatTransmission( tfe);
                    if( tryAgain== false)
                        throw new ExceptionAlreadyHandledException();
                }
            }
            while( tryAgain);
        }
        catch( ExceptionAlreadyHandledException e) {
            throw e;
        }
    }

    public int getID() {
        return 2;
    }

    public int getOrder() {
        return  9990;
    }

    // ***************
    // protected static methods
    // ***************
    protected static Dictionary getSystemInfo() {
        // "knownBlocks" holds three name groups: base blocks, operators and special blocks. The
        // other keys hold limits, time units and feature settings, stored exactly as given.
        Hashtable dict= new Hashtable(20);
        String[][] sArr= new String[3][];
        String[] baseBlocks= { "Constant", "Input", "Output", "Marker", "High", "Low", "AnalogInput"};
        String[] operators= { "Base", "And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd", "PecNand"};
        String[] specialBlocks= { "Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay", "SymPulseGenerator",
                "RetentiveOnDelay", "Counter", "HoursCounter", "WipingRelay", "Trigger", "AsymPulseGenerator",
                "YearClock", "OnOffDelay", "Random", "StairsSwitch", "ComfortSwitch", "WipingRelayPEC", "Message", "AnalogTrigger",
                "AnalogComparator", "Softkey"};
        sArr[0]= baseBlocks;
        sArr[1]= operators;
        sArr[2]= specialBlocks;
        dict.put( "knownBlocks", sArr);
        int[] iArr= { 56, 27, 15, 48, 16, 58, 24, 16, 0, 0, 8, 8, 5};
        dict.put( "maxValues", iArr);
        TimeUnit[] availableTimeUnits= { new Hours(), new Minutes(), new Seconds()};
        dict.put( "availableTimeUnits", availableTimeUnits);
        dict.put( "longCounter", Boolean.TRUE);
        dict.put( "asymPulseWithDifferentTimeUnits", Boolean.TRUE);
        dict.put( "anyDayClock", Boolean.TRUE);
        dict.put( "readFunctionParameter", Boolean.TRUE);
        dict.put( "messageBlockWithReceipt", Boolean.TRUE);
        dict.put( "parameterItemTable", new ParameterItemTableLogo3());
        dict.put( "displayWidth", new Integer(10));
        dict.put( "msgPrioCount", new Integer(10));
        dict.put( "prgName", Boolean.TRUE);
        return dict;
    }

    public Hardware prepareDownload( DataTransfer dt, WiringDiagram wd) throws ProgramException, ExceptionAlreadyHandledException {
        // if firmware isn't supported by hardware we try to derive the most suitable hardware
        // acording to LogoProm policies
        Logo targetHardware= (Logo)wd.getHardware();
        int firmwareID= 0xff;
        int minOrder= getMinHardware().getOrder();
        int maxOrder= getMaxHardware().getOrder();
        int targetOrder= targetHardware.getOrder();
        // A new search runs only when the diagram's hardware lies above the supported range or is
        // named "Unknown". A target below the minimum is not replaced here and leads to the
        // exception further down.
        if( targetOrder> maxOrder || targetHardware.getName().equals( "Unknown")) {
            Hardware[] suitableHW= wd.getSuitableHardware( new ArrayList());
            int i= 0;
            // Takes the first suitable hardware whose order lies within [minOrder, maxOrder]. If
            // none does, the last candidate stays in targetHardware and fails the range check that
            // follows.
            do {
                targetHardware= (Logo)suitableHW[i++];
                targetOrder= targetHardware.getOrder();
            } while( i< suitableHW.length&& ( targetOrder< minOrder|| targetOrder> maxOrder));
        }
        if( targetOrder>= minOrder&& targetOrder<= maxOrder) {
            firmwareID= targetHardware.getFirmwareID();
            // Hardware preparation runs before the firmware ID address is fetched and written.
            targetHardware.prepareDownload( dt, wd);
            // determine the Address for firmwareID insert
            fFirmwareIDAdress= targetHardware.getAdress( Logo.ADR_FIRMWARE_ID);
            downloadFirmwareID( dt, firmwareID);
            Object s= targetHardware.getLocalizedPath()+ targetHardware.getLocalizedName();
            Log.println( Language.getString( "msg.moduleForHardware", "Module for %", s));
        }
        else {
            // The error message names the diagram's own hardware, not the last candidate that was
            // tried.
            targetHardware= (Logo)wd.getHardware();
            String s= targetHardware.getLocalizedPath()+ targetHardware.getLocalizedName();
            throw new ProgramException( Language.getString( "error.prom.deviceNotSupported", "Prommer doesn't handle %", s));
        }
        // Returns the hardware that was actually prepared, which may differ from the diagram's
        // hardware.
        return targetHardware;
    }

    protected Hardware getMinHardware() throws ProgramException {
        try {
            return (Hardware)Class.forName( "DE.allevel.ad.logo.model.hardware.Basic1").newInstance();
        }
        catch( Exception e) {
            throw new ProgramException( "LogoProm.getMinHardware();  No Basic1-class available.");
        }
    }

    protected Hardware getMaxHardware() throws ProgramException {
        try {
            return (Hardware)Class.forName( "DE.allevel.ad.logo.model.hardware.Modular0").newInstance();
        }
        catch( Exception e) {
            throw new ProgramException( "LogoProm.getMaxHardware(); No Modular0-class available.");
        }
    }
}
