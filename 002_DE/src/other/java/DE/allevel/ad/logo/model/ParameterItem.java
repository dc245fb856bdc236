/*
 * Describes one named field of a block parameter object for display and editing, and reaches that
 * field's value by reflection. A template item holds metadata such as identifier, localised name,
 * lengths and access flags, and getInstanceForParameter makes a copy bound to one BlockParameter.
 * getValue and setValue then call a getter ("get" or "is") and a setter ("set") built from
 * fGetterSetterName on fParameterClass. These methods are looked up lazily and cached in transient
 * fields. write and read store the other fields in a fixed order, and getWidth uses the hardware
 * of the bound block's wiring diagram.
 */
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

public class ParameterItem extends AbstractDisplayElement implements EqualsCheck,
        Cloneable, Serializable, Storable
{

    static final long serialVersionUID = 7994444430469891720L;

    protected BlockParameter fParameter = null;

    protected int fMaxLength;

    protected boolean fPublicAccessible;

    protected boolean fPublicToUDF;

    /**
     * Diplays wether or not this parameter can be accessed from virtual memory
     */
    protected boolean fPublicToVM;

    /**
     * Displays, wheter or not this parameter can be edited from virtual memory
     */
    protected boolean fEditableForVM;

    /**
     * length of text value when accessed by virtual memory. this value includes
     * any sign or decimal point
     */
    protected int fLengthInVM;

    /**
     * Used in flow function parameter dialog
     */
    protected String fIdentifyText;

    protected int fParameterNumber;

    protected String fName;

    /**
     * Cache filled on the first getGetMethod call; being transient, it is null again after Java
     * deserialization and is looked up again on demand.
     */
    protected transient Method fGetMethod;

    protected String fIdentifier;

    /**
     * Cache filled on the first getSetMethod call; like fGetMethod, it is rebuilt after
     * deserialization.
     */
    protected transient Method fSetMethod;

    protected boolean fEditable;

    protected Class<?> fParameterClass;

    /**
     * A value of 1 makes isActualValue return true; any other number makes it false.
     */
    protected int fParameterValueType;

    private boolean fParameterSourceUsable;

    /**
     * Property suffix joined to "get", "is" or "set" to form the accessor names.
     */
    private String fGetterSetterName;

    /**
     * Defines if this parameter can be filled with values or references
     */
    private byte fValueOrReferenceID;

    private boolean fLeadingZeros;

    public ParameterItem()
    {
    }

    /**
     * The UDF and VM flags, fLengthInVM and fIdentifyText keep their defaults of false, 0 and null
     * here; fParameter stays null until setParameter is called.
     */
    public ParameterItem(Class<?> blockParameterClass, String identifier,
            int parameterNumber, String nameKey, String getterSetterName,
            int maxLength, boolean publicAccessible, boolean editable,
            int parameterValueType, boolean parameterSource,
            byte valueOrReferenceID, boolean leadingZero)
    {
        this.fName = Language.getString(nameKey, nameKey);
        this.fIdentifier = identifier;
        this.fParameterNumber = parameterNumber;
        this.fParameterClass = blockParameterClass;
        this.fPublicAccessible = publicAccessible;
        this.fEditable = editable;
        this.fMaxLength = maxLength;
        this.fParameterValueType = parameterValueType;
        this.fParameterSourceUsable = parameterSource;
        this.fGetterSetterName = getterSetterName;
        this.fValueOrReferenceID = valueOrReferenceID;
        this.fLeadingZeros = leadingZero;
    }

    public ParameterItem(Class<?> blockParameterClass, String identifier,
            int parameterNumber, String nameKey, String getterSetterName,
            int maxLength, boolean publicAccessible, boolean editable,
            int parameterValueType, boolean parameterSource,
            byte valueOrReferenceID, boolean leadingZero,
            boolean udfReferAccessible, boolean vmAccessible,
            boolean editableForVM, int vmLength)
    {
        this(blockParameterClass, identifier, parameterNumber, nameKey,
                getterSetterName, maxLength, publicAccessible, editable,
                parameterValueType, parameterSource, valueOrReferenceID,
                leadingZero);
        this.fPublicToUDF = udfReferAccessible;
        this.fPublicToVM = vmAccessible;
        this.fEditableForVM = editableForVM;
        this.fLengthInVM = vmLength;
    }

    public ParameterItem(Class<?> blockParameterClass, String identifier,
            int parameterNumber, String nameKey, String getterSetterName,
            int maxLength, boolean publicAccessible, boolean editable,
            int parameterValueType, boolean parameterSource,
            byte valueOrReferenceID, boolean leadingZero,
            boolean udfReferAccessible, boolean vmAccessible,
            boolean editableForVM, int vmLength, String identifyText)
    {
        this(blockParameterClass, identifier, parameterNumber, nameKey,
                getterSetterName, maxLength, publicAccessible, editable,
                parameterValueType, parameterSource, valueOrReferenceID,
                leadingZero, udfReferAccessible, vmAccessible, editableForVM,
                vmLength);
        this.fIdentifyText = identifyText;
    }

    public String getLocalisedName()
    {
        return this.fName;
    }

    /**
     * Tries the public method "get" plus the suffix first, then "is" plus the suffix; with suffix
     * "Pulse" that means getPulse, then isPulse. If neither exists, the second
     * NoSuchMethodException reaches the caller.
     */
    protected Method determineGetMethod(Class<?> blockParameterClass,
            String getterSetterName) throws NoSuchMethodException
    {
        Method getter = null;
        try
        {
            getter = blockParameterClass.getMethod("get" + getterSetterName);
        }
        catch (NoSuchMethodException exception)
        {
            // boolean properties use an "is" getter
            getter = blockParameterClass.getMethod("is" + getterSetterName);
        }
        return getter;
    }

    protected Method determineSetMethod(Class<?> blockParameterClass,
            String getterSetterName) throws NoSuchMethodException
    {
        // The setter's argument type is taken from the getter's return type, so the getter must
        // resolve first, and a setter for any other type is not matched.
        Method setter = blockParameterClass.getMethod("set" + getterSetterName,
                new Class[] { this.getGetMethod().getReturnType() });
        return setter;
    }

    public String toString()
    {
        return getLocalisedName();
    }

    /**
     * Erfraegt den aktuellen Wert dieses ParameterItems.
     * 
     * @return aktueller Wert.
     */
    public Object getValue()
    {
        Object value = null;
        try
        {
            // Any failure, whether a lookup error, no bound parameter or an exception thrown by
            // the getter, is caught, so a null result can mean a real null or a failed read.
            value = this.getGetMethod().invoke(fParameter);
        }
        catch (Exception e)
        {
            System.err.println("Wahrscheinlich wurde im ParameterItem "
                    + "kein ParameterObjekt gesetzt\n"
                    + " Es ist paramItemList.instance() zu verwenden!");
            e.printStackTrace();
        }
        return value;
    }

    public void setValue(Object value)
    {
        try
        {
            // Failures are printed and swallowed, so the caller cannot tell whether the value was
            // stored.
            this.getSetMethod().invoke(fParameter, new Object[] { value });
        }
        catch (Exception e)
        {
            System.out.println("ParameterItem.setValue():");
            e.printStackTrace();
        }
    }

    public int getHeight()
    {
        // Every parameter item takes exactly one display row.
        return 1;
    }

    public int getWidth()
    {
        // Without a wiring diagram the width is fMaxLength. With one, hardware lacking
        // "mixedMessageTextAndParameter" gives the full displayWidth. Hardware supporting it gives
        // getParameterItemContentLength only for items on a SoftkeyBlock, and fMaxLength for all
        // other blocks.
        int length = fMaxLength;
        try
        {
            WiringDiagram wiringDiagram = getParameter().getBlock()
                    .getWiringDiagram();
            if (wiringDiagram != null)
            {
                Hardware hardware = wiringDiagram.getHardware();
                if (!hardware
                        .supports("mixedMessageTextAndParameter"))
                {
                    length = hardware
                            .getIntProperty("displayWidth");
                }
                else
                {
                    if (getParameter().getBlock() instanceof SoftkeyBlock)
                    {
                        length = hardware.getParameterItemContentLength();
                    }
                }
            }

        }
        catch (Exception e)
        {
            // falls back to the maximum length
        }
        return length;
    }

    /**
     * Returns the minimal width this parameter item has, regardless of any
     * special situation.
     * 
     * @return minimal width this parameter item has.
     */
    public int getMinWidth()
    {
        return fMaxLength;
    }

    /**
     * The template stays unbound; only the copy gets the parameter and possibly reduced
     * editability.
     */
    public ParameterItem getInstanceForParameter(BlockParameter parameter)
    {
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
     * Only ever clears fEditable and fEditableForVM on the given item, never sets them; a
     * YearClockParameter with fPulse locks item "Off", and a ClockParameter with fPulse locks
     * "Off0", "Off1" and "Off2".
     */
    public void updateEditableState(BlockParameter parameter,
            ParameterItem parameterItem)
    {
        if (parameter instanceof YearClockParameter
                && ((YearClockParameter) parameter).fPulse
                && parameterItem.fIdentifier.equals("Off"))
        {
            parameterItem.fEditable = false;
            parameterItem.fEditableForVM = false;
        }
        else if (parameter instanceof ClockParameter
                && ((ClockParameter) parameter).fPulse
                && (parameterItem.fIdentifier.equals("Off0")
                        || parameterItem.fIdentifier.equals("Off1") || parameterItem.fIdentifier
                        .equals("Off2")))
        {
            parameterItem.fEditable = false;
            parameterItem.fEditableForVM = false;
        }
    }

    public BlockParameter getParameter()
    {
        return this.fParameter;
    }

    public void setParameter(BlockParameter parameter)
    {
        this.fParameter = parameter;
    }

    public boolean isEditable()
    {
        return this.fEditable;
    }

    public Class<?> getParameterClass()
    {
        return this.fParameterClass;
    }

    public String getIdentifier()
    {
        return this.fIdentifier;
    }

    public String getIdentifyText()
    {
        // When fIdentifyText is empty according to Util.isEmptyString, the plain identifier serves
        // as the identify text.
        if (Util.isEmptyString(fIdentifyText))
        {
            return fIdentifier;
        }
        return fIdentifyText;
    }

    public int getParameterNumber()
    {
        return fParameterNumber;
    }

    public boolean isPublicAccessible()
    {
        return fPublicAccessible;
    }

    public boolean isPublicToVM()
    {
        return fPublicToVM;
    }

    public boolean isActualValue()
    {
        return this.fParameterValueType == 1;
    }

    public boolean isPublicToUDF()
    {
        return fPublicToUDF;
    }

    public boolean isParameterSourceUsable()
    {
        return fParameterSourceUsable;
    }

    /**
     * Looks up the accessor once per item and returns the cached Method afterwards; a failed
     * lookup leaves the cache null, so the next call tries again.
     */
    public Method getGetMethod() throws NoSuchMethodException
    {
        if (this.fGetMethod == null)
        {
            this.fGetMethod = this.determineGetMethod(this.fParameterClass,
                    this.fGetterSetterName);
        }
        return this.fGetMethod;
    }

    public Method getSetMethod() throws NoSuchMethodException
    {
        if (this.fSetMethod == null)
        {
            this.fSetMethod = this.determineSetMethod(this.fParameterClass,
                    this.fGetterSetterName);
        }
        return this.fSetMethod;
    }

    public int getParameterValueType()
    {
        return fParameterValueType;
    }

    /**
     * The cached Method objects are not stored; they are derived from fParameterClass and
     * fGetterSetterName when next needed.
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
        // The byte is widened to an int here and narrowed back to a byte by read.
        dw.writeInt(fValueOrReferenceID);
        dw.writeString(fIdentifyText);

    }

    /**
     * Fields must be read in exactly the order write() stores them. Adding, removing or reordering
     * a field in one method without the other shifts every later value.
     */
    public void read(StorableInput dr) throws IOException
    {
        fEditable = dr.readBoolean();
        fGetterSetterName = dr.readString();
        fIdentifier = dr.readString();
        fMaxLength = dr.readInt();
        fName = dr.readString();
        // The stored object must be a BlockParameter, or this cast throws ClassCastException.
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
        fValueOrReferenceID = (byte) dr.readInt();
        fIdentifyText = dr.readString();
    }

    public byte getValueOrReferenceID()
    {
        return fValueOrReferenceID;
    }

    /**
     * Matches on identifier alone, ignoring which parameter the items are bound to; anything that
     * is not a ParameterItem, including null, is unequal.
     */
    public boolean isEqual(Object element)
    {
        if (!(element instanceof ParameterItem))
            return false;

        return ((ParameterItem) element).getIdentifier().equals(
                this.getIdentifier());
    }

    public boolean isLeadingZeros()
    {
        return fLeadingZeros;
    }

    /**
     * Needs the exact class ParameterItem, so subclass instances are never equal, plus the same
     * parameter object by identity and an equal identifier.
     */
    public boolean equals(Object value)
    {
        if (value == null)
        {
            return false;
        }

        if (value.getClass() != ParameterItem.class)
        {
            return false;
        }

        ParameterItem item = (ParameterItem) value;
        // compares the parameter object itself, not only its class
        if (item.getParameter() != this.getParameter())
        {
            return false;
        }

        if (!item.getIdentifier().equals(this.getIdentifier()))
        {
            return false;
        }

        return true;
    }

    /**
     * Items bound to different parameter objects still match when their parameter classes, block
     * number strings and identifiers agree. Both items need a parameter with a block, or the
     * chained calls throw NullPointerException.
     */
    public boolean isContentsEquals(Object value)
    {
        if (!(value instanceof ParameterItem))
        {
            return false;
        }
        ParameterItem item = (ParameterItem) value;
        return (this.getParameterClass() == item.getParameterClass()
                && this.getParameter().getBlock().getNumberString()
                        .equals(item.getParameter().getBlock()
                                .getNumberString())
                && this.getIdentifier().equals(item.getIdentifier()));
    }

    /**
     * Joins the block number string and the identifier with a dash; block number "B003" and
     * identifier "Off" give "B003-Off".
     */
    public String getContentsString()
    {
        StringBuffer ret = new StringBuffer();
        ret.append(this.getParameter().getBlock().getNumberString());
        ret.append("-");
        ret.append(this.getIdentifier());
        return ret.toString();
    }

    public String getGetterSetterName()
    {
        return this.fGetterSetterName;
    }

    /**
     * Returns the length in virtual memory.
     * 
     * @return length in VM
     */
    public int getLengthInVM()
    {
        return fLengthInVM;
    }

    /**
     * returns whether or not this parameter can be edited from VM.
     * 
     * @return whether or not this parameter is editable from VM.
     */
    public boolean isEditableViaVM()
    {
        return fEditableForVM;
    }

    public boolean canReferOther()
    {
        // Only an ID of 0 returns false; any other value, negative values included, returns true.
        return this.getValueOrReferenceID() != 0;
    }

    public void accept(DisplayElementVisitor visitor, Point point)
    {
        // Double dispatch: the visitor gets this item as a ParameterItem together with the drawing
        // position.
        visitor.visitParameterItem(this, point);
    }
}
