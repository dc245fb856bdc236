package DE.allevel.ad.logo.model;

/**
 * Interface für eine Enumeration zum Durchlaufen von Ausgangsanschlüssen von Funktionsblöcken
 */

public interface OutBlockConnectorEnumeration {
	
	/**
	 * Prüft, ob noch ein Anschluss vorhanden ist
	 * @return true wenn noch ein weitere Anschluss gibt sonst false
	 */
	public boolean hasMoreElements();
	
	/**
	 * Liefert den nächsten Ausgangsanschluss
	 * @return Der nächste Ausgangsanschluss
	 */
	public OutBlockConnector nextElement();
	
}
