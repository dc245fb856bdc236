package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.util.Language;

import com.sun.xml.internal.fastinfoset.stax.events.Util;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Basisklasse f&uuml;r Items von Parameterfeldern.
 * X*Item-Klassen enthalten Verweise auf GET/SET-Methoden des tats&auml;chlichen Parameters.
 * Sie repr&auml;sentieren den aktuellen Wert des tats&auml;chlichen Parameters.
 *
 * <p>
 * getValue() liefert den aktuellen Wert des Parameters<br>
 * setValue(a) ver&auml;ndert den Wert des Parameters<br></p>
 */

public class ParameterItem implements EqualsCheck, DisplayElement, Cloneable, Serializable, Storable {

    /**
     * The Method fields are transient and are not part of Java serialization. After
     * deserialization they are resolved again on first use from fParameterClass and
     * fGetterSetterName.
     */
    static final long serialVersionUID = 7994444430469891720L;

    /**
     * Blockparameter, dessen Wert dieses Item repr&auml;sentiert
     */
    protected BlockParameter fParameter = null;

    /**
     * Maximale Breite des Parameters in Zeichen
     */
    protected int fMaxLength;

    /**
     * The twelve-argument constructor never sets fPublicToUDF, fPublicToVM, fEditableForVM,
     * fLengthInVM or fIdentifyText. They keep the defaults false, 0 and null.
     */
    protected boolean fPublicAccessible;
    protected boolean fPublicToUDF;
    protected boolean fPublicToVM;
    protected boolean fEditableForVM;
    protected int fLengthInVM;
    protected String fIdentifyText;
    protected int fParameterNumber;
    protected String fName;

    /** Methodenobjekt, das genutzt wird f&uuml;r den Zugriff auf den Wert des Parameters */
    protected transient Method fGetMethod;

    protected String fIdentifier;

    /** Methodenobjekt, das genutzt wird f&uuml;r das Setzen des Wertes des Parameters */
    protected transient Method fSetMethod;

    protected boolean fEditable;

    protected Class fParameterClass;

    protected int fParameterValueType;

    /**
     * Ob der Parameter seine Werte aus einer Parameterquelle beziehen kann.
     */
    private boolean fParameterSourceUsable;
    private String fGetterSetterName;
    /**
     * A value of 0 means neither a value nor a reference is possible on the VM display.
     * canReferOther and ParameterItemList only test it against 0.
     */
    private byte fValueOrReferenceID;
    private boolean fLeadingZeros;

    // -----------------------------------------------------------------------------------

    public ParameterItem()
    {
    }

    /**
     * <code>ParameterItem</code> of a parameter in the box in the parameter dialog.
     * <p>
     * @param blockParameterClass	Class of the block parameter
     * @param identifier			Identifier that identifies this parameter (same as in Block dependent)
     * @param parameterNumber		Number of the parameter (1; 2; 3; etc.), set in LOGO!Soft Comfort
     * @param nameKey				English name of the parameter (key for language file)
     * @param getterSetterName		Name of the get and set method for this parameter in BlockParameter
     * @param maxLength				Maximal number of Bytes the parameter info takes in its display
     * @param publicAccessible		Equals true, when parameter is not in a submenu (later published to VM)
     * @param editable				Is the value of this parameter changeable by the user?
     * @param parameterValueType	Diagram value type (actual parameter value or diagram value)
     * @param parameterSource		Does this parameter have a source for its values;
     *								is the <code>false</code> if this parameter does not have a parameter source
     * @param issueVM				<code>0</code>: No value nor reference possible at VM display;
     *							<code>1</code>: Value on VM display editable
     *							<code>2</code>: Reference to a diagram item possible at VM display
     * @param leadingZeros <tt>true</tt> for allowing leading zeros
     * 					into parameter
     */
    public ParameterItem(
        Class blockParameterClass,
        String identifier,
        int parameterNumber,
        String nameKey,
        String getterSetterName,
        int maxLength,
        boolean publicAccessible,
        boolean editable,
        int parameterValueType,
        boolean parameterSource,
        byte issueVM,
        boolean leadingZeros)
    {
        //reading resourcename
        fName = Language.getString(nameKey, nameKey);

        fIdentifier = identifier;
        fParameterNumber = parameterNumber;
        fParameterClass = blockParameterClass;
        fPublicAccessible = publicAccessible;
        fEditable = editable;
        fMaxLength = maxLength;
        fParameterValueType = parameterValueType;
        fParameterSourceUsable = parameterSource;
        fGetterSetterName = getterSetterName;
        fValueOrReferenceID = issueVM;
        fLeadingZeros = leadingZeros;
    }

