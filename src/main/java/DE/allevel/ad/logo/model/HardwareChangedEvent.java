/*
 * A property change event for a hardware switch. It uses the property name "Hardware" by default
 * and carries a lazily created table that listeners can fill.
 */
package DE.allevel.ad.logo.model;

import java.beans.PropertyChangeEvent;
import java.util.Hashtable;

/**
 * <p>Veränderung der Hardware wird beobachtet</p>
 */
public class HardwareChangedEvent extends PropertyChangeEvent {
    private Hashtable fSubstitutedBlocksDictionary;

    public HardwareChangedEvent(Object source, String propertyName, Object oldValue, Object newValue) {
        super(source, propertyName, oldValue, newValue);
    }

    public HardwareChangedEvent(Object source, Object oldValue, Object newValue) {
        super(source, "Hardware", oldValue, newValue);
    }

    /**
     * Overwrites the source inherited from EventObject, so the same event can be passed on with a
     * different sender.
     */
    public void setSource(Object newSource) {
        source = newSource;
    }

    public String toString() {
        return "HardwareChangedEvent:\nSource: " + source + "\nOldHardware: " + getOldValue() + "\nNewHardware: " + getNewValue();
    }

    /**
     * The table is created on the first call with initial capacity 10, and later calls return that
     * same table.
     */
    public Hashtable getSubstitutedBlocksDictionary() {
        if (fSubstitutedBlocksDictionary == null) {
            fSubstitutedBlocksDictionary = new Hashtable(10);
        }
        return fSubstitutedBlocksDictionary;
    }
}
