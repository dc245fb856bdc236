package DE.allevel.ad.logo.model.lgoExImport;

/**
 * Liefert Informationen über freie und belegte Ressourcen.
 */
public interface ResourceListener {
	
	/**
	 * Reports free counts and first indices; their ranges are set by implementations.
	 */
	public int getFreeProgNumber();
	
	public int getFreeParaNumber();
	
	public int getFirstOutputIndex();
	
	public int getFirstMarkerIndex();
	
	public int getFirstAsiOutputIndex();
	
	public int getAnkerElements();

}
