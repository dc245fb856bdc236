package DE.allevel.ad.logo.model;

/**
 * Dieses Interface verwendet ParameterSetListener als Tag, um diese Listeners
 * identifizieren zu koennen, da sie fuer die Aktualisierung der VM benoetigt
 * werden.
 */
public interface VMUpdator
extends ParameterSetListener
{
  // Kein eigener Code noetig
}
