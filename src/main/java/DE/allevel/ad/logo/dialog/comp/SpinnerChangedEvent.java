/*
 * An event that carries only the object that raised it.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.util.EventObject;

public class SpinnerChangedEvent extends EventObject {

    public SpinnerChangedEvent(Object source) {
        // EventObject throws IllegalArgumentException when the source is null.
        super(source);
    }
}
