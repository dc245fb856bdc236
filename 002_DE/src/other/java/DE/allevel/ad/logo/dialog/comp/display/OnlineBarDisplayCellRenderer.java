/*
 * Renders a bar whose current value comes from the online test data. The render call records the
 * column and row as the data position. getCurrentValue later reads two adjacent bytes at that
 * position from the message data center of the active editor's online test tool, and combines them
 * into a signed word.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Component;

public class OnlineBarDisplayCellRenderer extends BarDisplayCellRenderer {
	
	private static final long serialVersionUID = 1L;
	
	private int dataSourceX;
	private int dataSourceY;

	public Component getDisplayCellRendererComponent(LogoDisplay display, Object element, boolean isSelected,
			boolean hasFocus, int row, int column) {
				
		this.dataSourceX=column;
		this.dataSourceY=row;
		
		// Columns below -1 are clamped to -1.
		if (dataSourceX < -1)
			dataSourceX = -1;
		
		return super.getDisplayCellRendererComponent(display, element, isSelected, hasFocus, row, column);
	}
	
	protected int getCurrentValue(){
		
		LogoComfort comfort= (LogoComfort)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
		OnlineTestInterpreter interpreter = ((OnlineTestTool)comfort.tool()).getInterpreter();
		OnlineTestInterpreter.MessageDataCenter messageDC = interpreter.getMessageDataCenter();
		// The low byte is at column x and the high byte at x + 1. Util.makeSignedWord joins them.
		int lowByte = messageDC.getValue(dataSourceX, dataSourceY);
		int highByte = messageDC.getValue(dataSourceX+1, dataSourceY);
		return Util.makeSignedWord(highByte, lowByte);
		
		
	}
	

}
