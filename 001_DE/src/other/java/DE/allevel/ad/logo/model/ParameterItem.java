package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.util.Language;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Beschreibt einen einzelnen Wert eines Parameters, der auf der Simulationsoberfläche angezeigt werden soll. Dabei kann
 * dies sowohl ein Text als auch ein Wert sein. Er wird in der TextBlockFigure dargestellt.
 */
public class ParameterItem implements EqualsCheck, DisplayElement, Cloneable, Serializable, Storable
{
  static final long serialVersionUID = 7994444430469891720L;

  /**
   * Null for items in the item list. getInstanceForParameter returns a copy bound to a parameter.
   */
  protected BlockParameter fParameter = null;

  /**
   * Weite des Texts (für Textausgabe) bzw. der Spalten, über denen der Wert angezeigt werden kann
   */
  protected int fMaxLength;

  /**
   * definiert, ob der Parameterwert aufder Bildschirmbeschreibung stehen kann
   */
  protected boolean fPublicAccessible;

  /**
   * Parameternummer gemaess SPS-Parametrierung
   */
  protected int fParameterNumber;

  /**
   * Name, der für Spaltenkoepfe genutzt werden soll.
   */
  protected String fName;

  /**
   * GET-Methode am Parameterobjekt, die den Wert des Parameters liefert
   */
  protected transient Method fGetMethod;

  /**
   * Indentifikation der Bedeutung des Wertes am ParameterObjekt
   */
  protected String fIdentifier;

  /**
   * SET-Methode am Parameterobjekt, die den Wert des Parameters setzt
   */
  protected transient Method fSetMethod;

  /**
   * definiert, ob das Parameterformular über den Bildschirm editierbar ist
   */
  protected boolean fEditable;

  /**
   * Klasse des Parameterobjektes
   */
  protected Class fParameterClass;

  /**
   * Wert-Typ des anzuzeigenden Wertes.
   */
  protected int fParameterValueType;

  /**
   * Beschreibt, ob dieser Parameter über eine Winkelmessgruppe geladen werden kann.
   * 
   * @see #isParameterSourceUsable
   */
  private boolean fParameterSourceUsable;

  /**
   * Name, aus dem die get-/is- bzw. set-Methode (Praefix get, is bzw. set + Name) ermittelt wird
   */
  private String fGetterSetterName;

  /**
   * Kodierung dieses Wertes als Wert-Wert oder als Referenzwert
   */
  private byte fValueOrReferenceID;

  /**
   * Wert soll mit fuehrenden Nullen dargestellt werden.
   */
  private boolean fLeadingZeros;

  public ParameterItem()
  {
    super();
  }

