package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.dialog.comp.display.AbstractDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElementVisitor;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.util.Language;

import com.sun.xml.internal.fastinfoset.stax.events.Util;

import java.awt.Point;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Ein ParameterItem stellt ein Feld innerhalb eines Parameterstrings dar,
 * das einen bestimmten Parameterwert anzeigt. Z.B. ist der Anzeigestring
 * eines Timeblocks 2 ParameterItems: Eines für den Wert "On" und eines für
 * den Wert "Off".
 */
public class ParameterItem extends AbstractDisplayElement implements EqualsCheck, Cloneable, Serializable, Storable {
    /**
     * Fixed serial version, so items written with Java serialization stay readable as long as the
     * serialized fields stay compatible.
     */
    static final long serialVersionUID = 7994444430469891720L;

    /** Der BlockParameter, dessen Wert dieses Item anzeigt */
    protected BlockParameter fParameter = null;

    /**
     * Anzahl der Zeichen des Parameters, die dargestellt werden sollen.
     */
    protected int fMaxLength;

    /** Wert, für den Parameter id UDF über VM zu erreichen ist */
    protected boolean fPublicAccessible;

    /** Wert, für den Parameter id UDF verwendet werden darf */
    protected boolean fPublicToUDF;

    /** Wert, für den Parameter id VM über VM zu erreichen ist */
     protected boolean fPublicToVM;

    /** Wert, der besagt, ob der Parameter (UDF) zur Laufzeit geändert werden darf */
    protected boolean fEditableForVM;

    /** Anzahl der Zeichen in der VM (nur für UDF Blöcke relevant) */
    protected int fLengthInVM;

    /**
     * Optional display text. getIdentifyText falls back to fIdentifier when this is null or empty.
     */
    protected String fIdentifyText;
    /**
     * Nummer des Parameters im Konstruktor der Parameterklasse. (Für PLC-Parameter)
     */
    protected int fParameterNumber;

    /** Anzeigename des Items (lokalisiert!) */
    protected String fName;

    /**
     * Referenz auf die Methode, die zum Lesen dieses Parameters in der Parameterklasse benötigt wird.
     */
    protected transient Method fGetMethod;

    /**
     * Key that isEqual, equals, isContentsEquals and getContentsString compare or print.
     * updateEditableState matches it against "Off" and "Off0" to "Off2", so it must be non-null
     * there.
     */
    protected String fIdentifier;

    /**
     * Referenz auf die Methode, die zum Setzen dieses Parameters in der Parameterklasse benötigt wird.
     * (Fuer Anwendungen)
     */
    protected transient Method fSetMethod;

    /** Gibt an, ob das Item veränderbar ist */
    protected boolean fEditable;

    /**
     * Class on which the getter and setter named by fGetterSetterName are looked up by reflection.
     */
    protected Class fParameterClass;
/**
 * Gibt an, ob der hier gespeicherte Parameter ein Aktualwert ist,
 * oder ein Referenzwert.
 */
    protected int fParameterValueType;

    private boolean fParameterSourceUsable;
    private String fGetterSetterName;

    /**
     * Any non-zero value makes canReferOther return true. It is persisted as an int and narrowed
     * back to byte on read.
     */
    private byte fValueOrReferenceID;
    private boolean fLeadingZeros;