    /**
     * <code>ParameterItem</code> of a parameter in the box in the parameter dialog.
     * <p>
     * @param blockParameterClass	Class of the block parameter
     * @param identifier			Identifier that identifies this parameter (same as in Block dependent)
     * @param parameterNumber		Number of the parameter (1; 2; 3; etc.), set in LOGO!Soft Comfort
     * @param nameKey				English name of the parameter (key for language file)
     * @param getterSetterName		Name of the get and set method for this parameter in BlockParameter
     * @param maxLength				Maximal number of Bytes the parameter info takes in its display
     * @param publicAccessible		Is the parameter publicly accessible?
     * @param editable				Is the value of this parameter changeable by the user?
     * @param parameterValueType	Diagram value type (actual parameter value or diagram value)
     * @param parameterSource		Does this parameter have a source for its values;
     *								is the <code>false</code> if this parameter does not have a parameter source
     * @param issueVM				<code>0</code>: No value nor reference possible at VM display;
     *							<code>1</code>: Value on VM display editable
     *							<code>2</code>: Reference to a diagram item possible at VM display
     * @param leadingZeros <tt>true</tt> for allowing leading zeros
     * 					into parameter
     * @param udfAccessible <code>boolean</code> udfAccessible
     * @param vmAccessible <code>boolean</code> vmAccessible
     * @param editableForVM <code>boolean</code> editableForVM
     * @param lengthInVM LengthInVM
     */
    public ParameterItem(
        Class blockParameterClass,
        String identifier,
        int parameterNumber,
        String nameKey,
        String getterSetterName,
        int maxLength,
        boolean publicAccessible,
        boolean editable,
        int parameterValueType,
        boolean parameterSource,
        byte issueVM,
        boolean leadingZeros,
        boolean udfAccessible,
        boolean vmAccessible,
        boolean editableForVM,
        int lengthInVM)
    {
        // The base fields are set first by delegation, and only then the UDF and VM flags. No
        // constructor sets fParameter; it is bound later through setParameter or
        // getInstanceForParameter.
        this(
        	blockParameterClass,
            identifier,
            parameterNumber,
            nameKey,
            getterSetterName,
            maxLength,
            publicAccessible,
            editable,
            parameterValueType,
            parameterSource,
            issueVM,
            leadingZeros);
        fPublicToUDF = udfAccessible;
        fPublicToVM = vmAccessible;
        fEditableForVM = editableForVM;
        fLengthInVM = lengthInVM;
    }

    // -----------------------------------------------------------------------------------

