package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Component;

/**
 * Bar display renderer that reads its value from the online test message data center.
 */
public class OnlineBarDisplayCellRenderer
    extends BarDisplayCellRenderer
{
    private static final long serialVersionUID = 1L;

    private int dataSourceX;
    private int dataSourceY;

    public Component getDisplayCellRendererComponent(
        LogoDisplay display,
        Object element,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column
        )
    {
        // Kept for getCurrentValue, which has no row or column argument; they are set before
        // delegating to the base renderer.
        dataSourceX = column;
        dataSourceY = row;
        // Columns below -1 read from -1, so the word comes from columns -1 and 0.
        if (dataSourceX < -1)
        {
            // columns below -1 are read from column -1
            dataSourceX = -1;
        }
        return super.getDisplayCellRendererComponent(
            display,
            element,
            isSelected,
            hasFocus,
            row,
            column);
    }

    /**
     * Reads the current value as a word from two neighbouring cells of the message data center.
     */
    protected int getCurrentValue()
    {
        LogoComfort comfort =
            (LogoComfort) Application
            .getInstance()
            .getActiveApplicationSurface()
                .getEditor();

        OnlineTestInterpreter interpreter;
        interpreter = ((OnlineTestTool) comfort.tool()).getInterpreter();
        OnlineTestInterpreter.MessageDataCenter messageDC = interpreter.getMessageDataCenter();

        // The low byte is read from the cell and the high byte from the next column; Util.makeWord
        // combines them.
        int lowByte = messageDC.getValue(dataSourceX, dataSourceY);
        int highByte = messageDC.getValue(dataSourceX + 1, dataSourceY);

        return Util.makeWord(lowByte, highByte);
    }
}
