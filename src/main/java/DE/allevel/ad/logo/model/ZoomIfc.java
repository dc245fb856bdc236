package DE.allevel.ad.logo.model;

/**
 * Interface for a container object which allows to set the zoom factor.
 */
public interface ZoomIfc {

    /**
     * Get the zoom factor.
     */
    public int getZoom();

    /**
     * set the zoom factor.
     */
    public void setZoom(int zoomFactor);
    
}
