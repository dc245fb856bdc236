/*
 * Variant of LogoProm with its own ID and order. It uses the Unknown hardware as the upper bound
 * of supported hardware, and its system-info dictionary is copied from Unknown's defaults with
 * transmission marked as not possible. After the inherited download preparation, it may ask the
 * user whether to protect the program card and writes the answer to the device.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.ProgramException;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.JOptionPane;

public class LogoProm1 extends LogoProm {
    static {
        // Calls this class's own static getSystemInfo, so "LogoProm1" gets the Unknown-based
        // dictionary while "LogoProm" keeps its own.
        cSystemInfoDict.put("LogoProm1", getSystemInfo());
    }

    protected static Dictionary getSystemInfo() {
        // Works on a clone, so the put below changes only the copy.
        Hashtable dict= (Hashtable)((Hashtable)Unknown.getSystemInfoDefault()).clone();
        dict.put( "transmissionPossible", Boolean.FALSE);
        return dict;
    }

    public int getID() {
        return 0x41;
    }

    public int getOrder() {
        return  9991;
    }

    /**
     * Raises the upper bound used by the inherited prepareDownload to the order of Unknown; the
     * lower bound stays Basic1.
     */
    protected Hardware getMaxHardware() throws ProgramException {
        try {
            return (Hardware)Class.forName( "DE.allevel.ad.logo.model.hardware.Unknown").newInstance();
        }
        catch( Exception e) {
            throw new ProgramException( "LogoProm.getMaxHardware(); No Unknown-class available.");
        }
    }

    public Hardware prepareDownload( DataTransfer dt, WiringDiagram wd) throws ProgramException, ExceptionAlreadyHandledException {
        Hardware hw= super.prepareDownload( dt, wd);
        if( hw.supports( "combiModule")) {
            String message= Language.getString( "msg.logoProm.wantCardProtection", "Do you want to protect your Program-Module (card)");
            int result= JOptionPane.showConfirmDialog( Application.getInstance().getWindow(), message, null, JOptionPane.YES_NO_OPTION,
                                                       JOptionPane.QUESTION_MESSAGE);
            int protection= result== JOptionPane.YES_OPTION ? 1 : 0;
            try {
                // Writes 1 for yes, or 0 for no or a closed dialog, at address 0 after the
                // firmware ID has been written. Any failure aborts with
                // ExceptionAlreadyHandledException.
                dt.writeByte( 0, protection);
            }
            catch( Exception e) {
                throw new ExceptionAlreadyHandledException();
            }
            String msg= protection== 1
                        ? Language.getString( "msg.logoProm.cardProtectionOn", "Card protection on")
                        : Language.getString( "msg.logoProm.cardProtectionOff", "Card protection off");
            Log.println( msg);
        }
        return hw;
    }
}
