package DE.allevel.ad.logo.util;

/**
 * 
 * dient nur dazu, IOExecptions, die an die Hauptprogrammebene weitergereicht
 * werden, mit einem Code bestimmter Bedeutung zu bilden
 * keine definitiven Aussagen über die eigentliche Ausnahmesituation,
 * sondern nur ein Anstoß für das Hauptprogramm, um einzuordnen,
 * was passiert ist
 * 
 */
public interface IOExceptionConstants {
}
