package DE.allevel.ad.logo.model;

/**
 * Schnittstelle für Parameter mit einem Timer.
 */
public interface TimeParameterInterface {

	/**
	 * The single timer that implementing parameters expose.
	 */
	public Timer getTimer();
	
}
