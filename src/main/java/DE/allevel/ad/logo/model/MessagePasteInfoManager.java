/*
 * Holds one process-wide list of IO-name IDs for pasting. getInstance lazily creates the single
 * instance, initUsedIONameIDs appends the IDs used in a diagram's message blocks, and
 * clearUsedIONameIDs empties the list. Appending keeps earlier entries, so repeated calls
 * accumulate until cleared.
 */
package DE.allevel.ad.logo.model;

import java.util.Vector;

public class MessagePasteInfoManager {
    private static MessagePasteInfoManager instance = null; 
    
    private Vector<Integer> usedIONameIDS = null;
    
    private MessagePasteInfoManager() {
        usedIONameIDS = new Vector<Integer>() ;          
    }
    
    public static MessagePasteInfoManager getInstance(){
        if (instance == null)
            instance = new MessagePasteInfoManager();  
        return instance;
    }
    
    public void initUsedIONameIDs(WiringDiagram wiringDiagram) {
        Vector<Integer> ioIds = wiringDiagram.getMessageManager().getAllIONamesIds();
        if ( ioIds !=null && !ioIds.isEmpty() )
            usedIONameIDS.addAll(ioIds);
    }
    
    /** get used IO Names**/
    public Vector<Integer> getUsedIONameIDs() {
        // Returns the live list itself, so changes the caller makes show up here.
        return this.usedIONameIDS;
    }
    
    /** clear used IO Names**/
    public void clearUsedIONameIDs() {
        this.usedIONameIDS.clear();
    }
    
}
