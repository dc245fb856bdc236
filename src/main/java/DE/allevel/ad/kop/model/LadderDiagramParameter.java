/*
 * Subclass of BlockParameter that adds a serialized data version field, starting at 1, and passes
 * an optional owner Block to the superclass constructor.
 */
package DE.allevel.ad.kop.model;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;

public class LadderDiagramParameter extends BlockParameter {

    static final long serialVersionUID = 400L;

    private int serializedDataVersion = 1;

    public LadderDiagramParameter() {
        super();
    }

    public LadderDiagramParameter(Block owner) {
        super(owner);
    }
}
