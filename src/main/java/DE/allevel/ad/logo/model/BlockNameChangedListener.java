package DE.allevel.ad.logo.model;

import java.util.EventListener;

/**
 * Only the renamed block is passed; the previous name is not.
 */
public interface BlockNameChangedListener extends EventListener
{
/**
 * This method is called whenever the name of a block has been changed.
 *
 * @param block Block whose name has been changed.
 */

	void blockNameChanged(Block block);
}
