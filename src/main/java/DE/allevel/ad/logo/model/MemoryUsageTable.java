package DE.allevel.ad.logo.model;

import java.util.Hashtable;

/**
 * The Table used to calculate the memory consumption of Blocks.
 */
public abstract class MemoryUsageTable {
	
    // =========================================================================

    private Hashtable fMemoryUsageDict = new Hashtable();

    // =========================================================================

    /**
     * Constructor. Calls the initializeTable to initialize the memory pointer.
     */
    public MemoryUsageTable() {
        // This calls an abstract method from the constructor, so a subclass's initializeTable runs
        // before that subclass's own field initialisers.
        initializeTable();
    }
    //==========================================================================

    /**
     * Method to get the calculated Program Memory from the Table.
     *
     * @return memoryUsage of the Blocks at the PIP
     */
    public int getMemoryUsage(Class key) {
        // The lookup uses the exact class. A subclass of a registered block class is not found and
        // counts as 0.
        if (fMemoryUsageDict.containsKey(key)) {
            return ((Integer) fMemoryUsageDict.get(key)).intValue();
        }
        return 0;
    }
    //==========================================================================

    /**
     * Method to get the calculated Program Memory.
     * when we have the block, not the block class
     * @return memoryUsage of the Blocks at the PIP
     */
    public int getMemoryUsage(Block block) {
        // Uses the block's runtime class, so the entry must be registered for that concrete class.
        return getMemoryUsage(block.getClass());
    }

    //==========================================================================

    /**
     * Initialize the Table with data.
     * <p/>
     */
    protected abstract void initializeTable();

    // =========================================================================

    /**
     * Save a value in the table, replacing any previous value
     *
     * @param key
     * @param memoryUsage
     */
    protected void put(Class key, int memoryUsage) {
        fMemoryUsageDict.put(key, new Integer(memoryUsage));
    }
    // =========================================================================

}
