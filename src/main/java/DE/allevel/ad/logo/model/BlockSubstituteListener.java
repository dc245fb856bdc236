package DE.allevel.ad.logo.model;

import java.util.EventListener;

/**
 * Receives notification of {@code Block} substitution events.
 *
 */
public interface BlockSubstituteListener extends EventListener {

    /**
     * Notifies the listener that a {@code Block} substitution has
     * been fired.
     *
     * @param oldBlock the old <code>Block</code>
     * @param newBlock the new <code>Block</code>
     * @see java.util.EventListener
     */
    void substituteBlock(Block oldBlock, Block newBlock);

}
