package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.ScreenUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * This class implements a popup window on the top level window.
 */
public class PopupWindow extends JWindow {

	/** The parents toplevel window.*/
	private Container fParent;

	/** Handler for listening component events on the parent toplevel window. */
	private ComponentHandler fComponentHandler;

	/** Handler to listen mouse pressed events outside of this popup window.*/
	private AWTEventHandler fAwtEventHandler;
	
	/** A list of included popup windows listeners.*/
	private List fPopupWindowListeners;  
		
	
	/**
	 * Constructor.
	 * 
	 * @param parent The parent toplevel window.
	 */
    public PopupWindow(Window parent) {
        // The parent becomes the owner of this window. fParent keeps it so that show() and both
        // closing methods can add and remove the component listener on the same object.
        super(parent);
        fParent = parent;
        // The raised bevel border lives on this content pane. setBorder can replace it only while
        // the content pane is a JComponent.
        JPanel newContentPane = new JPanel(new BorderLayout()); 
        newContentPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        setContentPane(newContentPane);
        fComponentHandler = new ComponentHandler();
        fAwtEventHandler = new AWTEventHandler();
        // Both keys are bound on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they
        // act only while focus is inside this window. Escape cancels and Enter approves.
        getRootPane().registerKeyboardAction(new AbstractAction() {
        	public void actionPerformed(ActionEvent event) {
        		cancelPopupWindow();
        	}
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        getRootPane().registerKeyboardAction(new AbstractAction() {
        	public void actionPerformed(ActionEvent event) {
        		approvePopupWindow();
        	}
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
    
	/**
	 * Cancel the popup window and over act the event.
	 */
	public void cancelPopupWindow() {
		// The popup is hidden first, then the global mouse listener and the parent listener are
		// removed, then listeners are notified. Removing a listener that is not registered has no
		// effect, so a second call only fires the event again.
		setVisible(false);
		Toolkit.getDefaultToolkit().removeAWTEventListener(fAwtEventHandler);
		fParent.removeComponentListener(fComponentHandler);
        firePopupCanceledEvent();
	}

	/**
	 * Quit the popup window and approve the event.
	 */
	public void approvePopupWindow() {
		// Same order as cancelPopupWindow; only the fired event differs.
		setVisible(false);
		Toolkit.getDefaultToolkit().removeAWTEventListener(fAwtEventHandler);
		fParent.removeComponentListener(fComponentHandler);
        firePopupApprovedEvent();
	}	

    /**
     * This method adds a popup window listener.
     * 
     * @param listener The listener to be added.
     */
    public void addPopupWindowListener(PopupWindowListener listener) {
        // Duplicates are ignored, so a listener is notified at most once per event.
        if (!getPopupWindowListeners().contains(listener)) {
            getPopupWindowListeners().add(listener);
        }
    }   
    
    /**
     * This method removes a given popup window listener 
     * from the listener list.
     * 
     * @param listener The listener to be removed.
     */
    public void removePopupWindowListener(PopupWindowListener listener) {
        getPopupWindowListeners().remove(listener);
    }
    
    /**
     * This method returns a list of all popup window listeners to 
     * this popup window. The list is created lazily.
     * 
     * @return The listener list.
     */
    public List getPopupWindowListeners() {
        // The list is created on first access, so this never returns null. It returns the live
        // list, and changing it changes who is notified.
        if (fPopupWindowListeners == null) {
            fPopupWindowListeners = new ArrayList(3);
        }
        return fPopupWindowListeners;
    }
   
    /**
     * This method fires a popup window canceled event.
     */
    protected void firePopupCanceledEvent() {
        // Listeners are called on a copy, so a listener may add or remove listeners, itself
        // included, without changing who is notified in this round.
        if (!getPopupWindowListeners().isEmpty()) {
            List l;
            synchronized(this) {
                l = new ArrayList(getPopupWindowListeners());
            }
            // One event object is shared by all listeners of this round.
            PopupWindowEvent popupWindowEvent = new PopupWindowEvent(this);
            for (int i = 0; i < l.size(); i++) {
                PopupWindowListener popupWindowListener = (PopupWindowListener)l.get(i);
                popupWindowListener.popupWindowCanceled(popupWindowEvent);
            }
        }
    }
    
    /**
     * This method fires a popup window approved event.
     */
    protected void firePopupApprovedEvent() {
        // Same copy-then-notify rule as firePopupCanceledEvent.
        if (!getPopupWindowListeners().isEmpty()) {
            List l;
            synchronized(this) {
                l = new ArrayList(getPopupWindowListeners());
            }
            PopupWindowEvent popupWindowEvent = new PopupWindowEvent(this);
            for (int i = 0; i < l.size(); i++) {
                PopupWindowListener popupWindowListener = (PopupWindowListener)l.get(i);
                popupWindowListener.popupWindowApproved(popupWindowEvent);
            }
        }
    }
    
	/**
	 * This method shows a popup window on the screen 
	 * with all the the components within this panel
	 * on the given screen bounds dedicated by the first 
	 * rectangle argument.
	 *
	 * @param bounds The needed bounds to display the window on the screen.
	 */
	public void show(Rectangle bounds) {
        // The parent listener and the global mouse listener are registered only while the popup is
        // shown. Every show must end in cancelPopupWindow or approvePopupWindow to unregister
        // them.
        fParent.addComponentListener(fComponentHandler);
        // Only MOUSE_EVENT_MASK is requested, so motion and wheel events never reach the handler.
        Toolkit.getDefaultToolkit().addAWTEventListener(fAwtEventHandler, 
                AWTEvent.MOUSE_EVENT_MASK);
        // Location and size come from ScreenUtil.getDisplayRectangle's result, not from the
        // argument directly.
        Rectangle showRect = ScreenUtil.getDisplayRectangle(bounds);
        setLocation(showRect.x, showRect.y);
        setSize(showRect.getSize());
        // The window is made visible last, after location and size are in place.
        setVisible(true);
	}
	
	/**
	 * This method shows the popup window at the given location.
	 * 
	 * The location must be relative to the given invoker.
	 * First it converts the location of the rectangle 
	 * into the screen coordinate system and then calls 
	 * {@link #show(Rectangle)}.
	 * 
	 * @param invoker The invoker to interpret location points.
	 * @param popupBounds The rectangle to cover the panel to be displayed.
	 */
	public void show(Component invoker, Rectangle popupBounds) {
		// The rectangle is changed in place, so the caller's popupBounds holds screen coordinates
		// afterwards. Example: (10, 20) in an invoker whose top-left is at (300, 400) on screen
		// becomes (310, 420).
		Point locationOnScreen = popupBounds.getLocation();
		SwingUtilities.convertPointToScreen(locationOnScreen, invoker);
		popupBounds.setLocation(locationOnScreen);
		show(popupBounds);
	}
	
	/**
	 * Replaces the border of the content pane, if it is a JComponent.
	 *
	 * @param border The border to be set.
	 */
	public void setBorder(Border border) {
		if (getContentPane() instanceof JComponent) {
			((JComponent) getContentPane()).setBorder(border);
		}
	}
	
	/**
	 * Inner handler to listen component resized and moved events. 
	 */
	protected class ComponentHandler implements ComponentListener {
		
		/**
		 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
		 */
		public void componentHidden(ComponentEvent event) {
			// The popup sits at fixed screen coordinates, so hiding, moving or resizing the parent
			// cancels it. componentShown does nothing.
			cancelPopupWindow();
		}

		/**
		 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
		 */
		public void componentMoved(ComponentEvent event) {
			cancelPopupWindow();
		}

		/**
		 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
		 */
		public void componentResized(ComponentEvent event) {
			cancelPopupWindow();
		}

		/**
		 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
		 */
		public void componentShown(ComponentEvent event) {
		}
		
	}
	
	/**
	 * Cancels the popup window when the mouse is pressed outside of it.
	 */
	protected class AWTEventHandler implements AWTEventListener {

		/** 
		 * @see java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent)
		 */
		public void eventDispatched(AWTEvent event) {
			// Releases, clicks, enter and exit events also arrive through MOUSE_EVENT_MASK and are
			// dropped here.
			if (event.getID() != MouseEvent.MOUSE_PRESSED) {
				return;
			}
			if (!(event.getSource() instanceof Component)) {
				return;
			}
			Component c = (Component)event.getSource();
			// A press on a component inside this window leaves it open. A press anywhere else,
			// including inside another PopupWindow, cancels it.
			Component popupWindow = SwingUtilities.getAncestorOfClass(
					PopupWindow.class, c);
			if (popupWindow != PopupWindow.this) 
				cancelPopupWindow();
		}
		
	}
    
    
    /**
     * A mouse adapter to implement the move functionality.
     */
    protected class MoveHandler extends MouseAdapter implements MouseMotionListener {
    	
    	private Point fMousePressedPoint;
    	private Cursor fRescuedCursor;
    	private boolean fMove;
    	private boolean fResize;
    	
		public void mousePressed(MouseEvent event) {
    		// A press within 5 pixels of the left or top edge means move; within 5 pixels of the
    		// right or bottom edge means resize, which wins over move. Example: for a
    		// 200-pixel-wide root pane, x 0 to 4 moves and x 196 to 199 resizes.
    		fMove = event.getX() < 5 || event.getY() < 5;
    		fResize = event.getX() > getRootPane().getWidth() - 5 
    					|| event.getY() > getRootPane().getHeight() - 5;
    		if (fMove && !fResize) {
    			// The cursor is saved only when a move starts. Release and exit restore this saved
    			// cursor.
    			fRescuedCursor = getCursor();
        		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    			fMousePressedPoint = event.getPoint();
    		}
		}

		public void mouseReleased(MouseEvent event) {
    		setCursor(fRescuedCursor);
		}
		
		public void mouseExited(MouseEvent event) {
    		setCursor(fRescuedCursor);
		}
		
    	/**
		 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
		 */
		public void mouseDragged(MouseEvent event) {
			// The window shifts by the offset from the press point. Because the window follows the
			// mouse, the press point is kept rather than updated. Example: pressed at (2, 3),
			// dragged to (12, 8), the window moves by (10, 5).
			if (!fMove || fResize)
				return;
			Rectangle bounds = getBounds();
			bounds.translate(event.getX()-fMousePressedPoint.x, event.getY()-fMousePressedPoint.y);
			setBounds(bounds);
		}

    	/** 
		 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
		 */
		public void mouseMoved(MouseEvent event) {
		} 
    	
    }
    
    /**
     * A mouse adapter to implement the resize functionality.
     */
    protected class ResizeHandler extends MouseAdapter implements MouseMotionListener {
    	
    	private Point fMousePressedPoint;
    	private Cursor fRescuedCursor;
    	private boolean fResizeX = false;
    	private boolean fResizeY = false;
    	
    	public void mousePressed(MouseEvent event) {
    		fRescuedCursor = getCursor();
			fMousePressedPoint = event.getPoint();
    	}
    	
    	/**
		 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
		 */
		public void mouseDragged(MouseEvent event) {
			// Resizing runs only when the last mouseMoved found the pointer within 5 pixels of the
			// right or bottom edge.
			if (!fResizeX && !fResizeY)
				return;
			// The window grows by the drag offset but never goes below its preferred size.
			// Example: 300x200, preferred 250x150, dragged by (-80, 10), gives 250x210.
			Dimension size = getSize();
			size.width += event.getX()-fMousePressedPoint.x;
			size.height += event.getY()-fMousePressedPoint.y;
			size.width = Math.max(getPreferredSize().width, size.width);
			size.height = Math.max(getPreferredSize().height, size.height);
			setSize(size);
			// validate lays the children out at the new size before repainting.
			validate();
			repaint();
			// The press point is reset after each step, so each event applies only the increment
			// since the previous one.
			fMousePressedPoint = event.getPoint();
		}


		/** 
		 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
		 */
		public void mouseMoved(MouseEvent event) {
			fResizeX = event.getX() > getRootPane().getWidth() - 5;
			fResizeY = event.getY() > getRootPane().getHeight() - 5;
			System.out.println("resizeX: "+fResizeX);
			System.out.println("resizeY: "+fResizeY);
			// The cursor is switched only while no cursor is saved. mouseExited clears the saved
			// cursor again after restoring it.
			if (fRescuedCursor == null) {
				fRescuedCursor = getContentPane().getCursor();
				if (fResizeX || fResizeY) {
					// E is for the right edge only, S for the bottom edge only, SE for the corner.
					if (fResizeX && !fResizeY)
						setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
					if (fResizeY && !fResizeX)
						setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
					if (fResizeX && fResizeY)
						setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				} 
			} 
		} 
		
		/** 
		 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
		 */
		public void mouseExited(MouseEvent event) {
			// Restores the saved cursor and clears it, so the next mouseMoved may choose a resize
			// cursor again.
			if (fRescuedCursor != null) {
				setCursor(fRescuedCursor);
				fRescuedCursor = null;
			}
		} 
    	
    }
    
    /**
     * A simple popup window event dedicated to communicate 
     * popup window with its listeners.
     */
    public static class PopupWindowEvent extends java.util.EventObject {

        /**
         * The Constructor.
         *
         * @param   source      The (event) source of this event.
         */
        public PopupWindowEvent(Object source) {
            super(source);
        }

    }

    /**
     * Interface to implement in order to get popup window canceled and approved events.
     */
    public interface PopupWindowListener extends java.util.EventListener {
        /**
         * One of these is called per close: canceled for Escape, an outside press or a parent
         * change; approved for Enter or approvePopupWindow.
         */
        public void popupWindowCanceled(PopupWindowEvent popupWindowEvent);
        public void popupWindowApproved(PopupWindowEvent popupWindowEvent);
    }
	
}
