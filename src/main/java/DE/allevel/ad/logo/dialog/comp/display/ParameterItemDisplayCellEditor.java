/*
 * Base editor for parameter item cells. isCellEditable takes the focused element of the
 * LogoDisplay that sent the event and keeps it as fParameterItem. It allows editing only when that
 * element's parameter is a clock, protection or UDF block parameter. getDisplayCellEditorComponent
 * only records the item and returns no component.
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

public abstract class ParameterItemDisplayCellEditor extends AbstractCellEditor implements DisplayCellEditor {

	protected ParameterItem fParameterItem;

	public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay,
			Object displayElement, boolean isSelected, int row, int column) {

		if (displayElement instanceof ParameterItem)
			fParameterItem = (ParameterItem) displayElement;
		return null;
	}

	public boolean isCellEditable(EventObject anEvent) {

		// The event source must be a LogoDisplay; otherwise the cast throws.
		LogoDisplay display = (LogoDisplay) anEvent.getSource();
		DisplayElement displayElement = display.getFocusedElement();

		if (!(displayElement instanceof ParameterItem))
			return false;

		// fParameterItem is updated even when the checks below return false.
		fParameterItem = (ParameterItem) displayElement;

		BlockParameter blockParameter = fParameterItem.getParameter();

		if (blockParameter == null)
			return false;

		if (blockParameter instanceof ClockParameter)
			return true;
		if (blockParameter instanceof ProtectionParameter)
			return true;
		if (blockParameter instanceof UDFBlockParameter)
			return true;
		return false;
	}
}
