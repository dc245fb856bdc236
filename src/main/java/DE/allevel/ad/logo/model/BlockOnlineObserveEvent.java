/*
 * Each event is immutable and carries the block and the new observe state. It reaches listeners
 * through BlockOnlineObserveListener.blockObserveStateUpdate.
 */
package DE.allevel.ad.logo.model;

import java.util.EventObject;

/**
 * Event sent when a block starts or stops being observed in the online test.
 */
public class BlockOnlineObserveEvent extends EventObject {

    private final Block fBlock;

    private final boolean fObserved;

    /**
     * @param source the online test that changed the state
     * @param block the block concerned
     * @param observed true if the block is observed from now on, false if no longer
     */
    public BlockOnlineObserveEvent(Object source, Block block, boolean observed) {
        // The EventObject constructor throws IllegalArgumentException for a null source.
        super(source);
        fBlock = block;
        fObserved = observed;
    }

    public Block getBlock() {
        return fBlock;
    }

    public boolean isBlockObserved() {
        return fObserved;
    }
}
