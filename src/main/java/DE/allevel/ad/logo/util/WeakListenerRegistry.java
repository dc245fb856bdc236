package DE.allevel.ad.logo.util;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Verwaltet eine Liste von Listenern <code>Object</code> ueber schwache Referenzen<BR>
 */
public class WeakListenerRegistry {
    
    /**
     * Holds only weak references, so a listener referenced nowhere else can be garbage collected
     * and then drops out of getListeners. Duplicates are allowed.
     */
    protected Vector weakListenerReferences = new Vector();
    
    public void addListener(Object listener){
        weakListenerReferences.add(new WeakReference(listener));
    }
    
    /**
     * Matches by equals, whereas removeListener matches by identity.
     */
    public boolean containsListener(Object listener){
        return getListeners().contains(listener);
    }
    
    /**
     * Liefert alle Listener als Collection ohne <code>null</code> Eintraege.
     * Auf Aenderungen in der zurueckgelieferten Liste hat diese
     * Klasse keinen Einfluss. 
     * 
     * @return   eine Collection von Listenern der Klasse <code>Object</code> 
     */
    public Collection getListeners(){
        Enumeration e = weakListenerReferences.elements();
        Vector listeners = new Vector(weakListenerReferences.size());
        WeakReference weakReference = null;
        while (e.hasMoreElements()) {
            weakReference = (WeakReference)e.nextElement();
            if (weakReference.get() != null){
                listeners.add(weakReference.get());
            }
        }
        return listeners;
    }

    /**
     * Removes only the first entry whose referent is this same object, so a listener added twice
     * needs two calls.
     */
    public void removeListener(Object listener){
        Enumeration e = weakListenerReferences.elements();
        WeakReference weakReference = null;
        while (e.hasMoreElements()) {
            weakReference = (WeakReference)e.nextElement();
            if (weakReference == null || weakReference.get() == listener) {
                weakListenerReferences.remove(weakReference);
                break;
            }
        }

    }

}
