package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Manages the names of the inputs and outputs.
 */
public class InputNamesManager
    implements Serializable, InputNamesIfc {

    /**
     * Needed for Serialization in a SerializationContext.
     */
    static final long serialVersionUID = 6650271726113012551L;
    /**
     * Number of the version of the data in the serialized objects. This has to
     * be incremented if any fields are changed.
     */
    private int inputNamesManagerSerializedDataVersion = 1;
        /**
     * Hashtable with the names for the inputs and outputs, keyed by I/O port.
     */
    protected Hashtable fHashtable;

    /**
     * The drawing that owns this manager.
     */
    protected LogoDrawing drawing;

    /**
     * Creates InputNamesManager instance
     */
    public InputNamesManager(LogoDrawing drawing) {
        this.drawing = drawing;
        fHashtable = new Hashtable();
    }

    /**
     * Builds an empty table first, then copies every name from source into it. The two managers
     * get separate tables, so later changes to one never show up in the other.
     */
    public InputNamesManager(LogoDrawing drawing, InputNamesManager source) {
        this(drawing);
        //copy all names in the hashtable from source
        copyInputOutputNamesFrom( source);
    }
    
    /**
     * Adds or overwrites an entry for each name defined in source. Names that exist here but not
     * in source are kept.
     */
    public void copyInputOutputNamesFrom( InputNamesManager source) {
        String blockPath;
        Iterator i = source.getDefinedInputOutputNames();
        
        while( i.hasNext()) {
            blockPath = (String)i.next();
            
            // getInputName never returns null, so this put can't fail on a null value.
            setInputName( blockPath, source.getInputName( blockPath));
        }
        
    }

    
    
    /**
     * Gibt den Drawing zurück, der diesen Manager besitzt.
     *
     * @return LogoDrawing Drawing, der diesen Manager besitzt.
     */
    public LogoDrawing getDrawing() {
        return drawing;
    }

    /**
     * An unknown port yields "", so callers can't tell an unnamed port from one named "". A null
     * port throws NullPointerException from Hashtable.get.
     */
    public String getInputName(String ioPort) {
        String comment;
        comment = (String) fHashtable.get(ioPort);
        if (comment == null) {
            return "";
        }
        else {
            return comment;
        }
    }

    /**
     * Iterates the live key set. Adding a name while this iterator is in use makes the iterator
     * fail fast on its next call.
     */
    public Iterator getDefinedInputOutputNames() {
        return fHashtable.keySet().iterator();
    }


    /**
     * Return an array with all input names available on the hardware.<br>
     * Returns for example I1, I2, I3 etc.
     * @return The string array with all input names.
     */

    public final String[] getInputNames() {
        // Builds one name per hardware resource, numbered from 1 up to getMaxResource for the
        // block's number type. Unlike markers and outputs, the text comes from getNumberString
        // rather than prefix plus number.
        Block block;
        Hardware currentHardware = getDrawing().getWiringDiagram().
            getHardware();

        Vector[] blockTypes = currentHardware.getAvailableBlocks();

        Vector inputNames = new Vector();
        Enumeration e;
        int resourceCount;
        for (int i = 0; i < blockTypes.length; i++) {
            e = blockTypes[i].elements();
            block = null;
            while (e.hasMoreElements()) {
                block = (Block) e.nextElement();
                if (block instanceof InputBlock) {
                    resourceCount = currentHardware.getMaxResource(block.
                        getNumberType());
                    for (int j = 0; j < resourceCount; j++) {
                        inputNames.add(block.getNumberString(j + 1));
                    }
                }
            }
        }

        String[] inputNameArray = new String[inputNames.size()];
        inputNames.copyInto(inputNameArray);
        return inputNameArray;
    }

    /**
     * Return an array with all marker names available on the hardware.<br>
     * Returns for example M1, M2 etc.
     * @return The string array with all marker names.
     */
    public final String[] getMarkerNames() {
        Block block;
        Hardware currentHardware = getDrawing().getWiringDiagram().
            getHardware();

        Vector[] blockTypes = currentHardware.getAvailableBlocks();

        Vector markerNames = new Vector();
        Enumeration e;
        int resourceCount;
        for (int i = 0; i < blockTypes.length; i++) {
            e = blockTypes[i].elements();
            block = null;
            while (e.hasMoreElements()) {
                block = (Block) e.nextElement();
                if (block instanceof MarkerBlock) {
                    resourceCount = currentHardware.getMaxResource(block.
                        getNumberType());
                    for (int j = 0; j < resourceCount; j++) {
                        markerNames.add(new String(block.getNumberPrefix() +
                                                   (j + 1)));
                    }
                }
            }
        }

        String[] markerNameArray = new String[markerNames.size()];
        markerNames.copyInto(markerNameArray);
        return markerNameArray;
    }

    /**
     * Return an array with all output names available on the hardware.<br>
     * Returns for example Q1, Q2 etc.
     * @return The string array with all output names.
     */

    public final String[] getOutputNames() {
        Block block;
        Hardware currentHardware = getDrawing().getWiringDiagram().
            getHardware();

        Vector[] blockTypes = currentHardware.getAvailableBlocks();

        Vector outputNames = new Vector();
        Enumeration e;
        int resourceCount;
        for (int i = 0; i < blockTypes.length; i++) {
            e = blockTypes[i].elements();
            block = null;
            while (e.hasMoreElements()) {
                block = (Block) e.nextElement();
                // Markers are excluded so they stay in getMarkerNames only, even when a marker
                // block is also an OutputBlock. For example, prefix "Q" with a maximum of 4 gives
                // Q1 to Q4.
                if (block instanceof OutputBlock && !(block instanceof MarkerBlock)) {
                    resourceCount = currentHardware.getMaxResource(block.
                        getNumberType());
                    for (int j = 0; j < resourceCount; j++) {
                        outputNames.add(new String(block.getNumberPrefix() +
                                                   (j + 1)));
                    }
                }
            }
        }

        String[] outputNameArray = new String[outputNames.size()];
        outputNames.copyInto(outputNameArray);
        return outputNameArray;
    }

    /**
     * Set the drawing.
     * @param newDrawing The Drawing.
     */
    public void setDrawing(LogoDrawing newDrawing) {
        drawing = newDrawing;
    }

    /**
     * Returns the previous name for the port, or null if there was none. Hashtable rejects a null
     * port or name with NullPointerException, so store "" rather than null.
     */
    public String setInputName(String ioPort, String inputName) {
        return (String) fHashtable.put(ioPort, inputName);
    }
}
