/*
 * Renders a ScaleTimeDisplayElement in the detailed parameter view. The parent renders the
 * element's parameter item, and then this class sets its own background and focus border. The
 * parameter value is turned into a whole number of time units and formatted in the element's time
 * base.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.AnalogValueProperties;

import java.awt.Color;
import java.awt.Component;

import javax.swing.UIManager;

public class ScaleTimeDetailDisplayCellRenderer extends DetailsParameterDisplayCellRenderer {
	private static final long serialVersionUID = 1L;
	
	public Component getDisplayCellRendererComponent(LogoDisplay display, Object value, boolean selected, boolean hasFocus,
			int row, int column) {
		ScaleTimeDisplayElement disp = ((ScaleTimeDisplayElement)value);
		// The parent gets the parameter item and not the display element, so it fills its labels
		// from the item.
		super.getDisplayCellRendererComponent(display, disp.getParameterItem(), selected, hasFocus, row, column);
		
		if(selected)
			setBackground(UIManager.getColor("Tree.selectionBackground")); //$NON-NLS-1$
		else
			setBackground(new Color(128, 192, 192));
		if(hasFocus) 
			setBorder(display.getFocusBorder());
		else 
			setBorder(fNoFocusBorder);			

		Object srcValue = disp.getParameterItem().getValue();
		int timeBase = disp.getTimeBase();
		long time = 0;
		// A TimeUnit gives its time value, an Integer or a Long is parsed from its text, and an
		// object whose class is exactly AnalogValueProperties gives its current value; any other
		// type shows as time 0.
		if(srcValue instanceof TimeUnit){
			time = ((TimeUnit)srcValue).getTimeValue();
		}else if(srcValue instanceof Integer || srcValue instanceof Long){
			time = Long.valueOf(srcValue.toString());
		}else if(srcValue.getClass() == AnalogValueProperties.class){
			time = ((AnalogValueProperties)srcValue).getCurrentValue();
		}
		
		fParameterValueLabel.setText(TimeBase.formatTime(time, timeBase));
		return this;
	}
}
