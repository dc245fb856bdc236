package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Block;

/**
 * classes implementing this interface can register at a ParameterPanel and
 * are notified when the source block of the panel has changed
 */
public interface ParameterPanelSourceChangedListener {
    
    /**
     * Called with the panel whose source changed and the block that is now its source.
     */
    public abstract void parameterPanelSourceChanged(ParameterPanel changed, Block newSource);
    
}
