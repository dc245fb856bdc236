package DE.allevel.ad.logo.util.Logger;

/**
 * Abstrakte Oberklasse fuer alle Informationen, die fuer den Logger interessant sind.<\BR>
 */
public abstract class AbstractInfo {
    
    /**
     * @return the "Tag" of this info object
     */   
    public Class getInfoType(){
        // Returns the runtime class, so each subclass is its own tag.
        return getClass();
    }
}
