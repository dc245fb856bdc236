package DE.allevel.ad.pdraw.util;

public interface GridIfc {

	/** 
	 * Says if the visual grid is showed
	 */
	public boolean gridIsVisible();

	/** 
	 * Says if the attraction of a grid is on
	 */
	public boolean gridAttractionIsOn();
	
	/** 
	 * Says if the grid modus was changed since last call
	 */
	public boolean gridModified();

	/** 
	 * Says if the connections are only drawn horizontally or vertically using
	 * the grid system.
	 */
	public boolean gridConnectionAttractionIsOn();

	/** 
	 * the distance between 2 grid lines
	 */
	public int getDistance();

	/**
	 * These setters take no range check here. Bounds are given by the constants below.
	 */
	public void setGridVisibility(boolean mode) ;

	public void setGridAttraction(boolean mode) ;

	public void setGridConnectionAttraction(boolean mode) ;

	public void setDistance(int distance) ;
	
	/** 
	 * Saves current grid settings as default
	 */
	public void saveAsDefault() ;
	
	/**
	 * Grid distance runs from 5 to 100 in steps of 5, which gives 20 settings.
	 */
	public static final int MAX_DISTANCE = 100;
	public static final int MIN_DISTANCE = 5;
	public static final int INCREMENT = 5;
}
