/*
 * Combines the AWT drag-gesture, drag-source and drop-target listener interfaces into one type for
 * a single handler.
 */
package DE.allevel.ad.logo.app;

import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;

public interface LogoDnDListener<T> extends DragGestureListener,
        DragSourceListener, DropTargetListener {

}