    /**
     * <code>ParameterItem</code> of a parameter in the box in the parameter dialog.
     * <p>
     * @param blockParameterClass	Class of the block parameter
     * @param identifier			Identifier that identifies this parameter (same as in Block dependent)
     * @param parameterNumber		Number of the parameter (1; 2; 3; etc.), set in LOGO!Soft Comfort
     * @param nameKey				English name of the parameter (key for language file)
     * @param getterSetterName		Name of the get and set method for this parameter in BlockParameter
     * @param maxLength				Maximal number of Bytes the parameter info takes in its display
     * @param publicAccessible		Is the parameter publicly accessible?
     * @param editable				Is the value of this parameter changeable by the user?
     * @param parameterValueType	Diagram value type (actual parameter value or diagram value)
     * @param parameterSource		Does this parameter have a source for its values;
     *								is the <code>false</code> if this parameter does not have a parameter source
     * @param issueVM				<code>0</code>: No value nor reference possible at VM display;
     *							<code>1</code>: Value on VM display editable
     *							<code>2</code>: Reference to a diagram item possible at VM display
     * @param leadingZeros <tt>true</tt> for allowing leading zeros
     * 					into parameter
     * @param udfReferAccessible <code>boolean</code> udfAccessible
     * @param vmAccessible <code>boolean</code> vmAccessible
     * @param editableForVM <code>boolean</code> editableForVM
     * @param lengthInVM LengthInVM
     * @param identifyText identifyText
     */
    public ParameterItem(
            Class blockParameterClass,
            String identifier,
            int parameterNumber,
            String nameKey,
            String getterSetterName,
            int maxLength,
            boolean publicAccessible,
            boolean editable,
            int parameterValueType,
            boolean parameterSource,
            byte issueVM,
            boolean leadingZeros,
            boolean udfReferAccessible,
            boolean vmAccessible,
            boolean editableForVM,
            int lengthInVM,
            String identifyText) {
        this(blockParameterClass,
                identifier,
                parameterNumber,
                nameKey,
                getterSetterName,
                maxLength,
                publicAccessible,
                editable,
                parameterValueType,
                parameterSource,
                issueVM,
                leadingZeros,
                udfReferAccessible,
                vmAccessible,
                editableForVM,
                lengthInVM);
        fIdentifyText = identifyText;
    }

    /**
     * Liefert den sprachabh&auml;ngigen Namen
     */
    public String getLocalisedName()
    {
        return fName;
    }

    /**
     * Ermittle das Methodenobjekt, das genutzt wird f&uuml;r den Zugriff auf den Wert des Parameters
     * <p>
     * @param blockParameterClass	Class of the block parameter
     * @param getterSetterName		Name of the get and set method for this parameter in BlockParameter
     * @return <code>Method</code> Das get-Methodenobjekt
     * @exception NoSuchMethodException
     */
    protected Method determineGetMethod(Class blockParameterClass, String getterSetterName)
        throws NoSuchMethodException
    {
        // The "get" prefix is tried before "is", so a class with both accessors uses the get
        // method. If neither exists, the NoSuchMethodException from the "is" lookup reaches the
        // caller.
        Method getter = null;
        try
        {
            getter = blockParameterClass.getMethod("get" + getterSetterName);
        }
        catch (NoSuchMethodException exception) {
            getter = blockParameterClass.getMethod("is" + getterSetterName);
        }
        return getter;
    }

    // -----------------------------------------------------------------------------------

    /**
     * Ermittle das Methodenobjekt, das genutzt wird f&uuml;r das Setzen des Wertes des Parameters
     * <p>
     * @param blockParameterClass	Class of the block parameter
     * @param getterSetterName		Name of the get and set method for this parameter in BlockParameter
     * 
     * @return <code>Method</code>	Das set-Methodenobjekt
     * @exception NoSuchMethodException
     */
    protected Method determineSetMethod(Class blockParameterClass, String getterSetterName)
        throws NoSuchMethodException
    {
    	// The setter must take exactly the getter's return type. Resolving the setter therefore
    	// also resolves and caches the getter first.
    	return blockParameterClass.getMethod(
    			"set" + getterSetterName,
    			new Class[] {getGetMethod().getReturnType()}
    			);
    }

    // -----------------------------------------------------------------------------------

    /**
     * Liefert den sprachabh&auml;ngigen Namen
     */
    @Override
    public String toString()
    {
        return this.getLocalisedName();
    }

    /**
     * Liefert den aktuellen Wert &uuml;ber die get-Methode des Parameters.
     * <p>
     * @return <code>Object</code> den Wert des Parameters, oder <code>null</code> bei Fehlern
     */
    public Object getValue()
    {
        Object value = null;

        try
        {
            // The null argument array calls the getter with no arguments. Any failure, including
            // an unbound fParameter, only prints a message and leaves the result null. A null
            // return can therefore mean an error as well as a null value.
            value = getGetMethod().invoke(fParameter, (Object[])null);
        }
        catch (Exception e)
        {
        	System.err.println("Wahrscheinlich wurde im ParameterItem kein ParameterObjekt gesetzt\n " +
						"Es ist paramItemList.instance() zu verwenden!");
            e.printStackTrace();
        }

        return value;
    }

