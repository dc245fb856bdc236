/*
 * Holds a message display's character grid for one character set, filled from the message's RTF
 * lines and limited in how many special elements of each kind it may hold. The constructor stores
 * the message parameter and character set ID before creating the nested handle, because the
 * handle's fill reads that ID and the restriction check reads the parameter. canPut first checks
 * the per-kind limit taken from the hardware, recording a reason that getErrorInsertString turns
 * into a message key, then defers to the superclass. After the fill, cells covered by vertical
 * bars are emptied.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLineRTF;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Hashtable;

/**
 *	The model of the Message Parameter Dialog's Text Editor Display.
 */
 
public class MessageParameterDisplayModelRTF extends RectangleElementsDisplayModel implements MessageDisplayModel
{
	protected int fCharSetID;
	protected MessageDisplayModelHandleRTF fMessageHandle;
	protected MessageParameter fMessageParameter;
	private static final String UNKNOWN_ELEMENT = "UnknownDisplayElementType";
	/**
	 * Set to null at the start of each restriction check and to "ExccedMaxCountError." plus the
	 * element's kind when a limit is hit, so it describes only the latest check.
	 */
	private transient String errExceedMaxCountString;

	public MessageParameterDisplayModelRTF (MessageParameter messageParameter, int charSetID, int nullObject)
	{
		// The third argument is ignored.
		this (messageParameter, charSetID);
	}

	public MessageParameterDisplayModelRTF (MessageParameter messageParameter, int charSetID)
	{
		super (new Dimension (0, 0));

		fMessageParameter = messageParameter;
		fCharSetID = charSetID;	
		fMessageHandle = new MessageDisplayModelHandleRTF (this);
		MessageDisplayModelHandleRTF h = fMessageHandle;
		h.setMessageParameter (messageParameter);
	}

	public DisplayElement [] [] getDisplayElementsClone ()
	{
		// New arrays holding the same element references, so assigning into the copy leaves this
		// grid's cells unchanged.
		DisplayElement ret [] [] = new DisplayElement [fDisplayDimension.width] [fDisplayDimension.height];
		for (int i = 0; i < fDisplayDimension.width; i++)
			for (int j = 0; j < fDisplayDimension.height; j++)
				ret [i] [j] = fDisplayElements [i] [j];
		return ret;
	}

	protected boolean canPut (DisplayElement displayElement, Point destination) 
	{	
		if (!checkElementRestriction (displayElement))
			return false;

		return super.canPut (displayElement, destination);
	}

	public boolean checkElementRestriction (DisplayElement displayElement)
	{
		errExceedMaxCountString = null;

		if (fMessageParameter != null) {
			// Empty cells and plain text elements are never limited, and without a message
			// parameter nothing is.
			if (displayElement == null || displayElement instanceof DefaultDisplayElement) {
				return true;
			}

			// An element of a kind not listed in getDisplayElementTypeString, or any element when
			// the block has no hardware, gets a limit of 0 and is refused, as the count is never
			// below 0.
			if (getParameterItemCount (displayElement) >= getMaxItemCount (displayElement)) {
				errExceedMaxCountString = "ExccedMaxCountError." + getDisplayElementTypeString (displayElement);
				return false;
			}
		}

		return true;
	}

	private int getParameterItemCount (DisplayElement newDisplayElement)
	{
		int ret = 0;
		DisplayElement disp = null;
		for (int y = 0; y < fDisplayDimension.height; y ++ ) {
			for (int x = 0; x < (fDisplayDimension.width); x ++) {	
				disp = fDisplayElements [x] [y];			
				// Counts every cell whose element maps to the same kind string; an empty cell maps
				// to UNKNOWN_ELEMENT. Example: with two block-parameter items placed and a
				// hardware limit of 2, a third is refused.
				if (getDisplayElementTypeString (disp).equals (getDisplayElementTypeString (newDisplayElement))) {
					ret += 1;
				}
			}
		}
		return ret;
	}

	private int getMaxItemCount (DisplayElement displayElement)
	{
		int ret = 0;
		Hardware hard = fMessageParameter.getBlock ().getHardware ();

		if (hard != null) {
			String elementType = getDisplayElementTypeString (displayElement);
			if (elementType.equals (UNKNOWN_ELEMENT)) {
				ret = 0;
			} else {
				ret = hard.getIntProperty (elementType);
			}
		}

		return ret;
	}
	
	private String getDisplayElementTypeString (DisplayElement displayElement)
	{
		String ret = null;
		if (displayElement instanceof ParameterItem) {
			// A parameter item whose parameter is not a MessageParameter counts as a message
			// parameter item; otherwise it falls under the date-time kind.
			if (isBlockParameter (displayElement)) {
				ret = "RTFMaxMessageParameterItem";
			} else {
				ret = "RTFMaxDataTimeItem";
			}
		} else if (displayElement instanceof BarDisplayElement) {
			ret = "RTFMaxBarGraphItem";
		} else if (displayElement instanceof AIDisplayElement) {
			ret = "RTFMaxAIFilterItem";
		} else if (displayElement instanceof IONameDisplayElement) {
			ret = "RTFMaxIOStatusItem";
		} else {
			ret = UNKNOWN_ELEMENT;
		}

		return ret;
	}

	private boolean isBlockParameter (DisplayElement displayElement)
	{
		return (displayElement instanceof ParameterItem) && !(((ParameterItem) displayElement).getParameter () instanceof MessageParameter);
	}

