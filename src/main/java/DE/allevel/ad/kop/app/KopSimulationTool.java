/*
 * Lets the simulation tool treat a ladder contact as the input it reads. A contact whose
 * referenced output connector is owned by an InputBlock yields that block. Every other block,
 * including a contact without a reference, yields null.
 */
package DE.allevel.ad.kop.app;

import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

public class KopSimulationTool extends SimulationTool {
    public KopSimulationTool(LogoComfort app) {
        super(app);
    }

    protected InputBlock getInputBlock(Block block) {
        if (block instanceof ContactBlock &&
            ((ContactBlock) block).getReferencedOutConnector() != null &&
            ((ContactBlock) block).getReferencedOutConnector().getOwner() instanceof InputBlock) {
            return (InputBlock) ((ContactBlock) block).getReferencedOutConnector().getOwner();
        }
        return null;
    }
}