    // -----------------------------------------------------------------------------------

    /**
     * Setzt den aktuellen Wert &uuml;ber die set-Methode des Parameters.
     * <p>
     * @param value	der zu &uuml;bernehmende Parameterwert
     */
    public void setValue(Object value)
    {
        // Failures are only printed, and the caller gets no sign that the value was not set.
        try
        {
            // set value
        	getSetMethod().invoke(fParameter, new Object[] {value});
        }
        catch (Exception e)
        {
            System.out.println("ParameterItem.setValue():");
            e.printStackTrace();
        }
    }

    // -----------------------------------------------------------------------------------

    public int getHeight()
    {
        return 1;
    }

    /**
     * Liefert die Breite der Anzeige dieses Elementes
     * in Abh&auml;ngigkeit von der verwendeten Hardware.
     *
     * @return Die Breite des Anzeige des Parameters
     */
    public int getWidth()
    {
		// fMaxLength is the default. It is replaced by the whole display width only when the
		// hardware cannot mix message text and parameters. Any exception, e.g. no bound parameter
		// or block, keeps fMaxLength.
		int length = fMaxLength;
		
		try {
			WiringDiagram wiringDiagram = (WiringDiagram)getParameter().getBlock().getWiringDiagram();

			if (wiringDiagram != null) {
				Hardware hardware = (Hardware)wiringDiagram.getHardware();

				if (hardware.supports("mixedMessageTextAndParameter")) {
					// No change
				}
				else {
					length = hardware.getIntProperty("displayWidth");
				}
			}
		}
		catch (Exception e) {
			// Bei Fehlern bleibt die maximale L&auml;nge erhalten
		}

		return length;
    }

    /**
     * Liefert die mindest Breite der Anzeige dieses Elementes
     *
     * @return DIe Breite des Anzeige des Parameters
     */
    public int getMinWidth(){
        return fMaxLength;
    }

