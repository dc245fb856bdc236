package DE.allevel.ad.logo.dialog.comp;

/**
 * The ordinals 0, 1 and 2 follow the declaration order TOP, MIDDLE, BOTTOM.
 */
public enum Position {
    
    /** Constant for the TOP attribute of the Position object, Value = 0 */
    TOP,
    /** Constant for the MIDDLE attribute of the Position object, Value = 1 */
    MIDDLE,
    /** Constant for the BOTTOM attribute of the Position object, Value = 2 */
    BOTTOM

}
