/*
 * Holds the grid of display elements for one character set of a message parameter's RTF text, and
 * limits how many elements of each kind the grid may contain. The inner handle fills the grid: it
 * sizes the model from the parameter's line and column counts, places each line's elements at
 * their start columns, and then clears the cells covered by vertical bars. Before an element is
 * put, checkElementRestriction counts existing elements of the same kind against a limit read from
 * the block's hardware. A refusal leaves a key that getErrorInsertString maps to a message key.
 * Listener registration is passed on to the handle.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.MessageLineRTF;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Hashtable;

/**
 * Display model for the RTF message text of a message parameter.
 * 
 * @see RectangleElementsDisplayModel
 */
public class MessageParameterDisplayModelRTF extends RectangleElementsDisplayModel implements MessageDisplayModel {

	protected int fCharSetID;

	protected boolean fIsForTD;

	protected MessageParameter fMessageParameter;

	protected MessageDisplayModelHandleRTF fMessageHandle;

	private static final String UNKNOWN_ELEMENT = "UnknownDisplayElementType"; //$NON-NLS-1$

	private transient String errExceedMaxCountString;

	public MessageParameterDisplayModelRTF(MessageParameter messageParameter, int charSetID, boolean isForTD) {

		super(new Dimension(0, 0));

		fMessageParameter = messageParameter;
		fCharSetID = charSetID;
		// The character set and TD flag must be assigned before the handle is created, since its
		// setMessageParameter reads both, through getCharSet and fIsForTD, to size the grid.
		fIsForTD = isForTD;
		fMessageHandle = new MessageDisplayModelHandleRTF(this);
		fMessageHandle.setMessageParameter(messageParameter);

	}

	/**
	 * This form sizes the grid from the given lines and columns, and fIsForTD keeps its default
	 * false.
	 */
	public MessageParameterDisplayModelRTF(MessageParameter messageParameter, int charSetID, int lines, int columns) {

		super(new Dimension(0, 0));
		fMessageParameter = messageParameter;
		fCharSetID = charSetID;
		fMessageHandle = new MessageDisplayModelHandleRTF(this);
		fMessageHandle.setMessageParameter(messageParameter, lines, columns);
	}

	/**
	 * The last argument is ignored; the model is created for text display.
	 */
	public MessageParameterDisplayModelRTF(MessageParameter messageParameter, int charSetID, int nullObject){
		this(messageParameter, charSetID, false);
	}
	
	/**
	 * Returns a shallow copy of the display element grid.
	 */
	public DisplayElement[][] getDisplayElementsClone() {

		// The array is indexed [x][y], width first; the element references are shared, not copied.
		DisplayElement[][] ret = new DisplayElement[fDisplayDimension.width][fDisplayDimension.height];
		for (int i = 0; i < fDisplayDimension.width; i++) {
			for (int j = 0; j < fDisplayDimension.height; j++) {
				ret[i][j] = fDisplayElements[i][j];
			}
		}
		return ret;
	}

	protected boolean canPut(DisplayElement displayElement, Point destination) {

		if (!checkElementRestriction(displayElement)) {
			return false;
		}

		return super.canPut(displayElement, destination);

	}