  public ParameterItem(Class blockParameterClass, String identifier, int parameterNumber, String nameKey,
      String getterSetterName, int maxLength, boolean publicAccessible, boolean editable, int parameterValueType,
      boolean parameterSource, byte valueOrReferenceID, boolean leadingZero)
  {
    super();
    // The name is localized once at construction, using the key itself if no text is found.
    // write() stores this localized text, not the key.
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

  public String getLocalisedName()
  {
    return fName;
  }

  protected Method determineGetMethod(Class blockParameterClass, String getterSetterName) throws NoSuchMethodException
  {
    Method getter = null;

    try
    {
      // Boolean properties use an is-prefix. When neither get nor is exists, the second
      // NoSuchMethodException propagates.
      getter = blockParameterClass.getMethod("get" + getterSetterName);
    }
    catch (NoSuchMethodException exception)
    {
      getter = blockParameterClass.getMethod("is" + getterSetterName);
    }

    return getter;
  }

  protected Method determineSetMethod(Class blockParameterClass, String getterSetterName) throws NoSuchMethodException
  {
    // The setter must take exactly the getter's return type, so resolving the setter also resolves
    // the getter.
    Method setter = blockParameterClass.getMethod("set" + getterSetterName, new Class[] { getGetMethod()
        .getReturnType() });

    return setter;
  }

  /**
   * Liefert fName zurück
   * 
   * @see #fName
   */
  @Override
  public String toString()
  {
    return getLocalisedName();
  }

  /**
   * liefert den Wert dieses Parameters. Als Objekt übergeben.
   */
  public Object getValue()
  {
    Object value = null;

    try
    {
      // Any failure, including a missing parameter object or a missing getter, is printed and null
      // is returned.
      value = getGetMethod().invoke(fParameter, new Object[] {});
    }
    catch (Exception e)
    {
      System.err.println("Wahrscheinlich wurde im ParameterItem kein ParameterObjekt gesetzt\n"
          + " Es ist paramItemList.instance() zu verwenden!");
      e.printStackTrace();
    }

    return value;
  }

  /**
   * setzt den Wert dieses Parameters.
   * 
   * @param value Wozu soll der Parameter gesetzt werden.
   */
  public void setValue(Object value)
  {
    try
    {
      // Failures are printed and not rethrown, so callers cannot tell whether the value was set.
      getSetMethod().invoke(fParameter, new Object[] { value });
    }
    catch (Exception e)
    {
      System.out.println("ParameterItem.setValue():");
      e.printStackTrace();
    }
  }

  /**
   * Liefert die Höhe des Datenanzeige in Zeichen. es wird immer 1 zurückgegeben
   * 
   * @return Anzeigehöhe in Zeilen
   */
  public int getHeight()
  {
    return 1;
  }

  /**
   * Liefert die Breite des Datenanzeige in Zeichen. Es wird die maximale Zeichenanzahl des internen Wert-Strings
   * zurückgegeben, bzw. die Displaybreite, falls die Hardware keine gemischten Meldetexte und Parameter unterstuetzt
   * 
   * @return Anzeigebreite
   */
  public int getWidth()
  {
    int length = fMaxLength;

    try
    {
      // Any exception here, such as a missing parameter or block, leaves the width at fMaxLength.
      WiringDiagram wiringDiagram = getParameter().getBlock().getWiringDiagram();
      if (wiringDiagram != null)
      {
        Hardware hardware = wiringDiagram.getHardware();
        // Hardware that cannot mix message text and parameters uses the full display width instead
        // of fMaxLength.
        if (!hardware.supports("mixedMessageTextAndParameter"))
        { // ACHTUNG: Display ist hardwareabhaengig
          length = hardware.getIntProperty("displayWidth");
        }
      }
    }
    catch (Exception e)
    { // Wir wollen keine Fehleranzeige
    }

    return length;
  }

  /**
   * Liefert die Breite des Datenanzeige in Zeichen. es wird immer die maximale Zeichenanzahl des internen Wert-Strings
   * zurückgegeben
   * 
   * @return Anzeigebreite
   */
  public int getMinWidth()
  {
    return fMaxLength;
  }

  public ParameterItem getInstanceForParameter(BlockParameter parameter)
  {
    ParameterItem clone = null;

    try
    {
      // Shallow copy: the clone shares the resolved Method objects and all settings, and only the
      // parameter is replaced. ParameterItem implements Cloneable, so the catch branch is not
      // expected to run.
      clone = (ParameterItem) clone();
    }
    catch (CloneNotSupportedException e)
    {
      e.printStackTrace();
    }

    clone.setParameter(parameter);

    return clone;
  }

  /**
   * Dieses Item wird nur für ein geladenes Parameterobjekt genutzt. In der Item-Liste sind alle Items mit null
   * enthalten
   * 
   * @see #fParameter
   */
  public BlockParameter getParameter()
  {
    return fParameter;
  }

  protected void setParameter(BlockParameter parameter)
  {
    this.fParameter = parameter;
  }

  /**
   * @see #fEditable
   */
  public boolean isEditable()
  {
    return fEditable;
  }

  /**
   * die Klasse des Parameters
   * 
   * @see #fParameterClass
   */
  public Class getParameterClass()
  {
    return fParameterClass;
  }

  /**
   * @see #fIdentifier
   */
  public String getIdentifier()
  {
    return fIdentifier;
  }

  /**
   * @see #fParameterNumber
   */
  public int getParameterNumber()
  {
    return fParameterNumber;
  }

  /**
   * @see #fPublicAccessible
   */
  public boolean isPublicAccessible()
  {
    return fPublicAccessible;
  }

  /**
   * @see #fParameterSourceUsable
   */
  public boolean isParameterSourceUsable()
  {
    return fParameterSourceUsable;
  }

  /**
   * Liefert die Methode, die den Wert dieses Parameters liefert.
   * 
   * @see #fGetMethod
   */
  public Method getGetMethod() throws NoSuchMethodException
  {
    // Method objects are transient and resolved on first use, which also covers items filled by
    // read().
    if (fGetMethod == null)
    {
      this.fGetMethod = determineGetMethod(fParameterClass, fGetterSetterName);
    }

    return fGetMethod;
  }

  /**
   * Liefert die Methode, die den Wert dieses Parameters setzt.
   * 
   * @see #fSetMethod
   */
  public Method getSetMethod() throws NoSuchMethodException
  {
    if (fSetMethod == null)
    {
      this.fSetMethod = determineSetMethod(fParameterClass, fGetterSetterName);
    }

    return fSetMethod;
  }

  /**
   * @see #fParameterValueType
   */
  public int getParameterValueType()
  {
    return fParameterValueType;
  }

  public void write(StorableOutput dw)
  {
    // Order must match read().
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
    dw.writeInt(fValueOrReferenceID);
  }

  public void read(StorableInput dr) throws IOException
  {
    this.fEditable = dr.readBoolean();
    this.fGetterSetterName = dr.readString();
    this.fIdentifier = dr.readString();
    this.fMaxLength = dr.readInt();
    this.fName = dr.readString();
    this.fParameter = (BlockParameter) dr.readStorable();
    this.fParameterClass = dr.readClass();
    this.fParameterNumber = dr.readInt();
    this.fParameterSourceUsable = dr.readBoolean();
    this.fParameterValueType = dr.readInt();
    this.fPublicAccessible = dr.readBoolean();
    this.fLeadingZeros = dr.readBoolean();
    this.fValueOrReferenceID = (byte) dr.readInt();
  }

  /**
   * @see #fValueOrReferenceID
   */
  public byte getValueOrReferenceID()
  {
    return fValueOrReferenceID;
  }

  /**
   * Implementiert die notwendige Interface-Methode.
   * 
   * @param element
   * @return boolean
   */
  public boolean isEqual(Object element)
  {
    if (!(element instanceof ParameterItem))
    {
      return false;
    }

    // Compares identifiers only, whatever parameter object each item is bound to. equals()
    // additionally requires the same parameter.
    return ((ParameterItem) element).getIdentifier().equals(getIdentifier());
  }

  /**
   * Wert soll mit fuehrenden Nullen dargestellt werden.
   */
  public boolean isLeadingZeros()
  {
    return fLeadingZeros;
  }

  /**
   * Gleich, wenn dasselbe Parameterobjekt und ein gleicher Identifier vorliegen.
   */
  @Override
  public boolean equals(Object value)
  {
    if (value == null)
    {
      return false;
    }
    // Exact class match: instances of subclasses are never equal to a ParameterItem.
    if (value.getClass() != ParameterItem.class)
    {
      return false;
    }

    ParameterItem item = (ParameterItem) value;
    // Parameter objects are compared by identity.
    if (item.getParameter() != getParameter())
    {
      return false;
    }
    if (item.getIdentifier().equals(getIdentifier()))
    {
      return true;
    }
    return false;
  }
}
