/*
 * Adapts LogoDisplay for simulation. Click handling and key-driven selection become no-ops, only
 * the common action map is installed, and cells use the simulation size and background colour.
 * editCellAt lets editors for parameter items open even when the item starts left of the grid,
 * widening and clamping the editor bounds inside the component. editingStopped writes the editor's
 * value back to the model at the remembered edit position and removes the editor.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.event.ChangeEvent;

/**
 * Simulation Display
 */
public class SimulationDisplay extends LogoDisplay {

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.LogoDisplay#initMouseHandler()
     */
    protected void initMouseHandler() {
        // Only handleClicks is overridden, and the handler is still registered for motion events,
        // so the rest of the base mouse handling stays active.
        MouseHandler mouseHandler = new MouseHandler() {
            protected void handleClicks(MouseEvent e) {
                // do nothing
            }
        };
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
    }

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.LogoDisplay#initKeyHandler()
     */
    protected void initKeyHandler() {
        // Keys still reach the base key handler, but its selection step does nothing.
        KeyHandler keyHandler = new KeyHandler() {
            protected void handlerSelection() {
                //do nothing
            }
        };
        addKeyListener(keyHandler);
    }

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.LogoDisplay#createActionMap()
     */
    protected void createActionMap() {
        createCommonActionMap();
    }
    
    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.AbstractLogoDisplay#getDefaultCellDimesion()
     */
    protected Dimension getDefaultCellDimesion() {
        return getSimulationCellDimension();
    }
    
    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.LogoDisplay#resolveSimulationRenderer(DE.allevel.ad.logo.dialog.comp.display.DisplayCellRenderer)
     */
    protected void resolveSimulationRenderer(DisplayCellRenderer cellRender) {
        // Only the two known renderer types get the simulation background; other renderers are
        // left as they are.
        if (cellRender instanceof DefaultDisplayCellRenderer) {
            ((DefaultDisplayCellRenderer)cellRender).setDefaultBackground(fSimulationColor);
        }
        if (cellRender instanceof DrawDisplayCellRenderer) {
            ((DrawDisplayCellRenderer)cellRender).setDefaultBackground(fSimulationColor);
        }
    }

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.LogoDisplay#editCellAt(int, int, java.util.EventObject)
     */
    public boolean editCellAt(int row, int column, EventObject e) {
        //check if a editor is active and the editor is accept the value
        if (isEditing() && !fCurrentCellEditor.stopCellEditing()) {
            // An active editor that refuses to stop blocks the new edit, so a pending value is
            // never dropped silently.
            return false;
        }
        if (fProtectionMode) {
            return false;
        }
        Point editedCellLocation = new Point(column, row);
        DisplayElement disp = fModel.getElementAt(editedCellLocation);
        Rectangle editorBount = getCellBounds(editedCellLocation);
        //editor in simulation can be located at a position where row < 0 or column < 0
        if (disp instanceof ParameterItem) {
            // A parameter item is rejected only when it lies wholly left of the grid; for example,
            // column -3 with width 3 gives 0 and is rejected, while column -2 is allowed.
            if ((column + disp.getWidth()) <= 0 || row >= fDisplayDimension.width) {
                return false;
            }
            // check max width of bi-width character displays, if is
            if (fModel.isBiWidthCharacterset()) {
                // Bi-width charsets widen the editor by a third; for example, 90 px becomes 120
                // px.
                editorBount.width = editorBount.width * 4 / 3;
            }
            // check min width of editor, ident only applies for editor
            // component size
            int minWidth = 122; // hard code
            // Enforces a minimum of 122 px, so the 120 px editor from the example grows to 122.
            if (editorBount.width < minWidth) {
                editorBount.width = minWidth;
            }
            // check min x position of editor in simulation
            if (editorBount.x < 0) {
                // The editor is kept inside the component: a negative x becomes 0, and an editor
                // past the right edge is shifted to end one pixel inside. For example, with a
                // component 400 px wide, a 122 px editor at x 350 moves to 400 - 122 - 1 = 277.
                editorBount.x = 0;
            }
            // check max x position of editor in simulation
            else if (editorBount.x + editorBount.width > getSize().width) {
                editorBount.x = getSize().width - editorBount.width - 1;
            }
        } else if (row < 0 || row >= fDisplayDimension.height || column < 0 || column >= fDisplayDimension.width) {
            return false;
        }

        //check if the element can be edited
        if (!fModel.isCellEditable(editedCellLocation)) {
            return false;
        }

        // The focus listener that removes the editor is installed only once, on the first edit.
        if (fEditorRemover == null) {
            KeyboardFocusManager fm = KeyboardFocusManager
                    .getCurrentKeyboardFocusManager();
            fEditorRemover = new CellEditorRemover(fm);
            fm.addPropertyChangeListener("permanentFocusOwner", fEditorRemover); //$NON-NLS-1$
        }

        DisplayCellEditor editor = getDisplayCellEditor(editedCellLocation);
        if (editor != null && editor.isCellEditable(e)) {
            fCurrentEditorComp = prepareEditor(editor, row, column);
            // If no component is prepared, removeEditor cleans up any partial editing state before
            // the edit is refused.
            if (fCurrentEditorComp == null) {
                removeEditor();
                return false;
            }

            // Uses the adjusted bounds from above, not the plain cell bounds.
            fCurrentEditorComp.setBounds(editorBount);

            add(fCurrentEditorComp);
            fCurrentEditorComp.setVisible(true);
            fCurrentEditorComp.requestFocus();
            fCurrentEditorComp.validate();
            fCurrentEditorComp.repaint();

            // editingStopped relies on these fields to know which editor to read and where to
            // store its value.
            fCurrentCellEditor = editor;
            fEditingPosition = new Point(column, row);
            editor.addCellEditorListener(this);

            fireCellEditingStartedEvent();
            return true;
        }
        return false;
    }

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.LogoDisplay#editingStopped(javax.swing.event.ChangeEvent)
     */
    public void editingStopped(ChangeEvent e) {
        DisplayCellEditor editor = fCurrentCellEditor;
        if (editor != null) {
            // The value is stored before removeEditor runs. The stopped event is fired even when
            // no editor was active.
            DisplayElement value = (DisplayElement) editor.getCellEditorValue();
            fModel.setElementAt(value, fEditingPosition);
            removeEditor();
        }
        fireCellEditingStoppedEvent();
    }

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.AbstractLogoDisplay#getWiringDiagram()
     */
    protected WiringDiagram getWiringDiagram() {
        // The simulation has no wiring diagram, so callers receive null.
        return null;
    }

}