    /**
     * Liefert eine Instanz eines <code>ParameterItem</code> f&uuml;r einen Parameter.
     * @param parameter den Parameter.
     * @return Neues Objekt.
     */
    public ParameterItem getInstanceForParameter(BlockParameter parameter)
    {
        // Object.clone makes a shallow copy that shares the name, identifier and any cached Method
        // objects with this template. Binding the parameter and changing the editable state affect
        // only the copy.
        ParameterItem clone = null;
        try
        {
            clone = (ParameterItem) clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        clone.setParameter(parameter);
        updateEditableState(parameter, clone);
        return clone;
    }

    /**
     * In pulse mode the switch-off items cannot be edited in the dialog or on the VM display:
     * "Off" for YearClockParameter and "Off0" to "Off2" for ClockParameter. This method only ever
     * clears editability and never sets it back to true.
     */
    public void updateEditableState(BlockParameter parameter, ParameterItem parameterItem) {
        if (parameter instanceof YearClockParameter &&
             ((YearClockParameter) parameter).fPulse &&
              parameterItem.fIdentifier.equals("Off")) {
            parameterItem.fEditable = false;
            parameterItem.fEditableForVM = false;
        } else if (parameter instanceof ClockParameter &&
                    ((ClockParameter)parameter).fPulse &&
                    (parameterItem.fIdentifier.equals("Off0") ||
                     parameterItem.fIdentifier.equals("Off1") ||
                     parameterItem.fIdentifier.equals("Off2"))) {
            parameterItem.fEditable = false;
            parameterItem.fEditableForVM = false;
        }
    }

    /**
     * Liefert den Parameter, f&uuml;r den das Item zust&auml;ndig ist.
     * @return Der Parameter.
     */
    public BlockParameter getParameter()
    {
        return fParameter;
    }

    /**
     * Setzt den Parameter, f&uuml;r den das Item zust&auml;ndig ist.
     */
    public void setParameter(BlockParameter parameter)
    {
        fParameter = parameter;
    }

    /**
     * Liefert, ob das Item Editierbar ist.
     * @return <code>true</code>, wenn das Item Editierbar ist.
     */
    public boolean isEditable()
    {
        return fEditable;
    }

    // -----------------------------------------------------------------------------------

    /**
     * Liefert Block-Parameter Class
     *
     * @return parameter class
     */
    public Class getParameterClass()
    {
        return fParameterClass;
    }

    /**
     * Liefert den Identifikator des Parameters
     *
     * @return Das Identifikator des Parameters
     */
    public String getIdentifier()
    {
        return fIdentifier;
    }

    /**
     * Liefert den Anzeigetext des Parameters; ist keiner gesetzt, den Identifikator.
     *
     * @return Anzeigetext oder Identifikator
     */
    public String getIdentifyText() {
        // A null or empty fIdentifyText falls back to the identifier.
        return Util.isEmptyString(fIdentifyText) ? fIdentifier : fIdentifyText;
    }

    /**
     * Liefert die Nummer des Parameters
     *
     * @return Nummer des Parameters
     */
    public int getParameterNumber()
    {
        return fParameterNumber;
    }

    /**
     * @return <code>true</code>, wenn der Parameter &ouml;ffentlich zug&auml;nglich ist
     */
    public boolean isPublicAccessible()
    {
        return fPublicAccessible;
    }

    /**
     * Liefert, ob der Parameter f&uuml;r das Virtuelle Display freigegeben ist.
     *
     * @return <code>true</code>, wenn der Parameter f&uuml;r das Virtuelle Display freigegeben ist.
     */
    public boolean isPublicToVM()
    {
        return fPublicToVM;
    }

    /**
     * Liefert, ob der Parameter ein Istwert ist (Werttyp 1).
     *
     * @return <code>true</code>, wenn der Parameter ein Istwert ist.
     */
    public boolean isActualValue()
    {
        // Value type 1 marks an actual value, which getPublicActualValueItemList in
        // ParameterItemList relies on.
        return fParameterValueType == 1;
    }

    /**
     * Liefert, wenn der Parameter f&uuml;r die UDF referenzierbar ist.
     *
     * @return <code>true</code>, wenn der Parameter f&uuml;r die UDF referenzierbar ist.
     */
    public boolean isPublicToUDF()
    {
        return fPublicToUDF;
    }

    /**
     * Wenn <code>true</code> besteht die M&ouml;glichkeit f&uuml;r den Parameter sich seine Werte
     * von einem anderen Parameter (dem so-gennanten Parameter-source) zu beziehen.
     *
     * @return Wenn <code>true</code> besteht die M&ouml;glichkeit f&uuml;r den Parameter sich seine Werte
     */
    public boolean isParameterSourceUsable()
    {
        return fParameterSourceUsable;
    }

    /**
     * Resolved lazily and cached in a transient field, so read() and deserialization need not
     * restore the Method objects.
     */
    public Method getGetMethod()
        throws NoSuchMethodException
    {
        if (fGetMethod == null)
        {
            fGetMethod = determineGetMethod(fParameterClass, fGetterSetterName);
        }
        return fGetMethod;
    }

    public Method getSetMethod()
        throws NoSuchMethodException
    {
        if (fSetMethod == null)
        {
            fSetMethod = determineSetMethod(fParameterClass, fGetterSetterName);
        }
        return fSetMethod;
    }

    public int getParameterValueType()
    {
        return fParameterValueType;
    }

    /**
     * read() takes the fields back in exactly this order. A field added or moved here must be
     * added or moved at the same position there, or every later field is read from the wrong
     * value.
     */
    public void write(StorableOutput dw)
    {
        dw.writeBoolean(fEditable);
        dw.writeString(fGetterSetterName);

        dw.writeString(fIdentifier);
        dw.writeInt(fMaxLength);
        dw.writeString(fName);
        dw.writeStorable(fParameter);
        dw.writeClass(fParameterClass);
        dw.writeInt(fParameterNumber);
        dw.writeBoolean(fParameterSourceUsable);
        dw.writeInt(fParameterValueType);
        dw.writeBoolean(fPublicAccessible);
        dw.writeBoolean(fLeadingZeros);
        dw.writeBoolean(fEditableForVM);
        dw.writeBoolean(fPublicToVM);
        dw.writeBoolean(fPublicToUDF);
        dw.writeInt(fLengthInVM);
        // The byte is stored as an int, and read() casts it back to byte.
        dw.writeInt(fValueOrReferenceID);
        dw.writeString(fIdentifyText);
    }

    public void read(StorableInput dr) throws IOException
    {
    	fEditable = dr.readBoolean();
        fGetterSetterName = dr.readString();

        fIdentifier = dr.readString();
        fMaxLength = dr.readInt();
        fName = dr.readString();
        fParameter = (BlockParameter)dr.readStorable();
        fParameterClass = dr.readClass();
        fParameterNumber = dr.readInt();
        fParameterSourceUsable = dr.readBoolean();
        fParameterValueType = dr.readInt();
        fPublicAccessible = dr.readBoolean();
        fLeadingZeros = dr.readBoolean();
        fEditableForVM = dr.readBoolean();
        fPublicToVM = dr.readBoolean();
        fPublicToUDF = dr.readBoolean();
        fLengthInVM = dr.readInt();
        fValueOrReferenceID = (byte) dr.readInt();
        fIdentifyText = dr.readString();
    }

    public byte getValueOrReferenceID() {
        return fValueOrReferenceID;
    }

	/**
	 * Compares identifiers only, so items of different parameters with the same identifier count
	 * as equal here, unlike in equals.
	 */
	public boolean isEqual(Object element) {
		if (!(element instanceof ParameterItem))
			return false;
		else
			return ((ParameterItem) element).getIdentifier().equals(getIdentifier());
	}
    public boolean isLeadingZeros() {
        return fLeadingZeros;
    }

    @Override
	public boolean equals(Object value) {
    	if (value == null)
    		return false;

    	// The exact class is required, so an instance of any subclass never equals a
    	// ParameterItem, or the reverse.
    	if (value.getClass() != ParameterItem.class)
    		return false;

    	ParameterItem item = (ParameterItem)value;

    	// The parameter is compared by reference, so two clones bound to different but
    	// equal-looking parameters are not equal.
    	if (item.getParameter() == getParameter() &&
    		item.getIdentifier().equals(getIdentifier()))
    		return true;

    	return false;
    }

    /**
	 * Inhaltsvergleich.
	 *
	 * @param value das zu vergleichende Objekt.
	 * @return <code>true</code>, wenn der Inhalt gleich ist.
	 */
	public boolean isContentsEquals(Object value) {
		if (!(value instanceof ParameterItem)) return false;
		ParameterItem item = (ParameterItem) value;

		// Requires a bound parameter with a block on both items. The block's number string is
		// compared instead of the parameter object.
		return (getParameterClass() == item.getParameterClass()
                && getParameter().getBlock().getNumberString()
                        .equals(item.getParameter().getBlock().getNumberString()) && getIdentifier().equals(
                item.getIdentifier()));
	}

	/**
	 * Liefert den Inhalt als String.
	 *
	 * @return Ein String aus Blocknummer und Identifikator.
	 */
	public String getContentsString() {
		// For a block number string "B3" and identifier "T", the result is "B3-T".
		StringBuffer ret = new StringBuffer();
		ret.append(getParameter().getBlock().getNumberString());
		ret.append("-");
		ret.append(getIdentifier());
		return ret.toString();
	}

    public String getGetterSetterName() {
    	return fGetterSetterName;
    }

    public int getLengthInVM() {
        return fLengthInVM;
    }

    public boolean isEditableViaVM() {
        return fEditableForVM;
    }

    /**
     * Any ID other than 0, i.e. 1 or 2, counts as able to refer to another item.
     */
    public boolean canReferOther() {
        return getValueOrReferenceID() != 0;
    }

}
