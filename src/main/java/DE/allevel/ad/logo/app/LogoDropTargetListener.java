/*
 * Drop-target listener that also receives onDrag for T and decides, through
 * acceptDropTargetDragEvent, whether an incoming drag event is accepted.
 */
package DE.allevel.ad.logo.app;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;

public interface LogoDropTargetListener<T> extends DropTargetListener,
        LogoDragGestureListener<T>{

    public boolean acceptDropTargetDragEvent(DropTargetDragEvent dtde);
}
