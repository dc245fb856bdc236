package CH.ifa.draw.framework;

/**
 * A DrawingEditor coordinates the various objects part of the drawing
 * pane. It focuses on defining the API that is required to communicate
 * with other objects in the world of a given editor like:
 * <ul>
 * <li> which drawing is being presented
 * <li> which view is active
 * <li> who updates the view after the drawing has changed
 * <li> who reflects if a new tool has been selected
 * <li> who informs all objects that a drawing has been selected
 * </ul>
 *
 */
public interface DrawingEditor {

  /**
   * Returns the current drawing.
   */
  public Drawing drawing();

  /**
   * Returns the current drawing view.
   */
  public DrawingView view();

  /**
   * Informs that the set of selected figures in the current drawing view has
   * been changed by the current tool.
   */
  public void selectionChanged(DrawingView view);

  /**
   * Returns the current tool.
   */
  public Tool tool();

  /**
   * Informs that a tool is done with its interaction.
   */
  public void toolDone();
}
