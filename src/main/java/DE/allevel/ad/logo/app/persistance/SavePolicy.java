package DE.allevel.ad.logo.app.persistance;

/**
 * Save policy.
 *
 */
public enum SavePolicy {

    /**
     * Save view.
     */
    YES,

    /**
     * Do not save view.
     */
    NO,

    /**
     * Let user to decide whether to save a view.
     */
    QUERY
}
