/*
 * Runs a Runnable on its own thread while the wait cursor is shown over one component and every
 * component nested in it, then gives each of them back its earlier cursor. setCursor saves the old
 * cursors in a Hashtable pushed onto a stack. resetCursor pops that table in run's finally block,
 * so the cursors come back even when the runnable throws.
 */
package DE.allevel.ad.logo.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class WaitCursorThread extends Thread {

  protected Stack fComponentCursorDictionaryStack;
  protected Component fWaitCursorComponent;
  
  public WaitCursorThread(Runnable runnable, Component waitCursorComponent ) {
    super(runnable);
    fComponentCursorDictionaryStack = new Stack();
    fWaitCursorComponent = waitCursorComponent;
  }

  private synchronized void resetCursor() {
    Dictionary componentCursorDictionary = null;
    synchronized( fComponentCursorDictionaryStack ) {
      // Takes the table pushed by the matching setCursor call. Stack.pop throws
      // EmptyStackException if nothing was pushed.
      componentCursorDictionary = (Dictionary) fComponentCursorDictionaryStack.pop();
    }
    Component c = null;
    for( Enumeration e = componentCursorDictionary.keys(); e.hasMoreElements(); ) {
      c = (Component)e.nextElement();
      c.setCursor( (Cursor)componentCursorDictionary.get(c) );
    }
  }
  
  public void run() {
    // With no component given, run returns without executing the runnable at all.
    if ( fWaitCursorComponent != null ) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR), fWaitCursorComponent);
      try {
        super.run();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        resetCursor();
      }
    }
  }

  /**
   * Method to change the cursor
   */
  private synchronized void setCursor(Cursor cursor,Component c) {
    
    long start = System.currentTimeMillis();
    Dictionary componentCursorDictionary = new Hashtable();
    setCursorRecursive( cursor, c, componentCursorDictionary );
    synchronized (fComponentCursorDictionaryStack) {
      fComponentCursorDictionaryStack.push( componentCursorDictionary );
    }

  }


  private void setCursorRecursive(Cursor cursor, Component c, Dictionary componentCursorDictionary ) {
    // The old cursor is saved before the children are visited and before it is replaced. For a
    // frame holding a panel with a button, three entries are stored and each keeps its own
    // original cursor.
    componentCursorDictionary.put(c, c.getCursor());
    if (c instanceof Container) {
      Component[] components = ((Container) c).getComponents();
      for (int i = 0; i < components.length; i++) {
        setCursorRecursive(cursor, components[i], componentCursorDictionary );
      }
    }
    c.setCursor(cursor);
  }

}
