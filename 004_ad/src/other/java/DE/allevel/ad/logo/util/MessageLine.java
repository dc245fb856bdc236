/*
 * Models one line of a message: a literal text that may be linked to one item of a block
 * parameter, shown at a character position inside the text. The line registers itself as set and
 * update listener on that block parameter and turns every parameter change, and every text change,
 * into a messageChanged call to its own listeners. The linked item is held by identifier, resolved
 * lazily from a parameter number when only the number is known. Deserialization restores the
 * parameter listener registration, since the listener Vector is transient. copyFrom removes the
 * old registration before switching parameters and adds the new one afterwards.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.SpecialCharacterDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.SpecialDrawableDisplayElement;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.ParameterUpdateListener;

import java.util.Vector;

public class MessageLine implements MessageLineInterface, java.io.Serializable, java.lang.Cloneable, ParameterUpdateListener,
		ParameterSetListener {
	static final long serialVersionUID = 1L;
	/**
	 * readObject upgrades data stored as version 1 to version 2 and, in doing so, clears the text
	 * of lines that are linked to a parameter.
	 */
	private int serializedDataVersion = 2;
	protected String fText = "";
	protected BlockParameter fBlockParameter;

	/**
	 * Character index in fText where the parameter is placed; getParameterText and getStringInfo
	 * insert it only when this index is at most the text length.
	 */
	protected int fParameterPosition;

	/**
	 * Only used to resolve fParameterItemIdentifier while that is still null; its default is 0,
	 * not -1.
	 */
	protected int fParameterNumber;

	private int fLineNumber;
	protected String fParameterItemIdentifier;
	/**
	 * Transient, so it is null after deserialization and addMessageChangedListener creates it
	 * again on demand.
	 */
	private transient Vector fMessageChangedListeners;

	public MessageLine() {
		super();
	}

	public MessageLine(int newLineNumber) {
		this();
		setLineNumber(newLineNumber);
	}

	public void addAsParameterListener() {
		if (fBlockParameter != null) {
			fBlockParameter.addParameterUpdateListener(this);
			fBlockParameter.addParameterSetListener(this);
		}
	}

	public synchronized void addMessageChangedListener(MessageListener listener) {
		if (fMessageChangedListeners == null)
			fMessageChangedListeners = new Vector();
		// Adding the same listener twice has no effect.
		if (!fMessageChangedListeners.contains(listener))
			fMessageChangedListeners.add(listener);
	}

	/**
	 * Returns a shallow copy of this message line, or null if cloning is not
	 * supported.
	 * 
	 * @return a clone of this instance.
	 */
	public Object clone() {
		try {
			// The clone shares the listener Vector and the block parameter with this line, so
			// adding a listener to one also adds it to the other.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public void copyFrom(MessageLineInterface sourceImp, boolean registerListeners) {

		// Any other MessageLineInterface implementation causes a ClassCastException here.
		MessageLine source = (MessageLine) sourceImp;
		// Deregistration must happen before the block parameter is replaced, or the listeners
		// would stay on the old parameter; re-registration below binds them to the new one.
		if (registerListeners)
			removeAsParameterListener();
		setBlockParameter(source.getBlockParameter());
		setLineNumber(source.getLineNumber());
		setParameterPosition(source.getParameterPosition());
		setParameterItemIdentifier(source.getParameterItemIdentifier());
		setText(source.getText());

		if (registerListeners)
			addAsParameterListener();
	}

	private void fireMessageChanged() {
		if (fMessageChangedListeners != null) {
			Vector l = null;

			synchronized (this) {
				// Listeners are notified on a copy taken under the lock, so a listener may add or
				// remove listeners during the loop without disturbing it.
				l = (Vector) fMessageChangedListeners.clone();
			}

			for (int i = 0; i < l.size(); i++)
				((MessageListener) l.elementAt(i)).messageChanged(this);
		}
	}

	public BlockParameter getBlockParameter() {
		return fBlockParameter;
	}

	public int getLineNumber() {
		return fLineNumber;
	}

	public Vector getMessageChangedListener() {
		return fMessageChangedListeners;
	}

	public int getParameterNumber() {
		if (fBlockParameter != null)
			return fBlockParameter.getParameterItem(getParameterItemIdentifier()).getParameterNumber();
		else
			return -1;
	}

	public ParameterItem getParameterItem() {
		if (fBlockParameter != null && fParameterItemIdentifier != null)
			return fBlockParameter.getParameterItem(getParameterItemIdentifier());
		else
			return null;
	}

	public String getText() {
		// A null text is replaced by a single space, so isEmpty still reports the line as empty.
		if (fText == null)
			fText = " ";
		return fText;
	}

	public boolean hasParameter() {
		return getBlockParameter() != null;
	}

	public boolean isEmpty() {
		return getText().trim().equals("");
	}

	public void parameterSet(Parameter parameter, String newParameterText) {
		fireMessageChanged();
	}

	public void parameterUpdated(ParameterUpdateEvent pue) {
		fireMessageChanged();
	}

	private void readObject(java.io.ObjectInputStream s) throws ClassNotFoundException, java.io.IOException {
		s.defaultReadObject();
		BlockParameter blockParameter = getBlockParameter();
		// Re-registers this line on the restored block parameter so that parameter changes fire
		// messageChanged again.
		if (blockParameter != null) {
			blockParameter.addParameterSetListener(this);
			blockParameter.addParameterUpdateListener(this);
		}
		if (serializedDataVersion == 1) {
			serializedDataVersion = 2;
			if (fBlockParameter != null)
				fText = "";
		}
	}

	public void removeAsParameterListener() {
		if (fBlockParameter != null) {
			fBlockParameter.removeParameterUpdateListener(this);
			fBlockParameter.removeParameterSetListener(this);
		}
	}

	public void removeMessageChangedListener(MessageListener listener) {
		if (listener != null && fMessageChangedListeners != null)
			fMessageChangedListeners.remove(listener);
	}

	public void setBlockParameter(BlockParameter newBlockParameter) {
		fBlockParameter = newBlockParameter;
	}

	public void setLineNumber(int newLineNumber) {
		fLineNumber = newLineNumber;
	}

	public void setMessageChangedListener(Vector newMessageChangedListener) {
		fMessageChangedListeners = newMessageChangedListener;
	}

	private void setParameterNumber(int newParameterNumber) {
		fParameterNumber = newParameterNumber;
	}

	public void setText(BlockParameter blockParameter, int parameterNumber) {
		setBlockParameter(blockParameter);
		// The identifier is cleared so that getParameterItemIdentifier resolves it again from this
		// number; the literal text is left unchanged.
		setParameterNumber(parameterNumber);
		setParameterItemIdentifier(null);
		fireMessageChanged();
	}

	public void setText(String newText) {
		fText = newText;
		fireMessageChanged();
	}

	public String toString() {
		String text = getText();
		return text.length() == 0 ? " " : text;
	}

	public boolean valueEquals(Object o) {
		if (!(o instanceof MessageLine) || o == null)
			return false;
		MessageLine messageLine = (MessageLine) o;
		// Block parameters are compared by identity. The listeners, the position and the
		// identifier are not compared.
		if (fBlockParameter != messageLine.getBlockParameter()
				|| fLineNumber != messageLine.getLineNumber()
				|| getParameterNumber() != messageLine.getParameterNumber()
				|| !fText.equals(messageLine.getText()))
			return false;
		else
			return true;
	}

	public int getParameterPosition() {
		return fParameterPosition;
	}

	public void setParameterPosition(int parameterPosition) {
		fParameterPosition = parameterPosition;
	}
	
	public String getParameterText() {
		if (fBlockParameter != null) {
			StringBuffer text = new StringBuffer(fText);
			// Inserts "(" + block number string + "-" + identifier + ")" at the position; a
			// position beyond the text length leaves the text unchanged.
			if (fText.length() >= fParameterPosition)
				text.insert(
					fParameterPosition,
					"(" + fBlockParameter.getBlock().getNumberString() + "-" + getParameterItemIdentifier() + ")");
			return text.toString();
		}
		return fText;
	}

	public String getParameterItemIdentifier() {
		if (fParameterItemIdentifier == null && fParameterNumber != -1 && fBlockParameter != null) {
			fParameterItemIdentifier = fBlockParameter.getParameterItems().getParameterItem(fParameterNumber).getIdentifier();
		}
		return fParameterItemIdentifier;
	}

	public void setParameterItemIdentifier(String parameterIdentifier) {
		fParameterItemIdentifier = parameterIdentifier;
	}

	/**
	 * Liefert die Länge der Zeile: die Textlänge ohne nachlaufende
	 * Leerzeichen, plus die Breite des Parameters, falls einer gesetzt ist.
	 * 
	 * @return die Länge der Zeile
	 */

	public int getLength() {
		int result = 0;
		int textLength = 0;
		if (fText != null) {
			// Textlänge, nachlaufende Leerzeichen nicht mitzählen
			textLength = fText.length();
			for (int i = textLength - 1; i >= 0; i--)
				if (Character.isWhitespace(fText.charAt(i)))
					textLength--;
				else
					break;
		}

		// Berechnung der gesamten Länge:
		// liegt die Parameterposition hinter dem Text, zählt sie plus
		// Parameterbreite, sonst Textlänge plus Parameterbreite.
		result = textLength;
		// Example: for fText "AB  " the trimmed length is 2. With width 3 and position 5 (beyond
		// index 1) the result is 5 + 3 = 8; with position 0 it is 2 + 3 = 5.
		if (getParameterItem() != null) {
			if (fParameterPosition > textLength - 1)
				result = getParameterPosition() + getParameterItem().getWidth();
			else
				result = textLength + getParameterItem().getWidth();
		}
		return result;
	}

	/**
	 * This methods clears the linked parameter of the MessageLine if its block
	 * no longer belongs to a wiring diagram.
	 * 
	 * @return true if the parameter was cleared, false otherwise.
	 */
	public boolean messageLineCleared() {
		BlockParameter p = getBlockParameter();
		if (p != null)
			if (p.getBlock().getWiringDiagram() == null) {
				setBlockParameter(null);
				setParameterItemIdentifier(null);
				p.removeParameterSetListener(this);
				return true;
			}
		return false;
	}
	
	/**
	 * Builds the display element for a special character. Unknown characters
	 * are shown as "?", the codes 224 to 228 are drawn, all other known codes
	 * are shown as special characters.
	 */
	public static DisplayElement getSpecialCharacterDisplayElement(char ch) {
		// Characters are looked up in the special character table by their numeric code.
		Integer code = new Integer(ch);
		String displayedText = (String) MessageParameter.getSpecialCharactersTable().get(code);
		if (displayedText == null)
			return new DefaultDisplayElement("?", 1, 1);
		else if (code.intValue() == 225 || code.intValue() == 224 || code.intValue() == 228 || code.intValue() == 227
				|| code.intValue() == 226)
			return new SpecialDrawableDisplayElement(displayedText, code.intValue(), 1, 1);
		else
			return new SpecialCharacterDisplayElement(displayedText, code.intValue(), 1, 1);
	}

	/**
	 * Returns the string which can be used for displaying this message line.
	 * Dependent on the parameter position, an appropiate count of spaces are
	 * inserted in the string to represent the parameter.
	 */
	public String getStringInfo() {
		StringBuffer ret = new StringBuffer(getText());
		// Example: text "AB", position 1, width 2 gives "A  B", because each of the two spaces is
		// inserted at index 1.
		if (getParameterItem() != null && ret.length() >= getParameterPosition())
			for (int i = 0; i < getParameterItem().getWidth(); i++)
				ret.insert(getParameterPosition(), ' ');
		return ret.toString();
	}
};
