package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.SpecialCharacterDisplayElement;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.ParameterUpdateListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * The MessageLine is the element of the Message-Block. Its text will be rendered in a
 * Display on the Message-Block.
 *
 * The text can have a range of variations:
 * - The text can change depending on the parameter's value
 * - The text may contain special characters. Look up MessageParameter for more information on that
 *
 */
public class MessageLine implements MessageLineInterface, Serializable, Storable, Cloneable, ParameterUpdateListener, ParameterSetListener
{

	static final long serialVersionUID = 1L;


	/**
	 * ParameterPosition is the position in the text, where the parameter will appear.<br>
	 * The value will be serialized.
	 */
	protected int fParameterPosition;
	/**
	 * Version of the serialized data layout.
	 */
	private int serializedDataVersion = 2;

	/**
	 * ParameterNumber is the number of the parameter for this Line<br>
	 * If the value is -1, no Parameter is active.<br>
	 * The value will be serialized.
	 */
	protected int fParameterNumber;

	/**
	 * The number of the line
	 */
	private int fLineNumber;

	/**
	 * The text of this line.
	 */
	protected String fText = "";

	/** Listeners, which will be notified about updates */
	private transient Vector fMessageChangedListeners;

	/**
	 * BlockParameter related to this line, "null" if no parameter is connected<br>
	 * The value will be serialized.
	 */
	protected BlockParameter fBlockParameter;
	
	/**
	 * Identifier of the ParameterItem, for which the value is displayed on the message line.
	 */
	protected String fParameterItemIdentifier;

	/**
	 * Creates a new empty MessageLine
	 */
	public MessageLine() {
		super();
	}

	/**
	 * Creates a new MessageLine with the given Number
	 */
	public MessageLine(final int newLineNumber) {
		this();
		setLineNumber(newLineNumber);
	}

	/**
	 * If this MessageLine uses a Parameter for the text, the Listeners are added.
	 */
	public void addAsParameterListener() {
		if (fBlockParameter != null) {
			fBlockParameter.addParameterUpdateListener(this);
			fBlockParameter.addParameterSetListener(this);
		}
	}

	/**
	 * Adds the corresponding listener to a list of listeners for this object.
	 */
	public synchronized void addMessageChangedListener(final MessageListener listener) {
		if (fMessageChangedListeners == null) {
			fMessageChangedListeners = new Vector();
		}
		// A listener that is already registered is not added twice.
		if (!fMessageChangedListeners.contains(listener)) {
			fMessageChangedListeners.add(listener);
		}
	}

