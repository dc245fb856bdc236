package DE.allevel.ad.logo.model;

/**
 * Interface for objects which should be tested for equality
 * other than by <code>equals()</code>.
 *
 */

public interface EqualsCheck {
    /**
     * Return true if objects are equal.
     * 
     * It is better to deal with copies of objects then comparing
     * changed originals or copies to unchanged copies.
     * @param compareMe the other object
     * @return true if this object and <code>compareMe</code> are the
     * same for the purpose of equality checks.
     */
    boolean isEqual(Object compareMe);
}
