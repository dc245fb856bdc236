/*
 * Combines the AWT drag-source callbacks with the onDrag callback of LogoDragGestureListener.
 */
package DE.allevel.ad.logo.app;

import java.awt.dnd.DragSourceListener;

public interface LogoDragSourceLisetner <T> extends DragSourceListener,LogoDragGestureListener {

}
