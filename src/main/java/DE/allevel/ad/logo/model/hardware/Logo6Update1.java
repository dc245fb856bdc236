/*
 * Registers a Logo6 variant with its own ID and order that reuses Logo6's capability data and adds
 * Japanese language support.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.ParameterItemTableLogo6;

import java.util.Dictionary;
import java.util.Hashtable;

public class Logo6Update1 extends Logo6 {
    static final long serialVersionUID = 1L;
    private int serializedDataVersion = 1;

    static {
        cSystemInfoDict.put("Logo6Update1", getSystemInfo());
    }

    @Override
    public int getID() {
        return 68;
    }

    @Override
    public int getOrder() {
        return 1500;
    }

    /**
     * Keeps every support entry that Logo6 adds and then sets SupportJapaneseLanguage, so this put
     * wins if Logo6 set the same key.
     */
    protected static void addSupportItems(Hashtable dict) {
        Logo6.addSupportItems(dict);
        dict.put("SupportJapaneseLanguage", Boolean.TRUE);
    }

    /**
     * Copies selected entries from Logo6's dictionary, calling Logo6.getSystemInfo() once for each
     * key. The block names and property items come from static methods called through
     * Logo6Update1. The static initializer stores the result under "Logo6Update1".
     */
    protected static Dictionary getSystemInfo() {
        Hashtable dict = new Hashtable(20);
        dict.put("knownBlocks", Logo6Update1.getBlockNamesArray());
        dict.put("availableTimeUnits", Logo6.getSystemInfo().get("availableTimeUnits"));
        dict.put("maxValues", Logo6.getSystemInfo().get("maxValues"));
        dict.put("blockMemoryTable", Logo6.getSystemInfo().get("blockMemoryTable"));
        dict.put("blockActualParameterMemory", Logo6.getSystemInfo().get("blockActualParameterMemory"));
        dict.put("blockREMMemoryTable", Logo6.getSystemInfo().get("blockREMMemoryTable"));

        dict.put("parameterItemTable", new ParameterItemTableLogo6());

        Logo6Update1.addPropertyItems(dict);
        Logo6Update1.addSupportItems(dict);

        return dict;
    }
}
