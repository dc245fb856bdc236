/*
 * Adapts a MessageParameter to MemoryMessageText by rendering each of its lines into the RTF lines
 * of a single MessageText, placing one display element after another across the hardware's display
 * width. The getters delegate to that MessageText, except that web server display is always off.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.MemoryMessageLine;
import DE.allevel.ad.logo.model.MemoryMessageText;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.MessageLine;

import java.awt.Point;

public class MemoryMessageTextWrapper implements MemoryMessageText {

	private MessageParameter.MessageText messageText;
	private MessageLine[] messageLine;
	private int logoDisplayWith;

	
	public MemoryMessageTextWrapper(MessageParameter parameter) {
		messageLine = parameter.getMessage();
		messageText = new MessageParameter.MessageText(parameter.getMsgNumber(), 1, parameter);
		logoDisplayWith = parameter.getBlock().getWiringDiagram().getHardware().getIntProperty("displayWidth");
		// The MessageText must exist before rendering, because setMessageLineRTFContent writes
		// into its RTF lines.
		setMessageLineRTFContent(logoDisplayWith);
	}
	
	@Override
	public int getShowDest() {
		return messageText.getShowDest();
	}

	@Override
	public int getTickerType() {
		return messageText.getTickerType();
	}

	@Override
	public boolean isShowOnWebServer() {
		return false;
	}

	@Override
	public MemoryMessageLine[] getMemoryMessageLine() {		
		return messageText.getMemoryMessageLine();
	}
	
	private void setMessageLineRTFContent(int logoDisplayWith) {
		for (int y = 0; y < messageLine.length; y++) {
			String text = messageLine[y].getText(); // get the text(may only be a
											// part of the line, e.g. 3 chars
											// long)
			BlockParameter blockParameter = messageLine[y].getBlockParameter();
			String parameterIdentifier = blockParameter != null ? messageLine[y].getParameterItemIdentifier() : null;
			// A position of -1 never equals a column, so lines without a block parameter get only
			// text and space padding.
			int parameterPosition = blockParameter != null ? messageLine[y].getParameterPosition() : -1;

			int textIndex = 0;
			DisplayElement displayElement = null;
			// The column advances by the width of the element just placed; the null start is
			// harmless because the body always assigns before the step. Example: with text "AB"
			// and a parameter of width 4 at column 1, A goes to 0, the parameter to 1, B to 5 and
			// spaces fill from 6.
			for (int x = 0; x < logoDisplayWith; x += displayElement.getWidth()) {
				if (x == parameterPosition) { // if the x position is the
					// parameter position
					ParameterItem parameterItem = blockParameter.getParameterItem(parameterIdentifier); // get the
																		// ParameterItem
																		// for the
																		// parameterPosition
					displayElement = parameterItem.getInstanceForParameter(blockParameter);
				} else if (x != parameterPosition && textIndex < text.length()) { // put text in RTF-format into the line

					char currentCharacter = text.charAt(textIndex); // get the current character
					// Printable ASCII becomes a one-column element; any other character is mapped
					// by MessageUtils.
					if (currentCharacter >= ' ' && currentCharacter <= 127) {
						displayElement = new DefaultDisplayElement(Character.toString(currentCharacter), 1, 1); 
					} else {
						displayElement = MessageUtils.getSpecialCharacterDisplayElement(currentCharacter);
					}

					textIndex++;
				} else {
					displayElement = new DefaultDisplayElement(" ", 1, 1);
				}

				displayElement.accept(messageText.getMessageLineRTF()[y], new Point(x, y));
			}
		}
	}
	

}
