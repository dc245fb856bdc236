/*
 * Renders a grid of cells from a CharsetDisplayModel and lets the user move focus, select, edit,
 * copy, paste and drag those cells. Painting walks each row by element bounds, first a background
 * pass and then a pass for elements flagged as shown on top, and hands each cell to a renderer
 * chosen by the element's class. Key bindings run NavigationalAction commands, while unbound typed
 * characters go through KeyHandler into an in-place cell editor. Mouse presses set the focus and
 * selection or arm a drag, which DisplayElementTransferHandler exports and DisplayDropTarget
 * places. The focus position and the start and end selection points are shared by all these
 * handlers, and changes to them fire focus, selection and editing events to registered listeners.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.IncrementableIntegerJTextField;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.panel.MessageEditorPanel;
import DE.allevel.ad.logo.model.panel.StaticModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.ZoomScaleUtil;
import DE.allevel.ad.udf.UDFParameterItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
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
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

/**
 * The display registers itself as listener on its current cell editor, so the editor stopping or
 * cancelling comes back to editingStopped or editingCanceled here. It also registers with its
 * model, so model changes arrive at displayModelChanged and lead to repaints.
 */
public class LogoDisplay extends JComponent implements CellEditorListener,DisplayModelListener
{
    /**
     * Non-null exactly while a cell is being edited, which is all that isEditing tests. editCellAt
     * sets it last, and removeEditor clears it.
     */
    protected DisplayCellEditor fCurrentCellEditor;

    /**
     * Component returned by the current editor and added as a child at the edited cell's pixel
     * bounds; KeyHandler forwards the typed key that opened the editor to it.
     */
    protected Component fCurrentEditorComp;

    /**
     * Focus-manager listener that ends an edit when focus leaves the display; created on the first
     * edit and unregistered and nulled again in removeEditor.
     */
    protected CellEditorRemover fEditorRemover;

    /**
     * Cell being edited, as (column, row). editingStopped stores the editor value here, and
     * removeEditor repaints its bounds.
     */
    protected Point fEditingPosition;

    /**
     * Carries a set of cell locations for drag and drop or for the clipboard. The payload is one
     * Hashtable keyed "LogoDisplay", "cells" and, for copies, "elements". DisplayDropTarget reads
     * the first two keys back, so they must stay in step with it.
     */
    public static class CellsTransferable implements Transferable
    {
	/**
	 * The same Hashtable is returned for the custom flavor and changed by the setters, so a reused
	 * instance always hands out its latest cells and elements.
	 */
	private Hashtable fData;
	private List fCells;
	private DataFlavor fCellListDataFlavor;

	public CellsTransferable()
	{
	    try
	    {
		// Declares java.util.List as representation class; the constructor throws
		// ClassNotFoundException only if that class cannot be loaded, which would leave the flavor
		// null.
		fCellListDataFlavor = new DataFlavor("application/x-java-logo-display-cells;class=java.util.List");
	    }
	    catch (ClassNotFoundException e)
	    {
		e.printStackTrace();
	    }
	    fData = new Hashtable();
	}

	/**
	 * Keeps the source display next to the cells so a drop target can tell a move inside one
	 * display from a move between two displays.
	 */
	public CellsTransferable(List cells, LogoDisplay logoDisplay)
	{
	    try
	    {
		fCellListDataFlavor = new DataFlavor("application/x-java-logo-display-cells;class=java.util.List");
	    }
	    catch (ClassNotFoundException e)
	    {
		e.printStackTrace();
	    }
	    fCells = cells;
	    fData = new Hashtable();
	    fData.put("LogoDisplay", logoDisplay);
	    fData.put("cells", fCells);
	}

	/**
	 * The custom flavor yields the whole Hashtable, the string flavor yields text built from the
	 * elements, and every other flavor raises UnsupportedFlavorException.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
	    if (flavor.equals(fCellListDataFlavor))
	    {
		return fData;
	    }
	    else if (flavor.equals(DataFlavor.stringFlavor))
	    {
	        return getStringData();
	    }
	    else
	    {
		throw new UnsupportedFlavorException(flavor);
	    }
	}

	/**
	 * The two flavors listed here are the same two accepted by isDataFlavorSupported and
	 * getTransferData.
	 */
	public DataFlavor[] getTransferDataFlavors()
	{
	    return new DataFlavor[]
	    {
		    fCellListDataFlavor, DataFlavor.stringFlavor
	    };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
	    if ((flavor.equals(fCellListDataFlavor)) || (flavor.equals(DataFlavor.stringFlavor)))
		return true;
	    else
		return false;
	}
		
	/**
	 * Builds text from the "elements" list, which only createClipboardTransferable fills in;
	 * without it the result is empty. Null entries become a space and the result is trimmed, so
	 * elements printing as A and B in the order [null, A, null, B] give " A B", trimmed to "A B".
	 */
	private String getStringData(){
	    StringBuffer ret = new StringBuffer("");
	    if(fData!=null && fData.get("elements")!=null){
		DisplayElement element;
		Iterator elements = ((List)fData.get("elements")).iterator();
		while(elements.hasNext()){
		    element = (DisplayElement)elements.next();
		    if(element==null){
			ret.append(" ");
		    }else{
			ret.append(element.toString());
		    }
		}
	    }
	    return ret.toString().trim();
	}
	
	/**
	 * These setters let DisplayElementTransferHandler reuse one clipboard instance and replace its
	 * source display, cells and elements on each copy.
	 */
	public void setCells(List cells){
	    fData.put("cells", cells);
	}
	
	public void setElements(List elements)
	{
	    fData.put("elements", elements);
	}

	public void setLogoDisplay(LogoDisplay fLogoDisplay)
	{
	    fData.put("LogoDisplay", fLogoDisplay);
	}
    }

    /**
     * Wraps one DisplayElement under the JVM-local object reference MIME type; DisplayDropTarget
     * checks for this flavor first and places the element with dropDisplayElement.
     */
    public static class DisplayElementTransferable implements Transferable
    {
	private DisplayElement fDisplayElement;
	private DataFlavor fDisplayElementDataFlavor;

	public DisplayElementTransferable(DisplayElement displayElement)
	{
	    try
	    {
		fDisplayElementDataFlavor = new DataFlavor("application/x-java-jvm-local-objectref");
	    }
	    catch (ClassNotFoundException e)
	    {
		e.printStackTrace();
	    }
	    fDisplayElement = displayElement;
	}

	/**
	 * Only the single object-reference flavor is served; any other flavor raises
	 * UnsupportedFlavorException.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
	    if (flavor.equals(fDisplayElementDataFlavor))
		return fDisplayElement;
	    else
		throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors()
	{
	    return new DataFlavor[]
	    {
		fDisplayElementDataFlavor
	    };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
	    return flavor.equals(fDisplayElementDataFlavor);
	}
    }

    /**
     * Repaints on focus gain and loss so painting that depends on hasFocus(), such as
     * getFocusBorder, is brought up to date.
     */
    protected class FocusHandler extends FocusAdapter
    {

	public void focusGained(FocusEvent e)
	{
	    repaint();
	}

	public void focusLost(FocusEvent e)
	{
	    repaint();
	}
    }

    /**
     * Turns typed characters into in-place edits. A key not bound in this display's input maps
     * first replaces a multi-cell selection, in insert mode places the default element, then opens
     * the editor on the focused element and forwards the key to it.
     */
    protected class KeyHandler extends KeyAdapter
    {

	public void keyTyped(KeyEvent e)
	{
	    //If it's a meta key (CTRL + X or whatever), do nothing
	    if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0)
		return;
	    // Keys bound in either input map are left to their actions, so one keystroke never both
	    // runs an action and starts an edit.
	    KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(e);


	    InputMap map = getInputMap(JComponent.WHEN_FOCUSED);
	    // The delete character is left out here so it cannot open an editor.
	    if (keyStroke.getKeyChar() == KeyEvent.VK_DELETE)
		return;
	    if (map != null && map.get(keyStroke) != null)
		return; //the action will handle the event

	    map = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	    if (map != null && map.get(keyStroke) != null)
		return; //the action will handle the event

	    //Do nothing if the key is Enter
	    if (e.getKeyChar() == '\r')
		return;

	    handlerSelection();

	    // Editing starts at the top-left cell of the element under focus, so typing inside a wide
	    // element edits from its origin.
	    Point editedCellLocation = fModel.getElementBounds(fFocusPosition).getLocation();

	    // In insert mode the default element is placed first; if the model refuses it (returns
	    // false), the typed key is dropped.
	    if (fInsertMode)
		if (!fModel.setElementAt(getDefaultInsertElement(), editedCellLocation))
		    return;

	    // No editor is opened when the model reports an x or y of -1 or an edit is already
	    // running; if editCellAt refuses, the key is dropped.
	    if (editedCellLocation.x != -1 && editedCellLocation.y != -1 && !isEditing())
		if (!editCellAt(editedCellLocation.y, editedCellLocation.x, e))
		    return;

	    Component editorComp = fCurrentEditorComp;
	    
	    // Re-delivers the typed event to the new editor so the character that opened it is not
	    // lost. A binding in the editor's own input maps runs as an action and consumes the event;
	    // without a binding the event is dispatched to the component directly.
	    if (isEditing() && editorComp != null)
	    {
		if (editorComp instanceof JComponent)
		{
		    JComponent component = (JComponent) editorComp;
		    map = component.getInputMap(JComponent.WHEN_FOCUSED);
		    Object binding = (map != null) ? map.get(keyStroke) : null;
		    if (binding == null)
		    {
			map = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			binding = (map != null) ? map.get(keyStroke) : null;
		    }
		    if (binding != null)
		    {
			ActionMap am = component.getActionMap();
			Action action = (am != null) ? am.get(binding) : null;
			if (action != null)
			    if (SwingUtilities.notifyAction(action, keyStroke, e, component,
				e.getModifiers()))
				e.consume();
		    }
		    else
		    {
			component.dispatchEvent(e);
		    }
		}
	    }
	}

	/**
	 * With more than one cell selected, typing replaces the selection: focus goes to the
	 * selection's top-left element, the model deletes the selected cells, and the selection
	 * collapses onto the focus.
	 */
	protected void handlerSelection()
	{
	    List selectedCells = getSelectedCells();
	    if (selectedCells.size() > 1)
	    {
		setFocusPosition(fModel.getElementBounds(getSelectionStart()).getLocation());
		fModel.deleteCells(selectedCells);
		clearSelection();
	    }
	}
    }

    /**
     * One instance serves as both mouse and motion listener. A press on the focused element or
     * inside the selection only arms drag mode, and the drag that follows exports data instead of
     * changing the selection.
     */
    protected class MouseHandler extends MouseAdapter implements MouseMotionListener
    {

	/**
	 * Set by mousePressed on the focused or selected area when dragging is enabled, and cleared on
	 * the next plain press or on release.
	 */
	private boolean fDragNDropMode;

