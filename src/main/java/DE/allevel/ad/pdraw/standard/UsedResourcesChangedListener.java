package DE.allevel.ad.pdraw.standard;

import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * Notified with the wiring diagram whose number of used resources changed.
 */
public interface UsedResourcesChangedListener {
	/**
	 * Anzahl der verwendeten Ressourcen hat sich geaendert 
	 */
	public void usedResourcesChanged(WiringDiagram wiringDiagram);
}
