package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.BlockParameter;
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
 * Datenobjekt für eine Zeile der Message des Typs Text
 */
public class MessageLine
    implements Serializable,
               Cloneable,
               ParameterUpdateListener,
               ParameterSetListener {

    static final long serialVersionUID = 1;

    /**
     * Written with each instance; readObject treats a stored value of 1 as the older format.
     */
    private int serializedDataVersion=2;
    protected String fText = "";
    protected BlockParameter fBlockParameter;
    protected int fParameterPosition;
    protected int fParameterNumber;
    private int fLineNumber;
    protected String fParameterItemIdentifier;
    private transient Vector fMessageChangedListeners;

    /**
     * Standard constructor
     */
    public MessageLine() {
        super();
    }

    /**
     * Standard constructor
     * @param newLineNumber int
     */
    public MessageLine(int newLineNumber) {
        this();
        setLineNumber(newLineNumber);
    }

    /**
     * Registrieren der MessageLine im Eventservice des BlockParameters
     */
    public void addAsParameterListener() {
        if (fBlockParameter != null) {
            fBlockParameter.addParameterUpdateListener(this);
            fBlockParameter.addParameterSetListener(this);
        }
    }

    /**
     * Einfügen eines MessageChange-Listeners in den Eventservice
     * @param listener MessageListener
     */
    public synchronized void addMessageChangedListener(MessageListener listener) {
        // Created lazily because the field is transient and is also null after deserialization.
        if (fMessageChangedListeners == null) {
            fMessageChangedListeners = new Vector();
        }
        // A listener already registered is not added twice, so it is notified once per event.
        if (!fMessageChangedListeners.contains(listener)) {
            fMessageChangedListeners.add(listener);
        }
    }

    /**
      * Duplizieren der MessageLine.
      * R&uuml;ckgabeobjekt ist die geclonte MessageLine, oder null, wenn das Clonen fehlschl&auml;gt
      */
     public Object clone() {
       try {
         // This is a shallow copy. The clone shares fBlockParameter and the listener Vector with
         // this line and is not registered with the BlockParameter itself.
         return super.clone();
       } catch (CloneNotSupportedException e) {}
       // Reached only if super.clone throws, which cannot happen while the class implements
       // Cloneable.
       return null;
     }

    /**
      * &Uuml;bernimmt die Daten der angegebenen MessageLine.
      @param sourceImp MessageLine, deren Daten &uuml;bernommen werden
      @param registerListeners wenn true, wird die MessageLine vorher als ParameterListener
      entfernt und danach neu registriert
      */
    public void copyFrom (MessageLine sourceImp, boolean registerListeners) {

        MessageLine source = sourceImp;

        if (registerListeners ) {
            // Unregister from the current BlockParameter before it is replaced, and register again
            // only after setBlockParameter, so events come from the new parameter only.
            removeAsParameterListener();
        }

        setBlockParameter(source.getBlockParameter());
        setLineNumber(source.getLineNumber());
        setParameterPosition(source.getParameterPosition());
        // The parameter number itself is not copied; the identifier stands for the item. Reading
        // it from the source may resolve and cache the identifier on the source.
        setParameterItemIdentifier(source.getParameterItemIdentifier());
        // setText fires one message-changed event per copy.
        setText(source.getText());

        if (registerListeners) {
            addAsParameterListener();
        }

    }

    /**
     * Feuern eines MessageChange-Events
     * Interne Methode
     */
    private void fireMessageChanged() {

       if (fMessageChangedListeners != null) {

           Vector l;
           int i;
           // Clone since listener may be removed/added by listener
           synchronized (this) {
               // The listener Vector is copied under the lock and the copy is walked outside it,
               // so a listener may add or remove listeners while being notified. A listener
               // removed during dispatch still gets the current event.
               l = (Vector) fMessageChangedListeners.clone();
               i = 0;
           }

           for (; i < l.size(); i++)  {
               ((MessageListener) l.elementAt(i)).messageChanged(this);
           }

        }

    }

    /**
     * Liefert den BlockParameter dieser Zeile
     * R&uuml;ckgabewert: den BlockParameter dieser Zeile
     * @return BlockParameter
     */
    public BlockParameter getBlockParameter() {
        return fBlockParameter;
    }

    /**
     * Liefert die Zeilennummer dieser MessageLine
     * @return Zeilennummer
     */
    public int getLineNumber() {
        return fLineNumber;
    }

    /**
     * Liefert einen Vektor mit allen Listenern dieser Zeile
     * @return alle MessageListener
     */
    public Vector getMessageChangedListener() {
        return fMessageChangedListeners;
    }

    /**
     * Liefert die Nummer des Parameters des BlockParameters dieser Zeile
     * @return Parameternummer
     */
    public int getParameterNumber() {
        if (fBlockParameter != null) {
          return fBlockParameter.getParameterItem( getParameterItemIdentifier() ).getParameterNumber();
        }
        else {
            // Returns -1 when no block parameter is attached.
            return -1;
        }
    }

    /**
     * Liefert den Parameter Item dieser Zeile
     * @return Parameter Item dieser Zeile
     */
    public ParameterItem getParameterItem() {
        if (fBlockParameter != null && fParameterItemIdentifier != null ) {
            return fBlockParameter.getParameterItem( getParameterItemIdentifier() );
        }
        else {
            return null;
        }
    }

    /**
     * Liefert den Text dieser Zeile
     * R&uuml;ckgabewert: Text dieser Zeile, wenn er nicht null ist
     * @return Text der Zeile
     */
    public String getText() {
        // A null text is replaced by one blank and stored, so getText never returns null and
        // setText(null) reads back as " ".
        if (fText == null) {
            fText = " ";
        }
        return fText;
    }

    /**
     * Gibt an, ob dieser MessageLine ein BlockParameter zugeordnet ist oder nicht
     * @return true, wenn dieser MessageLine ein Blockparameter zugeordnet ist, sonst false
     */
    public boolean hasParameter() {
      return (getBlockParameter() != null);
    }

    /**
     * Liefert true, wenn diese MessageLine keinen Text enth&auml;lt
     * R&uuml;ckgabewert: true, wenn diese MessageLine keinen Text enth&auml;lt
     * @return true, wenn diese MessageLine keinen Text enth&auml;lt, sonst false
     */
    public boolean isEmpty() {
        // Text made only of whitespace counts as empty.
        return getText().trim().equals("");
    }

    /**
     * Wird gefeuert, wenn ein Parameter of dieser Zeile gesetzt wurde
     * @param parameter Parameter
     * @param newParameterText String
     */
    public void parameterSet(Parameter parameter, String newParameterText) {
      // Any parameter event is passed on as a change of the whole line.
      fireMessageChanged();
    }

    /**
     * Wird gefeuert, wenn ein Parameter of dieser Zeile aktualisiert wurde
     * @param pue Ereignis mit den Parameterinformationen
     */
    public void parameterUpdated(ParameterUpdateEvent pue) {
      fireMessageChanged();
    }

    /**
     * Read a serialized MessageLine
     * @param s
     * @throws ClassNotFoundException
     * @throws IOException
     */
    private void readObject(ObjectInputStream s)
        throws ClassNotFoundException, IOException
    {
      // always perform the default de-serialization first
      s.defaultReadObject();
      // Only the parameter set and update registrations are restored here. The message listener
      // Vector is transient and stays null until addMessageChangedListener is called.
      BlockParameter blockParameter = getBlockParameter();
      if (blockParameter != null) {
          // tell blockParameter to send events to this MessageLine
          blockParameter.addParameterSetListener(this);
          blockParameter.addParameterUpdateListener(this);
      }
      // A stored version of 1 marks the older format. A line bound to a block parameter loses its
      // stored text, while an unbound line keeps it. The field is raised to 2 so a later write
      // records the new format.
      if(serializedDataVersion ==1) {
        serializedDataVersion=2;
        if (fBlockParameter != null) {
          fText = "";
        }
      }
    }

    /**
     * Entfernen der MessageLine aus dem Eventservice des BlockParameters
     */
    public void removeAsParameterListener() {
        if (fBlockParameter != null) {
            fBlockParameter.removeParameterUpdateListener(this);
            fBlockParameter.removeParameterSetListener(this);
        }
    }

    /**
     * Entfernt einen MessageListener aus dem Eventservice des MessageLines
     * @param listener zu entfernender MessageListener
     */
    public void removeMessageChangedListener(MessageListener listener) {
        if (listener != null) {
            if (fMessageChangedListeners != null) {
                fMessageChangedListeners.remove(listener);
            }
        }
    }

    /**
     * Zuordnen eines Blockparameters
     * @param newBlockParameter zuzuordnenden BlockParameter
     */
    public void setBlockParameter(BlockParameter newBlockParameter) {
        // Does not move the listener registration or fire an event; copyFrom brackets it with
        // removeAsParameterListener and addAsParameterListener.
        fBlockParameter = newBlockParameter;
    }

    /**
     * Zuordnen der Zeilennummer dieser MessageLine
     * @param newLineNumber zu verwendende Zeilennummer
     */
    public void setLineNumber(int newLineNumber) {
        fLineNumber = newLineNumber;
    }

    /**
     * Zuordnen von MessageListenern
     * @param newMessageChangedListener
     */
    public void setMessageChangedListener(Vector newMessageChangedListener) {
        fMessageChangedListeners = newMessageChangedListener;
    }

    /**
     * Setzen der Nummer des ParameterItems
     * @param newParameterNumber zu setzende Parameternummer
     */
    private void setParameterNumber(int newParameterNumber) {
        fParameterNumber = newParameterNumber;
    }

    /**
     * Setzen des BlockParameters und der Parameternummer f&uuml;r diese Message Line.
     * @param blockParameter
     * @param parameterNumber
     */
    public void setText(BlockParameter blockParameter, int parameterNumber) {

        // Neither fText nor a cached identifier is touched, and listener registration is left to
        // addAsParameterListener. A cached identifier keeps precedence over the new number.
        setBlockParameter(blockParameter);
        setParameterNumber(parameterNumber);

        fireMessageChanged();

    }

    /**
     * Zuordnen eines Textes an diese Zeile
     * @param newText zuzuordnender Text
     */
    public void setText(String newText) {
        fText = newText;
        fireMessageChanged();
    }

    /**
     * Zurückgeben des Texts
     * @return text
     */
    public String toString() {
        String text = getText();
        // The initial text "" is shown as a single blank.
        return (text.length() == 0 ? " " : text);
    }

    /**
     * Checks if this object contains the same values as o
     * @param o object which value will be compared to this object
     * @return true if both objects have the same values
     */
    public boolean valueEquals(Object o) {
        if ((o instanceof MessageLine) && o != null ) {
            MessageLine messageLine = (MessageLine) o;
            // The block parameter is compared by reference, the text by content.
            if (    fBlockParameter == messageLine.getBlockParameter() &&
                    fLineNumber == messageLine.getLineNumber() &&
                    getParameterNumber() == messageLine.getParameterNumber() &&
                    fText.equals( messageLine.getText() ) ) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Die Position im Text, wo der Parameter angezeigt werden soll.
     */
    public int getParameterPosition() {
        return fParameterPosition;
    }

    /**
     * Setzen der Position im Text, ab der der Parameter angezeigt werden soll.
     * Wenn der Parameter vor dem Text stehen soll, dann muss die position 0 gewählt werden.
     */
    public void setParameterPosition(int parameterPosition) {
        fParameterPosition = parameterPosition;
    }

    /**
     * Liefert den Text, ergänzt um die Parameternummer und die Blocknummer.
     * Der gelieferte Text wird bei der Erzeugung von Text Display Elementen verwendet.
     */
    public String getParameterText() {
        if ( fBlockParameter != null ) {
            StringBuffer text = new StringBuffer(fText);
            // The marker is inserted only if the position lies within the text. For example,
            // "Temp" with position 2 becomes "Te(<block>-<identifier>)mp", and a position past the
            // end leaves the text unchanged.
            if (fText.length() >= fParameterPosition) {
                text.insert(fParameterPosition, "("+ fBlockParameter.getBlock().getNumberString() + "-" + getParameterItemIdentifier() +")");
            }
            return text.toString();
        }
        else {
            return fText;
        }

    }

    /**
      * Gibt die eindeutige ParameterItem Kennung zurück
      * Bei Messages Texten wird derzeit nur ein Parameter Item je Textzeile verwaltet.
      * @return Returns the parameterItemIdentifer.
      */
     public String getParameterItemIdentifier() {
         // Ist die Kennung nicht gesetzt, wird sie aus der Parameternummer ermittelt und gemerkt.
         if(this.fParameterItemIdentifier == null) {
             // The identifier is resolved once and cached. Later changes of the parameter number
             // or block parameter do not alter it until setParameterItemIdentifier is called.
             if(this.fParameterNumber != -1) {
                 if(this.fBlockParameter != null) {
                     this.fParameterItemIdentifier = this.fBlockParameter.getParameterItems().getParameterItem(fParameterNumber).getIdentifier();
                  }
              }
          }
          return this.fParameterItemIdentifier;
     }

    /**
      * Setzen der eindeutigen ParameterItem Kennung
      * @param parameterIdentifier The parameterItem to set.
      */
     public void setParameterItemIdentifier(String parameterIdentifier) {
         this.fParameterItemIdentifier = parameterIdentifier;
     }

    /**
     * Gibt die Länge der Zeile zurück, so wie sie im Display dargestellt werden würde,
     * also inklusive der Stellen, die der Parameter bzw. dessen Wertanzeige belegt.
     * Rückgabewert: die Länge der Zeile.
     * Achtung! In dieser Methode wird kein Leerzeichen um die Parameternummer eingeschlossen!
     * @return
     */
    public int getLength() {
        int messageLineLength = 0;
        int textLength = 0;
        if ( this.fText != null ) {
            textLength = this.fText.length();
            // Trailing whitespace does not count, so "Temp  " gives 4. A null text counts as 0
            // here, while getText would turn it into " ".
            for ( int i = textLength - 1; i >= 0 && (Character.isWhitespace(this.fText.charAt(i))) ; i--  ) {
                textLength--;
            }
        }
        messageLineLength = textLength;
        if ( getParameterItem() != null ) {
            // Wenn ParamPos > Textlänge, dann ist die Gesamtlänge der Zeile PP + ParamWidth - richtig.
            // Wenn ParamPos <= Textlänge, dann ist die Gesamtlänge der Zeile TL + Width - richtig.
            // Wir vergessen also, dass blanks, die in der Zeile ab der ParamPosition sind zur Zeilenlänge
            // beitragen.
            if (fParameterPosition > textLength-1 ) {
                messageLineLength = getParameterPosition() + getParameterItem().getWidth();
            }
            else {
                messageLineLength = textLength + getParameterItem().getWidth();
            }
        }

        return messageLineLength;

    }

    /**
     * Löst die Zeile von ihrem BlockParameter, wenn dessen Block zu keinem Schaltplan mehr gehört.
     * @return true, wenn die Zeile gelöst wurde
     */
    public boolean messageLineCleared() {
        BlockParameter blockParameter = getBlockParameter();

        if ( blockParameter != null ) {
            if (blockParameter.getBlock().getWiringDiagram() == null) {
              setBlockParameter(null);
              setParameterItemIdentifier(null);
              // Uses the local reference because the field has already been cleared.
              blockParameter.removeParameterSetListener(this);
              return true;
            }
        }
        return false;
    }

    /**
     * Answers messageLine info to the user when moving cursor on it.
     * This String contains the text with blanks inserted at the parameter position
     * for the width of the parameter.
     */
    public String getStringInfo(){
        StringBuffer ret = new StringBuffer(getText());
        if ((getParameterItem() != null) && (ret.length() >= getParameterPosition())) {
            // Inserts width blanks at the same position: "Temp" with position 2 and width 3 gives
            // "Te   mp". A position past the end leaves the text unchanged.
            for (int i = 0; i < getParameterItem().getWidth(); i++){
                ret.insert(getParameterPosition(), ' ');
            }
        }
        return ret.toString();
    }

}
