/*
 * Renders text display cells during online test from characters held in the interpreter's message
 * data center rather than from the element itself. The cell's column and row give the start
 * position, and the element's width gives how many cells are read along that row. Parameter items
 * with identifier LO or LA use a variant that substitutes one code with a fixed character. All
 * other elements are read by casting each stored value to a char.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Component;

public class OnlineTextCellRenderer extends NestedCellsDisplayCellRenderer {

    private static final long serialVersionUID = 1L;

    public OnlineTextCellRenderer() {
        super(new DefaultDisplayCellRenderer());
    }

    /**
    * @see DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayCellRenderer#getDisplayCellRendererComponent(DE.allevel.ad.logo.dialog.comp.display.LogoDisplay, java.lang.Object, boolean, boolean, int, int)
    */
    public Component getDisplayCellRendererComponent( LogoDisplay display, Object value,
        boolean selected, boolean hasFocus, int row, int column) {
        super.getDisplayCellRendererComponent(display, value, selected, hasFocus, row, column);
        if (value instanceof DisplayElement) {
            int length = ((DisplayElement) value).getWidth();
            //set astronomical data string
            if ((value instanceof ParameterItem) &&
            	  ((((ParameterItem) value).getIdentifier().equals("LO")) || (((ParameterItem) value).getIdentifier().equals("LA")))) {
            	fText = getAstronomicalStringValue(column, row, length);
            }
            else {
            	fText = getStringValue(column, row, length);
            }
        }
        return this;
    }

    public String getStringValue(int x, int y, int length) {

        // The casts require the active surface editor to be a LogoComfort whose tool is an
        // OnlineTestTool; otherwise a ClassCastException is thrown.
        LogoComfort comfort = (LogoComfort) Application.getInstance().getActiveApplicationSurface().getEditor();
        OnlineTestInterpreter interpreter =
            ((OnlineTestTool) comfort.tool()).getInterpreter();
        OnlineTestInterpreter.MessageDataCenter messageDC = interpreter.getMessageDataCenter();

        StringBuffer ret = new StringBuffer();
        // Reads cells x to x+length-1 on row y; for x=3 and length 4 it reads columns 3, 4, 5 and
        // 6, and a length of 0 gives an empty string.
        for (int i = x; i < (x + length); i++) {
            ret.append((char) messageDC.getValue(i, y));
        }
        return ret.toString();
    }

    private String getAstronomicalStringValue(int x, int y, int length) {

        LogoComfort comfort = (LogoComfort) Application.getInstance().getActiveApplicationSurface().getEditor();
        OnlineTestInterpreter interpreter =
            ((OnlineTestTool) comfort.tool()).getInterpreter();
        OnlineTestInterpreter.MessageDataCenter messageDC = interpreter.getMessageDataCenter();

        StringBuffer ret = new StringBuffer();
        for (int i = x; i < (x + length); i++) {
            int code = messageDC.getValue(i, y);
            // Code 204 is written as U+00B0 instead of the character its value would cast to.
            if (code == 204) {
                ret.append("\u00b0");
            } else {
                ret.append((char) code);
            }
        }
        return ret.toString();
    }
}
