package DE.allevel.ad.logo.util.Logger;

/**
 * Liefert einen lokalisierten Namen, z.B. fuer die Ausgabe im Logger.
 */
public interface LocalizedInfo {

    /**
     * Info keeps an implementation of this interface as the source of its message.
     */
    public String getLocalizedName(boolean prependTilde);
}
