/*
 * Decides whether two objects may be combined, using three sets of class rules that are checked in
 * turn by isCompatible. Mutex pairs forbid any pairing of an instance of one class with an
 * instance of the other, same-type rules require both objects or neither to be instances of a
 * class, and forced-type rules require both to be instances. With no rules at all, every pair is
 * compatible.
 */
package DE.allevel.ad.pdraw.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MutexHandler {

    private HashMap mutexPairs = new HashMap();
    private List sameTypeList = new ArrayList();
    private List forcedTypeList = new ArrayList();
    
    /**
     * Stores the pair in both directions, so isCompatible finds it whichever object comes first.
     * Calling it twice appends the class twice, which changes nothing in the result.
     */
    public void addMutexPair(Class classA, Class classB) {
        
        Object o = mutexPairs.get(classA);
        if (o == null) {
            o = new ArrayList();
        }
        ((ArrayList)o).add(classB);
        mutexPairs.put(classA, o);
        
        o = mutexPairs.get(classB);
        if (o == null) {
            o = new ArrayList();
        }
        ((ArrayList)o).add(classA);
        mutexPairs.put(classB, o);
    }
    
    public void addSameTypeConstraint(Class clazz) {
        sameTypeList.add(clazz);
    }
    
    public void addForcedTypeConstraint(Class clazz) {
        forcedTypeList.add(clazz);
    } 
    
    /**
     * After addMutexPair(A, B), an instance of A with an instance of B gives false in either
     * order, and checks are done with isInstance, so subclasses match too. The first rule that
     * fails returns false and later lists are not checked.
     */
    public boolean isCompatible(Object o1, Object o2) {
        
        Iterator iter = mutexPairs.keySet().iterator();
        
        while (iter.hasNext()) {
            Class c = (Class)iter.next();
            
            if (c.isInstance(o1)) {
                ArrayList list = (ArrayList)mutexPairs.get(c);
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Class clazz = (Class)iterator.next();
                    if (clazz.isInstance(o2)) {
                        return false;
                    }
                }
                
            }
        }
        
        iter = sameTypeList.iterator();
        while (iter.hasNext()) {
            Class c = (Class)iter.next();
            
            if ((c.isInstance(o1) && !c.isInstance(o2)) 
                    || (c.isInstance(o2) && !c.isInstance(o1))) {
                return false;
            }
        }
        
        iter = forcedTypeList.iterator();
        while (iter.hasNext()) {
            Class c = (Class)iter.next();
            
            if (!c.isInstance(o1) || !c.isInstance(o2)) {
                return false;
            }
        }
        
        return true;
    }
    
    public void clear() {
        mutexPairs.clear();
        sameTypeList.clear();
        forcedTypeList.clear();
    }
    
}
