package DE.allevel.ad.logo.model;

/**
 * Provides notification of changed properties in a <code>Block</code>.
 *
 */
public interface BlockPropertyChangeListener {

    /**
     * Notifies the implementor that a change of the property has been
     * fired.
     *
     * @param blockPropertyChangeEvent		information about the change
     */
    void blockPropertyChange(BlockPropertyChangeEvent blockPropertyChangeEvent);

}
