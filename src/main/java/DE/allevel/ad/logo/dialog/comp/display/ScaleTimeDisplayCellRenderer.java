/*
 * Renders a ScaleTimeDisplayElement as text inside a display cell. The parameter item's value is
 * formatted in the element's time base and padded with leading spaces to the element's width of
 * 11.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.Util;

import java.awt.Component;

public class ScaleTimeDisplayCellRenderer extends NestedCellsDisplayCellRenderer{

	private static final long serialVersionUID = 1L;

	public ScaleTimeDisplayCellRenderer() {
		super(new DefaultDisplayCellRenderer());
	}
	
	
	public Component getDisplayCellRendererComponent(LogoDisplay display, Object value, boolean selected, boolean hasFocus,
			int row, int column) {
		// The parent runs first for every value, and the text is only replaced when the value is a
		// ScaleTimeDisplayElement.
		super.getDisplayCellRendererComponent(display, value, selected, hasFocus, row, column);
		
		if(value instanceof ScaleTimeDisplayElement){
			ScaleTimeDisplayElement disp = ((ScaleTimeDisplayElement)value);
			Object srcValue = disp.getParameterItem().getValue();
			int timeBase = disp.getTimeBase();
			long time = 0;
			if(srcValue instanceof TimeUnit){
				time = ((TimeUnit)srcValue).getTimeValue();
			}
			else{
				// Any value that is not a TimeUnit is parsed from its text, so text that is not a
				// whole number makes Long.valueOf throw NumberFormatException.
				time = Long.valueOf(srcValue.toString());
			}
			fText = Util.addLeadingSpaces(TimeBase.formatTime(time, timeBase), ((ScaleTimeDisplayElement)value).getWidth());
		}
		return this;
	}
}
