package DE.allevel.ad.logo.model;

/**
 * Klasse f√ºr einen Parameter als Ausgang
 */

public class OutputParameter extends IOParameter {

    static final long serialVersionUID = 2646728338369430351L;
    /**
     * A separate private version field, independent of the private version fields in the
     * superclasses.
     */
    private int outputParameterSerializedDataVersion = 1;
    /**
     * Konstruktor
     */
    public OutputParameter(Block block) {
        super(block);
    }

}
