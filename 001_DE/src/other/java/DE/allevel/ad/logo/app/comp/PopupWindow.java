package DE.allevel.ad.logo.app.comp;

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
import java.awt.event.ActionEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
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
 * Popup window.
 */
public class PopupWindow extends JWindow {

    /**
     * Owner window, watched for hide, move and resize only while the popup is shown; show() adds
     * the listener and cancel or approve removes it.
     */
    private Container fParent;
    private AWTEventHandler fAwtEventHandler;
    private ComponentHandler fComponentHandler;
    
	// listeners
    private List fPopupWindowListeners;
    
    /**
     * 
     * @param parentWindow the owner window
     */
    public PopupWindow(Window parentWindow) {
        super(parentWindow);
        fParent = parentWindow;
        
        // add a panel as the content pane (inside the content pane we have the actual components)
        JPanel newContentPane = new JPanel(new BorderLayout());
        newContentPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        setContentPane(newContentPane);
        
        // create handlers
        fComponentHandler = new ComponentHandler();
        fAwtEventHandler = new AWTEventHandler();

        // register keyboard action for escape key
        getRootPane().registerKeyboardAction(
            new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
            		cancelPopupWindow();
            	}
            }, 
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        );

        // register keyboard action for enter key
        getRootPane().registerKeyboardAction(
            new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
            		approvePopupWindow();
                }
            }, 
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        );
        
    }
	
	/**
	 * Hides the popup window and notifies listeners that it was canceled.
	 */
	public void cancelPopupWindow() {
		
		// stop tracking component movement/resize on parent component
		setVisible(false);
		// Without removing the global listener, every later mouse press anywhere in the
		// application would call cancelPopupWindow() again and fire more canceled events.
		Toolkit.getDefaultToolkit().removeAWTEventListener(fAwtEventHandler);
		fParent.removeComponentListener(fComponentHandler);
		// Listeners are told last, after hiding and unregistering, so a listener that calls show()
		// again keeps its fresh registrations.
		firePopupCanceledEvent();
	}

	/**
	 * Hides the popup window and notifies listeners that it was approved.
	 */
	public void approvePopupWindow() {

		// stop tracking component movement/resize on parent component
		setVisible(false);
		Toolkit.getDefaultToolkit().removeAWTEventListener(fAwtEventHandler);
		fParent.removeComponentListener(fComponentHandler);
		
		firePopupApprovedEvent();
	}

    /**
     * Add a PopupWindowListener to this component.
     * 
     * @param listener PopupWindowListener to add
     */
    public void addPopupWindowListener(PopupWindowListener listener) {
        // Duplicates are ignored, so each listener gets one call per event.
        if (!getPopupWindowListeners().contains(listener)) {
            getPopupWindowListeners().add(listener);
        }
    }
                                                                    
    /**
     * Remove a PopupWindowListener from this component.
     * 
     * @param listener PopupWindowListener to remove
     */
    public void removePopupWindowListener(PopupWindowListener listener) {
        getPopupWindowListeners().remove(listener);
    }
                                                                    
    /**
     * Returns a list of all the PopupWindowListeners added to this PopupWindow with addPopupWindowListener().
     * 
     * @return all of the PopupWindowListeners added or an empty list if no listeners have been added
     */
    public List getPopupWindowListeners() {
        // Created lazily and never null; the live list is returned, so changes to it change who is
        // notified.
        if (fPopupWindowListeners == null) {
            fPopupWindowListeners = new ArrayList(3);
        }
        return fPopupWindowListeners;
    }
    
    /**
     * Notify all listeners that have registered interest for notification on this event type.
     */
    protected void firePopupCanceledEvent() {
        if (!getPopupWindowListeners().isEmpty()) {
            List l;
            synchronized (this) {
                // Listeners iterate over a copy, so one may add or remove listeners while being
                // notified.
                l = new ArrayList(getPopupWindowListeners());
            }
            PopupWindowEvent popupWindowEvent = new PopupWindowEvent(this);
            for (int i = 0; i < l.size(); i++) {
                PopupWindowListener popupWindowListener = (PopupWindowListener)l.get(i);
                popupWindowListener.popupWindowCanceled(popupWindowEvent);
            }
        }
    }
    
    /**
     * Notify all listeners that have registered interest for notification on this event type.
     */
    protected void firePopupApprovedEvent() {
        if (!getPopupWindowListeners().isEmpty()) {
            List l;
            synchronized (this) {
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
	 * Show the popup window
	 * 
	 * @param bounds the screen bounds of the popup window
	 */
    public void show(Rectangle bounds) {
        // Worked example on a 1024x768 screen: bounds x=900, y=700, 200x150 gives x+w=1100 > 1024,
        // so dx=-200; y+h=850 > 768, so dy=768-850-50=-132. The popup opens at (700,568), 50
        // pixels above the screen bottom.
        Dimension popupSize = bounds.getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Point popupLocation = bounds.getLocation();
        
        // shift the popup so that it stays on the screen
        // "bounds" are only used as starting places
  	int openDirection = 4;
        int dx = 0;
        int dy = 0;
        // openDirection is fixed at 4, so only this branch runs.
        if (openDirection==4) {
            if (popupLocation.x+popupSize.width > screenSize.width) {
                dx = dx-popupSize.width;
            }
        }
        else {
            dx = -popupSize.width;
            if (popupLocation.x-popupSize.width < 0) {
                dx = dx+popupSize.width;
            }
        } 
        
        if (popupLocation.y+popupSize.height > screenSize.height) {
            dy = screenSize.height-(popupLocation.y+popupSize.height)-50;
        }
        // Clamps to the left screen edge: x=-30 leads to dx=30, so the popup starts at x=0.
        if (popupLocation.x+dx < 0) {
            dx = dx-(popupLocation.x+dx);
        }
        if (popupLocation.y+dy < 0) {
            dy = dy-(popupLocation.y+dy);
        }
    
        // listen for mouse clicks outside popup window or changes to the parent component (changes such as move and resize)
        fParent.addComponentListener(fComponentHandler);
        // Only mouse events reach the handler, which further keeps only presses.
        Toolkit.getDefaultToolkit().addAWTEventListener(fAwtEventHandler, AWTEvent.MOUSE_EVENT_MASK);
		
        // Location and size are set before showing, so the window first appears in its final
        // place.
        setLocation(popupLocation.x+dx, popupLocation.y+dy);
        setSize(popupSize);
        setVisible(true);
    }
    
    /**
     * Bounds are given relative to the invoker; the rectangle passed in is changed in place to
     * screen coordinates.
     */
    public void show(Component invoker, Rectangle bounds) {
        
        // bounds are relative to the invoker; convert them to screen coordinates
        Point p = bounds.getLocation();
        SwingUtilities.convertPointToScreen(p, invoker);
        bounds.setLocation(p);
        
        show(bounds);
    }

    /**
     * Sets the border of the content pane.
     */
    public void setBorder(Border border) {
    	// Only a JComponent content pane can take a border; otherwise nothing happens.
    	if (getContentPane() instanceof JComponent) {
    		((JComponent)getContentPane()).setBorder(border);
    	}
    	
    }
    

    
    /**
     * Cancels the popup when the parent is hidden, moved or resized.
     */
	protected class ComponentHandler implements ComponentListener {
		
		public void componentShown(ComponentEvent e) {
		}

		public void componentHidden(ComponentEvent e) {
			cancelPopupWindow();
		}

		public void componentMoved(ComponentEvent e) {
			cancelPopupWindow();
		}
		
		public void componentResized(ComponentEvent e) {
			cancelPopupWindow();
		}
	}
	

	/**
	 * Cancels the popup on a mouse press outside of it.
	 */
	protected class AWTEventHandler implements AWTEventListener {
		
		/**
		 * Reacts to the press, not the click, so the popup closes before the outside component
		 * handles the rest of the click.
		 */
		public void eventDispatched(AWTEvent e) {
			if (e.getID() != MouseEvent.MOUSE_PRESSED) {
				return;
			}
			
			if (!(e.getSource() instanceof Component)) {
				return;
			}
			
			// a mouse press on a component outside this popup window closes it
			final Component c = (Component) e.getSource();
			// A press inside this popup keeps it open; a press in any other window, including
			// another PopupWindow, cancels it.
			Component popupWindow = SwingUtilities.getAncestorOfClass(PopupWindow.class, c); 
			if (popupWindow != PopupWindow.this) {
				cancelPopupWindow();
			}
		}
		
	}
	

	/**
	 * A close calls exactly one of these methods, after the popup is already hidden.
	 */
	public static interface PopupWindowListener extends EventListener {

		public void popupWindowCanceled(PopupWindowEvent e);

		public void popupWindowApproved(PopupWindowEvent e);
		
	}

	public static class PopupWindowEvent extends EventObject {
	
		public PopupWindowEvent(Object caller) {
			super(caller);
		}
		
	}
	
	
	/**
	 * Resizes the popup window by dragging its right or bottom edge.
	 */
	protected static class ResizeHandler extends MouseAdapter implements MouseMotionListener {
		private final PopupWindow popupWindow;
		
		private boolean fResizeX;
		private boolean fResizeY;
		
		private Point fMousePressedPoint;
		private Cursor fRescuedCursor;
	
		protected ResizeHandler(PopupWindow aPopupWindow) {
			popupWindow = aPopupWindow;
			fResizeX = false;
			fResizeY = false;			
		}
		
	
		public void mousePressed(MouseEvent e) {
			fRescuedCursor = popupWindow.getCursor();
			fMousePressedPoint = e.getPoint();
		}
		
		public void mouseDragged(MouseEvent e) {

			// Dragging resizes only when the last mouseMoved found the pointer in the edge band.
			if (!(fResizeX || fResizeY)) {
				return;
			}
			
			Dimension size = popupWindow.getSize();
			// Size grows by the pointer movement since the last drag event: width 200, last x=198,
			// now x=210 gives 212.
			size.width += fResizeX ? e.getX() - fMousePressedPoint.x : 0;
			size.height += fResizeY ? e.getY() - fMousePressedPoint.y : 0;

			// The window never shrinks below its preferred size.
			size.width = Math.max(popupWindow.getPreferredSize().width, size.width);
			size.height = Math.max(popupWindow.getPreferredSize().height, size.height);
			
			popupWindow.setSize(size);
			popupWindow.validate();
			popupWindow.repaint();
			
			// Movement is measured from the last drag point; keeping the press point would add the
			// total distance again on every event.
			fMousePressedPoint = e.getPoint();
		}

		public void mouseMoved(MouseEvent e) {
			// The band is the last 5 pixels of the root pane's right or bottom edge.
			fResizeX = e.getX() > popupWindow.getRootPane().getWidth() - 5;
			fResizeY = e.getY() > popupWindow.getRootPane().getHeight() - 5;
			System.out.println("resizeX: " + fResizeX);
			System.out.println("resizeY: " + fResizeY);
			
			// A cursor is only set while none is saved; mouseExited restores the saved one and
			// clears it.
			if (fRescuedCursor == null) {
				fRescuedCursor = popupWindow.getContentPane().getCursor();
				
				if (fResizeX || fResizeY) {
					
					if (fResizeX && !fResizeY) {
						popupWindow.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
					}
					
					if (fResizeY && !fResizeX) {
						popupWindow.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
					}

					if (fResizeX && fResizeY) {
						popupWindow.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
					}
				}
				
			}
		}

		public void mouseExited(MouseEvent e) {
			if (fRescuedCursor != null) {
				popupWindow.setCursor(fRescuedCursor);
				fRescuedCursor = null;
			}
		}
	}
	

	/**
	 * Moves the popup window by dragging it near its top or left edge.
	 */
	protected static class MoveHandler extends MouseAdapter implements MouseMotionListener {
		private final PopupWindow popupWindow;
		
		private boolean fMove;
		private boolean fResize;
		
		private Point fMousePressedPoint;
		private Cursor fRescuedCursor;
	
		protected MoveHandler(PopupWindow aPopupWindow) {
			popupWindow = aPopupWindow;
		}
		
	
		public void mousePressed(MouseEvent e) {
			// Move is armed by a press in the 5-pixel band along the top or left edge; a press in
			// the right or bottom band goes to resizing, even at a corner.
			fMove = e.getX() < 5 || e.getY() < 5;
			fResize = e.getX() > popupWindow.getRootPane().getWidth() - 5 || e.getY() > popupWindow.getRootPane().getHeight() - 5;
			
			if (!fMove || fResize) {
				return;
			}
			
			fRescuedCursor = popupWindow.getCursor();
			popupWindow.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			
			fMousePressedPoint = e.getPoint();
		}

		public void mouseReleased(MouseEvent e) {
			
			// leave move mode - also, if not active
			popupWindow.setCursor(fRescuedCursor);
			
		}

		public void mouseExited(MouseEvent e) {
			
			// leave move mode - also, if not active
			popupWindow.setCursor(fRescuedCursor);
			
		}

		public void mouseDragged(MouseEvent e) {
			
			if (!fMove || fResize) {
				return;
			}
			
			Rectangle bounds = popupWindow.getBounds();
			// The window follows the pointer, so the pointer stays at the same point inside it,
			// and the press point needs no update.
			bounds.translate(e.getX() - fMousePressedPoint.x, e.getY() - fMousePressedPoint.y);
			popupWindow.setBounds(bounds);
		}

		public void mouseMoved(MouseEvent e) {
		}
	}
	

}
