/*
 * Renders text cells with characters read live from the online test data. After the parent sets
 * the border and state, fText is replaced with the characters at the element's column and row,
 * read from the active editor's message data center for the element's width. Parameter items with
 * identifier LO or LA use a variant that shows code 0xcc as a degree sign.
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
	public Component getDisplayCellRendererComponent(LogoDisplay display,
			Object value, boolean selected, boolean hasFocus, int row,
			int column) {
		super.getDisplayCellRendererComponent(display, value, selected, hasFocus, row, column);
		if (value instanceof DisplayElement){
			int length = ((DisplayElement)value).getWidth();
			if (value instanceof ParameterItem && (((ParameterItem)value).getIdentifier().equals("LO") || ((ParameterItem)value).getIdentifier().equals("LA")))
					fText = getAstronomicalStringValue(column, row, length);
			else
				fText = getStringValue(column, row, length);
			
		}
	    return this;
	}
	
	
	public String getStringValue(int x, int y, int length){
		LogoComfort comfort = (LogoComfort)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
		OnlineTestInterpreter interpreter = ((OnlineTestTool)comfort.tool()).getInterpreter();
		OnlineTestInterpreter.MessageDataCenter messageDC = interpreter.getMessageDataCenter();
		
		StringBuffer ret=new StringBuffer()	;	
		// Reading stops at column 20. For example, x = 18 and length 5 read only columns 18, 19
		// and 20. Each value is cast straight to a char.
		for (int i=x; i<x+length && i<=20; i++)
			ret.append((char)(messageDC.getValue(i, y)));
		
		return ret.toString();
	}
	
	private String getAstronomicalStringValue(int x, int y, int length){
		LogoComfort comfort = (LogoComfort)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
		OnlineTestInterpreter interpreter = ((OnlineTestTool)comfort.tool()).getInterpreter();
		OnlineTestInterpreter.MessageDataCenter messageDC = interpreter.getMessageDataCenter();
		
		StringBuffer ret=new StringBuffer()	;	
		for (int i=x; i<x+length && i<=20; i++){
			final int code = messageDC.getValue(i, y);
			// Only code 0xcc is replaced. Every other code is appended as its char.
			if (code == 0xcc)
				ret.append("°");
			else
				ret.append((char)code);
		}
		
		return ret.toString();
	}
}
