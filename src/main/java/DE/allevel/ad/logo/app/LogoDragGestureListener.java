/*
 * Callback that receives the dragged object of type T together with a point.
 */
package DE.allevel.ad.logo.app;

import java.awt.Point;

public interface LogoDragGestureListener<T>{

    public void onDrag(T dragged, Point point);

}
