package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.LogoError;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * This class shows a logo factory. The user interaction is through keyboard or
 * mouse. The display itself does not hold the elements of the factory but
 * delegates it to the DisplayModel object. This means, that you can exchange the
 * factory while the display object is still visible.
 */
public class LogoDisplay extends JComponent
        implements CellEditorListener, DisplayModelListener {
    /**
     * Drop listener installed by setDropEnabled. It keeps the target frame in fDropRectangle, in
     * cell units, for painting and for the drop position.
     */
    protected class DisplayDropTarget implements DropTargetListener {
        private DataFlavor fDisplayItemFlavor;
        private DataFlavor fCellsFlavor;

        public DisplayDropTarget() {
            try {
                // Built from the same MIME strings as DisplayElementTransferable and
                // CellsTransferable, so DataFlavor.equals matches them. If construction fails, the
                // flavor stays null.
                fDisplayItemFlavor = new DataFlavor(
                    "application/x-java-jvm-local-objectref");
                fCellsFlavor = new DataFlavor(CELLS_MIME_TYPE);
            } catch (Exception e) {
                System.out.println(e);
            }
        }

        /**
         * @see java.awt.dnd.DropTargetListener#dragEnter(DropTargetDragEvent)
         */
        public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
            // Only the two flavors this display creates are accepted. Both MOVE and COPY are
            // allowed so the user's gesture can choose.
            if (!dropTargetDragEvent.isDataFlavorSupported(fDisplayItemFlavor)
                && !dropTargetDragEvent.isDataFlavorSupported(fCellsFlavor)) {
                // DataFlavor not recognized
                dropTargetDragEvent.rejectDrag();
            } else {
                // data flavor recognized
                dropTargetDragEvent.acceptDrag(
                    DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
            }
        }
        /**
         * @see java.awt.dnd.DropTargetListener#dragExit(DropTargetEvent)
         */
        public void dragExit(DropTargetEvent dte) {
            // Remove the drop frame when the drag leaves the display.
            fDropRectangle = null;
            repaint();
        }
        /**
         * @see java.awt.dnd.DropTargetListener#dragOver(DropTargetDragEvent)
         */
        public void dragOver(DropTargetDragEvent dropTargetDragEvent) {

            if (!dropTargetDragEvent.isDataFlavorSupported(fDisplayItemFlavor)
                && !dropTargetDragEvent.isDataFlavorSupported(fCellsFlavor)) {
                // DataFlavor not recognized
                dropTargetDragEvent.rejectDrag();
            } else {
                // data flavor recognized
                Point location = convertPointToCell(
                    dropTargetDragEvent.getLocation());
                // A drop event over the same context is built only to read the transferable while
                // the drag is in progress. Both actions are NONE, so nothing is accepted through
                // it.
                DropTargetDropEvent dropTargetEvent =
                    new DropTargetDropEvent(
                        dropTargetDragEvent.getDropTargetContext(),
                        dropTargetDragEvent.getLocation(),
                        DnDConstants.ACTION_NONE,
                        DnDConstants.ACTION_NONE);
                Transferable transferable = dropTargetEvent.getTransferable();
                Rectangle newDropRectangle = null;
                // A cell list gives a frame as large as the union of the dragged elements' bounds,
                // anchored at the cell under the pointer.
                if (transferable.isDataFlavorSupported(fCellsFlavor)) {
                    List cellList = null;
                    try {
                        cellList =
                            (List) transferable.getTransferData(fCellsFlavor);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A transferable that cannot be read leaves the previous drop frame in
                        // place.
                        return;
                    }
                    Rectangle enclosingRectangle =
                        getEnclosingRectangle(cellList);
                    newDropRectangle =
                        new Rectangle(
                            location,
                            enclosingRectangle.getSize());
                }
                // When both flavors are offered, this later branch decides the frame size.
                if (transferable.isDataFlavorSupported(fDisplayItemFlavor)) {
                    DisplayElement displayElement;
                    try {
                        displayElement =
                            (DisplayElement) transferable.getTransferData(
                                fDisplayItemFlavor);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    newDropRectangle =
                        new Rectangle(
                            location,
                            new Dimension(
                                displayElement.getWidth(),
                                displayElement.getHeight()));
                }
                // now the drop rectangle might give a rectangle outside the
                // display bounds.
                // if this is the case, we have to move the rectangle to the
                // inner of the display bounds.
                newDropRectangle.setBounds(
                    Math.min(newDropRectangle.x,
                        fDisplayDimension.width - newDropRectangle.width),
                    Math.min(newDropRectangle.y,
                        fDisplayDimension.height - newDropRectangle.height),
                    newDropRectangle.width,
                    newDropRectangle.height);
                // The clamp above keeps the frame inside the right and bottom edges: a 3-cell
                // element over column 11 of a 12-column display starts at min(11, 12 - 3) = 9. The
                // repaint happens only when the frame moves, since dragOver fires on every mouse
                // movement.
                if (!newDropRectangle.equals(fDropRectangle)) {
                    fDropRectangle = newDropRectangle;
                    repaint();
                }
            }
        }

        /**
         * @see java.awt.dnd.DropTargetListener#drop(DropTargetDropEvent)
         */
        public void drop(DropTargetDropEvent dropTargetDropEvent) {
            // get the transferable object, which carries the data
            Transferable transferable = dropTargetDropEvent.getTransferable();

            // if this is a DisplayElement, than drop it onto the display
            if (transferable.isDataFlavorSupported(fDisplayItemFlavor)) {
                // The element flavor is checked before the cell-list flavor.
                dropDisplayElement(transferable, dropTargetDropEvent);
            } else if (transferable.isDataFlavorSupported(fCellsFlavor)) {
                dropCellsTransferable(transferable, dropTargetDropEvent);
            }
            // Cleared only after the drop handlers, which read the target cell from
            // fDropRectangle.
            fDropRectangle = null;
            repaint();
        }
        private void dropDisplayElement(
            Transferable transferable,
            DropTargetDropEvent dropTargetDropEvent) {
            // get the object
            Object transferData = null;
            try {
                transferData = transferable.getTransferData(fDisplayItemFlavor);
            } catch (Exception e) {
                // dragged item cannot be read
                dropTargetDropEvent.rejectDrop();
                return;
            }

            // is the object the correct type of object?
            if (transferData instanceof DisplayElement) {
                // get the object
                DisplayElement displayElement = (DisplayElement) transferData;

                // insert the object to the cell where it was dropped
                Point insertionCell = fDropRectangle.getLocation();
                // The target cell is the frame position computed by dragOver, already clamped into
                // the display.
                boolean inserted =
                    getModel().insertElement(displayElement, insertionCell);
                if (!inserted) {
                    dropTargetDropEvent.rejectDrop();
                    LogoError message =
                        new LogoError(
                            LogoDisplay.this,
                            "dialog.parameter.message.insertionNotAllowed",
                            "Insertion is not allowed on the current position.",
                            JOptionPane.WARNING_MESSAGE);
                    message.display();
                } else {
                    // moveFocusTo resets the selection around the new cell before the focus is set
                    // again and the selection cleared.
                    moveFocusTo(insertionCell, false);
                    dropTargetDropEvent.dropComplete(true);
                    setFocusPosition(insertionCell);
                    clearSelection();
                    repaint();
                }
            }
        }
        private void dropCellsTransferable(
            Transferable transferable,
            DropTargetDropEvent dropTargetDropEvent) {
            // get the object
            Object transferData = null;
            try {
                transferData = transferable.getTransferData(fCellsFlavor);
            } catch (Exception e) {
                // dragged item cannot be read
                dropTargetDropEvent.rejectDrop();
                return;
            }

            // is the object the correct type of object?
            Point destinationCell = fDropRectangle.getLocation();
            if (transferData instanceof List) {
                // check what should be done whith the cells
                // drop some cells means by default to move it.
                // if the CTRL key was pressed, than drop means to copy.
                boolean inserted = false;
                // A MOVE drop moves the cells and a COPY drop copies them. Any other action leaves
                // inserted false, and the drop is rejected.
                if (dropTargetDropEvent.getDropAction()
                    == DnDConstants.ACTION_MOVE) {
                    inserted =
                        getModel().moveCells(
                            (List) transferData,
                            destinationCell);
                }
                if (dropTargetDropEvent.getDropAction()
                    == DnDConstants.ACTION_COPY) {
                    inserted =
                        getModel().copyCells(
                            (List) transferData,
                            destinationCell);
                }
                if (!inserted) {
                    JOptionPane.showMessageDialog(
                        LogoDisplay.this,
                        "Insertion not allowed on current position.",
                        "Not inserted.",
                        JOptionPane.INFORMATION_MESSAGE);
                    dropTargetDropEvent.rejectDrop();
                } else {
                    // change the focus to the inserted position
                    dropTargetDropEvent.dropComplete(true);
                    setFocusPosition(destinationCell);
                    clearSelection();
                }
            }
        }
        /**
         * @see java.awt.dnd.DropTargetListener#dropActionChanged(DropTargetDragEvent)
         */
        public void dropActionChanged(DropTargetDragEvent dtde) {
            // Changing the modifier keys during the drag keeps both actions allowed.
            dtde.acceptDrag(
                DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
        }
    }

    /**
     * Ends an edit when keyboard focus leaves the display for another component of the same
     * window.
     */
    protected class CellEditorRemover implements PropertyChangeListener {
        KeyboardFocusManager focusManager;

        public CellEditorRemover(KeyboardFocusManager fm) {
            this.focusManager = fm;
        }

        public void propertyChange(PropertyChangeEvent ev) {
            // Runs on every change of the permanent focus owner while editing. Unless the client
            // property is TRUE, the editor stays open whatever gains focus.
            if (isEditing()
                && Boolean.TRUE
                    == getClientProperty("terminateEditOnFocusLost")) {
                // Walk up from the new focus owner. Reaching this display first means focus stayed
                // inside it or its editor. Reaching this display's own window means focus moved
                // elsewhere in it, so the edit is committed, or cancelled if the editor refuses to
                // stop. Focus in any other window leaves the edit open, and a null owner ends the
                // loop at once.
                Component c = focusManager.getPermanentFocusOwner();
                while (c != null) {
                    if (c == LogoDisplay.this) {
                        // focus remains inside the display
                        return;
                    } else if (c instanceof Window) {
                        if (c
                            == SwingUtilities.getRoot(LogoDisplay.this)) {
                            if (!fCurrentCellEditor.stopCellEditing()) {
                                fCurrentCellEditor.cancelCellEditing();
                            }
                        }
                        break;
                    }
                    c = c.getParent();
                }
            }
        }
    }

    /**
     * Carries a list of Point cell locations, tagged with CELLS_MIME_TYPE.
     */
    public static class CellsTransferable implements Transferable {
        private List fCells;
        private DataFlavor fCellListDataFlavor;

        public CellsTransferable(List cells) {
            try {
                // If the flavor cannot be built it stays null, and then no requested flavor equals
                // it.
                fCellListDataFlavor = new DataFlavor(CELLS_MIME_TYPE);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            fCells = cells;
        }

        /**
         * @see java.awt.datatransfer.Transferable#getTransferData(DataFlavor)
         */
        public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
            // Only the cell-list flavor is served, and the list is returned as given.
            if (!flavor.equals(fCellListDataFlavor)) {
                throw new UnsupportedFlavorException(flavor);
            } else {
                return fCells;
            }
        }

        /**
         * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
         */
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { fCellListDataFlavor };
        }

        /**
         * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(DataFlavor)
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return (flavor.equals(fCellListDataFlavor));
        }
    }

    /**
     * Carries one DisplayElement under the local object reference MIME type that DisplayDropTarget
     * accepts.
     */
    public static class DisplayElementTransferable implements Transferable {
        private LogoDisplay fLogoDisplay;
        private DisplayElement fDisplayElement; //the element in the display
        private DataFlavor fDisplayElementDataFlavor;

        public DisplayElementTransferable(DisplayElement displayElement) {
            try {
                fDisplayElementDataFlavor =
                    new DataFlavor("application/x-java-jvm-local-objectref");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            fDisplayElement = displayElement;
        }
        /**
         * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
         */
        public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
            if (!flavor.equals(fDisplayElementDataFlavor)) {
                throw new UnsupportedFlavorException(flavor);
            } else {
                return fDisplayElement;
            }
        }
        /**
         * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
         */
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { fDisplayElementDataFlavor };
        }
        /**
         * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return (flavor.equals(fDisplayElementDataFlavor));
        }
    }

    protected static class FocusHandler extends FocusAdapter {
        private final LogoDisplay display;

        protected FocusHandler(LogoDisplay display) {
            this.display = display;
        }
        public void focusGained(FocusEvent e) {
            // focus shows always selected area.
            // if the focus is gained, the selected area is visible again,
            // but the color may have changed.
            display.repaint();
        }
        public void focusLost(FocusEvent e) {
            // if the focus is lost, we have to repaint (e.g. with a
            // different selection color).
            display.repaint();
        }
    }

    protected static class KeyHandler extends KeyAdapter {
        private final LogoDisplay display;

        protected KeyHandler(LogoDisplay display) {
            this.display = display;
        }
        public void keyTyped(KeyEvent e) {
            // Built from the typed character so it can be compared with the display's own
            // bindings. A keystroke bound there belongs to that action and must not also start
            // editing.
            KeyStroke keyStroke =
                KeyStroke.getKeyStroke(
                    e.getKeyChar(),
                    e.getModifiers());
            InputMap map = display.getInputMap(JComponent.WHEN_FOCUSED);
            if (map != null && map.get(keyStroke) != null) {
                    // the keyStroke is already used to define a command
                    // it may be an ambiguous short cut...
                    // do not start editing, even if this may be a
                    // "recommended" feature.
                return;
            }
            map = display.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            if (map != null && map.get(keyStroke) != null) {
                return;
            }
            // From here on, the event's own keystroke is used to find a binding in the editor
            // component.
            keyStroke = KeyStroke.getKeyStrokeForEvent(e);
            if (e.getKeyChar() == '\r') {
                //enter is already processed and KeyStroke.getKeyStroke(e.getKeyChar(), e.getModifiers()) doesn't work for enter
                return;
            }
            List selectedCells = display.getSelectedCells();
            // A size above one means both selection ends are set, so getSelectionStart is not null
            // here.
            if (selectedCells.size() > 1) {
                // if there are more than one cell selected, the current content
                // will be removed when editing starts...
                // so goto to the start of the selection...
                // The cell mark will be placed at the start of the selection
                display.fFocusPosition =
                    display
                        .fModel
                        .getElementBounds(display.getSelectionStart())
                        .getLocation();
                // delete the current selection
                // e.g. maybe we are "inserting" at a lower position or
                // overwriting the selection
                display.fModel.deleteCells(selectedCells);
                // and clear the current selection
                display.clearSelection();
            }
            // a single keystroke will start editing at the current focus position
            // but first of all, get the real cell bounds and move to this location...
            Point editedCellLocation =
                display
                    .fModel
                    .getElementBounds(display.fFocusPosition)
                    .getLocation();
            // In insert mode, a default element is inserted at the focus first and then edited. If
            // the model refuses the insert, the typed key is dropped.
            if (display.fInsertMode) {
                // insert a new element
                boolean inserted =
                    display.fModel.insertElement(
                        display.getDefaultInsertElement(),
                        editedCellLocation);
                if (!inserted) {
                    // cancel the insertation, if this would be at an illegal place
                    return;
                }
            }
            if (editedCellLocation.x != -1
                && editedCellLocation.y != -1
                && !display.isEditing()) {
                // editCellAt takes the row (y) before the column (x). If editing cannot start, the
                // key goes nowhere.
                if (!display.editCellAt(
                    editedCellLocation.y,
                    editedCellLocation.x,
                    e)) {
                    return;
                }
            }
            Component editorComp = display.fCurrentEditorComp;
            // The keystroke that started editing is handed to the new editor so it is not lost. It
            // goes through the editor's bound action when one matches, or else as a raw event
            // dispatched to the component.
            if (display.isEditing()
                && editorComp != null
                && editorComp instanceof JComponent) {
                JComponent component = (JComponent) editorComp;
                map = component.getInputMap(JComponent.WHEN_FOCUSED);
                Object binding = map != null ? map.get(keyStroke) : null;
                if (binding == null) {
                    map = component.getInputMap(
                        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                    binding = map != null ? map.get(keyStroke) : null;
                }
                if (binding != null) {
                    ActionMap am = component.getActionMap();
                    Action action = am != null ? am.get(binding) : null;
                    if (action != null
                        && SwingUtilities.notifyAction(
                            action,
                            keyStroke,
                            e,
                            component,
                            e.getModifiers())) {
                        e.consume();
                    }
                } else {
                    component.dispatchEvent(e);
                }
            }
        }
    }

    /**
     * One instance serves as both mouse and motion listener, so drag mode persists from press
     * through drag to release.
     */
    protected static class MouseHandler
        extends MouseAdapter
        implements MouseMotionListener {
        protected MouseHandler(LogoDisplay display) {
            this.display = display;
        }

        // indicates, if we are in dragNdrop mode or in selection mode
        // mousePressed events will adjust.
        private boolean fDragNDropMode;

        private final LogoDisplay display;

        public void mouseDragged(MouseEvent e) {
            // Drag mode was armed by mousePressed. Any open edit is closed before the export, so
            // the drag carries committed content.
            if (fDragNDropMode) {
                // we dragged something away from the display
                // now we change to drag n drop mode
                TransferHandler th = display.getTransferHandler();
                if (display.isEditing()) {
                    if (!display.fCurrentCellEditor.stopCellEditing()) {
                        display.fCurrentCellEditor.cancelCellEditing();
                    }
                }
                if (th != null && display.isDragEnabled()) {
                    th.exportAsDrag(display, e, TransferHandler.MOVE);
                    return;
                }
            }
            Point cellLoaction = display.convertPointToCell(e.getPoint());
            // Pixels beyond the last cell map to cells outside the display, and such drags are
            // ignored. With 20 by 30 cells and spacing 1, x 260 maps to column 12, outside a
            // 12-column display.
            if (!new Rectangle(new Point(0, 0), display.fDisplayDimension)
                .contains(
                    cellLoaction)) {
                // out of display bounds.
                return;
            }
            // get the coordinates of the start position
            Point currentCell =
                display.fModel.getElementBounds(cellLoaction).getLocation();
            // The selection end is the top-left cell of the element under the pointer.
            display.fEndSelection = currentCell;
            // The selection start is set to the focus only once the pointer leaves the focused
            // element, so dragging inside one element selects nothing new.
            if (!currentCell.equals(display.fFocusPosition)) {
                // start the selection at the focus position
                display.fStartSelection = new Point(display.fFocusPosition);
            }
            display.repaint();
        }

        public void mouseMoved(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            if (!display.hasFocus()) {
                display.requestFocus();
            }
            // a mouse pressed at a previously selected area
            // with a drag n drop enabled display
            // starts a drag n drop action.
            Point clickedCell = display.convertPointToCell(e.getPoint());
            if (!new Rectangle(new Point(0, 0), display.fDisplayDimension)
                .contains(
                    clickedCell)) {
                // out of display bounds.
                return;
            }
            // A single click on the focused element or inside the selection only arms drag mode
            // and returns, so the selection stays intact for mouseDragged. A double click, or a
            // click elsewhere, moves the focus.
            if (e.getClickCount() < 2
                && (display.fFocusPosition != null
                    && display
                        .fModel
                        .getElementBounds(display.fFocusPosition)
                        .contains(
                        clickedCell)
                    || display.isCellSelected(clickedCell))) {
                // this may be a drag and drop action
                // indicate this and let it go
                TransferHandler th = display.getTransferHandler();
                if (th != null && display.isDragEnabled()) {
                    fDragNDropMode = true;
                }
                return;
            } else {
                fDragNDropMode = false;
            }
            if (e.isShiftDown()) {
                // The first shift click anchors the selection at the current focus.
                if (display.fStartSelection == null) {
                    display.fStartSelection =
                        display.fFocusPosition.getLocation();
                }
                // get the coordinates of the start position
                display.fEndSelection = clickedCell;
                // The focus snaps to the top-left cell of the element under the pointer.
                display.fFocusPosition =
                    display.fModel.getElementBounds(clickedCell).getLocation();
                display.repaint();
            } else {
                display.fStartSelection = null;
                display.fFocusPosition =
                    display.fModel.getElementBounds(clickedCell).getLocation();
                if (display.isEditing()) {
                    if (!display.fCurrentCellEditor.stopCellEditing()) {
                        display.fCurrentCellEditor.cancelCellEditing();
                    }
                }
                display.repaint();
                // Editing was stopped above, so a double click opens the editor on the element
                // just focused.
                if (e.getClickCount() == 2) {
                    // start editing on the focus position after double click
                    display.editCellAt(
                        display.fFocusPosition.y,
                        display.fFocusPosition.x,
                        e);
                }
            }
        }
        public void mouseReleased(MouseEvent e) {
            // Releasing the button always disarms drag mode.
            fDragNDropMode = false;
        }
    }

    /**
     * Navigation Action
     */
    private static class NavigationalAction extends AbstractAction {
        /**
         * dx and dy are passed to moveFocus, which reacts only to -1 and 1. extend grows the
         * selection, and delete removes elements.
         */
        protected int dx;
        protected int dy;
        protected boolean extend;
        protected boolean delete;

        protected NavigationalAction(
            int dx,
            int dy,
            boolean extend,
            boolean delete) {
            this.dx = dx;
            this.dy = dy;
            this.extend = extend;
            this.delete = delete;
        }

        public void actionPerformed(ActionEvent e) {
            LogoDisplay logoDisplay = (LogoDisplay) e.getSource();
            // A refused stop keeps the editor open and swallows the navigation key.
            if (logoDisplay.isEditing()) {
                if (!logoDisplay.fCurrentCellEditor.stopCellEditing()) {
                    return;
                }
            }
            List selectedCells = logoDisplay.getSelectedCells();
            // With several cells selected, Delete and Backspace remove the whole selection instead
            // of one element and leave the focus where it is.
            if (selectedCells.size() > 1 && delete) {
                logoDisplay.getModel().deleteCells(selectedCells);
                logoDisplay.clearSelection();
            } else logoDisplay.moveFocus(dx, dy, extend, delete);
        }
    }

    protected static class CancelEditAction extends AbstractAction {
        private final LogoDisplay display;

        protected CancelEditAction(LogoDisplay display) {
            this.display = display;
        }

        public void actionPerformed(ActionEvent ae) {
            if (display.fCurrentCellEditor != null)
                display.fCurrentCellEditor.cancelCellEditing();
        }
    }

    protected static class StopEditAction extends AbstractAction {
        private final LogoDisplay display;

        protected StopEditAction(LogoDisplay display) {
            this.display = display;
        }

        public void actionPerformed(ActionEvent ae) {
            if (display.fCurrentCellEditor != null)
                display.fCurrentCellEditor.stopCellEditing();
        }
    }

    /**
     * Exports the selected cells, or the focused cell alone, as a CellsTransferable.
     */
    protected static class DisplayElementTransferHandler
        extends TransferHandler {
        private final LogoDisplay display;

        protected DisplayElementTransferHandler(LogoDisplay display) {
            this.display = display;
        }
        /**
         * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
         */
        protected Transferable createTransferable(JComponent c) {
            if (c instanceof LogoDisplay) {
                return createTransferableFromLogoDisplay((LogoDisplay) c);
            }
            return null;
        }

        private Transferable createTransferableFromLogoDisplay(LogoDisplay logoDisplay) {
            List selectedCells = display.getSelectedCells();
            // With nothing selected, the focused cell alone is dragged. getSelectedCells returns a
            // new list, so adding to it changes no display state.
            if (selectedCells.isEmpty())
                selectedCells.add(logoDisplay.getFocusPosition());
            return new CellsTransferable(selectedCells);
        }
        /**
         * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
         */
        public int getSourceActions(JComponent c) {
            // Both move and copy are offered, and the drop target picks one from the user's
            // gesture.
            return TransferHandler.MOVE | TransferHandler.COPY;
        }
    }

    protected Point fStartSelection = null;
    protected Point fEndSelection = null;
    protected DisplayCellEditorAllocator fDisplayCellEditorAllocator;
    protected Point fFocusPosition = new Point(0, 0);
    protected Dimension fCellDimension = new Dimension(20, 30);
    // the data flavor for a transferable, which
    // contains a list of cells (Point Objects)...
    public static final String CELLS_MIME_TYPE =
        "application/x-java-logo-display-cells";
    protected DisplayElement fDefaultInsertElement =
        new DefaultDisplayElement(
            "",
            1,
            1);
    protected Dimension fDisplayDimension = new Dimension(12, 4);
    protected Dimension fInterCellSpacing = new Dimension(1, 1);
    protected DisplayCellRenderer fCellRenderer =
        new DefaultDisplayCellRenderer();
    protected DisplayCellEditor fCurrentCellEditor;
    protected Component fCurrentEditorComp;
    protected void createActionMap() {
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelEdit");
        getActionMap().put("cancelEdito", new CancelEditAction(this));
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "cursorLeft");
        getActionMap().put("cursorLeft", new NavigationalAction(-1,0,false,false));
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "cursorRight");
        getActionMap().put("cursorRight", new NavigationalAction(1,0,false,false));
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "cursorUp");
        getActionMap().put("cursorUp", new NavigationalAction(0,-1,false,false));
       
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "cursorDown");
        getActionMap().put("cursorDown", new NavigationalAction(0,1,false,false));
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK), "cursorLeftSelect");
        getActionMap().put("cursorLeftSelect", new NavigationalAction(-1,0,true,false));
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK), "cursorRightSelect");
        getActionMap().put("cursorRightSelect", new NavigationalAction(1,0,true,false));
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK), "cursorUpSelect");
        getActionMap().put("cursorUpSelect", new NavigationalAction(0,-1,true,false));
       
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK), "cursorDownSelect");
        getActionMap().put("cursorDownSelect", new NavigationalAction(0,1,true,false));
        
        // Shift-Tab and Tab move like the left and right arrows, without extending the selection.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK), "tabLeft");
        getActionMap().put("tabLeft", new NavigationalAction(-1,0,false,false));
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tabRight");
        getActionMap().put("tabRight", new NavigationalAction(1,0,false,false));
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "backspace");
        // Backspace moves left and then deletes the element reached. Delete removes the focused
        // element in place.
        getActionMap().put("backspace", new NavigationalAction(-1,0,false,true));
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        getActionMap().put("delete", new NavigationalAction(0,0,false,true));
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        getActionMap().put("escape", new AbstractAction() {
            public void actionPerformed(ActionEvent arg0) {
                // escape key stops selection
                clearSelection();  
              }
        });
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK), "selectAll");
        getActionMap().put("selectAll", new AbstractAction() {
            public void actionPerformed(ActionEvent arg0) {
                // select all
                selectAll();  
              }
        });
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "insert");
        getActionMap().put("insert", new AbstractAction() {
            public void actionPerformed(ActionEvent arg0) {
                // Toggling fires an "insertMode" property change.
                setInsertMode(!isInsertMode());  
              }
        });
        
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "home");
        getActionMap().put("home", new AbstractAction() {
            public void actionPerformed(ActionEvent arg0) {
                fFocusPosition.x = 0;
                moveFocus(0, 0, false, false);    
              }
        });
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "end");
        getActionMap().put("end", new AbstractAction() {
            public void actionPerformed(ActionEvent arg0) {
                fFocusPosition.x = fDisplayDimension.width - 1;
                moveFocus(0, 0, false, false);    
              }
        });
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        getActionMap().put("enter", new AbstractAction() {
            public void actionPerformed(ActionEvent arg0) {
                moveFocus(0, 1, false, false);            
              }
        });
    }
    protected CellRendererPane fCellRendererPane;
    protected DisplayModel fModel;
    // the cell that is currently being edited
    protected Point fEditingPosition;
        // Map for rendering manners for each type of display element.
    protected Map fRendererMap;
    protected CellEditorRemover fEditorRemover;
    protected boolean fDragEnabled;
                                        
    protected DisplayToolTipProvider fToolTipProvider;
    public Rectangle fDropRectangle = null;
    protected boolean fInsertMode = false;
    protected DisplayCellEditor fCellEditor = null;

    public LogoDisplay() {
        // Matches the default fDisplayDimension of 12 by 4.
        fModel = new DefaultDisplayModel(new Dimension(12, 4));
        setLayout(null);
        setBorder(BorderFactory.createLineBorder(Color.black));
        setRequestFocusEnabled(true);
        setFocusable(true);
        setBackground(Color.black);
        setSize(getPreferredSize());
        // Read by CellEditorRemover: with TRUE, an edit ends when focus moves elsewhere in the
        // window.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        // create a default cell renderer
        DefaultDisplayCellRenderer cellRenderer =
            new DefaultDisplayCellRenderer();
        cellRenderer.setDefaultBackground(Color.red);

        MouseHandler mouseHandler = new MouseHandler(this);

        // register it to get mouse clicks
        addMouseListener(mouseHandler);

        // and a mouse motion handler for dragged sizing
        addMouseMotionListener(mouseHandler);

        // register key strokes
        KeyHandler keyHandler = new KeyHandler(this);
        addKeyListener(keyHandler);

        // register focus changes
        FocusHandler focusHandler = new FocusHandler(this);
        addFocusListener(focusHandler);
             createActionMap();  
    }
    /**
     * Create the LogoDisplay
     */
    public LogoDisplay(DisplayModel displayModel) {
        this();
        // Assigned directly. Unlike setModel, this neither registers the display as model listener
        // nor takes over the model's dimension.
        this.fModel = displayModel;
    }
    /**
     * Returns the cellDimension.
     * @return Dimension the cellDimension.
     **/
    public Dimension getCellDimension() {
        return fCellDimension;
    }
    /**
     * returns the rectangle in pixel coordinates for a given location in
     * cell coordinates.
     */
    protected Rectangle getCellBounds(Point location) {
        // Element bounds are in cells and are turned into pixels here.
        Rectangle columnRowBounds = fModel.getElementBounds(location);
        if (columnRowBounds == null) {
            // Without element bounds, the result is a zero-size rectangle at the cell's pixel
            // position.
            return
                new Rectangle(
                    location.x * (getCellDimension().width + fInterCellSpacing.width),
                    location.y * (getCellDimension().height + fInterCellSpacing.height),
                    0,
                    0);
        } else {
            // Width and height include the spacing between the element's own cells but not the
            // trailing spacing. An element at (2,1), 3 wide and 1 high, with 20 by 30 cells and
            // spacing 1, gives x 42, y 31, width 62, height 30.
            return new Rectangle(
                columnRowBounds.x * (getCellDimension().width + fInterCellSpacing.width),
                columnRowBounds.y * (getCellDimension().height + fInterCellSpacing.height),
                columnRowBounds.width * getCellDimension().width
                    + ((columnRowBounds.width - 1) * fInterCellSpacing.width),
                columnRowBounds.height * getCellDimension().height
                    + ((columnRowBounds.height - 1) * fInterCellSpacing.height));
        }
    }
    /**
     * resets to a new cellDimension and repaints the component.
     * @param cellDimension
     **/
    public void setCellDimension(Dimension cellDimension) {
        this.fCellDimension = cellDimension;
        repaint();
    }
    public DisplayCellRenderer getDisplayCellRenderer(Point location) {
        DisplayElement displayElement = fModel.getElementAt(location);
        DisplayCellRenderer renderer = null;
        if (fRendererMap != null && displayElement != null) {
            // The lookup uses the element's exact class, so a renderer registered for a superclass
            // is not found, and the general renderer is used.
            renderer = (DisplayCellRenderer) fRendererMap.get(displayElement.getClass());
        }
        if (renderer == null) {
            renderer = fCellRenderer;
        }
        return renderer;
    }
    /**
     * Returns a cell editor which can edit the element at the
     * given position.
     * A user defined editor overwrites the default editor.
     * If there is no editor for the element at the given location,
     * then a default cell editor is returned.
     */
    public DisplayCellEditor getDisplayCellEditor(Point location) {
        DisplayElement displayElement = fModel.getElementAt(location);
        DisplayCellEditor editor = null;
        // An editor from the allocator takes precedence. fCellEditor, null unless set, is the
        // fallback.
        if (getDisplayCellEditorAllocator() != null && displayElement != null) {
            editor = getDisplayCellEditorAllocator().getDisplayCellEditor(
                    displayElement);
        }
        if (editor == null) {
            editor = fCellEditor;
        }
        return editor;
    }
    /**
     * @param displayCellEditor The cellEditor to set.
     */
    public void setCellEditor(DisplayCellEditor displayCellEditor) {
        fCellEditor = displayCellEditor;
    }
    /**
     * This is a general Renderer for the logo element
     * @param displayCellRenderer The cellRenderer to set.
     */
    public void setCellRenderer(DisplayCellRenderer displayCellRenderer) {
        fCellRenderer = displayCellRenderer;
    }
    /**
     * This is a renderer for a specific display element class.
     */
    public void setCellRenderer(
            Class elementClass,
            DisplayCellRenderer displayCellRenderer) {
        getRendererMap().put(elementClass, displayCellRenderer);
    }
    protected Map getRendererMap() {
        if (fRendererMap == null) {
            fRendererMap = new Hashtable(5);
        }
        return fRendererMap;
    }
    public Dimension getPreferredSize() {
        // Each cell takes its size plus one spacing, so 12 by 4 cells of 20 by 30 with spacing 1
        // give 252 by 124 pixels. Minimum and maximum return the same, keeping the display at a
        // fixed size in layouts.
        return new Dimension(
                (fCellDimension.width + fInterCellSpacing.width) * fDisplayDimension.width,
                (fCellDimension.height + fInterCellSpacing.height) * fDisplayDimension.height);
    }
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
    public Component prepareEditor(DisplayCellEditor editor, int row, int column) {
        Object value = fModel.getElementAt(new Point(column, row));
        boolean isSelected = false;
        // The editor is always told the cell is not selected.
        Component comp = editor.getDisplayCellEditorComponent(this, value,
                isSelected, row, column);
        if (comp instanceof JComponent) {
            JComponent jComp = (JComponent) comp;
            // Focus traversal out of the editor returns to the display, unless the editor already
            // names a next component.
            if (jComp.getNextFocusableComponent() == null) {
                jComp.setNextFocusableComponent(this);
            }
            // ESCAPE and ENTER are bound on the editor itself, so they work while focus is
            // anywhere inside it.
            jComp.registerKeyboardAction(
                new CancelEditAction(this),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            jComp.registerKeyboardAction(
                new StopEditAction(this),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }
        return comp;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // paint one of the display elements
        // depending on the bounds of the optimal buffered screen area
        // draw only the defined elements
        /* iterate on all the display elements
         * if the element bounds contains the element,
         * then ask the elements cellRenderer for an
         * rendering element and add it to the display
         */
        Rectangle visibleRect = g.getClipBounds();
        // The clip is turned into a cell range so that only cells in the dirty area are visited.
        Point upperLeftCell = convertPointToCell(visibleRect.getLocation());
        Point lowerRightCell = convertPointToCell(
            new Point(visibleRect.x + visibleRect.width,
                visibleRect.y + visibleRect.height));
            // we may not exceed the exceed the borders of the display area,
            // but on the other hand we may give fewer cells than possible.
            // If so, large elements may be flipped out of one of the border lines
            // and should be repainted. Therefore we have to set the
            // lower right cell values carefully value
        lowerRightCell.x = Math.min(lowerRightCell.x, fModel.getDisplayDimension().width-1);
        lowerRightCell.y = Math.min(lowerRightCell.y, fModel.getDisplayDimension().height-1);
        // iterate over all visible cells
        for (int y = upperLeftCell.y; y <= lowerRightCell.y; y++) {
            // start with x of upper left or an enclosing element's x
            for (int x = upperLeftCell.x; x <= lowerRightCell.x;) {
                // Note: we start at the given x point, but we may be looking
                // for earlier x values as the current position because
                // the element might have been shifted out from this
                // position out of the clipping area
                Point currentCell = new Point(x, y);
                // Returns the bounds of the element covering this cell, which may start left of
                // the clip.
                Rectangle cellBounds = fModel.getElementBounds(currentCell);
                if (cellBounds.contains(currentCell)) {
                    // if this point is contained in its cell bounds (e.g. it is part
                    // of the cell bounds), then get the upper left corner of the cell bounds
                    // and get the element from this cell
                    // ask the model for the bounds of this element
                    // do the elements own coordinates think
                    // that this is the top left corner of the element ?
                    Rectangle cellArea = fModel.getElementBounds(currentCell);
                    // does the cellArea contain the focus point?
                    boolean hasFocus = cellArea.contains(fFocusPosition);
                    // get it
                    Object value = fModel.getElementAt(currentCell);
                    // ask the renderer for the rendering element
                    Rectangle cellDisplayBounds = getCellBounds(currentCell);
                    // The renderer receives the element's top-left as row and column, not the
                    // visited cell.
                    Component cellRendererComponent = this.getDisplayCellRenderer(currentCell)
                            .getDisplayCellRendererComponent(
                                    this,
                                    value,
                                    isCellSelected(currentCell),
                                    hasFocus,
                                    cellBounds.y,
                                    cellBounds.x);
                    // use a cached render pane to paint the renderer in it
                    // this removes the flicker effect.
                    this.getCellRendererPane().paintComponent(g,
                            (Component) cellRendererComponent, this,
                            cellDisplayBounds.x, cellDisplayBounds.y,
                            cellDisplayBounds.width, cellDisplayBounds.height,
                            true);
                }
                // Jump past the element so it is painted once per row. A zero width would stall
                // the loop, so step one cell instead.
                if (cellBounds.width > 0) {
                    // if this was a valid cell bounds, we can increase the
                    // x position with the difference
                    x = cellBounds.x + cellBounds.width;
                } else {
                    x++;
                }
            }
        }
        // The drop frame is drawn as two nested rectangles, trimmed by the trailing spacing. A
        // frame 3 cells wide is 63 pixels and is drawn 61 and 59 pixels wide.
        if (fDropRectangle != null) {
            g.setColor(Color.black);
            Rectangle r = new Rectangle(
                convertCellToPoint(fDropRectangle.getLocation()),
                convertCellDimensionToDisplayDimension(fDropRectangle.getSize()));
            g.drawRect(
                r.x,
                r.y,
                r.width - fInterCellSpacing.width - 1,
                r.height - fInterCellSpacing.height - 1);
            g.drawRect(
                r.x + 1,
                r.y + 1,
                r.width - fInterCellSpacing.width - 3,
                r.height - fInterCellSpacing.height - 3);
        }
    }

    private CellRendererPane getCellRendererPane() {
        if (fCellRendererPane == null) {
            fCellRendererPane = new CellRendererPane();
            // Added as a child once, so renderer components can be painted through it without
            // being added themselves.
            add(fCellRendererPane);
        }
        return fCellRendererPane;
    }

    /**
     * The editing state is defined by fCurrentCellEditor alone.
     */
    public boolean isEditing() {
        return fCurrentCellEditor != null;
    }
    public DisplayElement getFocusedElement() {
        if (fFocusPosition != null) {
            return fModel.getElementAt(fFocusPosition);
        }
        return null;
    }
    public void deleteCells(List cells) {
        getModel().deleteCells(cells);
        clearSelection();
    }
    /**
     * Tells if the given cell is currently selected
     */
    public boolean isCellSelected(Point location) {
        // The selection is the rectangle spanned by both ends, inclusive: start (3,1) and end
        // (1,2) give x 1, y 1, width 3, height 2. An element whose bounds overlap it counts as
        // selected, even if only partly covered. Without an end point, nothing is selected.
        if (fStartSelection != null && fEndSelection != null) {
            // constuct a rectangle from the start and end point
            Rectangle selectedArea =
                new Rectangle(
                    Math.min(fStartSelection.x, fEndSelection.x),
                    Math.min(fStartSelection.y, fEndSelection.y),
                    Math.abs(fEndSelection.x - fStartSelection.x)+1,
                    Math.abs(fEndSelection.y - fStartSelection.y)+1);
            // we are painting this element. get its rectangle
            Rectangle elementArea = fModel.getElementBounds(location);
            boolean selected = selectedArea.intersects(elementArea);
            return selected;
        } else {
            // no selection was ever started...
            return false;
        }
    }
    /**
     * edit the cell at the given row and column.
     * the editor must support editing the element at this position,
     * the element must be editable.
     * Returns true if editing was started.
     */
    public boolean editCellAt(int row, int column, EventObject e) {
        if (isEditing()) {
            if (!fCurrentCellEditor.stopCellEditing()) {
                return false;
            }
        }
        // row is the y and column the x cell coordinate. Both must lie inside fDisplayDimension,
        // which means 0..3 and 0..11 for the default 12 by 4 display.
        if (row < 0 || row >= fDisplayDimension.height ||
                column < 0 || column >= fDisplayDimension.width) {
            return false;
        }
        Point editedCellLocation = new Point(column, row);
        if (!fModel.isCellEditable(editedCellLocation)) {
            return false;
        }
        // The focus listener is registered once per editing session. removeEditor unregisters it
        // and nulls the field, so the next edit registers a fresh one.
        if (fEditorRemover == null) {
            KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            fEditorRemover = new CellEditorRemover(fm);
            fm.addPropertyChangeListener("permanentFocusOwner", fEditorRemover);
        }
        DisplayCellEditor editor = getDisplayCellEditor(editedCellLocation);
        // The editor is null when no allocator supplies one and none was set with setCellEditor,
        // and then editing does not start.
        if (editor != null && editor.isCellEditable(e)) {
            fCurrentEditorComp = prepareEditor(editor, row, column);
            if (fCurrentEditorComp == null) {
                // removeEditor also drops the focus listener registered above. fCurrentCellEditor
                // is still null, so nothing else is undone.
                removeEditor();
                return false;
            }
            Rectangle cellBounds = getCellBounds(editedCellLocation);
            fCurrentEditorComp.setBounds(cellBounds);
            add(fCurrentEditorComp);
            fCurrentEditorComp.setVisible(true);
            fCurrentEditorComp.requestFocus();
            fCurrentEditorComp.validate();
            fCurrentEditorComp.repaint();
            // isEditing becomes true only here, after the component is added and focused. The
            // listener is added last.
            fCurrentCellEditor = editor;
            fEditingPosition = new Point(column, row);
            editor.addCellEditorListener(this);
            return true;
        }
        return false;
    }

    /**
     * Builds the union of element bounds, in cells, of all listed cells. A null or empty list
     * gives a zero rectangle at the origin.
     */
    private Rectangle getEnclosingRectangle(List cells) {
        if (cells == null || cells.isEmpty()) {
            return new Rectangle(0, 0, 0, 0);
        } else {
            Rectangle enclosingRectangle = null;
            for (Iterator cellIterator = cells.iterator();
                cellIterator.hasNext();
                ) {
                Point cell = (Point) cellIterator.next();
                Rectangle cellBounds = fModel.getElementBounds(cell);
                if (enclosingRectangle == null) {
                    enclosingRectangle = cellBounds;
                } else {
                    enclosingRectangle =
                        enclosingRectangle.union(cellBounds);
                }
            }
            return enclosingRectangle;
        }
    }

    public void removeEditor() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().
                removePropertyChangeListener("permanentFocusOwner",
                        fEditorRemover);
        fEditorRemover = null;
        if (fCurrentCellEditor != null) {
            fCurrentCellEditor.removeCellEditorListener(this);
            if (fCurrentEditorComp != null) {
                fCurrentEditorComp.setVisible(false);
                requestFocus();
            }
            // The repaint area is taken from fEditingPosition before that field is cleared below.
            Rectangle cellRect = getCellBounds(fEditingPosition);
            fCurrentCellEditor = null;
            fEditingPosition = null;
            fCurrentEditorComp = null;
            repaint(cellRect);
            validate();
        }
    }

    public void editingCanceled(ChangeEvent e) {
        removeEditor();
    }
    public void editingStopped(ChangeEvent e) {
        // The value must be written while fEditingPosition still holds the edited cell, because
        // removeEditor clears it.
        DisplayCellEditor editor = fCurrentCellEditor;
        if (editor != null) {
            DisplayElement  value = (DisplayElement) editor.getCellEditorValue();
            fModel.setElementAt(value, fEditingPosition);
            removeEditor();
        }
    }

    /**
     * Converts pixel location (e.g. mouse click event coordinates to cell coordinates
     * @param pixelLocation - the pixel location to convert.
     **/
    public Point convertPointToCell(Point pixelLocation) {
        // Integer division maps a pixel to the cell whose area, including its trailing spacing,
        // contains it. Pixel (45, 40) with 20 by 30 cells and spacing 1 gives cell (2, 1).
        return new Point(
            pixelLocation.x / (fCellDimension.width + fInterCellSpacing.width),
            pixelLocation.y / (fCellDimension.height + fInterCellSpacing.height));
    }
    /**
     * Converts cell coordinates to pixel location (e.g. mouse click event coordinates
     * @param cellLocation - the cell location to convert.
     **/
    protected Point convertCellToPoint(Point cellLocation) {
        return new Point(
            cellLocation.x * (fCellDimension.width + fInterCellSpacing.width),
            cellLocation.y * (fCellDimension.height + fInterCellSpacing.height));
    }

    /**
     * convert the dimension of a cell rectangle to
     * the dimension of the display width and height.
     */
    protected Dimension convertCellDimensionToDisplayDimension(Dimension cellDimension) {
        // Unlike getCellBounds, this includes the trailing spacing of every cell.
        return new Dimension(
            cellDimension.width * (fCellDimension.width + fInterCellSpacing.width),
            cellDimension.height * (fCellDimension.height + fInterCellSpacing.height));
    }

    /**
     * move the focus with the given deltas in x - and y-direction
     */
    public void moveFocus(
        int dx,
        int dy,
        boolean extendSelection,
        boolean deleteElement) {
        // stop or cancel editing...
        if (fCurrentCellEditor != null) {
            // An editor that refuses to stop is cancelled, so moving always ends the edit.
            if (!fCurrentCellEditor.stopCellEditing()) {
                fCurrentCellEditor.cancelCellEditing();
            }
        }
        // get the focus element
        Rectangle cellBounds = fModel.getElementBounds(fFocusPosition);
        // up
        if (dy == -1) {
            // Moves are measured from the edges of the focused element, so a multi-cell element is
            // crossed in one step: moving right from an element at x 2, 3 wide, reaches x 5.
            // Results are clamped to the display. fFocusPosition is changed in place, so any field
            // sharing this Point sees the change. With deleteElement, the focus then snaps to the
            // element's top-left and that element is removed.
            fFocusPosition.y = Math.max(cellBounds.y - 1, 0);
        }
        // down
        if (dy == 1)
            fFocusPosition.y =
                Math.min(
                    cellBounds.y + cellBounds.height,
                    fDisplayDimension.height - 1);
        // right
        if (dx == 1)
            fFocusPosition.x =
                Math.min(
                    cellBounds.x + cellBounds.width,
                    fDisplayDimension.width - 1);
        // left
        if (dx == -1)
            fFocusPosition.x = Math.max(cellBounds.x - 1, 0);
        // delete the content
        if (deleteElement) {
            // get the real position of the element
            fFocusPosition =
                fModel.getElementBounds(fFocusPosition).getLocation();
            // erase the element at fFocusPosition
            fModel.deleteElement(fFocusPosition);
        }
        // repair selection
        if (extendSelection) {
            // Extending keeps the selection start and moves only its end. Otherwise the selection
            // collapses onto the focus. In insert mode the end is null, which isCellSelected
            // treats as no selection.
            fEndSelection = new Point(fFocusPosition);
        } else {
            if (!fInsertMode) {
                // repair after normal cursor move...
                fStartSelection = new Point(fFocusPosition);
                fEndSelection = new Point(fFocusPosition);
            } else {
                fStartSelection = new Point(fFocusPosition);
                fEndSelection = null;
            }
        }
        
        repaint();
    }
    /**
     * @return Returns the interCellSpacing.
     */
    public Dimension getInterCellSpacing() {
        return fInterCellSpacing;
    }
    /**
     * @param interCellSpacing The interCellSpacing to set.
     */
    public void setInterCellSpacing(Dimension interCellSpacing) {
        this.fInterCellSpacing = interCellSpacing;
    }
    
    public void moveFocusTo(Point cell, boolean extendSelection) {
        // A copy is stored, so later in-place moves leave the caller's point alone.
        fFocusPosition = new Point(cell);
        if (extendSelection) {
            fEndSelection = new Point(cell);
        } else {
            if (!fInsertMode) {
                // repair after normal cursor move...
                fStartSelection = new Point(fFocusPosition);
                fEndSelection = new Point(fFocusPosition);
            } else {
                // after insert move: focus will be set, but
                // no selection is possible...
                fStartSelection = new Point(fFocusPosition);
                fEndSelection = null;
            }
        }
        repaint();    
    }
    
    /**
     * @return Returns the fFocusPosition.
     */
    public Point getFocusPosition() {
        return fFocusPosition;
    }
    /**
     * @param focusPosition The fFocusPosition to set.
     */
    public void setFocusPosition(Point focusPosition) {
        // Stored as given, and moveFocus changes this point's fields in place.
        fFocusPosition = focusPosition;
    }
    /**
     * @return Returns the displayDimension.
     */
    public Dimension getDisplayDimension() {
        return fDisplayDimension;
    }
    /**
     * @param displayDimension The displayDimension to set.
     */
    public void setDisplayDimension(Dimension displayDimension) {
        this.fDisplayDimension = displayDimension;
    }
    /**
     * Clear the selection.
     * The start of selection is set to the focus point and the end
     * of selection is set to null.
     * A painting of the Component will be invoked.
     */
    public void clearSelection() {
        // The start shares the focus Point object, so it follows moveFocus's in-place changes
        // until it is replaced.
        fStartSelection = fFocusPosition;
        fEndSelection = null;
        repaint();
    }
    /**
     * @return Returns the defaultInsertElement.
     */
    public DisplayElement getDefaultInsertElement() {
        return fDefaultInsertElement;
    }
    /**
     * @param defaultInsertElement The defaultInsertElement to set.
     */
    public void setDefaultInsertElement(DisplayElement defaultInsertElement) {
        this.fDefaultInsertElement = defaultInsertElement;
    }
    /**
     * @return Returns the model.
     */
    public DisplayModel getModel() {
        return fModel;
    }
    /**
     * Set the model for this display
     * Setting a new model completely changes the
     * display content. 
     * Only two dimensional models can be handled
     * by this display implementation.
     */
    public void setModel(DisplayModel model) {
        // cleanup old one, the focus and the selection
        clearSelection();
        // Focus and selection are reset so they carry no positions from the old model.
        setFocusPosition(new Point(0,0));
        
        if (this.fModel != null) {
            fModel.removeDisplayModelListener(this);
        }
        this.fModel = model;
        // fDisplayDimension follows the new model. Bounds checks, selection and painting all read
        // it.
        if (this.fModel != null) {
            // adjust the local dimensions with the model dimensions...
            this.fDisplayDimension = fModel.getDisplayDimension(); 
            fModel.addDisplayModelListener(this); 
        }
        repaint();
    }

    public void displayModelChanged(final DisplayModelEvent displayModelEvent) {
        // Events of type 1 reload the whole model through setModel, which resets focus and
        // selection and re-reads the dimension. Other events repaint only the changed area.
        if (displayModelEvent.getType() == 1) {
            setModel(getModel());
        } else {
            Runnable r = new Runnable() {
                public void run() {
                    Rectangle modelArea =
                        displayModelEvent.getArea();
                    if (modelArea != null) {
                        Rectangle displayArea =
                            new Rectangle(
                                convertCellToPoint(
                                    modelArea.getLocation()),
                                convertCellDimensionToDisplayDimension(
                                    modelArea.getSize()));
                        repaint(displayArea);
                    } else {
                        // Events without an area repaint the whole display.
                        repaint();
                    }
                }
            };
            // The repaint is queued on the event thread. The area is converted from cells to
            // pixels: (2,1) with size 3 by 1 becomes pixels (42,31) with size 63 by 31.
            SwingUtilities.invokeLater(r);
        }
    }
    /**
     * @return Returns the dragEnabled.
     */
    public boolean isDragEnabled() {
        return fDragEnabled;
    }
    
    public Border getFocusBorder(){
        // The table focus highlight border is used while the display holds focus, and a darker
        // yellow line otherwise.
        if (hasFocus()){
            return 
                UIManager.getBorder("Table.focusCellHighlightBorder");
        }else{      
            return BorderFactory.createLineBorder(Color.yellow.darker());
        }   
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.fDragEnabled = dragEnabled;
        // The transfer handler is installed whether or not drag is enabled. mousePressed and
        // mouseDragged check isDragEnabled before exporting.
        setTransferHandler(new DisplayElementTransferHandler(this));
    }
    public void setDropEnabled(boolean dropEnabled) {
        if (dropEnabled) {
            // The DropTarget attaches itself to this component. Passing false installs nothing and
            // leaves an existing target in place.
            new DropTarget(this, new DisplayDropTarget());
        }
    }
    /**
     * @return A list with Point objects.
     */
    public List getSelectedCells() {
        // Walks the display like paintComponent, jumping over each element, so an element
        // contributes at most one point per row. The returned points are copies.
        ArrayList selectedCells = new ArrayList();
        
        // iterate on all the cells
        for (int y = 0; y < fDisplayDimension.height; y++) {
        // start with x of the row or an enclosing element's x
        for (int x = 0; x < fDisplayDimension.width;) {
            Point currentCell = new Point(x, y);
            Rectangle cellBounds = fModel.getElementBounds(currentCell);
            if (cellBounds.contains(currentCell)) {
                if (isCellSelected(currentCell)) {
                    selectedCells.add(new Point(currentCell)); 
                }
            }
            // A zero width would stall the loop, so step one cell instead.
            if (cellBounds.width > 0) {
                // if this was a valid cell bounds, we can increase the
                // x position with the difference
                x = cellBounds.x + cellBounds.width;
            } else {
                x++;
            }
        }
        }
        return selectedCells;
    }
    
    public String getToolTipText(MouseEvent event) {
        Point cell = convertPointToCell(event.getPoint());
        // Pointer positions outside the display get no tooltip.
        if (!new Rectangle(new Point(0, 0), fDisplayDimension).contains(
            cell)) {
                // out of display bounds.
                return null;
            }
        DisplayElement displayElement = 
            getModel().getElementAt(cell);
        if (displayElement != null && fToolTipProvider != null) {
            return fToolTipProvider.getToolTipText(this, displayElement);
        }
        // Falls back to the component's own text, which setToolTipProvider sets.
        return super.getToolTipText(event);
    }

    public boolean isInsertMode() {
        return fInsertMode;
    }

    public void setInsertMode(boolean insertMode) {
        boolean fOldMode = this.fInsertMode;
        this.fInsertMode = insertMode;
        // No event is fired when the mode does not change.
        firePropertyChange("insertMode", fOldMode, this.fInsertMode);
    }
    /**
     * gets the upper left corner of the selection.
     * If there is no selection (no end selection is set),
     * then null is returned.
     */
    protected Point getSelectionStart() {
        // Null whenever either end is missing, as right after clearSelection or in insert mode.
        if (fStartSelection != null && fEndSelection != null) {
            Point selectionStart =
                new Point(            
                    Math.min(fStartSelection.x, fEndSelection.x),
                    Math.min(fStartSelection.y, fEndSelection.y)); 
            return selectionStart;
        } else {
            return null;
        }
    }
    /**
     * @return Returns the displayCellEditorAllocator.
     */
    public DisplayCellEditorAllocator getDisplayCellEditorAllocator() {
        return fDisplayCellEditorAllocator;
    }
    /**
     * @param displayCellEditorAllocator The displayCellEditorAllocator to set.
     */
    public void setDisplayCellEditorAllocator(
        DisplayCellEditorAllocator displayCellEditorAllocator) {
        this.fDisplayCellEditorAllocator = displayCellEditorAllocator;
    }
    /**
     * Selects all cells of the display.
     */
    public void selectAll() {
        fStartSelection = new Point(0, 0);
        // Uses the display's dimension, not the model's.
        fEndSelection =
            new Point(
                fDisplayDimension.width - 1,
                fDisplayDimension.height - 1);
        repaint();
    }
    /**
     * @return Returns the displayToolTipProvider.
     */
    public DisplayToolTipProvider getToolTipProvider() {
        return fToolTipProvider;
    }
    /**
     * @param toolTipSupplier The displayToolTipProvider to set.
     */
    public void setToolTipProvider(
        DisplayToolTipProvider toolTipSupplier) {
            
        // needs this to get the tooltips on all - even the empty - cells
        setToolTipText("dummy");
            
        // Setting any tooltip text above registers the display with the tooltip manager, so
        // getToolTipText(MouseEvent) is asked for every cell. That text is also what cells without
        // an element or provider show.
        this.fToolTipProvider = toolTipSupplier;
    }
}