	/**
	 * A running edit is committed, or cancelled if the editor refuses, before export so the editor
	 * component does not stay open while cells move.
	 */
	public void mouseDragged(final MouseEvent e)
	{
	    if (fDragNDropMode)
	    {
		TransferHandler th = getTransferHandler();
		if (isEditing() && !fCurrentCellEditor.stopCellEditing())
		    fCurrentCellEditor.cancelCellEditing();
		if (th != null && isDragEnabled())
		{
		    th.exportAsDrag(LogoDisplay.this, e, TransferHandler.MOVE);
		    return;
		}
	    }
	    // The bounds test is in cell units against fDisplayDimension: on a 20x4 display, cell (20,
	    // 2) is rejected and cell (19, 3) accepted.
	    Point cellLoaction = convertPointToCell(e.getPoint());
	    if (!new Rectangle(new Point(0, 0), fDisplayDimension).contains(cellLoaction))
	    {
		return;
	    }
	    // The selection end snaps to the origin of the element under the pointer; once the pointer
	    // leaves the focused element, the start is reset to the focus cell, so the drag is
	    // anchored at the focus.
	    Point currentCell = fModel.getElementBounds(cellLoaction).getLocation();
	    setEndSelection(currentCell);
	    if (!currentCell.equals(fFocusPosition))
		setStartSelection(new Point(fFocusPosition));
	    repaint();
	}

	public void mouseMoved(MouseEvent e)
	{

	}

	/**
	 * Requests keyboard focus first so that key bindings work right after a click.
	 */
	public void mousePressed(MouseEvent e)
	{
	    if (!hasFocus())
		requestFocus();
	    Point clickedCell = convertPointToCell(e.getPoint());
	    if (!new Rectangle(new Point(0, 0), fDisplayDimension).contains(clickedCell))
	    {
		return;
	    }
	    // A single press on the focused element or in the selection leaves both untouched for a
	    // possible drag. Example: focus at (3,0) in an element covering (3,0)-(5,0); pressing
	    // (4,0) keeps the focus and arms drag mode when a transfer handler is set and drag is
	    // enabled.
	    if (e.getClickCount() < 2 && ((fFocusPosition != null && fModel.getElementBounds(fFocusPosition).contains(clickedCell)) || isCellSelected(clickedCell)))
	    {
		TransferHandler th = getTransferHandler();
		if (th != null && isDragEnabled())
		    fDragNDropMode = true;
		return;
	    }

	    fDragNDropMode = false;
	    // Shift-press extends the selection: the anchor stays at the existing start, or the focus
	    // cell if there is none, while the end and focus move to the clicked cell.
	    if (e.isShiftDown())
	    {
		if (getStartSelection() == null)
		    setStartSelection(fFocusPosition.getLocation());
		setEndSelection(clickedCell);
		setFocusPosition(fModel.getElementBounds(clickedCell).getLocation());
		repaint();
		return;
	    }
	    // A plain press selects the whole clicked element, from its top-left to its bottom-right
	    // cell: an element at (2,1) with width 3 and height 1 gives start (2,1) and end (4,1).
	    Rectangle selectArea = fModel.getElementBounds(clickedCell);
	    setFocusPosition(selectArea.getLocation());
	    setStartSelection(selectArea.getLocation());
	    setEndSelection(new Point(selectArea.x + selectArea.width - 1, selectArea.y + selectArea.height - 1));
	    // The previous cell's edit is committed, or cancelled if it refuses, before the new focus
	    // takes effect.
	    if (isEditing() && !fCurrentCellEditor.stopCellEditing())
		fCurrentCellEditor.cancelCellEditing();
	    repaint();
	    // A double click opens an editor only for cells with an element-specific editor; cells
	    // using no editor or the default editor are edited by typing through KeyHandler instead.
	    if (e.getClickCount() == 2)
	    {
		if (getDisplayCellEditor(fFocusPosition) == null)
		    return;
		if (getDisplayCellEditor(fFocusPosition) == fDefaultCellEditor)
		    return;
		editCellAt(fFocusPosition.y, fFocusPosition.x, e);
	    }
	}
	
	public void mouseClicked(MouseEvent e)
	{
	    super.mouseClicked(e);
	    handleClicks(e);
	}
	
	/**
	 * On a double click with a message parameter present, the element under the pointer gets a
	 * MouseClickEditorVisitor through its acceptEditor method, so what happens depends on the
	 * element's type.
	 */
	protected void handleClicks(MouseEvent e)
	{
	    if(2==e.getClickCount())
	    {
		// getWiringDiagram walks through the message parameter, so it is reached only after this
		// check.
		if(fModel.getMessageParameter() == null)
		    return;
		
		Point clickedCell = convertPointToCell(e.getPoint());
		DisplayElement element = fModel.getElementAt(clickedCell);
	    
		EditorVisitor mouseClickEditorVisitor=new MouseClickEditorVisitor(LogoDisplay.this,getWiringDiagram());
		if(null != element)
		{
		    element.acceptEditor(mouseClickEditorVisitor);
		}
	    }
	}

	public void mouseReleased(MouseEvent e)
	{
	    fDragNDropMode = false;
	}
	
	
    }
    
    /**
     * One action class backs every key binding of the display. The named constructor picks a
     * command by actionName; the (dx, dy, extend) constructor sets a name that matches no command,
     * so those actions fall through to moveFocus. The source of each ActionEvent must be the
     * LogoDisplay.
     */
    private static class NavigationalAction extends AbstractAction
    {

        protected int dx;

        protected int dy;

        protected boolean extend;

        protected String actionName;

        /**
         * Created only by the named constructor; the copy command uses it to build the clipboard
         * transferable.
         */
        protected DisplayElementTransferHandler th;

        protected NavigationalAction(int dx, int dy, boolean extend)
        {
            this.dx = dx;
            this.dy = dy;
            this.extend = extend;
            actionName="";
        }

        protected NavigationalAction(String actionName)
        {
            this.actionName = actionName;
            this.th = new DisplayElementTransferHandler();
        }

        public void actionPerformed(ActionEvent e)
        {

            LogoDisplay logoDisplay = (LogoDisplay) e.getSource();

            // Any running edit is committed first; if the editor refuses to stop, the key does
            // nothing.
            if (logoDisplay.isEditing() && !logoDisplay.fCurrentCellEditor.stopCellEditing())
                return;

            // Escape has no effect beyond committing a running edit above.
            if (actionName.equalsIgnoreCase("escape"))
            {
                return;
            }
            else if (actionName.equalsIgnoreCase("selectAll"))
            {

                logoDisplay.selectAll();
                return;
            }
            else if (actionName.equalsIgnoreCase("copy"))
            {
                // Copy is refused with a warning when any non-empty selected cell holds an element
                // other than a TextDisplayElement.
                if(checkParameterExist(logoDisplay))
                {
                    (new LogoError(null,"dialog.message.parameter.notSupportCopyPaste",
                            "Parameter doesn't support copy paste.",JOptionPane.WARNING_MESSAGE,LogoError.OK)).display();
                    return;
                }
                // The handler reuses one clipboard transferable and refreshes its source, cells
                // and elements before it is put on the system clipboard.
                Transferable cellsTransferable = th.createClipboardTransferable(logoDisplay);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(cellsTransferable, null);

                return;
            }
            else if (actionName.equalsIgnoreCase("paste"))
            {
                // Paste is left to the model at the focus cell; when the model reports failure,
                // the conflict dialog offers manual editing with the clipboard contents.
                if(!logoDisplay.getModel().isCopyPasteSupported()) 
                    return;
                
                Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(
                    null);
                
                if (!logoDisplay.getModel().paste(contents, logoDisplay.getFocusPosition()))
                {
                    logoDisplay.showManualEditPanel(true,null,null,null);
                }
                return;

            }
            else if (actionName.equalsIgnoreCase("insert"))
            {
                // Toggles insert mode. If there is no selection or only a single point, the
                // selection collapses onto the focus cell in insert mode, or both ends become null
                // otherwise; a larger selection is left as it is.
                logoDisplay.setInsertMode(!logoDisplay.isInsertMode());
                Point selectedCell = (logoDisplay.fInsertMode) ? new Point(logoDisplay.fFocusPosition)
                    : null;
                if (logoDisplay.getStartSelection() == null || (logoDisplay.getStartSelection() != null && (logoDisplay
                    .getStartSelection()).equals(logoDisplay.getEndSelection())))
                {
                    logoDisplay.setStartSelection(selectedCell);
                    logoDisplay.setEndSelection(selectedCell);
                }
                logoDisplay.repaint();
                return;
            }
            else if (actionName.equalsIgnoreCase("home"))
            {
                // Jumps to column 0 of the current row and collapses the selection there.
                Point homePosition = new Point(0, logoDisplay.getFocusPosition().y);
                logoDisplay.moveFocusTo(homePosition, false);
                return;
            }
            else if (actionName.equalsIgnoreCase("end"))
            {
                // Jumps to the last column of the current row, for example column 19 on a
                // 20-column display.
                Point homePosition = new Point(logoDisplay.getDisplayDimension().width - 1,
                    logoDisplay.getFocusPosition().y);
                logoDisplay.moveFocusTo(homePosition, false);
                return;
            }
            else if (actionName.equalsIgnoreCase("enter"))
            {
                // Goes to column 0 of the next row, clamped to the last row: on a 4-row display,
                // Enter on row 3 stays on row 3.
                Point enterPosition = new Point(0, Math
                    .min(logoDisplay.getDisplayDimension().height - 1, logoDisplay
                        .getFocusPosition().y + 1));
                logoDisplay.moveFocusTo(enterPosition, false);
                return;
            }
            else if (actionName.equalsIgnoreCase("delete"))
            {

                // If a range of elements is selected, delete them

                List selectedCells = logoDisplay.getSelectedCells();

                // Focus moves to the top-left of the rectangle covering the selection before those
                // cells are removed, so it rests where the deleted content began; if the model
                // refuses the delete, the conflict dialog opens.
                logoDisplay.setFocusPosition(logoDisplay.getModel().getSelectedRectangle(
                    selectedCells).getLocation());

                if (!logoDisplay.getModel().deleteCells(selectedCells))
                {
                    logoDisplay.showManualEditPanel(false,null,null,null);
                }

                logoDisplay.clearSelection();

                return;
            }
            else if (actionName.equalsIgnoreCase("backspace"))
            {
                // Steps the focus one element to the left and deletes the element found there; at
                // column 0 the focus stays put, so the element at the focus itself is deleted.
                logoDisplay.moveFocus(-1, 0, false);
                logoDisplay.getModel().deleteElement(logoDisplay.getFocusPosition());
                return;
            }
            else
                logoDisplay.moveFocus(dx, dy, extend);
            return;
        }
        