    /**
     * Leaves every field at its default. read() overwrites them all.
     */
    public ParameterItem() {

    }
    /**
    * ParameterItem.
    * @param parameterValueType legt fest, ob der Parameter ein Aktualwert ist oder ein Referenzwert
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
        boolean parameterSourceUsable,
        byte valueOrReferenceID,
        boolean leadingZeros){
        // nameKey is also passed as the fallback, so the raw key is shown when no localised text
        // exists.
        fName = Language.getString(nameKey, nameKey);
        fIdentifier = identifier;
        fParameterNumber = parameterNumber;
        fParameterClass = blockParameterClass;
        fPublicAccessible = publicAccessible;
        fEditable = editable;
        fMaxLength = maxLength;
        fParameterValueType = parameterValueType;
        fParameterSourceUsable = parameterSourceUsable;
        // Only the name is kept. The Method objects are transient and are resolved lazily from
        // this name and fParameterClass.
        fGetterSetterName = getterSetterName;
        fValueOrReferenceID = valueOrReferenceID;
        fLeadingZeros = leadingZeros;
    }
    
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
		boolean parameterSourceUsable,
		byte valueOrReferenceID,
		boolean leadingZeros,
		boolean udfParameterPublicToUDF,
         boolean udfParameterPublicToVM,
         boolean udfParameterEditable,
         int udfParameterLength){
		// The UDF/VM fields are set only by this constructor and the next one. The shorter
		// constructor leaves them false and 0.
		this(blockParameterClass, identifier, parameterNumber,
			nameKey, getterSetterName, maxLength, publicAccessible,
			editable, parameterValueType, parameterSourceUsable,
			valueOrReferenceID, leadingZeros);
		
		fPublicToUDF = udfParameterPublicToUDF;
		fPublicToVM = udfParameterPublicToVM;
		fEditableForVM = udfParameterEditable;
		fLengthInVM = udfParameterLength;
		
	}
    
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
			boolean parameterSourceUsable,
			byte valueOrReferenceID,
			boolean leadingZeros,
			boolean udfParameterPublicToUDF,
	         boolean udfParameterPublicToVM,
	         boolean udfParameterEditable,
	         int udfParameterLength,
	         String identifyText){
			// Same as the UDF constructor, plus a display text that replaces the identifier in
			// getIdentifyText.
			this(blockParameterClass, identifier, parameterNumber,
				nameKey, getterSetterName, maxLength, publicAccessible,
				editable, parameterValueType, parameterSourceUsable,
				valueOrReferenceID, leadingZeros, udfParameterPublicToUDF,
		         udfParameterPublicToVM, udfParameterEditable, udfParameterLength);
			
			fIdentifyText = identifyText;
	}
    
    
    /**
     * Gibt den lokalisierten Namen des ParameterItems zurück.
     */
    public String getLocalisedName() {
        return fName;
    }

    /**
     * Tries "get" + name first, then "is" + name. For example, "Pulse" tries getPulse, then
     * isPulse. Only public no-argument methods are found. If neither exists, the second
     * NoSuchMethodException propagates.
     */
    protected Method determineGetMethod(Class blockParameterClass, String getterSetterName)
        throws NoSuchMethodException {

        Method getter = null;

        try {
            getter = blockParameterClass.getMethod("get" + getterSetterName);
        }
        catch (NoSuchMethodException e) {
            getter = blockParameterClass.getMethod("is" + getterSetterName);
        }

        return getter;
    }

    protected Method determineSetMethod(Class blockParameterClass, String getterSetterName)
        throws NoSuchMethodException {
        // Setter mit dem Rückgabetyp des Getters suchen
        Method setter =
            blockParameterClass.getMethod("set" + getterSetterName, getGetMethod().getReturnType());

        return setter;
    }

    public String toString() {
        return getLocalisedName();
    }

    /**
     * Gibt den aktuellen Wert des Parameterobjektes zurück.
     */
    public Object getValue() {
        Object value = null;

    try {
        // Invokes the getter on fParameter. If no parameter is set or the lookup fails, the error
        // is printed and null is returned, so callers must handle null.
        value = getGetMethod().invoke(fParameter);
    
    } catch (Exception e){
        System.err.println("Wahrscheinlich wurde im ParameterItem kein ParameterObjekt gesetzt\n Es ist paramItemList.instance() zu verwenden!");
        e.printStackTrace();
    }


        return value;
    }


    /**
     * Setzt ein ParameterObjekt in der Setmethode des Items.
     */
    public void setValue(Object value) {
        try {
            // Failures are printed and swallowed, and the parameter stays unchanged. Primitive
            // setter arguments must be passed boxed.
            getSetMethod().invoke(fParameter, value);
        } catch (Exception e) {
            System.out.println("ParameterItem.setValue():");
            e.printStackTrace();
        }
    }

    /**
     * Ein ParameterItem belegt immer eine Zeile.
     */
    public int getHeight() {
        return 1;
    }

