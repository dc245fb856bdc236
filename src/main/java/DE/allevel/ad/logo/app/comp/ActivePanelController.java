package DE.allevel.ad.logo.app.comp;

/**
 * Implemented by panels whose visibility is governed by the controller named by getControlerID.
 * The selection state is held by the panel itself.
 */
public interface ActivePanelController
{
	/**
     * Set if this ActivePanel is selected or not.
     */
     public void setSelected(boolean select);
    
    /**
     * returns the id of the controller who control the visibility of this panel.
     */
     String getControlerID();
    /**
     * set the id responsible
     * 
     */
     void setControlerID(String id);

    /**
     * Returns true if the panel is selected.
     */
    public boolean isSelected();
}
