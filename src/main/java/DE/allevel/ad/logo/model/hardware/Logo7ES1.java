/*
 * Builds the system-info dictionary for the Logo7ES1 variant and registers it under that name at
 * class initialization, copying most entries from Logo7's dictionary and adding simple password
 * encryption to Logo7's support flags.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.ParameterItemTableLogo7;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * The class Logo7ES1 implements the model for LogoES1 SystemInfo.
 * All constants and values correspond to those of a LogoES1 device.
 */
public class Logo7ES1 extends Logo7
{
    private static final long serialVersionUID = -6515961390286737949L;
    public int getID()    { return 85; }
    public int getOrder() { return 1601; }
    
    static 
    {
        cSystemInfoDict.put("Logo7ES1", getSystemInfo());
    }

    protected static void addSupportItems(Hashtable dict) 
    {
        Logo7.addSupportItems(dict);

        dict.put("supportPasswordSimpleEncrypt", Boolean.TRUE);
    }

    protected static Dictionary getSystemInfo() 
    {
        Hashtable dict = new Hashtable(20);
        dict.put("knownBlocks",                 getBlockNamesArray());
        // Hashtable rejects null values, so if Logo7's dictionary lacked one of these keys this
        // put would throw NullPointerException during class initialization.
        dict.put("availableTimeUnits",          Logo7.getSystemInfo().get("availableTimeUnits"));
        dict.put("maxValues",                   Logo7.getSystemInfo().get("maxValues"));
		dict.put("blockMemoryTable",            Logo7.getSystemInfo().get("blockMemoryTable"));  
		dict.put("blockActualParameterMemory",  Logo7.getSystemInfo().get("blockActualParameterMemory"));
		dict.put("blockREMMemoryTable",         Logo7.getSystemInfo().get("blockREMMemoryTable"));
		dict.put("parameterItemTable",          new ParameterItemTableLogo7());
        
        // Static calls bind at compile time, so this uses the inherited addPropertyItems but this
        // class's own addSupportItems.
        addPropertyItems(dict);
        addSupportItems(dict);
        
        return dict;
    }
}