	public String getErrorInsertString ()
	{
		if (errExceedMaxCountString != null) {
			// Keeps the text from the dot on, so only the kind part is matched against the known
			// suffixes.
			String errorString = errExceedMaxCountString.substring (errExceedMaxCountString.indexOf ('.'));
		
			if (errorString.endsWith ("RTFMaxMessageParameterItem")) {
				return "dialog.parameter.message.countInTextErrParam";
			} else if (errorString.endsWith ("RTFMaxDataTimeItem")){
				return "dialog.parameter.message.countInTextErrDateTime";
			} else if (errorString.endsWith ("RTFMaxBarGraphItem")){
				return "dialog.parameter.message.countInTextErrBar";
			} else if (errorString.endsWith ("RTFMaxAIFilterItem")){
				return "dialog.parameter.message.countInTextErrAI";
			} else if (errorString.endsWith ("RTFMaxIOStatusItem")){
				return "dialog.parameter.message.countInTextErrIO";
			} else {
				return "Unkown reason";
			}
		} else
			return null;
	}

	public MessageParameter getMessageParameter ()
	{
		return fMessageParameter;
	}

	// clears the cells covered by vertical bars (direction 1)
	private void verifyVerticalBars ()
	{
		DisplayElement displayElement = null;
		for(int rows = 0; rows < fDisplayDimension.height; rows ++){
			for(int cols = 0; cols < fDisplayDimension.width; cols ++){	
				displayElement = fDisplayElements [cols] [rows];
				// Direction 1 marks a vertical bar; the first index passed on is the column, the
				// second the row.
				if (displayElement instanceof BarDisplayElement && ((BarDisplayElement) displayElement).getDirection () == 1) {
					verifyVerticalBar (cols, rows, (BarDisplayElement) displayElement);
				}
			}
		}
	}

	private void verifyVerticalBar (int lineNr, int columnNr, BarDisplayElement barDisplayElement)
	{
		// Empties two columns starting at the bar's own column, in the length-1 rows below its
		// row, leaving the bar's own cell in place.
		for (int i = 0; i < 2; i++) {
			for (int j = 1; j < barDisplayElement.getLength (); j++) {
				if (fDisplayElements [lineNr + i] [columnNr + j] != null) {
					fDisplayElements [lineNr + i] [columnNr + j] = null;
				}
			}
		}
	}

	public int getCharSetID ()
	{
		return fCharSetID;
	}

	public int getCharSet ()
	{
		MessageGlobalInfo info = fMessageParameter.getBlock ().getWiringDiagram ().getMessageGlobalInfo ();
		// Resolved through the wiring diagram's global message info, unlike getCharSetID, which
		// returns the stored ID.
		return info.getSelectedCharSet (fCharSetID);
	}

	public void setDisplayElemets (DisplayElement [] [] elements)
	{
		// Copies only within the current dimension into the existing grid, so the source must be
		// at least that large.
		for(int x = 0; x < fDisplayDimension.width; x++)
			for(int y = 0; y < fDisplayDimension.height; y++)
				fDisplayElements[x][y] = elements [x][y];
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

	public static class MessageDisplayModelHandleRTF extends MessageDisplayModelHandle
	{
		public MessageDisplayModelHandleRTF (AbstractDisplayModel displayModel)
		{
			super (displayModel);
		}

		private MessageParameterDisplayModelRTF getDisplayModelRTF ()
		{
			if (fDisplayModel instanceof MessageParameterDisplayModelRTF)
				return (MessageParameterDisplayModelRTF) fDisplayModel;
			else
				return null;
		}

		public void setMessageParameter (MessageParameter messageParameter)
		{
			setDisplayDimension (messageParameter);

			// Without RTF content for this character set, the grid stays empty at its new size.
			if (messageParameter.getMessageRTF (getDisplayModelRTF ().fCharSetID) != null) {
				MessageLineRTF [] messageLinesRTF = messageParameter.getMessageRTF (getDisplayModelRTF ().fCharSetID).getMessageLineRTF ();
				DisplayElement displayElement = null;
				
				for (int y = 0; y < messageLinesRTF.length; y ++) {
					int x=0;
					while (x < getDisplayModelRTF ().fDisplayDimension.width) {
						displayElement = messageLinesRTF [y].getDisplayElement (x);
						// An empty cell advances one column, an element by its width.
						getDisplayModelRTF ().setElementAt (displayElement, new Point (x,y));
						if (displayElement != null)
							x += displayElement.getWidth ();
						else
							x += 1;
					}
				}

				// Runs after every row is placed, so a bar also clears cells filled by rows below
				// it.
				getDisplayModelRTF ().verifyVerticalBars ();
			}
		}

		private void setDisplayDimension (MessageParameter messageParameter)
		{
			Hardware hardware = messageParameter.getBlock ().getWiringDiagram ().getHardware ();
			int dx = 0;
			// Bi-width character sets use the hardware's Asian-character width and others the
			// ASCII width; the height is always four rows.
			if (((MessageParameterDisplayModelRTF) fDisplayModel).isBiWidthCharacterset ()) {
				dx = hardware.getIntProperty ("displayWidthForAsiaCharacter");
			} else {
				dx = hardware.getIntProperty ("displayWidthForAscii");
			}

			fDisplayModel.setDisplayDimension (new Dimension (dx, 4));
		}
	}
}