	public boolean checkElementRestriction(DisplayElement displayElement) {
		// Reset on each call, so an error left by an earlier refusal is not reported again.
		errExceedMaxCountString = null;
		// Null elements and DefaultDisplayElement instances are never limited.
		if ((fMessageParameter != null) && (displayElement != null) && !(displayElement instanceof DefaultDisplayElement)) {
			// With a limit of 3 and three elements of that kind already in the grid, 3 >= 3
			// refuses a fourth. When the hardware is null the limit is 0, so every limited element
			// is refused.
			if (getParameterItemCount(displayElement) >= getMaxItemCount(displayElement)) {
				errExceedMaxCountString = "ExccedMaxCountError." + getDisplayElementTypeString(displayElement); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	private int getParameterItemCount(DisplayElement newDisplayElement) {

		int ret = 0;
		DisplayElement disp = null;
		for (int y = 0; y < fDisplayDimension.height; y++) {
			for (int x = 0; x < fDisplayDimension.width; x++) {
				disp = fDisplayElements[x][y];
				// Empty cells map to the unknown type, so they are counted only when the new
				// element's type is unknown too.
				if (getDisplayElementTypeString(disp).equals(getDisplayElementTypeString(newDisplayElement))) {
					ret++;
				}
			}
		}

		return ret;

	}

	/**
	 * @return Returns the fIsForTD.
	 */
	public boolean isForTD() {
		return fIsForTD;
	}

	public boolean isOnlyInTD() {
		// True only when RTF text exists for this character set and its show destination equals 2.
		return (fMessageParameter.getMessageRTF(this.fCharSetID) != null) && (fMessageParameter.getMessageRTF(this.fCharSetID).getShowDest() == 2);
	}

	public int getMaxItemCount(DisplayElement displayElement) {
		int ret = 0;

		Hardware hardware = fMessageParameter.getBlock().getHardware();
		if (hardware != null) {
			String elementType = getDisplayElementTypeString(displayElement);
			if (elementType.equals(UNKNOWN_ELEMENT)) {
				ret = 0;
			} else {
				// The type string also serves as the name of the hardware property that holds the
				// limit.
				ret = hardware.getIntProperty(elementType);
			}
		}
		return ret;
	}

	private String getDisplayElementTypeString(DisplayElement displayElement) {
		String ret = null;
		if (displayElement instanceof ParameterItem) {
			// Items of ordinary block parameters and items that belong to a MessageParameter are
			// counted and limited separately.
			if (isBlockParameter(displayElement)) {
				ret = "RTFMaxMessageParameterItem"; //$NON-NLS-1$
			} else {
				ret = "RTFMaxDataTimeItem"; //$NON-NLS-1$
			}
		} else if (displayElement instanceof BarDisplayElement) {
			ret = "RTFMaxBarGraphItem"; //$NON-NLS-1$
		} else if (displayElement instanceof AIDisplayElement) {
			ret = "RTFMaxAIFilterItem"; //$NON-NLS-1$
		} else if (displayElement instanceof IONameDisplayElement) {
			ret = "RTFMaxIOStatusItem"; //$NON-NLS-1$
		} else if (displayElement instanceof ScaleTimeDisplayElement) {
			ret = "RTFMaxTimeScale"; //$NON-NLS-1$

		} else {
			ret = UNKNOWN_ELEMENT;
		}

		return ret;
	}

	private boolean isBlockParameter(DisplayElement element) {
		return (element instanceof ParameterItem) && !(((ParameterItem) element).getParameter() instanceof MessageParameter);
	}

	public String getErrorInsertString() {
		if (errExceedMaxCountString != null) {
			// The substring keeps the dot, for example .RTFMaxBarGraphItem, so the tests below use
			// endsWith. A refused RTFMaxTimeScale element matches none of them and falls through
			// to the final string.
			String elementType = errExceedMaxCountString.substring(errExceedMaxCountString.indexOf('.'));
			if (elementType.endsWith("RTFMaxMessageParameterItem")) { //$NON-NLS-1$
				return "dialog.parameter.message.countInTextErrParam"; //$NON-NLS-1$
			}
			if (elementType.endsWith("RTFMaxDataTimeItem")) { //$NON-NLS-1$
				return "dialog.parameter.message.countInTextErrDateTime"; //$NON-NLS-1$
			}
			if (elementType.endsWith("RTFMaxBarGraphItem")) { //$NON-NLS-1$
				return "dialog.parameter.message.countInTextErrBar"; //$NON-NLS-1$
			}
			if (elementType.endsWith("RTFMaxAIFilterItem")) { //$NON-NLS-1$
				return "dialog.parameter.message.countInTextErrAI"; //$NON-NLS-1$
			}
			if (elementType.endsWith("RTFMaxIOStatusItem")) { //$NON-NLS-1$
				return "dialog.parameter.message.countInTextErrIO"; //$NON-NLS-1$
			}
		} else {
			return null;
		}
		return "Unkown reason"; //$NON-NLS-1$
	}

	/**
	 * @return Returns the messageParameter.
	 */
	public MessageParameter getMessageParameter() {
		return fMessageParameter;
	}

	private void verifyVerticalBars() {
		DisplayElement displayElement = null;
		for (int y = 0; y < fDisplayDimension.height; y++) {
			for (int x = 0; x < fDisplayDimension.width; x++) {
				displayElement = fDisplayElements[x][y];
				if (displayElement instanceof BarDisplayElement) { 
					if (((BarDisplayElement) displayElement).getDirection() == 1) {
						verifyVerticalBar(x, y, (BarDisplayElement) displayElement);
					}
				}
			}
		}
	}

	private void verifyVerticalBar(int xPos, int yPos, BarDisplayElement bar) {
		for (int x = 0; x < 2; x++) {
			// Clears a two-column strip below the bar's start cell for rows 1 to length-1. For
			// example, a bar at (4,0) with length 3 clears (4,1), (4,2), (5,1) and (5,2) and keeps
			// its own cell.
			for (int y = 1; y < bar.getLength(); y++) {
				if (fDisplayElements[xPos + x][yPos + y] != null) {
					fDisplayElements[xPos + x][yPos + y] = null;
				}
			}
		}
	}

	/**
	 * @return Returns the charSetID.
	 */
	public int getCharSetID() {
		return fCharSetID;
	}

	public int getCharSet(){
		// Uses the character set of the first stored RTF line when text exists for fCharSetID;
		// otherwise it uses the wiring diagram's globally selected set for that ID.
		if (fMessageParameter.getMessageRtfText()[fCharSetID] != null){
			return fMessageParameter.getMessageRtfText()[fCharSetID].getMessageLineRTF()[0].getCharacterSet();
		}else {
			return fMessageParameter.getBlock().getWiringDiagram().getMessageGlobalInfo().getSelectedCharSet(this.fCharSetID);
		}
	}
	
	/**
	 * @param displayElements
	 */
	public void setDisplayElemets(DisplayElement[][] displayElements) {
		// Copies references into the existing grid, so the source must be at least width by
		// height.
		for (int i = 0; i < fDisplayDimension.width; i++) {
			for (int j = 0; j < fDisplayDimension.height; j++) {
				fDisplayElements[i][j] = displayElements[i][j];
			}
		}

	}

	//
	// implementation of MessageDisplayModel
	public void addAsParameterSetListener(MessageParameter msgParam) {
		fMessageHandle.addAsParameterSetListener(msgParam);
	}

	public void removeAsParameterSetListener(MessageParameter msgParam) {
		fMessageHandle.removeAsParameterSetListener(msgParam);

	}

	public Hashtable getSpecialCharactersTable() {

		return MessageUtils.getSpecialCharactersTable();
	}

	public class MessageDisplayModelHandleRTF extends MessageDisplayModelHandle {

		public MessageDisplayModelHandleRTF(MessageParameterDisplayModelRTF model) {
			super(model);
		}

		private MessageParameterDisplayModelRTF getDisplayModelRTF() {
			if (fDisplayModel instanceof MessageParameterDisplayModelRTF) {
				return (MessageParameterDisplayModelRTF) fDisplayModel;
			}
			return null;
		}

		private void setMessageParameter(MessageParameter messageParameter, int lines, int columns) {

			// The Dimension takes columns as width and lines as height, which matches the [x][y]
			// grid.
			fDisplayModel.setDisplayDimension(new Dimension(columns, lines));

			if(messageParameter.getMessageRTF(getDisplayModelRTF().fCharSetID) != null) {
				MessageLineRTF[] messageLines = messageParameter.getMessageRTF(getDisplayModelRTF().fCharSetID).getMessageLineRTF();
				DisplayElement displayElement = null;
	
				// Rows follow the stored message lines, and each line is converted first if it is
				// shorter than the display.
				for (int y = 0; y < messageLines.length; y++) {
					convertToLogo8Ifneesed(messageLines, y);
					for (int x = 0; x < getDisplayWidth();) {
						
						displayElement = messageLines[y].getDisplayElement(x);
						getDisplayModelRTF().setElementAt(displayElement, new Point(x, y));
						
						if (displayElement != null) {
							// An element claims only its start cell and x jumps past its width. A
							// width-5 element at column 2 leaves columns 3 to 6 unset and the loop
							// continues at 7, while an empty position advances by one.
							x += displayElement.getWidth();
						}
						else {
							x++;
						}
					}
				}
				// Runs after every line is placed, so the cells under vertical bars are cleared
				// last.
				getDisplayModelRTF().verifyVerticalBars();
			}
		}

		protected void convertToLogo8Ifneesed(MessageLineRTF[] messageLines, int y) {
			MessageLineRTF messageLineRTF = messageLines[y];
			// A line whose contents have fewer bytes than the display width is replaced by its
			// V8-compatible conversion.
			if (messageLineRTF.getContentsBytes().length < getDisplayWidth()) {
				messageLineRTF.setfContents(messageLines[y].convertContentsCompatibleV8());
			}
		}

		protected  int getDisplayWidth() {
			return getDisplayModelRTF().fDisplayDimension.width;
		}

		public void setMessageParameter(MessageParameter messageParameter) {
			int charset = getDisplayModelRTF().getCharSet();
			// The column count depends on the TD flag: 2 is passed when the model is for TD, and 1
			// otherwise.
			setMessageParameter(messageParameter, messageParameter.getNrOfMessageLines(), messageParameter.getNrOfMessageColumns(charset, MessageParameterDisplayModelRTF.this.fIsForTD ? 2 : 1));
		}
	}
}
