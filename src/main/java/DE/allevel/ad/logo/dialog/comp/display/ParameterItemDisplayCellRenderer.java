/*
 * Renders ParameterItem cells as text. The nested renderer's setup runs first, then fText is
 * replaced by the formatter's output for the item. For an hours counter's "MI" item whose MI
 * properties are a reference, the "MI_h:m" item is shown instead. A ramp control's "Aq" item shows
 * the parameter's current level. Values that are not ParameterItems get the text "default".
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemValueFormatter;
import DE.allevel.ad.logo.model.RampControlParameter;

import java.awt.Component;

/**
 * Renderer for ParameterItems in the display.
 *
 */
public class ParameterItemDisplayCellRenderer 
        extends NestedCellsDisplayCellRenderer {

    protected ParameterItemValueFormatter fParameterItemValueFormatter = 
        new ParameterItemValueFormatter();

    /**
     * Constructor
     */
    public ParameterItemDisplayCellRenderer() {
        super(new DefaultDisplayCellRenderer());
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.dialog.comp.display.NestedCellsDisplayCellRenderer#getDisplayCellRendererComponent(DE.allevel.ad.logo.dialog.comp.display.LogoDisplay, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getDisplayCellRendererComponent(
            LogoDisplay logoDisplay,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

        super.getDisplayCellRendererComponent(
                logoDisplay,
                value,
                isSelected,
                hasFocus,
                row,
                column);

        // Clears the text left by the super call or by a previous cell, so only this method's
        // formatting sets it.
        fText = null;

        if (value instanceof ParameterItem) {

            // Looks like a ParameterItem
            ParameterItem parameterItem = (ParameterItem) value;
            Object parameterValue = parameterItem.getValue();
            fText =
                fParameterItemValueFormatter.formatLogo(
                    parameterItem,
                    parameterValue);
                    
            // Hours counter references handling (change MI to MI_h:m)
            if ( (parameterItem.getParameter() instanceof HoursCounterParameter)
                 && ( parameterItem.getIdentifier() == "MI") ) {
                HoursCounterParameter hcParam = (HoursCounterParameter) parameterItem.getParameter();
                if(hcParam.getMIProperties().isReference()) {
                    // The local variable now points to the "MI_h:m" item, so the ramp check below
                    // tests that item and not the original.
                    parameterItem = hcParam.getParameterItem("MI_h:m");
                    fText =
                        fParameterItemValueFormatter.formatLogo(
                            parameterItem,
                            parameterItem.getValue());
                }
            }
            // RAMP control references handling (change Aq to current Level)
            if ( (parameterItem.getParameter() instanceof RampControlParameter)
                 && ( parameterItem.getIdentifier() == "Aq") ) {
                RampControlParameter rcParam = (RampControlParameter) parameterItem.getParameter();
                fText =
                    fParameterItemValueFormatter.formatLogo(
                        parameterItem,
                        rcParam.getCurrentLevel());
            }
        }

        // Covers non-ParameterItem values and a formatter that returned null.
        if (fText == null) {
            // Nothing special. Render the value as normal display element.
            fText = "default";
        }

        // The renderer itself is the component, carrying the text just computed.
        return this;
    }

}
