package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.MessageParameter;

import java.util.Hashtable;

/**
 * Display model for messages which contain parameter items.
 */
public interface MessageDisplayModel extends DisplayModel {
    
    /**
     * Add this Model as ParameterSetListener to the given MessageParameter.
     * 
     * @param msgParam The MessageParameter
     */
    public void addAsParameterSetListener(MessageParameter msgParam);

    /**
     * Remove this Model as ParameterSetListener from the given MessageParameter.
     * 
     * @param msgParam The MessageParameter
     */
    public void removeAsParameterSetListener(MessageParameter msgParam);
    
    /**
     * @return the Table of special characters which can be used for the current
     * Displaymodel.
     */
    public Hashtable getSpecialCharactersTable();
    
    public String getErrorInsertString();

}