        /**
         * Returns true at the first selected cell that holds anything other than a
         * TextDisplayElement; empty cells are skipped, so a selection of only empty cells returns
         * false.
         */
        private boolean checkParameterExist(LogoDisplay logoDisplay)
        {
            List selectedCells = logoDisplay.getSelectedCells();
            Iterator cellsIterator = selectedCells.iterator();
            DisplayElement element;
            while (cellsIterator.hasNext())
            {
                element = logoDisplay.getModel().getElementAt((Point)cellsIterator.next());
                if(element == null)
                    continue;
                
                if(!(element instanceof TextDisplayElement))
                {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Bound to Escape on the editor component by prepareEditor; the cancel reaches editingCanceled
     * through the listener this display registered.
     */
    protected class CancelEditAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent ae)
        {
            if (fCurrentCellEditor != null)
                fCurrentCellEditor.cancelCellEditing();
        }
    }

    /**
     * Bound to Enter on the editor component by prepareEditor; stopping reaches editingStopped
     * through the registered listener, where the value is stored in the model.
     */
    protected class StopEditAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent ae)
        {
            if (fCurrentCellEditor != null)
                fCurrentCellEditor.stopCellEditing();
        }
    }

    /**
     * Transfer handler for drags and copies: a drag builds a fresh CellsTransferable from the
     * current selection, while copies reuse one held instance whose fields are replaced on each
     * call.
     */
    protected static class DisplayElementTransferHandler extends TransferHandler
    {
	private CellsTransferable clipboardTransferable;

	protected Transferable createTransferable(JComponent c)
	{
	    if (c instanceof LogoDisplay)
		return createTransferableFromLogoDisplay((LogoDisplay) c);

	    return null;
	}

	/**
	 * Falls back to the focus cell when the selection list is empty, so a drag always carries at
	 * least one cell.
	 */
	private Transferable createTransferableFromLogoDisplay(LogoDisplay logoDisplay)
	{
	    List selectedCells = logoDisplay.getSelectedCells();
	    if (selectedCells.isEmpty())
	    {
		selectedCells.add(logoDisplay.getFocusPosition());
	    }
	    return new CellsTransferable(selectedCells, logoDisplay);
	}

	/**
	 * Also resolves the selected cells to their elements so the string flavor has text to produce.
	 */
	public Transferable createClipboardTransferable(LogoDisplay logoDisplay)
	{
	    List selectedCells = logoDisplay.getSelectedCells();
	    List elements = logoDisplay.getModel().getCellsElements(selectedCells);
	    if (clipboardTransferable == null)
		clipboardTransferable = new CellsTransferable(selectedCells, logoDisplay);

	    clipboardTransferable.setLogoDisplay(logoDisplay);
	    clipboardTransferable.setCells(selectedCells);
	    clipboardTransferable.setElements(elements);

	    return clipboardTransferable;
	}

	/**
	 * Both MOVE and COPY are offered to the drag system; DisplayDropTarget then rejects a COPY
	 * back into the same display.
	 */
	public int getSourceActions(JComponent c)
	{
	    return MOVE | COPY;
	}
    }

    /**
     * Commits, or cancels if refused, the current edit when the permanent focus owner ends up
     * inside this display's root window but outside the display itself. Focus moving into a
     * different window leaves the edit open.
     */
    protected class CellEditorRemover implements PropertyChangeListener
    {
	KeyboardFocusManager focusManager;

	public CellEditorRemover(KeyboardFocusManager fm)
	{
	    this.focusManager = fm;
	}
	
	/**
	 * Set once focus passes through a JSlider and cleared when the walk meets an
	 * EditableNumericSpinner or IncrementableIntegerJTextField. While set, focus reaching a
	 * slider, or an event with no previous owner, leaves the edit running.
	 */
	private boolean fSpecialStrategyUsed = false;

	public void propertyChange(PropertyChangeEvent ev)
	{
	    // The constructor sets terminateEditOnFocusLost to TRUE; any other value turns this
	    // listener into a no-op.
	    if(getClientProperty("terminateEditOnFocusLost")!=Boolean.TRUE)
		return;
	    
	    if (!isEditing())
	    {
		return;
	    }

	    // Walks up the parent chain from the new focus owner; reaching this display means focus
	    // stayed with the editor or the display, so editing goes on.
	    Component c = focusManager.getPermanentFocusOwner();
	    while (c != null)
	    {
		if(c instanceof JSlider){
		    fSpecialStrategyUsed = true;
		}
		if(c instanceof EditableNumericSpinner || c instanceof IncrementableIntegerJTextField){
		    fSpecialStrategyUsed = false;
		}
		if (c == LogoDisplay.this){
		    return;
		}
		else if( //treat the Slider and the dialog a special way
			fSpecialStrategyUsed && 	
			(c instanceof JSlider || ev.getOldValue()==null)){
		    return;
		}
		else if (!(c instanceof Window))
		{
			c = c.getParent();
		}
		else
		{
		    // Only this display's own root window ends the edit; stopping is tried first, and
		    // cancelling discards the value when the editor rejects it.
		    if (c == SwingUtilities.getRoot(LogoDisplay.this)){
			if (!fCurrentCellEditor.stopCellEditing())
			{
			    fCurrentCellEditor.cancelCellEditing();
			}
		    }
		    break;
		}
	    }
	}
    }

    /**
     * Anchor and end of the selection in cell coordinates; either may be null. The selected area
     * is the inclusive rectangle between the two, and no cell counts as selected while either is
     * null.
     */
    private Point fStartSelection = null;

    private Point fEndSelection = null;
    
    /**
     * Supplies element-specific editors; when it has none for an element, only empty cells and
     * DefaultDisplayElements fall back to fDefaultCellEditor.
     */
    protected DisplayCellEditorAllocator fDisplayCellEditorAllocator;
    
    /**
     * When true, cell size comes from the component's current pixel size; when false, from the
     * scaled constants in getEditCellDimension.
     */
    protected boolean fDynamicCellDimensionEnabled =  true;

    protected Point fFocusPosition = new Point(0, 0);

    /**
     * One shared Dimension that getEditCellDimension and getSimulationCellDimension overwrite and
     * return, so callers all receive the same object.
     */
    protected Dimension fCellDimension = new Dimension(0, 0);

