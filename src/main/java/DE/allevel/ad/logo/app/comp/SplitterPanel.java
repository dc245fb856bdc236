package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * a panel representing a splitter,
 * a divider between two panels, which can be used to resize the panels
 *
 */
public class SplitterPanel extends JPanel implements MouseListener, MouseMotionListener, ResizablePanelStateChangeListener {
    
    private static final long serialVersionUID = 1L;
    
    /** the color of the divider */
    private final Color DIVIDER_COLOR = Global.BACKGROUND_COLOR_SPLIT_BAR;
    
    /** indicates minimal size of the divider */
    private final Dimension MINIMAL_DIVIDER_DIMENSION= new Dimension(4, 4);
    
    /** represents the coordinates of the last mouse click with pressed button */
    private Point clickPoint;
    
    /** represents the position inside the border layout */
    private Object position;
    
    /** the dragged window component from the dragging operation */
    private JWindow moveWindow;
    
    /** the border panel pane in which the splitter is */
    private BorderPanelPane parentBorderPanelPane = null;
    
    /**
     * creates a new instance of this splitter panel
     * @param position the position in the border layout
     * @param borderPanelPane the panel pane it belongs to
     */
    public SplitterPanel(Object position, BorderPanelPane borderPanelPane) {
        // position is compared with the BorderLayout constants. NORTH and SOUTH give a bar dragged
        // vertically; any other value gives a bar dragged horizontally.
        this.position = position;
        this.parentBorderPanelPane = borderPanelPane;
        addMouseListener(this);
        addMouseMotionListener(this);
        loadCursor();
        setBackground(DIVIDER_COLOR);
    }

    /**
     * loads a cursor (resize cursor) corresponding to the position of the splitter
     */
    private void loadCursor() {
        if (position.equals(BorderLayout.SOUTH) || position.equals(BorderLayout.NORTH)) {
            setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        }
    }
    
    /**
     * creates a moveWindow or returns it if it exists
     * @return the moveWindow
     */
    private JWindow getMoveWindow() {
        if (moveWindow == null) {
            // The drag feedback window is created on first use with the splitter's current size
            // and shown at once. mouseReleased discards it, so the next drag builds a new one at
            // the size current then.
            moveWindow = new JWindow();
            moveWindow.getContentPane().setBackground(UIManager.getColor("SplitPaneDivider.draggingColor"));
            moveWindow.setBackground(UIManager.getColor("SplitPaneDivider.draggingColor"));
            moveWindow.setSize(getSize());
            moveWindow.setVisible(true);
        }
        return moveWindow;
    }
    
    /**
     * getter for the preferred size of the splitter panel
     */
    public Dimension getPreferredSize() {
        // Both dimensions are 4 pixels; the border layout stretches the other dimension.
        return MINIMAL_DIVIDER_DIMENSION;
    }

    /**
     * called when a mouse button was pressed
     * @param me the mouse event
     */
    public void mousePressed(MouseEvent me) {
        clickPoint = me.getPoint();
        // Kept in screen coordinates so the drag distance stays correct while the mouse leaves the
        // splitter.
        SwingUtilities.convertPointToScreen(clickPoint, this);
        parentBorderPanelPane.getBorderPanel().startDrag();
    }

    /**
     * called when a mouse button was released
     * @param me the mouse event
     */
    public void mouseReleased(MouseEvent me) {
        BorderPanel borderPanel = parentBorderPanelPane.getBorderPanel();
        // The final drag distance is handed over before endDrag.
        borderPanel.setTemporarySize(getTemporaryResizablePanelSize(me));
        borderPanel.endDrag();
        getMoveWindow().setVisible(false);
        moveWindow = null;
    }

    /**
     * gives back the difference vector of the fixed click point and a dragging move
     * @param me the mouse event
     * @return the difference vector in pixels
     */
    private Dimension getMoveVector(MouseEvent me) {
        Point dragPoint = me.getPoint();
        Dimension moveVector = null;
        SwingUtilities.convertPointToScreen(dragPoint, this);
        // Only the axis across the splitter moves; the other component stays 0.
        if (position.equals(BorderLayout.NORTH) || position.equals(BorderLayout.SOUTH)) {
            moveVector = new Dimension(0, dragPoint.y - clickPoint.y);
        } else {
            moveVector = new Dimension(dragPoint.x - clickPoint.x, 0);
        }
        
        Rectangle splitterRectangle = SwingUtilities.convertRectangle(getParent(), getBounds(), parentBorderPanelPane);
        // Clamps the move so the splitter stays inside parentBorderPanelPane. Example: a pane
        // width of 500 and a splitter at x 300 with width 4 allow moves from -300 to 196.
        moveVector = new Dimension(
                (int) Math.max(Math.min(parentBorderPanelPane.getSize().getWidth() - splitterRectangle.getX() -
                                splitterRectangle.getWidth(), moveVector.getWidth()), -splitterRectangle.getX()),
                (int) Math.max(Math.min(parentBorderPanelPane.getSize().getHeight() - splitterRectangle.getY() -
                                splitterRectangle.getHeight(), moveVector.getHeight()), -splitterRectangle.getY()));
        
        return moveVector;
    }
    
    /**
     * creates a new dimension for the resizable panel appearing while dragged
     * @param me the mouse event
     * @return the temporaryResizablePanelSize
     */
    private Dimension getTemporaryResizablePanelSize(MouseEvent me) {
        // For NORTH and WEST splitters the sign is reversed, e.g. dragging a NORTH splitter down
        // 30 pixels yields a height change of -30.
        int inverted = position.equals(BorderLayout.NORTH) || position.equals(BorderLayout.WEST) ? -1 : 1;
        Dimension tempSize = getMoveVector(me);
        return new Dimension((int) tempSize.getWidth() * inverted, (int) tempSize.getHeight() * inverted);
    }
    
    /**
     * called when the mouse is dragged
     * @param me the mouse event
     */
    public void mouseDragged(MouseEvent me) {
        // While the resizable panel is minimized, no feedback window is created or moved.
        if (parentBorderPanelPane.isResizablePanelMinimized()) {
            return;
        }
        Dimension moveVector = getMoveVector(me);
        Point upperLeft = new Point(0, 0);
        SwingUtilities.convertPointToScreen(upperLeft, this);
        // The feedback window follows the splitter's screen position plus the clamped move.
        getMoveWindow().setLocation((int) (upperLeft.getX() + moveVector.getWidth()), (int) (upperLeft.getY() + moveVector.getHeight()));
    }
    
    /**
     * needed unimplemented method from the mouse motion listener interface
     */
    public void mouseMoved(MouseEvent me) {
    }

    /**
     * needed unimplemented method from the mouse listener interface
     */ 
    public void mouseClicked(MouseEvent me) {
    }

    /**
     * needed unimplemented method from the mouse listener interface
     */
    public void mouseEntered(MouseEvent me) {
    }

    /**
     * needed unimplemented method from the mouse listener interface
     */
    public void mouseExited(MouseEvent me) {
    }

    /**
     * refreshes the cusor depending on the state of resizable panel minimized
     * @param event containing the new minimized (unminimized) event from the resizable panel
     */
    public void propertyChange(PropertyChangeEvent event) {
        // Only the values "minimized" and "unminimized" change the cursor; any other value leaves
        // it as is.
        if ("minimized".equals(event.getNewValue())) {
            setCursor(Cursor.getDefaultCursor());
        } else if ("unminimized".equals(event.getNewValue())) {
            loadCursor();
        }
    }
    
}
