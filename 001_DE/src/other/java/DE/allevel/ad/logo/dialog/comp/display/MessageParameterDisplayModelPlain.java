/*
 * Holds the four-row character grid of a message display and fills it from a message's lines, with
 * one display element per cell. The constructor reads from the hardware whether text and a
 * parameter may share a line. The nested handle then sizes the grid to the hardware's display
 * width and walks each line, turning characters into elements and inserting the line's parameter
 * item at its position. Placements go through setElementAt, which asks canPut before the
 * superclass stores the element.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemTableLogo3;
import DE.allevel.ad.logo.util.MessageLine;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Hashtable;

/**
 *	The model of the Message Parameter Dialog's Display.
 */

public class MessageParameterDisplayModelPlain extends RectangleElementsDisplayModel implements MessageDisplayModel 
{
	/**
	 * Read once in the constructor; when false, a line holding a parameter item takes nothing
	 * else.
	 */
	protected boolean				fTextParameterMixAllowed;
	protected MessageDisplayModelHandlePlain fMessageHandle;

	public MessageParameterDisplayModelPlain (MessageParameter messageParameter)
	{
		super (new Dimension (0, 0));

		fTextParameterMixAllowed = messageParameter.getBlock ().getWiringDiagram ().getHardware ().supports ("mixedMessageTextAndParameter");
		fMessageHandle = new MessageDisplayModelHandlePlain (this);
		fMessageHandle.setMessageParameter (messageParameter);
	}

	public boolean setElementAt (DisplayElement displayElement, Point destination)
	{
		if (canPut (displayElement, destination)) {
			// Without mixing, a parameter item is moved to column 0 of the caller's Point and
			// columns 1 to width-1 of its row are emptied first, so the item holds the line alone.
			if (displayElement instanceof ParameterItem && !fTextParameterMixAllowed) {
				destination.x = 0;
				for (int i = 1; i < fDisplayDimension.width; i++)
					fDisplayElements [i] [destination.y] = null;
			}
			return super.setElementAt (displayElement, destination);
		}
		return false;
	}

	protected boolean canPut (DisplayElement displayElement, Point destination) 
	{
		if (!super.canPut (displayElement, destination))
			return false;

		// One scan serves both rules below: without mixing, nothing more goes onto a line that
		// already has a parameter item, and with mixing a line still takes at most one.
		boolean parameterItemContained = isLineContainsParameterItem (destination.y);

		if (!fTextParameterMixAllowed && parameterItemContained) {
			return false;
		}

		if (parameterItemContained && displayElement instanceof ParameterItem) {
			return false;
		}

		return true;
	}

	private boolean isLineContainsParameterItem (int lineNr) 
	{	
		boolean parameterItemContained = false;
		for (int spalte = 0; (spalte < fDisplayDimension.width) && !parameterItemContained; spalte++)	
			if (fDisplayElements [spalte] [lineNr] instanceof ParameterItem)
				parameterItemContained = true;

		return parameterItemContained;
	}

	public void addAsParameterSetListener (MessageParameter msgParam)
	{
		fMessageHandle.addAsParameterSetListener (msgParam);
	}

	public void removeAsParameterSetListener (MessageParameter msgParam)
	{
		fMessageHandle.removeAsParameterSetListener (msgParam);
	}

	public Hashtable getSpecialCharactersTable ()
	{
		return fMessageHandle.getSpecialCharactersTable ();
	}

	/**
	 * Always null, since this model keeps no reason for a refused placement.
	 */
	public String getErrorInsertString ()
	{
		return null;
	}

	private static class MessageDisplayModelHandlePlain extends MessageDisplayModelHandle
	{
		public MessageDisplayModelHandlePlain (AbstractDisplayModel displayModel)
		{
			super (displayModel);
		}

		public void setMessageParameter (MessageParameter messageParameter)
		{
			int displayWidth = messageParameter.getBlock ().getWiringDiagram ().getHardware ().getIntProperty ("displayWidth");
			
			fDisplayModel.setDisplayDimension (new Dimension(displayWidth, 4));
			
			// If building the item table throws, the exception is printed and the grid keeps its
			// new size but stays unfilled.
			try {
				new ParameterItemTableLogo3 ();
			} catch (Exception x) {
				System.out.println (x);
				return;
			}

			MessageLine [] lines = messageParameter.getMessage ();
			for (int lineNr = 0; lineNr < lines.length; lineNr++) {
				String line = lines [lineNr].getText ();
				BlockParameter blockParameter = lines [lineNr].getBlockParameter ();
				// Without a block parameter the position is -1, which no column equals, so the
				// line is plain text padded with spaces.
				String parameterShort = (blockParameter != null) ? lines [lineNr].getParameterItemIdentifier () : null;
				int parameterPosition = (blockParameter != null) ? lines [lineNr].getParameterPosition () : -1; 
				int characterPos = 0;
				DisplayElement displayElement = null;
				// x advances by the width of the element just placed, and no character is used up
				// at the parameter position. Example: width 6, text "AB", a 3-cell item at 1 gives
				// 'A' at 0, the item at 1, 'B' at 4 and a space at 5.
				for (int x = 0; x < getDisplayDimension().width; x += displayElement.getWidth ()) {
					if (x == parameterPosition) {
						ParameterItem item = blockParameter.getParameterItem (parameterShort);
						displayElement = item.getInstanceForParameter (blockParameter);
					} else if (x != parameterPosition && characterPos < line.length ()) {
						char ch = line.charAt (characterPos);
						// Characters outside 32 to 127 come from MessageLine's special-character
						// lookup, not as one-cell text.
						if (ch < 32 || ch > 127) { // special character
							displayElement = MessageLine.getSpecialCharacterDisplayElement (ch);
						} else {
							displayElement = new DefaultDisplayElement (java.lang.Character.toString (ch), 1, 1);
						}
						characterPos++;
					} else {
						displayElement = new DefaultDisplayElement (" ", 1, 1);
					}
					fDisplayModel.setElementAt (displayElement, new Point (x, lineNr));
				}
			}
		}
	}


	public boolean isCharacterSupported(char ch)
	{
		if (ch < 32 || ch > 127)
			return false;
		return true;
	}

	public int getCharSet ()
	{
		return 0; // ascii
	}
}