    /**
     * Scaled pixel pitch of one row; the cell height is this value minus the vertical inter-cell
     * spacing.
     */
    public static final int LOGODISPALY_CELL_HEIGHT=ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.LOGODISPLAY_CELL_HEIGHT);    
    
    /**
     * Scaled pixel width of the whole display, divided among the columns in getEditCellDimension.
     */
    private static final int LOGODISPLAY_WIDTH=ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.LOGODISPLAY_WIDTH);

    /**
     * Drop listener that accepts either a single DisplayElement or a CellsTransferable. dragOver
     * computes fDropRectangle, the cell area outlined by paintDropRetangle, and drop places
     * content at that rectangle's origin, so a drop relies on dragOver having run first.
     */
    protected static class DisplayDropTarget implements DropTargetListener
    {
        private DataFlavor fDisplayItemFlavor;
        private DataFlavor fCellsFlavor;
        private LogoDisplay fLogoDisplay;

        public DisplayDropTarget(LogoDisplay logoDisplay)
        {
            try
            {
                fDisplayItemFlavor = new DataFlavor("application/x-java-jvm-local-objectref");
                fCellsFlavor = new DataFlavor("application/x-java-logo-display-cells;class=java.util.List");
                fLogoDisplay = logoDisplay;
            }
            catch (Exception e)
            {
                System.out.println(e);
            }
        }

        /**
         * Accepts the drag while either supported flavor is offered; whether it is a move or a
         * copy is settled only in drop.
         */
        public void dragEnter(DropTargetDragEvent dropTargetDragEvent)
        {
            if (!dropTargetDragEvent.isDataFlavorSupported(fDisplayItemFlavor)
                && !dropTargetDragEvent.isDataFlavorSupported(fCellsFlavor))
            {
                dropTargetDragEvent.rejectDrag();
                return;
            }
            dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
        }

        /**
         * Clears the outline when the drag leaves so it does not remain on screen.
         */
        public void dragExit(DropTargetEvent dte)
        {
            fLogoDisplay.fDropRectangle = null;

            fLogoDisplay.repaint();
        }

        public void dragOver(DropTargetDragEvent dropTargetDragEvent)
        {
            if (!dropTargetDragEvent.isDataFlavorSupported(fDisplayItemFlavor)
                && !dropTargetDragEvent.isDataFlavorSupported(fCellsFlavor))
            {
                dropTargetDragEvent.rejectDrag();
                return;
            }

            // A DropTargetDropEvent is built from the drag context only so the Transferable can be
            // read while the drag is still in progress.
            Point location = fLogoDisplay.convertPointToCell(dropTargetDragEvent.getLocation());
            DropTargetDropEvent dropTargetEvent = new DropTargetDropEvent(dropTargetDragEvent
                .getDropTargetContext(), dropTargetDragEvent.getLocation(),
                DnDConstants.ACTION_NONE, DnDConstants.ACTION_NONE);
            Transferable transferable = dropTargetEvent.getTransferable();

            Rectangle newDropRectangle = null;

            if (transferable.isDataFlavorSupported(fCellsFlavor))
            {
                List cellList = null;
                LogoDisplay srcDisplay = null;
                try
                {
                    Hashtable transferData = ((Hashtable) transferable.getTransferData(fCellsFlavor));
                    cellList = (List) transferData.get("cells");
                    srcDisplay = (LogoDisplay) transferData.get("LogoDisplay");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }
                // The size comes from the source display's model, which owns the dragged cells:
                // 1x1 cells at (2,0) and (5,1) give a 4x2 rectangle.
                Rectangle enclosingRectangle = srcDisplay.getEnclosingRectangle(cellList);

                newDropRectangle = new Rectangle(location, enclosingRectangle.getSize());
            }

            if (transferable.isDataFlavorSupported(fDisplayItemFlavor))
            {
                DisplayElement displayElement = null;
                try
                {
                    displayElement = (DisplayElement) transferable.getTransferData(fDisplayItemFlavor);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }

                // A single element outlines its own width and height in cells at the pointer's
                // cell.
                newDropRectangle = new Rectangle(location, new Dimension(displayElement.getWidth(),
                    displayElement.getHeight()));
            }

            // Shifts the rectangle left or up so it fits the grid: a 4-wide rectangle at x=18 on a
            // 20-column display moves to x=16.
            newDropRectangle.setBounds(Math.min(newDropRectangle.x, fLogoDisplay.fDisplayDimension.width
                - newDropRectangle.width), Math.min(newDropRectangle.y,
                fLogoDisplay.fDisplayDimension.height - newDropRectangle.height),
                newDropRectangle.width, newDropRectangle.height);
            // dragOver fires repeatedly while the pointer moves, so repainting happens only when
            // the outline changes.
            if (!newDropRectangle.equals(fLogoDisplay.fDropRectangle))
            {
                fLogoDisplay.fDropRectangle = newDropRectangle;
                fLogoDisplay.repaint();
            }
        }

        /**
         * A single element is taken first when both flavors are offered; the outline is cleared
         * after every drop attempt.
         */
        public void drop(DropTargetDropEvent dropTargetDropEvent)
        {
            Transferable transferable = dropTargetDropEvent.getTransferable();

            if (transferable.isDataFlavorSupported(fDisplayItemFlavor))
                dropDisplayElement(transferable, dropTargetDropEvent);
            else if (transferable.isDataFlavorSupported(fCellsFlavor))
                dropCellsTransferable(transferable, dropTargetDropEvent);

            fLogoDisplay.fDropRectangle = null;
            fLogoDisplay.repaint();
        }

        protected void dropDisplayElement(Transferable transferable,
            DropTargetDropEvent dropTargetDropEvent)
        {
            Object transferData = null;
            try
            {
                transferData = transferable.getTransferData(fDisplayItemFlavor);
            }
            catch (Exception e)
            {
                dropTargetDropEvent.rejectDrop();
                return;
            }

            if (!(transferData instanceof DisplayElement))
                return;

            DisplayElement displayElement = (DisplayElement) transferData;

            // Places the element at the clamped origin from dragOver rather than at the raw drop
            // point.
            Point insertionCell = fLogoDisplay.fDropRectangle.getLocation();

            boolean inserted =
            
            fLogoDisplay.getModel().setElementAt(displayElement, insertionCell);

            // When the model refuses the element, the drop is rejected and a warning is shown.
            if (!inserted)
            {
                dropTargetDropEvent.rejectDrop();
                LogoError message = new LogoError(fLogoDisplay,
                    "dialog.parameter.message.insertionNotAllowed",
                    "Insertion is not allowed on the current position.", JOptionPane.WARNING_MESSAGE);
                message.display();
                return;

            }
            // Focus and selection collapse onto the new element's cell after a successful insert.
            fLogoDisplay.moveFocusTo(insertionCell, false);
            dropTargetDropEvent.dropComplete(true);
            fLogoDisplay.setFocusPosition(insertionCell);
            fLogoDisplay.clearSelection();
            fLogoDisplay.repaint();
        }

        protected void dropCellsTransferable(Transferable transferable,
            DropTargetDropEvent dropTargetDropEvent)
        {
            Object transferData = null;
            try
            {
                transferData = transferable.getTransferData(fCellsFlavor);
            }
            catch (Exception e)
            {
                dropTargetDropEvent.rejectDrop();
                return;
            }

            Point destinationCell = null;
            // Without a preceding dragOver there is no target cell, so the drop is abandoned
            // without being accepted or rejected.
            if (fLogoDisplay.fDropRectangle == null)
            {
                System.out.println("Drop error");
                return;
            }
            else
                destinationCell = fLogoDisplay.fDropRectangle.getLocation();

            if (transferData instanceof Hashtable)
            {
                LogoDisplay srcDisplay = (LogoDisplay) ((Hashtable) transferData).get("LogoDisplay");
                boolean inserted = false;

                // Moves inside one display go through the model's moveCells. Moves between
                // displays work only when both models are StaticModel, and a successful one clears
                // the source display's selection.
                if (dropTargetDropEvent.getDropAction() == DnDConstants.ACTION_MOVE)
                {
                    List cells = (List) ((Hashtable) transferData).get("cells");

                    if (srcDisplay == fLogoDisplay)
                    {
                        inserted = fLogoDisplay.getModel().moveCells(cells, destinationCell);
                    }
                    else if (fLogoDisplay.getModel() instanceof StaticModel
                        && srcDisplay.getModel() instanceof StaticModel)
                    {
                        // cells can only be moved between displays with static models
                        inserted = ((StaticModel) fLogoDisplay.getModel())
                            .moveCellsFrom(((StaticModel) srcDisplay.getModel()), cells,
                                destinationCell);

                        if (inserted)
                        {
                            srcDisplay.clearSelection();
                            srcDisplay.repaint();
                        }
                    }

                }

                // A copy into the same display is rejected here; a copy from another display
                // leaves inserted false and is rejected just below together with the conflict
                // dialog.
                if (dropTargetDropEvent.getDropAction() == DnDConstants.ACTION_COPY
                    && srcDisplay == fLogoDisplay)
                {
                    System.err.println("ACTION_COPY is not supported.");
                    dropTargetDropEvent.rejectDrop();
                    return;
                }

                // Any failed move is rejected and then the conflict dialog offers manual editing.
                if (!inserted)
                {
                    dropTargetDropEvent.rejectDrop();
                    fLogoDisplay.showManualEditPanel(false,null,null,null);
                    return;
                }
                dropTargetDropEvent.dropComplete(true);
                // Focus goes to the destination cell and the selection collapses onto it.
                fLogoDisplay.setFocusPosition(destinationCell);
                fLogoDisplay.clearSelection();
            }
            return;
        }

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	    dtde.acceptDrag(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
	}
    }

    /**
     * 1x1 element that KeyHandler places in insert mode before opening the editor.
     */
    protected DisplayElement fDefaultInsertElement = new DefaultDisplayElement("", 1, 1);
    /**
     * Grid size in cells (width = columns, height = rows), copied from the model in setModel and
     * used for range checks, drop clamping and preferred size.
     */
    protected Dimension fDisplayDimension = new Dimension(1, 1);
    /**
     * Pixel gap after each cell in both directions; every pixel conversion treats cell size plus
     * this gap as the pitch.
     */
    protected Dimension fInterCellSpacing = new Dimension(1, 1);
    /**
     * Fallback renderer for elements whose class has no entry in the renderer map, and for the
     * background of on-top cells.
     */
    protected DisplayCellRenderer fCellRenderer = new DefaultDisplayCellRenderer();

    /**
     * Puts focus on the exact given cell, without snapping to an element origin. Without extension
     * the selection collapses onto the focus, or in insert mode keeps only a start point, so no
     * cell counts as selected.
     */
    public void moveFocusTo(Point cell, boolean extendSelection){

    setFocusPosition(new Point(cell));
    if (extendSelection)
       setEndSelection(new Point(cell));
    else
    {
        if (!fInsertMode)
        {
            setStartSelection(new Point(fFocusPosition));
            setEndSelection(new Point(fFocusPosition));
        }
        else
        {
            setStartSelection(new Point(fFocusPosition));
            setEndSelection(null);
        }
    }
    repaint();
       
    }
    
    /**
     * Cell-unit rectangle of the pending drop, set in dragOver and cleared on exit or drop; while
     * non-null an outline is painted.
     */
    public Rectangle fDropRectangle = null;

    /**
     * @element-type Class
     * @element-type DisplayCellRenderer
     */
    protected Map fRendererMap;

    /**
     * Mirrored into the model by setInsertMode; affects typing in KeyHandler and how moves reset
     * the selection.
     */
    protected boolean fInsertMode = false;

    /**
     * Editor for empty cells and DefaultDisplayElements; typing opens it, a double click never
     * does.
     */
    protected DisplayCellEditor fDefaultCellEditor = null;

    /**
     * Created lazily and added as a child; renderer components are stamped through it without
     * being kept in the hierarchy.
     */
    protected CellRendererPane fCellRendererPane;
    
    protected CharsetDisplayModel fModel;
    
    protected boolean fDragEnabled;

    protected DisplayToolTipProvider fToolTipProvider;
    
    /**
     * Holds focus, selection and editing listeners; the fire methods read its array as (class,
     * listener) pairs from the end.
     */
    private EventListenerList fEventListeners = new EventListenerList();

    /**
     * When set, paintComponent adds a red vertical line after the cells.
     */
    private boolean needPaintLineForTD;
    
    /**
     * Starts with a 1x1 model, a black background and line border, and enables the focus-lost edit
     * ending. fDisplayDimension keeps its 1x1 default until setModel is called, so the first size
     * is one cell.
     */
    public LogoDisplay()
    {
	fModel = new RectangleElementsDisplayModel(new Dimension(1, 1));
	setLayout(null);
	setBorder(BorderFactory.createLineBorder(Color.black));
	setRequestFocusEnabled(true);
	setFocusable(true);
	setBackground(Color.black);
	setSize(getPreferredSize());
	putClientProperty("terminateEditOnFocusLost",Boolean.TRUE);
	DefaultDisplayCellRenderer cellRenderer = new DefaultDisplayCellRenderer();
	cellRenderer.setDefaultBackground(Color.red);
	initMouseHandler();
	initKeyHandler();
	initFocusHandler();
	createActionMap();
    }

    protected void initFocusHandler()
    {
	FocusHandler focusHandler = new FocusHandler();
	addFocusListener(focusHandler);
    }

    protected void initKeyHandler()
    {
	KeyHandler keyHandler = new KeyHandler();
	addKeyListener(keyHandler);
    }

    protected void initMouseHandler()
    {
	MouseHandler mouseHandler = new MouseHandler();
	addMouseListener(mouseHandler);
	addMouseMotionListener(mouseHandler);
    }

    public boolean isNeedPaintLineForTD()
    {
        return needPaintLineForTD;
    }
    
    public void setNeedPaintLineForTD(boolean needPaintLineForTD)
    {
        this.needPaintLineForTD = needPaintLineForTD;
    }
    
    /**
     * Common bindings are installed before the special ones, so a key bound in both ends up with
     * the special action.
     */
    protected void createActionMap()
    {
        createCommonActionMap();
        createSpecialActionMap();

    }

    /**
     * Kept apart from the common bindings; a subclass overriding this method changes only
     * backspace and insert.
     */
    protected void createSpecialActionMap()
    {

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "backspace");
        getActionMap().put("backspace", new NavigationalAction("backspace"));
	getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "insert");
        getActionMap().put("insert", new NavigationalAction("insert"));
    }

    protected void createCommonActionMap()
    {

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "cursorLeft");
        getActionMap().put("cursorLeft", new NavigationalAction(-1, 0, false));
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "cursorRight");
        getActionMap().put("cursorRight", new NavigationalAction(1, 0, false));
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "cursorUp");
        getActionMap().put("cursorUp", new NavigationalAction(0, -1, false));
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "cursorDown");
        getActionMap().put("cursorDown", new NavigationalAction(0, 1, false));

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK),
            "cursorLeftSelect");
        getActionMap().put("cursorLeftSelect", new NavigationalAction(-1, 0, true));
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK),
            "cursorRightSelect");
        getActionMap().put("cursorRightSelect", new NavigationalAction(1, 0, true));
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_DOWN_MASK),
            "cursorUpSelect");
        getActionMap().put("cursorUpSelect", new NavigationalAction(0, -1, true));
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_DOWN_MASK),
            "cursorDownSelect");
        getActionMap().put("cursorDownSelect", new NavigationalAction(0, 1, true));

        // Tab and Shift-Tab move the focus like the arrow keys but never extend the selection.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK),
            "tabLeft");
        getActionMap().put("tabLeft", new NavigationalAction(-1, 0, false));

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tabRight");
        getActionMap().put("tabRight", new NavigationalAction(1, 0, false));

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        getActionMap().put("delete", new NavigationalAction("delete"));

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        getActionMap().put("escape", new NavigationalAction("escape"));

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK),
            "selectAll");
        getActionMap().put("selectAll", new NavigationalAction("selectAll"));

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK), "copy");
        getActionMap().put("copy", new NavigationalAction("copy"));

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK), "paste");
        getActionMap().put("paste", new NavigationalAction("paste"));

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "home");
        getActionMap().put("home", new NavigationalAction("home"));

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "end");
        getActionMap().put("end", new NavigationalAction("end"));

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        getActionMap().put("enter", new NavigationalAction("enter"));
    }

    /**
     * In dynamic mode the current pixel size is divided by the model's columns and rows, then
     * spacing is subtracted: a 200x40 component over a 20x4 model with spacing 1 gives (200/20-1,
     * 40/4-1) = (9, 9).
     */
    public Dimension getCellDimension()
    {
	if ( fDynamicCellDimensionEnabled)
	{
	    Dimension size = new Dimension(getSize());
	    size.width /= getModel().getDisplayDimension().width;
	    size.height /= getModel().getDisplayDimension().height;
	    size.width -= fInterCellSpacing.width;
	    size.height -= fInterCellSpacing.height;
	    return size;
	}
	else
	{
	    return getDefaultCellDimesion();
	}
    }

    protected Dimension getDefaultCellDimesion()
    {
	return getEditCellDimension();
    }

    /**
     * Shares LOGODISPLAY_WIDTH evenly among the columns, except that a model with exactly 12
     * columns gets half that share per cell. If the width were 240 with spacing 1, 20 columns
     * would give 240/20-1 = 11 and 12 columns 240/24-1 = 9.
     */
    protected Dimension getEditCellDimension()
    {
	int cols = fModel.getDisplayDimension().width;
	if(cols==12)
	{
	    fCellDimension.width = LOGODISPLAY_WIDTH/(2*cols)-fInterCellSpacing.width;
	}
	else
	{
	    fCellDimension.width = LOGODISPLAY_WIDTH/cols-fInterCellSpacing.width;
	}
	fCellDimension.height = LOGODISPALY_CELL_HEIGHT-fInterCellSpacing.height;
	return fCellDimension;
    }
    
    /**
     * Derives the width from the row height instead of the display width. Any model other than 1x1
     * takes the simulated branch: half the row height minus one, or three eighths minus one for a
     * bi-width character set unless the diagram's line setting equals 6. With a row height of 32
     * this gives 15 or 11, plus the scaled extra width; height is 31.
     */
    protected Dimension getSimulationCellDimension()
    {
        int cell_height=LOGODISPALY_CELL_HEIGHT;
        
        boolean simulator = false;
        if(fModel != null)
        {
            simulator = !(fModel.getDisplayDimension().equals(new Dimension(1,1)));
        }
        
        if(simulator)
        {
            // getWiringDiagram dereferences the model's message parameter, so this path needs a
            // model that has one.
            WiringDiagram wd = getWiringDiagram();
            MessageGlobalInfo messageGlobalInfo = wd==null?null:wd.getMessageGlobalInfo();
            
            if(messageGlobalInfo!=null && messageGlobalInfo.getLineSetting() == 6)
            {
                fCellDimension.width = cell_height / 2-1;
            }
            else
            {
                if(fModel.isBiWidthCharacterset())
                {
                    fCellDimension.width = cell_height * 3 / 4 / 2 -1;
                }
                else
                {
                    fCellDimension.width = cell_height / 2 - 1;
                }
            }
        }
        else
        {
            fCellDimension.width = cell_height / 2 - 1;
        }
        fCellDimension.height = cell_height - 1;
        
        int addWidth = ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.LOGODISPLAY_CELL_WIDTH_ADD);
        fCellDimension.width = fCellDimension.width + addWidth;
        
        return fCellDimension;
    }

    /**
     * Converts the element's cell rectangle to pixels: the origin is cell index times pitch, and
     * the extent covers the cells plus the gaps between them but not the trailing gap. With 9x9
     * cells and spacing 1, an element at (2,1) of width 3 gives x=20, y=10, w=29, h=9.
     */
    protected Rectangle getCellBounds(Point location)
    {
	Rectangle columnRowBounds = fModel.getElementBounds(location);
	// Null element bounds give a zero-size rectangle at the cell's own position.
	if (columnRowBounds == null)
	    return getDefaultCellBounds(location, 0, 0);
	return new Rectangle(columnRowBounds.x
	    * (getCellDimension().width + fInterCellSpacing.width), columnRowBounds.y
	    * (getCellDimension().height + fInterCellSpacing.height), columnRowBounds.width
	    * getCellDimension().width + (columnRowBounds.width - 1) * fInterCellSpacing.width,
	    columnRowBounds.height * getCellDimension().height
		+ (columnRowBounds.height - 1) * fInterCellSpacing.height);
    }

    private Rectangle getDefaultCellBounds(Point location, int width, int height)
    {
	return new Rectangle(location.x * (getCellDimension().width + fInterCellSpacing.width), location.y
	    * (getCellDimension().height + fInterCellSpacing.height), width * getCellDimension().width, height
	    * getCellDimension().height);
    }

    /**
     * Renderers are looked up by the element's exact class, so a subclass without its own entry
     * falls back to fCellRenderer, as do empty cells.
     */
    public DisplayCellRenderer getDisplayCellRenderer(Point location)
    {
	DisplayElement displayElement = fModel.getElementAt(location);
	DisplayCellRenderer renderer = null;
	if (fRendererMap != null && displayElement != null)
	    renderer = (DisplayCellRenderer) fRendererMap.get(displayElement.getClass());
	if (renderer == null)
	{
	    renderer = fCellRenderer;
	}
	return renderer;
    }

    /**
     * The model's character set is pushed into a one-character default editor on every lookup so
     * the editor follows the current model.
     */
    public DisplayCellEditor getDisplayCellEditor(Point location)
    {
	DisplayElement displayElement = fModel.getElementAt(location);
	DisplayCellEditor editor = null;
	if (getDisplayCellEditorAllocator() != null && displayElement != null)
	    editor = getDisplayCellEditorAllocator().getDisplayCellEditor(
		displayElement);
	if(editor == null){
	    if((displayElement == null)||(displayElement instanceof DefaultDisplayElement)){
	    editor = fDefaultCellEditor;
		if(editor instanceof OneCharacterCellEditor)
		    ((OneCharacterCellEditor)editor).setCharSet(fModel.getCharSet());
	    }
	}

	return editor;
    }

    public void setDefaultCellEditor(DisplayCellEditor displayCellEditor)
    {
	fDefaultCellEditor = displayCellEditor;
    }

    public void setCellRenderer(DisplayCellRenderer displayCellRenderer)
    {
	fCellRenderer = displayCellRenderer;
    }

    protected void setCellRenderer(Class elementClass, DisplayCellRenderer displayCellRenderer)
    {
	getRendererMap().put(elementClass, displayCellRenderer);
    }
    
    public static int MODE_DETAIL = 1;
    public static int MODE_VALUE = 2;
    public static int MODE_ONLINE = 3;
    /**
     * Each mode registers renderers for the same seven element classes, replacing earlier entries
     * for them; a value other than these three modes leaves the map unchanged.
     */
    public void setCellRendererMode(int mode){
	if(mode == MODE_DETAIL){
	    setCellRenderer(UDFParameterItem.class,new DetailsParameterDisplayCellRenderer());
	    setCellRenderer(ParameterItem.class,new DetailsParameterDisplayCellRenderer());
	    setCellRenderer(BarDisplayElement.class,new BarDetailsParameterDisplayCellRenderer());
	    setCellRenderer(AIDisplayElement.class,new AIDetailsParameterDisplayCellRenderer());
	    setCellRenderer(IONameDisplayElement.class,new IONameDetailsDisplayCellRenderer());
	    setCellRenderer(ScaleTimeDisplayElement.class,new ScaleTimeDetailDisplayCellRenderer());
	    setCellRenderer(SpecialDrawableDisplayElement.class,new DrawDisplayCellRenderer());
	}else if (mode == MODE_VALUE){
	    setCellRenderer(ParameterItem.class, new ParameterItemDisplayCellRenderer());
	    setCellRenderer(BarDisplayElement.class,new BarDisplayCellRenderer());
	    setCellRenderer(IONameDisplayElement.class, new IONameDisplayCellRenderer());
	    setCellRenderer(AIDisplayElement.class, new AIDisplayCellRenderer());
	    setCellRenderer(UDFParameterItem.class,new ParameterItemDisplayCellRenderer());
	    setCellRenderer(ScaleTimeDisplayElement.class, new ScaleTimeDisplayCellRenderer());
	    setCellRenderer(SpecialDrawableDisplayElement.class,new DrawDisplayCellRenderer());
	}else if (mode == MODE_ONLINE){
	    setCellRenderer(ParameterItem.class,new OnlineTextCellRenderer());
	    setCellRenderer(BarDisplayElement.class,new OnlineBarDisplayCellRenderer());
	    setCellRenderer(IONameDisplayElement.class,new OnlineIONameDisplayCellRenderer());
	    setCellRenderer(AIDisplayElement.class,new OnlineTextCellRenderer());
	    setCellRenderer(UDFParameterItem.class,new OnlineTextCellRenderer());
	    setCellRenderer(ScaleTimeDisplayElement.class, new OnlineTextCellRenderer());
	    setCellRenderer(SpecialDrawableDisplayElement.class,new DrawDisplayCellRenderer());
	}
    }

    /**
     * Created on first use; being a Hashtable, it throws on a null class or renderer.
     */
    protected Map getRendererMap()
    {
	if (fRendererMap == null)
	    fRendererMap = new Hashtable(5);
	return fRendererMap;
    }

    /**
     * Fixed size from the non-dynamic cell dimension: (cell width + spacing) times columns by
     * (cell height + spacing) times rows. Minimum and maximum return the same value, so layouts
     * that honour them keep this size.
     */
    public Dimension getPreferredSize()
    {
	return new Dimension((getDefaultCellDimesion().width + fInterCellSpacing.width) * fDisplayDimension.width,
            (getDefaultCellDimesion().height + fInterCellSpacing.height) * fDisplayDimension.height);
    }

    public Dimension getMinimumSize()
    {
	return getPreferredSize();
    }

    public Dimension getMaximumSize()
    {
	return getPreferredSize();
    }

    /**
     * Binds Escape and Enter on the editor component to cancel and stop, and makes this display
     * the next focus target after it. isSelected is passed as false.
     */
    public Component prepareEditor(DisplayCellEditor editor, int row, int column)
    {
	Object value = fModel.getElementAt(new Point(column, row));
	boolean isSelected = false;
	Component comp = editor.getDisplayCellEditorComponent(this, value, isSelected, row, column);
	if (comp instanceof JComponent)
	{
	    JComponent jComp = (JComponent) comp;
	    if (jComp.getNextFocusableComponent() == null)
	    {
		jComp.setNextFocusableComponent(this);
	    }
	    jComp.registerKeyboardAction(new CancelEditAction(), KeyStroke.getKeyStroke(
		KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	    jComp.registerKeyboardAction(new StopEditAction(), KeyStroke.getKeyStroke(
		KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}
	return comp;
    }

    /**
     * Background runs first so that elements shown on top are drawn over it by the foreground
     * pass.
     */
    protected void paintComponent(Graphics g)
    {
	super.paintComponent(g);
	
	paintBackground(g);

	paintForeground(g);
	
	if(needPaintLineForTD){
	    paintLineForTD(g);
	}
    }

    private void paintForeground(Graphics g)
    {
	  // Only rows touched by the clip are painted, and each row from the clip's first column to
	  // its end: a clip from x=25 to x=55 with a 10-pixel pitch starts at column 2.
	  Rectangle visibleRect = g.getClipBounds();
	  Point upperLeftCell = convertPointToCell(visibleRect.getLocation());
	  Point lowerRightCell = convertPointToCell(new Point(visibleRect.x + visibleRect.width,
	    visibleRect.y + visibleRect.height));
	  
	  upperLeftCell.x = Math.max(upperLeftCell.x, 0);
	  upperLeftCell.y = Math.max(upperLeftCell.y, 0);
	  lowerRightCell.x = Math.min(lowerRightCell.x, fModel.getDisplayDimension().width - 1);
	  lowerRightCell.y = Math.min(lowerRightCell.y, fModel.getDisplayDimension().height - 1);
	  
	  for (int y = upperLeftCell.y; y <= lowerRightCell.y; y++)
	  {
	    Point currentCell;
	    Rectangle cellBounds;
	    // increaseX jumps over the width of an element that starts on this row, so a wide element
	    // is visited once, at its origin.
	    for (int x = upperLeftCell.x; x < fModel.getDisplayDimension().width; x = increaseX(x,
		    currentCell, cellBounds))
	    {
		  currentCell = new Point(x, y);		 
		  cellBounds = fModel.getElementBounds(currentCell);
		  // Skips a cell whose reported element bounds do not contain it.
		  if(!cellBounds.contains(currentCell))
		      continue;
		  Rectangle cellArea = fModel.getElementBounds(currentCell);
		  boolean hasFocus = cellArea.contains(fFocusPosition);
		  DisplayElement value = fModel.getElementAt(currentCell);
		  // This pass paints only elements flagged as shown on top and that accept drawing at this
		  // cell.
		  if(value == null || !value.isShownOnTop() || !value.canDrawAt(currentCell,cellBounds))
		      continue;
		  
		  DisplayCellRenderer cellRender = getDisplayCellRenderer(currentCell);
		  Rectangle cellDisplayBounds = getCellBounds(currentCell);
		  resolveSimulationRenderer(cellRender);
		  paintRenderer(g, currentCell, cellBounds, hasFocus, value, cellRender,
		    cellDisplayBounds);
	    }
	  }
	paintDropRetangle(g);
    }

    /**
     * Called just before each cell is painted; empty here, so overriding it lets a subclass
     * configure the renderer per cell.
     */
    protected void resolveSimulationRenderer(DisplayCellRenderer cellRender)
    {
        
    }

    /**
     * Jumps past an element that has width and starts on the current row; otherwise steps one
     * column. For an element spanning rows 0 and 1, row 1 sees bounds with y=0, so that row is
     * walked cell by cell.
     */
    protected int increaseX(int x, Point currentCell, Rectangle cellBounds)
    {
        if(cellBounds.width > 0&&cellBounds.y==currentCell.y)
            x = cellBounds.x+cellBounds.width;
        else
            x++;
        return x;
    }

    /**
     * Draws a double black outline around the drop area, the second one pixel inside the first,
     * leaving out the trailing spacing.
     */
    protected void paintDropRetangle(Graphics g)
    {
	if (fDropRectangle != null)
	{
	    g.setColor(Color.black);
	    Rectangle r = new Rectangle(convertCellToPoint(fDropRectangle.getLocation()),
		convertCellDimensionToDisplayDimension(fDropRectangle.getSize()));
	    g.drawRect(r.x, r.y, r.width - fInterCellSpacing.width - 1, r.height
		- fInterCellSpacing.height - 1);
	    g.drawRect(r.x + 1, r.y + 1, r.width - fInterCellSpacing.width - 3, r.height
		- fInterCellSpacing.height - 3);
	}
    }

    private void paintBackground(Graphics g)
    {
	Rectangle visibleRect = g.getClipBounds();
	Point upperLeftCell = convertPointToCell(visibleRect.getLocation());
	Point lowerRightCell = convertPointToCell(new Point(visibleRect.x + visibleRect.width,
	    visibleRect.y + visibleRect.height));
        
        upperLeftCell.x = Math.max(upperLeftCell.x,0);
        upperLeftCell.y = Math.max(upperLeftCell.y,0);
        lowerRightCell.x = Math.min(lowerRightCell.x,fModel.getDisplayDimension().width-1);
        lowerRightCell.y = Math.min(lowerRightCell.y,fModel.getDisplayDimension().height-1);
        
        for (int y=upperLeftCell.y;y<=lowerRightCell.y;y++)
        {
            Point currentCell;
            Rectangle cellBounds;
            for (int x=upperLeftCell.x;x<fModel.getDisplayDimension().width;
                 x=increaseX(x,currentCell,cellBounds))
            {
                currentCell = new Point(x,y);
                cellBounds = fModel.getElementBounds(currentCell);
                if(!cellBounds.contains(currentCell))
                    continue;
                Rectangle cellArea = fModel.getElementBounds(currentCell);
                boolean hasFocus = cellArea.contains(fFocusPosition);
                DisplayElement value = fModel.getElementAt(currentCell);
                DisplayCellRenderer cellRender = null;
                Rectangle cellDisplayBounds = null;
                // On-top elements are painted in the foreground pass; here each of their cells is
                // drawn 1x1 by the fallback renderer with a null value, giving a plain background
                // under the overlay.
                if(value!=null && value.isShownOnTop())
                {
                    value = null;
                    cellRender = fCellRenderer;
                    cellDisplayBounds = getDefaultCellBounds(currentCell,1,1);
                    cellBounds = new Rectangle(currentCell.x,currentCell.y,1,1);
                }
                else
                {
                    cellRender = getDisplayCellRenderer(currentCell);
                    cellDisplayBounds = getCellBounds(currentCell);
                }
                resolveSimulationRenderer(cellRender);
                paintRenderer(g,currentCell,cellBounds, hasFocus,value,cellRender, cellDisplayBounds);
            }
        }
        paintDropRetangle(g);
    }
    
    

    /**
     * Asks the renderer for a configured component, passing the element's origin row and column,
     * and stamps it through the CellRendererPane at the pixel bounds.
     */
    protected void paintRenderer(Graphics g, Point currentCell, Rectangle cellBounds,
	    boolean hasFocus, Object value, DisplayCellRenderer cellRender,
	    Rectangle cellDisplayBounds)
    {
	Component cellRendererComponent = cellRender.getDisplayCellRendererComponent(this, value,
		isCellSelected(currentCell), hasFocus, cellBounds.y, cellBounds.x);
	getCellRendererPane().paintComponent(g, cellRendererComponent, this,
		cellDisplayBounds.x, cellDisplayBounds.y, cellDisplayBounds.width,
		cellDisplayBounds.height, true);
    }


    
    
    /**
     * Colour that subclass painting can read; it starts at the global default display colour.
     */
    protected Color fSimulationColor=Global.LOGO_DISPLAY_COLOR_DEFAULT_LOGO7;
    
    /**
     * Returns whether the colour was replaced; the check compares identity, so an equal but
     * distinct Color object still counts as a change, while null is ignored.
     */
    public boolean setSimulationColor(Color newColor){
        if(newColor == null || fSimulationColor == newColor)
            return false;
        fSimulationColor = newColor;
        return true;
    }
    
    public Color getSimulationColor(){
        return fSimulationColor;
    }
    
    /**
     * Draws a red vertical line one spacing width left of column 20's left edge, from the top down
     * by the preferred height.
     */
    private void paintLineForTD(Graphics g) 
    {
       Dimension dimension = getPreferredSize();
       
       Point startCellPoint = convertCellToPoint(new Point(20, 0));
       int startx = startCellPoint.x - fInterCellSpacing.width;
       int starty = startCellPoint.y;
       int endx = startx;
       int endy = dimension.height + starty;
       
       g.setColor(Color.RED);
       g.drawLine(startx, starty, endx, endy);
    }

    private CellRendererPane getCellRendererPane()
    {
	if (fCellRendererPane == null)
	{
	    fCellRendererPane = new CellRendererPane();
	    add(fCellRendererPane);
	}
	return fCellRendererPane;
    }

    /**
     * Editing is defined solely by a current editor being set.
     */
    public boolean isEditing()
    {
	return fCurrentCellEditor != null;
    }

    public DisplayElement getFocusedElement()
    {
	if (fFocusPosition != null)
	    return (fModel.getElementAt(fFocusPosition));
	else
	    return null;
    }

    /**
     * Selection is cleared after the model deletes the cells.
     */
    public void deleteCells(List cells)
    {
	getModel().deleteCells(cells);
	clearSelection();
    }

    /**
     * Builds the inclusive rectangle between start and end whatever the drag direction, then tests
     * whether the element covering the location overlaps it. Start (5,1) and end (2,0) give x=2,
     * y=0, w=4, h=2, so an element at (1,0) of width 2 counts as selected.
     */
    public boolean isCellSelected(Point location)
    {
	
	if (getStartSelection() != null && getEndSelection() != null)
	{

	    Rectangle selectedArea = new Rectangle(Math.min(getStartSelection().x,
		getEndSelection().x), Math.min(getStartSelection().y, getEndSelection().y), Math
		.abs(getEndSelection().x - getStartSelection().x) + 1, Math.abs(getEndSelection().y
		- getStartSelection().y) + 1);
	    
	    Rectangle elementArea = fModel.getElementBounds(location);
            return selectedArea.intersects(elementArea);
	    
	}
	else
	    return false;
    }

    /**
     * Commits any running edit, checks the position against the grid and the model's editability,
     * and asks the editor whether this event should start editing. On success the editor component
     * is added at the cell bounds and focused, and this display becomes the editor's listener.
     */
    public boolean editCellAt(int row, int column, EventObject e)
    {
	if (isEditing() && !fCurrentCellEditor.stopCellEditing())
	    return false;

	Point editedCellLocation = new Point(column ,row);
	fModel.getElementAt(editedCellLocation);
	Rectangle editorBount = getCellBounds(editedCellLocation);

	if (row < 0 || row >= fDisplayDimension.height || column < 0
	    || column >= fDisplayDimension.width)
	    return false;

	if (!fModel.isCellEditable(editedCellLocation))
	    return false;

	// Installed once per editing session; removeEditor unregisters and nulls it again.
	if (fEditorRemover == null)
	{
	    KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	    fEditorRemover = new CellEditorRemover(fm);
	    fm.addPropertyChangeListener("permanentFocusOwner", fEditorRemover);
	}

	DisplayCellEditor editor = getDisplayCellEditor(editedCellLocation);
	if (editor == null || !editor.isCellEditable(e))
	    return false;
	fCurrentEditorComp = prepareEditor(editor, row, column);

	// An editor that returns no component leads to cleanup through removeEditor and no edit.
	if (fCurrentEditorComp == null)
	{
	    removeEditor();
	    return false;
	}
	fCurrentEditorComp.setBounds(editorBount);
	add(fCurrentEditorComp);
	fCurrentEditorComp.setVisible(true);
	fCurrentEditorComp.requestFocus();
	fCurrentEditorComp.validate();
	fCurrentEditorComp.repaint();
	// The editor is recorded only after its component is shown, so isEditing is still false while
	// prepareEditor runs.
	fCurrentCellEditor = editor;
	fEditingPosition = new Point(column, row);
	editor.addCellEditorListener(this);
	fireCellEditingStartedEvent();
	return true;
    }

    /**
     * Union of the element bounds of all listed cells; a null or empty list gives a 0x0 rectangle
     * at the origin.
     */
    private Rectangle getEnclosingRectangle(List cells)
    {
	if (cells == null || cells.isEmpty())
	    return new Rectangle(0, 0, 0, 0);

	Rectangle enclosingRectangle = null;

	Iterator cellIterator = cells.iterator();

	while (cellIterator.hasNext())
	{
	    Point cell = (Point) cellIterator.next();
	    Rectangle cellBounds = fModel.getElementBounds(cell);
	    if (enclosingRectangle == null)
		enclosingRectangle = cellBounds;
	    else
		enclosingRectangle = enclosingRectangle.union(cellBounds);
	}
	return enclosingRectangle;
    }

    /**
     * Also called after a failed setup, when no editor is recorded yet; then only the focus
     * listener is removed. Focus returns to the display before the editor's fields are cleared.
     */
    public void removeEditor()
    {
	KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(
	    "permanentFocusOwner", fEditorRemover);
	fEditorRemover = null;
	if (fCurrentCellEditor != null)
	{
	    fCurrentCellEditor.removeCellEditorListener(this);
	    if(fCurrentEditorComp != null)
	    {
		fCurrentEditorComp.setVisible(false);
		requestFocus();
	    }
	    // The cell area is taken before fEditingPosition is cleared so the repaint covers where
	    // the editor was.
	    Rectangle cellRect = getCellBounds(fEditingPosition);
	    fCurrentCellEditor = null;
	    fEditingPosition = null;
	    fCurrentEditorComp = null;
	    repaint(cellRect);
	    validate();
	}
    }

    /**
     * Editing-canceled listeners are notified after the editor is gone.
     */
    public void editingCanceled(ChangeEvent e)
    {
	removeEditor();
	fireCellEditingCanclledEvent();
    }

    /**
     * Stores the editor's value at the editing position; when the model refuses it, the conflict
     * dialog opens with that value as the element being inserted. The editor is removed either
     * way, and stopped listeners are notified even when no editor was active.
     */
    public void editingStopped(ChangeEvent e)
    {
	DisplayCellEditor editor = fCurrentCellEditor;
	if (editor!=null)
	{
	    DisplayElement value = (DisplayElement) editor.getCellEditorValue();

	    if (!fModel.setElementAt(value, fEditingPosition))
	    {	       
	        showManualEditPanel(false,null,value,null);	       	      
	    }
	    removeEditor();
	}
	fireCellEditingStoppedEvent();
    }

    /**
     * Integer division by the pitch: x=25 with 9-pixel cells and spacing 1 gives column 2.
     * Division rounds toward zero, so x=-5 also maps to column 0.
     */
    public Point convertPointToCell(Point pixelLocation)
    {
	Dimension cellDimension = getCellDimension();
	return new Point(pixelLocation.x / (cellDimension.width + fInterCellSpacing.width),
	    pixelLocation.y / (cellDimension.height + fInterCellSpacing.height));
    }

    protected Point convertCellToPoint(Point cellLocation)
    {
	Dimension cellDimension = getCellDimension();
	return new Point(cellLocation.x * (cellDimension.width + fInterCellSpacing.width),
	    cellLocation.y * (cellDimension.height + fInterCellSpacing.height));
    }

    public void addDisplaySelectionListener(DisplaySelectionListener displaySelectionListener)
    {
	fEventListeners.add(DisplaySelectionListener.class, displaySelectionListener);
    }

    public void removeDisplaySelectionListener(DisplaySelectionListener displaySelectionListener)
    {
	fEventListeners.remove(DisplaySelectionListener.class, displaySelectionListener);
    }

    /**
     * Scales a size in cells to pixels by the pitch, trailing gaps included.
     */
    protected Dimension convertCellDimensionToDisplayDimension(Dimension modelCellDimension)
    {
	Dimension cellDimension = getCellDimension();
	return new Dimension(modelCellDimension.width
	    * (cellDimension.width + fInterCellSpacing.width), modelCellDimension.height
	    * (cellDimension.height + fInterCellSpacing.height));
    }

    /**
     * Moves relative to the focused element's bounds rather than the focus cell: right goes to the
     * column just past the element's right edge, left and up to the cell before it, all clamped to
     * the grid, then focus snaps to the origin of the element found there. From an element at x=3
     * of width 4, right lands on x=7. Only -1, 0 and 1 are recognised for dx and dy.
     */
    public void moveFocus(int dx, int dy, boolean extendSelection){
    Point oldFocusPosition = new Point(fFocusPosition);
    if (fCurrentCellEditor != null && !fCurrentCellEditor.stopCellEditing())
        fCurrentCellEditor.cancelCellEditing();
    Rectangle cellBounds = fModel.getElementBounds(fFocusPosition);
    if (dy == -1)
        fFocusPosition.y = Math.max(cellBounds.y - 1, 0);
    if (dy == 1)
        fFocusPosition.y = Math.min(cellBounds.y + cellBounds.height, fDisplayDimension.height - 1);
    if (dx == 1)
        fFocusPosition.x = Math.min(cellBounds.x + cellBounds.width, fDisplayDimension.width - 1);
    if (dx == -1) {
        fFocusPosition.x = Math.max(cellBounds.x - 1, 0);
    }
    setFocusPosition(fModel.getElementBounds(fFocusPosition).getLocation());
    if (extendSelection)
        setEndSelection(new Point(fFocusPosition));
    else
    {
        if (!fInsertMode)
	{
            setStartSelection(new Point(fFocusPosition));
	    setEndSelection(new Point(fFocusPosition));
	}
	else
	{
            setStartSelection(new Point(fFocusPosition));
            setEndSelection(null);
	}
    }

    if (!fFocusPosition.equals(oldFocusPosition))
        fireFocusPositionChangedEvent(oldFocusPosition, fFocusPosition);

    repaint();
    }

    public Dimension getInterCellSpacing()
    {
	return fInterCellSpacing;
    }

    public void setInterCellSpacing(Dimension interCellSpacing)
    {
	fInterCellSpacing = interCellSpacing;
    }

    public Point getFocusPosition()
    {
	return fFocusPosition;
    }

    /**
     * Stores the given Point object itself and clamps a negative x to 0 on it, leaving a negative
     * y alone; a focus event fires when the position differs from the previous one.
     */
    public void setFocusPosition(Point focusPosition)
    {
	Point oldFocusPosition = fFocusPosition;
	fFocusPosition = focusPosition;
	
	if(fFocusPosition.x < 0)
	   fFocusPosition.x = 0;
	
	if (oldFocusPosition != null && !oldFocusPosition.equals(focusPosition))
	    fireFocusPositionChangedEvent(oldFocusPosition, focusPosition);
    }

    /**
     * Listeners are called in reverse order of registration, since the array holds (class,
     * listener) pairs walked from the end.
     */
    private void fireFocusPositionChangedEvent(Point oldFocusPosition, Point newFocusPosition)
    {
	DisplayFocusEvent displayFocusEvent = new DisplayFocusEvent(this, oldFocusPosition,
	    newFocusPosition);
	Object[] listeners = fEventListeners.getListenerList();
	for (int i = listeners.length - 2; i >= 0; i -= 2)
	{
	    if (listeners[i] == DisplayFocusListener.class)
		((DisplayFocusListener) listeners[i + 1]).displayFocusPositionChanged(displayFocusEvent);
	}
    }

    protected void fireCellEditingStartedEvent()
    {
	ChangeEvent changeEvent = new ChangeEvent(this);
	Object[] listeners = fEventListeners.getListenerList();
	for (int i = listeners.length - 2; i >= 0; i -= 2)
	{
	    if (listeners[i] == DisplayCellEditorListener.class)
		((DisplayCellEditorListener) listeners[i + 1]).editingStarted(changeEvent);
	}
    }

    protected void fireCellEditingStoppedEvent()
    {
	ChangeEvent changeEvent = new ChangeEvent(this);
	Object[] listeners = fEventListeners.getListenerList();
	for (int i = listeners.length - 2; i >= 0; i -= 2)
	{
	    if (listeners[i] == DisplayCellEditorListener.class)
		((DisplayCellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
	}
    }
    
    private void fireCellEditingCanclledEvent()
    {
	ChangeEvent changeEvent = new ChangeEvent(this);
	Object[] listeners = fEventListeners.getListenerList();
	for (int i = listeners.length - 2; i >= 0; i -= 2)
	{
	    if (listeners[i] == DisplayCellEditorListener.class)
		((DisplayCellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
	}
    }

    public Dimension getDisplayDimension()
    {
	return fDisplayDimension;
    }

    /**
     * Leaves only an anchor at the focus; with the end null no cell counts as selected, and
     * getSelectedCells falls back to the focused element.
     */
    public void clearSelection()
    {
	setStartSelection(fFocusPosition);
	setEndSelection(null);
	repaint();
    }

    public DisplayElement getDefaultInsertElement()
    {
	return fDefaultInsertElement;
    }

    public void setDefaultInsertElement(DisplayElement defaultInsertElement)
    {
	fDefaultInsertElement = defaultInsertElement;
    }

    public CharsetDisplayModel getModel()
    {
	return fModel;
    }

    /**
     * Resets selection and focus, moves this display's listener from the old model to the new one,
     * copies its grid size and resizes to the new preferred size; passing the current model
     * re-reads its dimension.
     */
    public void setModel(CharsetDisplayModel model)
    {
	clearSelection();
	setFocusPosition(new Point(0, 0));
	if (fModel != null)
	    fModel.removeDisplayModelListener(this);
	fModel = model;
	if (fModel != null)
	{
	    fDisplayDimension = fModel.getDisplayDimension();
	    fModel.addDisplayModelListener(this);
	}
	setSize(getPreferredSize());
	repaint();
    }

    /**
     * An event whose type is 1 re-runs setModel with the current model; any other event repaints
     * just the changed area, or everything when no area is given, later on the event thread.
     */
    public void displayModelChanged(final DisplayModelEvent displayModelEvent)
    {
	if (displayModelEvent.getType() == 1) setModel(getModel());
    
    else
	{
	    Runnable r = new Runnable()
	    {
        public void run()
        {
            Rectangle modelArea = displayModelEvent.getArea();
	        if (modelArea != null)
	        {
	            Rectangle displayArea = new Rectangle(convertCellToPoint(modelArea.getLocation()),
		        convertCellDimensionToDisplayDimension(modelArea.getSize()));
		    
	            repaint(displayArea);
		    
	        }
	        else
	        {
	            repaint();
	        }
        }
	    };
	    SwingUtilities.invokeLater(r);
	}
    }

    public boolean isDragEnabled()
    {
	return fDragEnabled;
    }

    /**
     * A bright yellow line while the display has focus, a darker one otherwise.
     */
    public Border getFocusBorder()
    {
	if (hasFocus())
	    return BorderFactory.createLineBorder(Color.YELLOW);
	else
	    return BorderFactory.createLineBorder(Color.yellow.darker());
    }

    /**
     * Installs a new transfer handler on every call, even when disabling; MouseHandler checks
     * isDragEnabled before it exports.
     */
    public void setDragEnabled(boolean dragEnabled)
    {
	fDragEnabled = dragEnabled;
	setTransferHandler(new DisplayElementTransferHandler());
    }

    /**
     * A DropTarget built on this component registers itself as the component's drop target, so the
     * local variable need not be kept; passing false leaves any earlier target in place.
     */
    public void setDropEnabled(boolean dropEnabled)
    {
	if (dropEnabled)
	{
	    DropTarget target = new DropTarget(this, new DisplayDropTarget(this))
	    {
	    };
	}
    }

    /**
     * @element-type Point
     */
    public List getSelectedCells()
    {

	// Scans the grid row by row, handling each element once at the first cell reached and marking
	// the cells it covers in checked. Each selected element adds that cell; when nothing is
	// selected the focused element's origin is added, so the list is never empty.
	ArrayList selectedCells = new ArrayList();

	boolean[][] checked = new boolean[fDisplayDimension.width][fDisplayDimension.height];

	for (int y = 0; y < fDisplayDimension.height; y++)
	{
	    for (int x = 0; x < fDisplayDimension.width; )
	    {
		if (checked[x][y])
		{
		    x++;
		    continue;
		}

		Point currentCell = new Point(x, y);
		Rectangle cellBounds = fModel.getElementBounds(currentCell);
		if (cellBounds.contains(currentCell))
		{
		    for (int i = cellBounds.x; i < cellBounds.x + cellBounds.width
			&& i < fDisplayDimension.width; i++)
			for (int j = cellBounds.y; j < cellBounds.y + cellBounds.height
			    && j < fDisplayDimension.height; j++)
			    checked[i][j] = true;
		    if (isCellSelected(currentCell))
		    {
			selectedCells.add(new Point(currentCell));
		    }
		}
        // Jumps past the element's right edge when it has width; zero-width bounds step one
        // column.
        if (cellBounds.width > 0)
            x =
		    cellBounds.x + cellBounds.width;
        else
		x++;

	    }
	}

	if (selectedCells.isEmpty())
	    selectedCells.add(fModel.getElementBounds(getFocusPosition()).getLocation());

	return selectedCells;
    }

    /**
     * Cells outside the grid have no tooltip; elements get their text from the provider, and
     * everything else uses the component's own tooltip text.
     */
    public String getToolTipText(MouseEvent event)
    {
	Point cell = convertPointToCell(event.getPoint());
	if (!new Rectangle(new Point(0, 0), fDisplayDimension).contains(cell))
	    return null;
	DisplayElement displayElement = getModel().getElementAt(cell);
	if (displayElement != null && fToolTipProvider != null)
	{

	    return fToolTipProvider.getToolTipText(this, displayElement);
	}
	return super.getToolTipText(event);
    }

    public boolean isInsertMode()
    {
	return fInsertMode;
    }

    /**
     * Mirrors the flag into the model and fires an insertMode property change with the old and new
     * values.
     */
    public void setInsertMode(boolean insertMode)
    {
	boolean fOldMode = fInsertMode;
	fInsertMode = insertMode;
	getModel().setInsertMode(insertMode);
	firePropertyChange("insertMode", fOldMode, fInsertMode);
    }

    /**
     * Top-left corner of the selection, whatever direction it was made in; null while either end
     * is null.
     */
    protected Point getSelectionStart()
    {

	if (getStartSelection() != null && getEndSelection() != null)
	{
	    return new Point(Math.min(getStartSelection().x, getEndSelection().x),
		Math.min(getStartSelection().y, getEndSelection().y));
	}
	else
	    return null;
    }

    public DisplayCellEditorAllocator getDisplayCellEditorAllocator()
    {
	return fDisplayCellEditorAllocator;
    }

    public void setDisplayCellEditorAllocator(
	DisplayCellEditorAllocator displayCellEditorAllocator)
    {
	fDisplayCellEditorAllocator = displayCellEditorAllocator;
    }

    /**
     * Selects from (0,0) to the last cell of the grid, for example (19,3) on a 20x4 display.
     */
    public void selectAll()
    {
	setStartSelection(new Point(0, 0));
	setEndSelection(new Point(fDisplayDimension.width - 1, fDisplayDimension.height - 1));
	repaint();
    }

    public DisplayToolTipProvider getToolTipProvider()
    {
	return fToolTipProvider;
    }

    /**
     * A non-null tooltip text registers the component with the ToolTipManager, which makes Swing
     * call getToolTipText(MouseEvent) on hover.
     */
    public void setToolTipProvider(DisplayToolTipProvider toolTipSupplier)
    {
	setToolTipText("");
	fToolTipProvider = toolTipSupplier;
    }

    /**
     * Fires a selection event only on a real change: null to a point, or a point to a different
     * point or to null.
     */
    protected void setEndSelection(Point endSelection)
    {
	Point oldEndSelection = fEndSelection;
	fEndSelection = endSelection;
	if (oldEndSelection == null && endSelection != null
	    || oldEndSelection != null && !oldEndSelection.equals(endSelection))
	    fireDisplaySelectionChangedEvent();
    }

    protected Point getEndSelection()
    {
	return fEndSelection;
    }

    protected void setStartSelection(Point startSelection)
    {
	Point oldStartSelection = fStartSelection;
	fStartSelection = startSelection;
	if (oldStartSelection == null && startSelection != null
	    || oldStartSelection != null && !oldStartSelection.equals(startSelection))
	    fireDisplaySelectionChangedEvent();
    }

    /**
     * Listeners receive the current start and end, either of which may be null.
     */
    private void fireDisplaySelectionChangedEvent()
    {
	DisplaySelectionEvent displaySelectionEvent = new DisplaySelectionEvent(this,
	    fStartSelection, fEndSelection);
	Object[] listeners = fEventListeners.getListenerList();
	for (int i = listeners.length - 2; i >= 0; i -= 2)
	{
	    if (listeners[i] == DisplaySelectionListener.class)
		((DisplaySelectionListener) listeners[i + 1])
		    .displaySelectionChanged(displaySelectionEvent);
	}
    }

    protected Point getStartSelection()
    {
	return fStartSelection;
    }

    public void addDisplayFocusListener(DisplayFocusListener displayFocusListener)
    {
	fEventListeners.add(DisplayFocusListener.class, displayFocusListener);
    }

    public void addDisplayCellEditorListener(DisplayCellEditorListener displayCellEditorListener)
    {
	fEventListeners.add(DisplayCellEditorListener.class, displayCellEditorListener);
    }

    public void removeDisplayCellEditorListener(DisplayCellEditorListener displayCellEditorListener)
    {
	fEventListeners.remove(DisplayCellEditorListener.class, displayCellEditorListener);
    }

    public void removeDisplayFocusListener(DisplayFocusListener displayFocusListener)
    {
	fEventListeners.remove(DisplayFocusListener.class, displayFocusListener);
    }

    public DisplayCellEditor getCurrentCellEditor()
    {
	return fCurrentCellEditor;
    }

    public boolean isDynamicCellDimensionEnabled()
    {
	return fDynamicCellDimensionEnabled;
    }

    public void setDynamicCellDimensionEnabled(boolean dynamicCellDimensionEnabled)
    {
	fDynamicCellDimensionEnabled = dynamicCellDimensionEnabled;
    }

    boolean fProtectionMode = false;

    public void setProtectionMode(boolean mode)
    {
	fProtectionMode = mode;
    }

    /**
     * Walks from the model to its message parameter, block and wiring diagram; a null at any step
     * throws.
     */
    protected WiringDiagram getWiringDiagram()
    {
        DisplayModel model=getModel();

        return model.getMessageParameter().getBlock().getWiringDiagram();
    }
    
    /**
     * Handles a placement conflict. For models other than MessageParameterDisplayModelRTF only a
     * warning appears; otherwise an OK/Cancel prompt offers a MessageEditorPanel. A copy passes it
     * the clipboard contents, other cases the element being inserted plus, when an element was
     * being edited, the focus cell to remove. The given dialog, if any, is closed before the
     * editor opens.
     */
    public void showManualEditPanel(boolean copyAction,
            SplittedDlg sDialog, 
            DisplayElement insertingElemenmt,
            DisplayElement editingElement)
    {
        
    if (!(getModel() instanceof MessageParameterDisplayModelRTF))
        {
            LogoError conflictPopup = new LogoError(null,"dialog.logdisplay.elementOutOfBound",
                "Position conflict with another message text element.",
                    JOptionPane.WARNING_MESSAGE,
                    LogoError.OK);
                conflictPopup.display();
            return;
        }  

        LogoError conflictPopup = new LogoError(null,"dialog.logdisplay.conflictOccure",
            "Position conflict with another message text element.\n Edit manually?",
                JOptionPane.INFORMATION_MESSAGE,
                LogoError.OK_CANCEL);
            
            // Only a return value of 0 from the prompt opens the editor panel.
            if(conflictPopup.display() == 0)
            {
                if(null != sDialog)
                {
                    sDialog.close();
                }
                MessageEditorPanel editorPanel = new MessageEditorPanel((MessageParameterDisplayModelRTF)getModel());
                if(copyAction)
                {
                    Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().
                    getContents(null);
                    editorPanel.setClipboardContent(contents);
                }
                else
                {
                    editorPanel.setElementToCycleBin(insertingElemenmt);
                    if(null != editingElement)
                    {
                        editorPanel.setCellToBeRemoved(getFocusPosition());
                    }
                }
                SplittedDlg panel = SplittedDlg.create(
                        Application.getInstance().getApplicationSurface().getWindow(),
                    editorPanel,ControlPanel.OK_CANCEL);
                panel.show();
                
                // The display repaints only when the editor dialog ends with OK.
                if(panel.getControlPanel().getResult() == ControlPanel.OK)
                {
                    repaint();
                }
            }
    }




    
}
