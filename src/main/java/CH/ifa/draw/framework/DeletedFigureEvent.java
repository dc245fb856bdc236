package CH.ifa.draw.framework;

/**
 * Strange event which is fired when the figure is deleted
 *
*/
public class DeletedFigureEvent {
}
