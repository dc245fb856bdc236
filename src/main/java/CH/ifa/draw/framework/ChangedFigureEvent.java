package CH.ifa.draw.framework;

/**
 * Strange event which is fired when the figure is changed
 *
*/
public class ChangedFigureEvent {
}
