/*
 * Abstract base for display cell editors of ParameterItem elements: it records the item being
 * edited and decides editability from the type of that item's block parameter, leaving the editor
 * component to subclasses.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.udf.UDFBlockParameter;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;

/**
 * Description: Base class of a DisplayCellEditor (ParameterItem)
 *              (base class: AbstractCellEditor)
 */
public abstract class ParameterItemDisplayCellEditor extends AbstractCellEditor implements DisplayCellEditor
{

    /**
     * Holds the last ParameterItem seen by either getDisplayCellEditorComponent or isCellEditable;
     * each of those calls overwrites it.
     */
    protected ParameterItem fParameterItem;

    public ParameterItemDisplayCellEditor()
    {
    }

    /**
     * Remembers the ParameterItem being edited.
     */
    public Component getDisplayCellEditorComponent( LogoDisplay aLogoDisplay,
                                                    Object anDisplayElement,
                                                    boolean isSelected,
                                                    int row,
                                                    int column )
    {
        // An element that is not a ParameterItem leaves the previously stored item unchanged.
        if ( anDisplayElement instanceof ParameterItem )
        {
            fParameterItem = (ParameterItem) anDisplayElement;
        }
        // sub classes are responsible to show the editor component
        return null;
    }

    /**
     *   Prüfen, ob die Zelle für eine Editierung geeignet ist.
     */
    public boolean isCellEditable( EventObject anEvent )
    {
        // The event source must be a LogoDisplay; the focused element, not the event position,
        // picks the cell.
        LogoDisplay display = (LogoDisplay) anEvent.getSource();
        DisplayElement displayElement = display.getFocusedElement();

        if(!(displayElement instanceof ParameterItem))
        {
            return false;
        }
        fParameterItem = (ParameterItem) displayElement;

        BlockParameter parameter = fParameterItem.getParameter();
        if ( parameter == null )
        {
            return false;
        }
        // Only clock, protection and UDF block parameters are editable; a null parameter or any
        // other type returns false.
        if ( parameter instanceof ClockParameter )
        {
            return true;
        }
        if ( parameter instanceof ProtectionParameter )
        {
            return true;
        }
        if(parameter instanceof UDFBlockParameter)
        {
            return true;
        }
        
        return false; 
    }
}
