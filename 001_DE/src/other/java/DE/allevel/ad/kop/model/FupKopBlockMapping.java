/*
 * Translates FUP block names into KOP block names, so that a hardware's list of known FUP blocks
 * can become the list of KOP blocks to offer. The constructor fills a Hashtable once through
 * createMapping. Each key is a FUP name and each value is a List of KOP names, built by
 * addMappingEntry from a single name or an array. getKopBlocks(List) walks its input in order and
 * joins the list stored for each name.
 */
package DE.allevel.ad.kop.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Describes the mapping between FUP and KOP block names.
 */
public class FupKopBlockMapping {

    /**
     * Keys are FUP block names (String) and values are Lists of KOP block names. It is set once by
     * the constructor from createMapping.
     */
    protected Hashtable fFupKopBlockMapping;

    public FupKopBlockMapping() {
        fFupKopBlockMapping = createMapping();
    }

    /**
     * Protected so a subclass can supply a different table, since the constructor stores whatever
     * this returns. Adding the same FUP name twice keeps only the later list, because
     * Hashtable.put replaces the value.
     */
    protected Hashtable createMapping() {
        Hashtable mapping = new Hashtable();

        // Constants:
        addMappingEntry(mapping, "Input", new String[]{"Contact", "NegativContact"});
        addMappingEntry(mapping, "AnalogInput", "AnalogContact");
        addMappingEntry(mapping, "Output", new String[]{"Coil", "NegativCoil"});
        addMappingEntry(mapping, "AnalogOutput", new String[]{"AnalogCoil"});

        // Special functions and timers:
        String name;

        // Each special function keeps its name and maps to a one-element list of itself, for
        // example "Clock" to ["Clock"].
        name = "PecAnd"             ; addMappingEntry(mapping, name, name);
        name = "PecNand"            ; addMappingEntry(mapping, name, name);
        name = "AnalogComparator"   ; addMappingEntry(mapping, name, name);
        name = "AnalogTrigger"      ; addMappingEntry(mapping, name, name);
        name = "AsymPulseGenerator" ; addMappingEntry(mapping, name, name);
        name = "Clock"              ; addMappingEntry(mapping, name, name);
        name = "ComfortSwitch"      ; addMappingEntry(mapping, name, name);
        name = "Counter"            ; addMappingEntry(mapping, name, name);
        name = "HoursCounter"       ; addMappingEntry(mapping, name, name);
        name = "LatchingRelay"      ; addMappingEntry(mapping, name, name);
        name = "Message"            ; addMappingEntry(mapping, name, name);
        name = "OffDelay"           ; addMappingEntry(mapping, name, name);
        name = "OnDelay"            ; addMappingEntry(mapping, name, name);
        name = "OnOffDelay"         ; addMappingEntry(mapping, name, name);
        name = "PulseRelay"         ; addMappingEntry(mapping, name, name);
        name = "Random"             ; addMappingEntry(mapping, name, name);
        name = "RetentiveOnDelay"   ; addMappingEntry(mapping, name, name);
        name = "StairsSwitch"       ; addMappingEntry(mapping, name, name);
        name = "SymPulseGenerator"  ; addMappingEntry(mapping, name, name);
        name = "Trigger"            ; addMappingEntry(mapping, name, name);
        name = "WipingRelay"        ; addMappingEntry(mapping, name, name);
        name = "WipingRelayPEC"     ; addMappingEntry(mapping, name, name);
        name = "YearClock"          ; addMappingEntry(mapping, name, name);
        name = "Softkey"            ; addMappingEntry(mapping, name, name);
        name = "ShiftRegister"      ; addMappingEntry(mapping, name, name);
        name = "Amplifier"          ; addMappingEntry(mapping, name, name);
        name = "AnalogWatchdog"     ; addMappingEntry(mapping, name, name);
        name = "AnalogDeltaTrigger" ; addMappingEntry(mapping, name, name);
        name = "AnalogMux"          ; addMappingEntry(mapping, name, name);
        name = "RampControl"        ; addMappingEntry(mapping, name, name);
        name = "PID"                ; addMappingEntry(mapping, name, name);
        name = "AnalogMaths"        ; addMappingEntry(mapping, name, name);
        name = "PWM" ; addMappingEntry(mapping, name, name);
        name = "MathDetection"      ; addMappingEntry(mapping, name, name);
        
        return mapping;
    }


    /**
     * Copies the array into a new list sized to its length, so later writes to the array do not
     * reach the table.
     */
    private void addMappingEntry(Hashtable mapping, String fupBlockName, String[] kopBlockNames) {
        // Transfer array to list:
        List kopBlockNameList = new ArrayList(kopBlockNames.length); 
        for(int i = 0; i < kopBlockNames.length; i++) {
            String kopBlockName = kopBlockNames[i];
            kopBlockNameList.add(kopBlockName);
        }
        mapping.put(fupBlockName, kopBlockNameList);
    }

    private void addMappingEntry(Hashtable mapping, String fupBlockName, String kopBlockName) {
        // Transfer string to list:
        List kopBlockNameList = new ArrayList(1); 
        kopBlockNameList.add(kopBlockName);
        mapping.put(fupBlockName, kopBlockNameList);
    }

    /**
     * Returns null for a name with no entry. A null name throws NullPointerException, because
     * Hashtable rejects null keys.
     */
    private List getKopBlocks(String fupBlockName) {
        return (List)fFupKopBlockMapping.get(fupBlockName);
    }


    /**
     * For example, ["Input", "Clock", "Foo"] gives ["Contact", "NegativContact", "Clock"], and
     * "Foo" adds nothing. A name listed twice yields its KOP names twice. Each element must be a
     * String or the cast throws ClassCastException. An empty input gives an empty list, unlike the
     * null returned for null input.
     */
    public List getKopBlocks(List fupBlocks) {
        // No FUP block list means no restriction.
        if (fupBlocks == null) {
            // KopProgrammingLanguage passes this null on to getBlockGroupAllocation, whose javadoc
            // reads null as "include all blocks".
            return null;
        }

        List kopBlocks = new ArrayList();
        
        // Collect the KOP blocks of every FUP block:
        Iterator fupBlockIterator = fupBlocks.iterator();
        while(fupBlockIterator.hasNext()) {
            String fupBlockName = (String)fupBlockIterator.next();
            List kopBlockNames = getKopBlocks(fupBlockName);
            // FUP blocks without a mapping are skipped.
            if (kopBlockNames != null) {
                kopBlocks.addAll(kopBlockNames);
            }
        }

        return kopBlocks;
    }

   

    /**
     * Returns the corresponding KOP block names for a FUP block name.
     */
    private List getKopBlockNames(String fupBlockName) {
        return (List)fFupKopBlockMapping.get(fupBlockName);
    }

}
