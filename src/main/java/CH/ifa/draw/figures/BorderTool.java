package CH.ifa.draw.figures;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.ActionTool;

/**
 * This is the tool which can be used to add a 'decoration' (border) to all
 * figures.
 *
 */
public class BorderTool extends ActionTool {

  /**
   * Invoke action on the provided figure and add a border decorator to that
   * figure.
   */
  public void action(Figure figure, DrawingView view) {
    // The decorator wraps the original figure, and the drawing puts the wrapper where that figure
    // was.
    view.drawing().replace(figure, new BorderDecorator(figure));
  }

}