    /**
     * Liest die Breite des Displays aus und übergibt 
     * sie als zu verwendende Breite
     * @return int
     */
    public int getWidth() {
    	// Starts from fMaxLength. This value is kept whenever the parameter, block or hardware
    	// chain throws, or when no wiring diagram exists.
    	int length = fMaxLength;
    	try {
    	WiringDiagram wd = getParameter().getBlock().getWiringDiagram();
    	if (wd != null) {
    	Hardware hw = wd.getHardware();
    		// Without mixed text and parameter support, the item takes the whole display width.
    		// With that support, only softkey blocks change width: hardware ID 66 uses 4 and all
    		// other hardware uses getParameterItemContentLength.
    		if (!hw.supports("mixedMessageTextAndParameter")) {
    			length = hw.getIntProperty("displayWidth");
    		} else {
    			if (getParameter().getBlock() instanceof SoftkeyBlock && 66
    			!= hw.getID()) {
    				length = hw.getParameterItemContentLength();
    			} else if (66 == hw.getID() && getParameter().getBlock() instanceof SoftkeyBlock) {
    				length = 4;
    			}
    		}
    	}
    	} catch (Exception e) {
    		
    	}
		return length;
    }

    /**
     * Diese Methode liefert die Minimale Breite des ParameterItems.
     * 
     */
    public int getMinWidth() {
    	// Unlike getWidth, this ignores the hardware and always returns fMaxLength.
    	return fMaxLength;
    }

