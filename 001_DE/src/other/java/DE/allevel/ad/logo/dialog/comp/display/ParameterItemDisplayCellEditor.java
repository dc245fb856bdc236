/*
 * Abstract base for display editors that work on ParameterItem cells. isCellEditable reads the
 * focused element of the LogoDisplay that sent the event and stores it in fParameterItem. It
 * accepts the element only when its parameter is a ClockParameter or ProtectionParameter.
 * getDisplayCellEditorComponent also records a ParameterItem value but returns no component, which
 * leaves that to subclasses.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ProtectionParameter;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;

/**
 * Base editor for ParameterItems in the display.
 */
abstract public class ParameterItemDisplayCellEditor 
        extends AbstractCellEditor
        implements DisplayCellEditor {

    protected ParameterItem fParameterItem;

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.dialog.comp.display.DisplayCellEditor#getDisplayCellEditorComponent(DE.allevel.ad.logo.dialog.comp.display.LogoDisplay, java.lang.Object, boolean, int, int)
     */
    public Component getDisplayCellEditorComponent(
            LogoDisplay display,
            Object value,
            boolean isSelected,
            int row,
            int column) {
        if (value instanceof ParameterItem) {
            fParameterItem = (ParameterItem) value;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see javax.swing.AbstractCellEditor#isCellEditable(java.util.EventObject)
     */
    public boolean isCellEditable(EventObject e) {
        // Precondition: the event source must be a LogoDisplay, or the cast throws
        // ClassCastException.
        LogoDisplay source = (LogoDisplay) e.getSource();
        DisplayElement focused = source.getFocusedElement();
        if (!(focused instanceof ParameterItem))
            return false;
        // The item is stored before the parameter checks, so fParameterItem changes even when the
        // result is false.
        fParameterItem = (ParameterItem) focused;
        BlockParameter blockParameter = fParameterItem.getParameter();
        
        if (blockParameter == null)
            return false;
        
        if (blockParameter instanceof ClockParameter)
            return true;

        if (blockParameter instanceof ProtectionParameter)
            return true;
        
        return false;
    }

}