	/**
	 * Clones this MessageLine
	 */
	public Object clone()
	{
		try
		{
			// super.clone copies fields one by one, so the clone shares the listener list and the
			// BlockParameter.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	/**
	 * Copies the data to this MessageLine
	 * @param sourceImp is the MessageLine from which data is taken. Must not be null.
	 * @param registerListeners indicates whether listeners have to be removed and added
	 */
	public void copyFrom( final MessageLineInterface sourceImp, final boolean registerListeners )
	{
		// Any other MessageLineInterface implementation causes a ClassCastException.
		MessageLine source = (MessageLine)sourceImp;

		if ( registerListeners )
		{
			// The listeners must be removed from the old parameter before it is replaced, and
			// added to the new one afterwards in step 718.
			removeAsParameterListener();
		}

		setBlockParameter( source.getBlockParameter() );
		setParameterNumber( source.fParameterNumber );
		setLineNumber( source.getLineNumber() );
		
		setParameterPosition(source.getParameterPosition());
		setParameterItemIdentifier(source.getParameterItemIdentifier());
		
		// The text is set last because setText fires messageChanged, so listeners see the other
		// copied fields already updated. This fires even when registerListeners is false.
		setText( source.getText() );

		if ( registerListeners )
		{
			addAsParameterListener();
		}
	}

	/**
	 * fires the information, that the message has changed
	 * to all MessageLineChanged-Listeners
	 */
	private void fireMessageChanged() {
		if (fMessageChangedListeners != null) {
			Vector l;
			synchronized (this) {
				// The list is copied under the lock so that listeners added or removed while
				// notifying do not disturb the loop.
				l = (Vector) fMessageChangedListeners.clone();
			}
			for (int i = 0; i < l.size(); i++) {
				((MessageListener) l.elementAt(i)).messageChanged(this);
			}
		}
	}

	/**
	 * returns the associated {@link #fBlockParameter}
	 */
	public BlockParameter getBlockParameter() {
		return fBlockParameter;
	}

	/**
	 * returns the line number of this line
	 * @return line number
	 */
	public int getLineNumber() {
		return fLineNumber;
	}

	/**
	 * returns the listeners
	 * @return Listeners or null
	 */
	public Vector getMessageChangedListener() {
		return fMessageChangedListeners;
	}

	/**
	 * returns the number of the linked {@link #fBlockParameter}.
	 * @return Parameter Number or {@code -1} if {@link #fBlockParameter} is null
	 */
	public int getParameterNumber() {
		if ( fBlockParameter != null ) {
			// The number comes from the parameter item, not from fParameterNumber.
			return fBlockParameter.getParameterItem(getParameterItemIdentifier()).getParameterNumber();
		}
		return -1;
	}

	public ParameterItem getParameterItem() {
		if ( fBlockParameter != null && fParameterItemIdentifier != null ) {
			return fBlockParameter.getParameterItem(getParameterItemIdentifier());
		}
		return null;
	}
	
	/**
	 * Returns the text to display
	 * @return fText
	 */
	public String getText() {
		
		if ( fText == null ) {
			// A null text is replaced by one blank and stored, so callers never receive null.
			fText = " ";
		}
		
		return fText; 
	}

	/**
	 * Returns if a parameter is linked to this line.
	 * @return {@code true} if a {@link #fBlockParameter} is assigned<br>{@code false} if not
	 */
	public boolean hasParameter() {
		return getBlockParameter() != null;
	}

	/**
	 * Returns if the trimmed {@link #getText()} equals an empty String.
	 * 
	 * @return {@code true} if there are no content characters<br>{@code false} otherwise.
	 */
	public boolean isEmpty() {
		// Text made only of whitespace counts as empty.
		return getText().trim().equals("");
	}

	/**
	 * Handler for the parameterSet Event.
	 * Fires a messageChangedEvent
	 */
	public void parameterSet(final Parameter parameter, final String newParameterText) {
		fireMessageChanged();
	}

	/**
	 * Handler for the parameterUpdated Event.
	 * Fires a messageChangedEvent.
	 */
	public void parameterUpdated(final ParameterUpdateEvent pue) {
		fireMessageChanged();
	}

	/**
	 * Reads the data from a file
	 */
	public void read(final StorableInput dr) throws IOException {
		// The order must match write(). Parameter position and item identifier are not part of
		// this format.
		fBlockParameter = (BlockParameter) dr.readStorable();
		fParameterNumber = dr.readInt();
		fText = dr.readString();
		fLineNumber = dr.readInt();
	}

	/**
	 * Deserializes this line, registers it again as listener of its
	 * BlockParameter and converts data of older versions.
	 */
	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
		// Transient fields such as the message listener list are null after this;
		// addMessageChangedListener creates the list again on demand.
		s.defaultReadObject();
		//	add listeners
		BlockParameter p = getBlockParameter();
		if (p != null) {
			p.addParameterSetListener(this);
			p.addParameterUpdateListener(this);
		}

		// Data of layout version 1 is upgraded once: lines linked to a parameter lose their text.
		if ((serializedDataVersion == 1)) {
			serializedDataVersion = 2;

			// As text is always empty if there is a parameter, tidy up
			if (fBlockParameter != null) {
				fText = "";
			}
		}
	}

	/**
	 * If this MessageLine uses a Parameter for the text, the Listeners are removed.
	 */
	public void removeAsParameterListener() {
		if (fBlockParameter != null) {
			fBlockParameter.removeParameterUpdateListener(this);
			fBlockParameter.removeParameterSetListener(this);
		}
	}

	/**
	 * removes the listener
	 * @param listener listener to remove
	 */
	public void removeMessageChangedListener(final MessageListener listener) {
		if (listener != null && fMessageChangedListeners != null) {
			fMessageChangedListeners.remove(listener);
		}
	}

	/**
	 * sets the associated BlockParameter.
	 * @param newBlockParameter The associated BlockParameter to set.
	 */
	public void setBlockParameter(final BlockParameter newBlockParameter) {
		fBlockParameter = newBlockParameter;
	}

	/**
	 * sets a new LineNumber
	 */
	public void setLineNumber(final int newLineNumber) {
		fLineNumber = newLineNumber;
	}

	/**
	 * sets the listeners of this line
	 * @param vector new Listeners for this line
	 */
	public void setMessageChangedListener(final Vector vector) {
		fMessageChangedListeners = vector;
	}

	/**
	 * sets a new ParameterNumber
	 * @param newParameterNumber
	 */
	private void setParameterNumber(final int newParameterNumber) {
		fParameterNumber = newParameterNumber;
	}

	/**
	 * sets a new BlockParameter and ParameterNumber and fires a messageChanged event
	 * @param blockParamter new BlockParameter for this line
	 * @param parameterNumber ParameterNumber for this Line
	 */
	public void setText(final BlockParameter blockParamter, final int parameterNumber) {
		setBlockParameter(blockParamter);
		setParameterNumber(parameterNumber);
		fireMessageChanged();
	}

	/**
	 * sets a new text for this line and fires a messageChanged event
	 * @param newText the new text
	 */
	public void setText(final String newText) {
		fText = newText;
		fireMessageChanged();
	}

	/**
	 * returns a String representation of this class
	 * @return fText or " "
	 */
	public String toString() {
		String text = getText();
		// An empty text is shown as one blank.
		return text.length() == 0 ? " " : text;
	}

	/**
	 * Compares two Objects
	 * @return true if both have the same data,
	 * false if they are not equals
	 */
	public boolean valueEquals(final Object o) {
		if (!(o instanceof MessageLine) || o == null) {
			return false;
		}

		final MessageLine messageLine = (MessageLine) o;
		if (fBlockParameter == messageLine.getBlockParameter()
				&& fLineNumber == messageLine.getLineNumber()
				&& fParameterNumber == messageLine.fParameterNumber
				&& fText.equals(messageLine.getText())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * writes the data of this class to a file
	 */
	public void write(final StorableOutput dw) {
		dw.writeStorable(fBlockParameter);
		dw.writeInt(fParameterNumber);
		dw.writeString(fText);
		dw.writeInt(fLineNumber);
	}

	/**
	 * Gets the parameterPosition
	 * @return parameterPosition
	 */
	public int getParameterPosition() {
		return fParameterPosition;
	}

	/**
	 * set the parameterPosition
	 * @param parameterPosition
	 */
	public void setParameterPosition(int parameterPosition) {
		fParameterPosition = parameterPosition;
	}

	/**
	 * Returns the text {@code fText} with the parameter string (block number and
	 * the name of the parameter item, shortened to 4 chars) inserted at the
	 * parameterPosition {@link #getParameterPosition()}.<br>
	 * If no {@code fBlockParameter} defined the {@code fText} will be returned.
	 * @return the text with the included parameter
	 */
	public String getParameterText() {
		if ( fBlockParameter != null ) {
			final StringBuffer text = new StringBuffer(fText);
			// The parameter string is inserted only when the position lies within the text or at
			// its end. With text "T= ", position 3 and item name "Temperature", the result is "T=
			// (" + block number + "-Temp)".
			if ( fText.length() >= fParameterPosition ) {
				
				final String parameterItemName = fBlockParameter.getParameterItem(getParameterItemIdentifier()).getLocalisedName();
				final String shortenedIfTooLong = parameterItemName.length() > 4 ? parameterItemName.substring(0, 4) : parameterItemName;
				
				text.insert(fParameterPosition, "(" + fBlockParameter.getBlock().getNumberString() + "-" + shortenedIfTooLong + ")");
			}
			return text.toString();
		} else {
			return fText;
		}
	}

	public String getParameterItemIdentifier() {
		// The identifier is derived once from fParameterNumber and then cached, e.g. for lines
		// filled by read(), which stores only the number.
		if (fParameterItemIdentifier == null && fParameterNumber != -1 && fBlockParameter != null) {
			fParameterItemIdentifier = fBlockParameter.getParameterItems().getParameterItem(fParameterNumber).getIdentifier();
		}
		return fParameterItemIdentifier;
	}

	public void setParameterItemIdentifier(String parameterIdentifier) {
		fParameterItemIdentifier = parameterIdentifier;
	}
	
	/**
	 * Gets the length of the Messageline without trailing whitespace.
	 * 
	 * If a parameter item is set, its width is added:
	 * 
	 * <pre>
	 * textLength + parameterItem.getWidth();
	 * </pre>
	 *
	 * Unless the parameter item is located behind the text.
	 */
	public int getLength() {
		int messageLineLength = 0;
		int textLength = 0;
		
		if (fText != null) {
			textLength = fText.length();
			
			//Start at the end - if there are some trailing whitespace, no need to consider it
			for (int i = textLength - 1; i >= 0 && Character.isWhitespace(fText.charAt(i)); --i) {
				--textLength;
			}
		}
		
		messageLineLength =  textLength;
		
		if (getParameterItem() != null) {
			// A position equal to the text length counts as outside. With text length 5 and width
			// 4, position 8 gives 12 and position 2 gives 9.
			if (fParameterPosition > textLength - 1) {
				//Parameter is located outside the text
				messageLineLength = getParameterPosition() + getParameterItem().getWidth();
			} else {
				//Parameter is within text
				messageLineLength = textLength + getParameterItem().getWidth();
			}
		}
		
		return messageLineLength;
	}

	/**
	 * Checks if the Block, for the MessageLine, has been cleared.
	 * If the {@link #fBlockParameter} is there and its block has no WiringDiagram,
	 * the {@link #fBlockParameter} and the parameter item identifier are removed.
	 * 
	 * @return The Method returns {@code true} if the {@link #fBlockParameter} is removed, and {@code false} if not
	 */
	public boolean messageLineCleared() {
		
		final BlockParameter blockParameter = getBlockParameter();
		// A block without a wiring diagram means the parameter no longer belongs to a diagram.
		// Only the set listener is removed here.
		if ( blockParameter != null && blockParameter.getBlock().getWiringDiagram() == null ) {
			setBlockParameter(null);
			setParameterItemIdentifier(null);
			blockParameter.removeParameterSetListener(this);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns a DisplayElement representing the character passed by the parameter.
	 */
	public static DisplayElement getSpecialCharacterDisplayElement(char c) {
		Integer code = new Integer(c);
		String displayedText = (String) MessageParameter.getSpecialCharactersTable().get(code);
		// Codes missing from the special character table are shown as "?".
		if (displayedText == null) {
			// unknown special character: show a placeholder
			return new DefaultDisplayElement( "?", 1 , 1);
		}

		return new SpecialCharacterDisplayElement( displayedText, code.intValue(), 1, 1 );
	}
}