    /**
     * Erstellt einen Klon dieses Items für den übergebenen Parameter.
     */
    public ParameterItem getInstanceForParameter(BlockParameter parameter) {
        ParameterItem clone = null;
        try {
            // The copy carries this item's settings. Only its parameter and possibly its editable
            // flags are changed afterwards, so this item stays unchanged.
            clone = (ParameterItem) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        clone.setParameter(parameter);

        updateEditableState(parameter, clone);


        return clone;
    }

    /**
     * Only ever clears fEditable and fEditableForVM, never sets them back. In pulse mode, the Off
     * times of clock parameters become read-only in the given item.
     */
    public void updateEditableState(BlockParameter parameter, ParameterItem parameterItem) {
        if (parameter instanceof YearClockParameter &&
            ((YearClockParameter) parameter).fPulse &&
            parameterItem.fIdentifier.equals("Off")) {
            parameterItem.fEditable = false;
            parameterItem.fEditableForVM = false;
        }
        else if (parameter instanceof ClockParameter &&
            ((ClockParameter) parameter).fPulse &&
            (parameterItem.fIdentifier.equals("Off0") ||
                parameterItem.fIdentifier.equals("Off1") ||
                parameterItem.fIdentifier.equals("Off2"))) {
            parameterItem.fEditable = false;
            parameterItem.fEditableForVM = false;
        }
    }

    /**
     * Liefert den BlockParameter, auf dem das ParameterItem definiert ist.
     * @return BlockParameter
     */
    public BlockParameter getParameter() {
        return fParameter;
    }
   
        /**
         * Setzt den Parameter.
         * @param parameter
         */
        public void setParameter(BlockParameter parameter) {
            fParameter = parameter;
        }

    public boolean isEditable() {
        return fEditable;
    }

    public Class getParameterClass() {
        return fParameterClass;
    }

    public String getIdentifier() {
        return fIdentifier;
    }

    public String getIdentifyText() {
		// Null or empty identify text falls back to the identifier.
		if(Util.isEmptyString(fIdentifyText))
			return fIdentifier;
		else
			return fIdentifyText;
	}
    
    
    public int getParameterNumber() {
        return fParameterNumber;
    }

    /**
     * @return Returns the fPublicAccessible.
     */
    public boolean isPublicAccessible() {
        return fPublicAccessible;
    }
    
    /**
	 * Liefert true, wenn der Parameter über die VM erreichbar ist.
	 */
    public boolean isPublicToVM() {
    	return fPublicToVM;
    }

    public boolean isActualValue() {
        // Type 1 is an actual value. Every other value counts as not actual.
        return fParameterValueType == 1;
    }

    /**
         * @return Returns the fPublicToUDF.
         */
        public boolean isPublicToUDF() {
            return fPublicToUDF;
        }

        /**
     * @return Returns the fParameterSourceUsable.
     */
    public boolean isParameterSourceUsable() {
        return fParameterSourceUsable;
    }

    public Method getGetMethod() throws NoSuchMethodException {
        // Cached lazily. Because the field is transient, it is null after deserialization and is
        // looked up again on first use.
        if (fGetMethod == null)
            fGetMethod = determineGetMethod(fParameterClass, fGetterSetterName);

        return fGetMethod;
    }

    public Method getSetMethod() throws NoSuchMethodException {
        // Resolving the setter needs the getter, so a missing getter makes this throw
        // NoSuchMethodException too.
        if (fSetMethod == null)
            fSetMethod = determineSetMethod(fParameterClass, fGetterSetterName);
        return fSetMethod;
    }

    public int getParameterValueType() {
        return fParameterValueType;
    }

    /**
     * read() consumes values in exactly this order and with these types. A new field must be added
     * at the same position in both methods, or all later values shift.
     */
    public void write(StorableOutput dw) {
		dw.writeBoolean(fEditable);
		dw.writeString(fGetterSetterName);
		dw.writeString(fIdentifier);
		dw.writeInt(fMaxLength);
		dw.writeString(fName);
		// The parameter is stored as a nested storable inside the item.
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
		// Widened to int here and cast back to byte in read().
		dw.writeInt(fValueOrReferenceID);
		dw.writeString(fIdentifyText);
	}
	
	public void read(StorableInput dr) throws IOException {
		fEditable = dr.readBoolean();
		fGetterSetterName = dr.readString();
		fIdentifier = dr.readString();
		fMaxLength = dr.readInt();
		fName = dr.readString();
		fParameter = (BlockParameter) dr.readStorable();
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
		fValueOrReferenceID = (byte)dr.readInt();
		fIdentifyText = dr.readString();
	}
	
	/**
	 * @return Returns the fValueOrReferenceID.
	 */
	public byte getValueOrReferenceID() {
		return fValueOrReferenceID;
	}

/**
 * Compares identifiers only. Items of different parameters with the same identifier count as equal
 * here, unlike in equals.
 */
public boolean isEqual(Object o) {
	if (!(o instanceof ParameterItem))
		return false;
	return ((ParameterItem) o).getIdentifier().equals(getIdentifier());
}
/**
 * @return Returns the fLeadingZeros.
 */
public boolean isLeadingZeros() {
	return fLeadingZeros;
}
/*
 * Vergleicht ein ParameterItem mit dem übergebenen Object.
 */
public boolean equals(Object o) {
	if(o == null) {
		return false;
	}
	// The exact class is required, so subclass instances are never equal.
	if(o.getClass() != ParameterItem.class) {
		return false;
	}
	ParameterItem item = (ParameterItem)o;
	// The parameter must be the same instance, not just an equal one.
	if(item.getParameter() == this.getParameter() && item.getIdentifier().equals(this.getIdentifier())) {
		return true;
	}
	return false;
}
public boolean isContentsEquals(Object comparedObject) {
	if (!(comparedObject instanceof ParameterItem))
		return false;
	ParameterItem paramItem = (ParameterItem)comparedObject;
	// Requires both items to have a parameter with a block. The block number string, not the block
	// instance, is compared.
	return getParameterClass() == paramItem.getParameterClass() && getParameter().getBlock().getNumberString().equals(paramItem.getParameter().getBlock().getNumberString()) && getIdentifier().equals(paramItem.getIdentifier());
}

public String getContentsString() {
	StringBuffer ret = new StringBuffer();
	// For example, block number string "B3" and identifier "On" give "B3-On".
	ret.append(getParameter().getBlock().getNumberString());
	ret.append("-");
	ret.append(getIdentifier());
	return ret.toString();
}
/**
 * @return Returns the fGetterSetterName.
 */
public String getGetterSetterName() {
	return fGetterSetterName;
}
/**
 * @return Returns the fLengthInVM.
 */
public int getLengthInVM() {
	return fLengthInVM;
}
/**
 * @return Returns the fEditableForVM, true if the parameter may be edited at runtime via the VM.
 */
public boolean isEditableViaVM() {
	return fEditableForVM;
}
/**
 * Returns true if the selected value can be referred.
 */
public boolean canReferOther() {
	return getValueOrReferenceID() != 0;
}

public void accept(DisplayElementVisitor visitor, Point point) {
    visitor.visitParameterItem(this, point);
}
}
