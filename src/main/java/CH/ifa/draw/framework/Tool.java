package CH.ifa.draw.framework;

import DE.allevel.ad.logo.app.Editor;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Interface that defines a Tool or interactor responsible for
 *  handling mouse and keyboard events on a DrawingView.

 * Programmer's view: be interactor, to handle mouse/keyboard
 */
public interface Tool  {

  /**
   * Activates the tool for the given view. This method
   * is called whenever the user switches to this tool. Use this method
   * to reinitialize a tool.
   * In addition the method is called by editor from its method editorActivated 
   * which is called in turn when the window is opened up.
   * @see DrawingEditor
   */
  public void activate(DrawingView view);

  /**
   * Deactivates the tool. This method is called
   * whenever the user switches to another tool.
   */
  public void deactivate(DrawingView view);

  /**
   * This method is called when a new editor window is opened for an old
   * drawing. This method needs to be used in case where there is some shared
   * tool/editor state being stored and changed between a set of edits that are
   * taken to be atomic/undoable operations. In the case where an object needs 
   * to store some undoable edits as well as non-undoable edits, we
   * need to keep track of the current editor states - so the editor functions
   * should be NEST-able.
   * This method is called when a new editor edits the drawing
   * possibly a previously edited drawing.
   * @see DrawingEditor
   */
  public void editorActivated(Editor editor);

  /**
   * This method is called when an editor finishes editting the drawing.
   */
  public void editorEnded(Editor editor);

  /**
   * This method is called when an editor stops to be the active editor, i.e. its
   * window no longer has focus.
   */
  public void editorDeactivated(Editor editor);

  /**
   * Gets the cursor for this tool.
   */
  public Cursor getCursor();

  /**
   * Sets the cursor for this tool.
   * This is used by the decorator to change the cursor
   * for the views.
   */
  public void setCursor(Cursor cursor);


  /**
   * A tool may leave any of these handlers empty; TextTool does all its work on press. The x and y
   * values are what tools use for hit testing; TextTool passes them to findFigureInside.
   */
  void mouseDown(MouseEvent e, int x, int y, DrawingView view);
  void mouseDrag(MouseEvent e, int x, int y, DrawingView view);
  void mouseUp(MouseEvent e, int x, int y, DrawingView view);
  void mouseMove(MouseEvent e, int x, int y, DrawingView view);
  
  /**
   * The key code is passed separately from the event itself.
   */
  void keyDown(KeyEvent e, int key, DrawingView view);
}
