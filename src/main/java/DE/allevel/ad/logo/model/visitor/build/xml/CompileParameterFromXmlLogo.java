package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.dialog.comp.Measurement;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogOrBlockReference;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.ClockHours;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.Mode;
import DE.allevel.ad.logo.model.Months;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemIdentifierTableLogo7;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.Remanence;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TenMilliSeconds;
import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.UnlimitedHours;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.TimeValueProperties;

import org.dom4j.Element;

/**
 * This Class is used to compile the Parameters from the XML-File into the fBlock
 * given.
 */
public class CompileParameterFromXmlLogo extends Visitor implements CompileParameterFromXml {
  /**
   * the current block whose parameters shall be compiled
   */
  protected Block fBlock;

  /**
   * the root node for parameter entries
   */
  protected Element fParameterNode;

  /**
   * current parameterItem which shall be compiled
   */
  protected ParameterItem fParameterItem;

  /**
   * current xmlParameterItem to fParameterItem
   */
  protected Element fParamItemNode;

  /**
   * the unique identifier for the decimal place for the xml file
   */
  protected static String DECLMAL_PLACE_IDENTIFIER;

  /**
   * the instance of this class (singleton pattern)
   */
  private static CompileParameterFromXmlLogo fInstance;

  /**
   * no one shall create this class.
   */
  protected CompileParameterFromXmlLogo() {
  }

  /**
   * compiles the parameters of the given block from its node in the xml file.
   *
   * @param pBlock            the block whose parameters shall be compiled
   * @param pBlockNode        the currentNode in the xml file which shall describe the pBlock.
   */
  public void compile(Block pBlock, Element pBlockNode) {
    // compile keeps its working state in fields that the visit methods read, so one compile must
    // finish before another starts on the same instance.
    fBlock = pBlock;

    // Every lookup below is relative to this node, so a block element without a Parameter child
    // fails at its first use.
    fParameterNode = pBlockNode.element("Parameter");

    ParameterItemList list = fBlock.getParameter().getParameterItems().getParameterItemListOfType(0).instance(fBlock.getParameter());

    // first: compile the sensor for an Analog-Parameter
    if ( (fBlock.getParameter() instanceof Analog) && (fParameterNode.element("Sensor") != null) ) {
      // The Sensor text must be an integer. The sensor is attached to the measurement only after
      // its PT100 settings are applied, and a missing IsHighResolution attribute reads as false.
      Measurement.Sensor sensor = ((Analog) fBlock.getParameter()).getMeasurement().createSensor(Integer.valueOf(fParameterNode.element("Sensor").getText()));

      // then set special parameters from ParameterPT100 if a PT100Sensor shall be needed.
      if (sensor instanceof Measurement.SensorPT100) {
        ( (Measurement.SensorPT100) sensor).setUnit(fParameterNode.element("Sensor").attributeValue("Unit"));
        ( (Measurement.SensorPT100) sensor).setHighResolution(Boolean.valueOf(fParameterNode.element("Sensor").attributeValue("IsHighResolution")));
      }

      ( (Analog) fBlock.getParameter()).getMeasurement().setSensor(sensor);
    }

    // after that: handle all the other ParameterItems:
    for (int i = 0; i < list.size(); i++) {
      fParameterItem = (ParameterItem) list.get(i);

      // Exception for HoursCounterParameter:
      if (fBlock.getParameter() instanceof HoursCounterParameter && fParameterItem.getIdentifier().equals("MI")) {
        // For an hours counter the item with identifier "MI" is not read from the file and keeps
        // its current value.
        continue;
      }

      // choose the right xml-Node from the LOGO7-related IdentifierTable
      ParameterItemIdentifierTableLogo7 identifierTable = (ParameterItemIdentifierTableLogo7) fBlock.getWiringDiagram().getHardware().getProperty("parameterItemIdentifierTable");
      // Maps the item's model identifier to the element name used in the file; the hardware must
      // provide this table under "parameterItemIdentifierTable".
      String identifier = identifierTable.getXmlIdentifier(fBlock.getParameter(), fParameterItem.getIdentifier());

      // This is null when the file lacks the element. Only the Remanence visit copes with that;
      // the others fail when reading it.
      fParamItemNode = fParameterNode.element(identifier);

      // call the visit-method which created for the ParameterItems class-parameter.
      CodeBlock codeBlock = new CodeBlock(this, "visit");
      try {
        // determine the methodname which is to call from the return-class
        Class classname = fParameterItem.getGetMethod().getReturnType();

        // The getter's return type selects which visit overload runs; for example, a getter
        // returning Remanence runs visit(Remanence). Only the type matters and the value passed is
        // null, so visit methods read fParamItemNode and fParameterItem, never classType.
        codeBlock.addParameter(classname.getName(), null);
        codeBlock.execMethod();
      }
      catch (Exception e) {
        e.printStackTrace();
        // Any exception from the lookup or from a visit method, such as malformed number text,
        // surfaces here as NoSuchMethodError and ends the compile with the remaining items unset.
        throw new NoSuchMethodError();
      }
    }

    // set the protection flag of a protected parameter
    if (fBlock.getParameter() instanceof ProtectionParameter) {
      ( (ProtectionParameter) fBlock.getParameter()).setProtection(Boolean.valueOf(fParameterNode.element("Protection").getText()));
    }

    // Like Protection above, the City element must exist for this parameter kind.
    if (fBlock.getParameter() instanceof AstronomicalClockParameter) {
      ( (AstronomicalClockParameter) fBlock.getParameter()).setCity(fParameterNode.element("City").getText());
    }
  }

  // //////////////////////////////////////////////
  // //////////////////////////////////////////////
  // /////////////VISITORS:
  // //////////////////////////////////////////////
  // //////////////////////////////////////////////

  /**
   * call back to compile a normal Integer-Parameter
   *
   * @param classType a dummy parameter to choose the right method
   */
  public Object visit(IntValueProperties classType) {
    // The min, max and incre attributes and the element text must all be integers. valueOf yields
    // an empty string for a missing attribute, and Integer.valueOf rejects it.
    IntValueProperties ret = new IntValueProperties(Integer.valueOf(fParamItemNode.valueOf("@min")).intValue(), Integer.valueOf(fParamItemNode.valueOf("@max")).intValue(), Integer.valueOf(fParamItemNode.valueOf("@incre")).intValue(), Integer.valueOf(fParamItemNode.getText()).intValue(), "error.dialog.invalidValue", "Invalid value");
    fParameterItem.setValue(ret);
    return null;
  }

  /**
   * call back to compile a normal Analog-Parameter
   *
   * @param classType a dummy parameter to choose the right method
   */
  public Object visit(AnalogValueProperties classType) {
    AnalogValueProperties ret = new AnalogValueProperties(Integer.valueOf(fParamItemNode.valueOf("@min")).intValue(), Integer.valueOf(fParamItemNode.valueOf("@max")).intValue(), Integer.valueOf(fParamItemNode.valueOf("@incre")).intValue(), Integer.valueOf(fParamItemNode.getText()).intValue(), readDecimalPlace(), true, "error.dialog.invalidValue", "Invalid value");
    fParameterItem.setValue(ret);
    return null;
  }

  /**
   * The decimal place is read from the block-wide Parameter node, so all analog items of a block
   * share it. It is optional and 0 if missing.
   */
  protected int readDecimalPlace() {
    try {
      return Integer.valueOf(fParameterNode.element(DECLMAL_PLACE_IDENTIFIER).getText()).intValue();
    }
    catch (Exception ex) {
      return 0;
    }
  }

  /**
   * decide if the integerValueProperties is a reference or not and set
   * the right value
   *
   * @param classType a dummy parameter to choose the right method
   */
  public Object visit(IntegerOrBlockReference classType) {
    IntegerOrBlockReference ret = new IntegerOrBlockReference();
    ret.setParameter(fParameterItem.getParameter());

    // For a reference the text packs the opcode into the low 8 bits and the block number above
    // them, e.g. 0x0A0B gives opcode 0x0B and block 10.
    int value = Integer.valueOf(fParamItemNode.getText()).intValue();
    // detect if it's an reference by checking the value Attribute 'isReference'
    if (fParamItemNode.valueOf("@isReference").equals("true")) { // it's a reference
      // set the reference to a parameterItem
      ret.setReference(getReferencedParameterItem(value & 0xFF, value >> 8));
      // make the value 0 because default-Value shall be 0 when a
      // reference is allowed.
      value = 0;
    }

    // set the IntProps
    IntValueProperties properties = new IntValueProperties(Integer.valueOf(fParamItemNode.valueOf("@min")).intValue(), Integer.valueOf(fParamItemNode.valueOf("@max")).intValue(), Integer.valueOf(fParamItemNode.valueOf("@incre")).intValue(), value, "error.dialog.invalidValue", "Invalid value");
    ret.setIntValueProperties(properties);

    // set the intOrBlockRef
    fParameterItem.setValue(ret);
    return null;
  }

  /**
   * decide if the analogValueProperties is a reference or not and set
   * the right value
   *
   * @param classType a dummy parameter to choose the right method
   */
  public Object visit(AnalogOrBlockReference classType) {
    AnalogOrBlockReference ret = new AnalogOrBlockReference();
    ret.setParameter(fParameterItem.getParameter());

    // Same packing as the integer case: low 8 bits opcode, higher bits block number.
    int value = Integer.valueOf(fParamItemNode.getText()).intValue();
    // detect if it's an reference by checking the value Attribute 'isReference'
    if (fParamItemNode.valueOf("@isReference").equals("true")) { // it's a reference
      // set the reference to a parameterItem
      ret.setReference(getReferencedParameterItem(value & 0xFF, value >> 8));
      // make the value 0 because default-Value shall be 0 when a
      // reference is allowed.
      value = 0;
    }

    // set the AnalogProps
    AnalogValueProperties properties = new AnalogValueProperties(Integer.valueOf(fParamItemNode.valueOf("@min")).intValue(), Integer.valueOf(fParamItemNode.valueOf("@max")).intValue(), Integer.valueOf(fParamItemNode.valueOf("@incre")).intValue(), value, readDecimalPlace(), true, "error.dialog.invalidValue", "Invalid value");
    ret.setAnalogValueProperties(properties);

    // set the analogOrBlockRef
    fParameterItem.setValue(ret);
    return null;
  }

  /**
   * setting up the time-parameter
   *
   * @param classType a dummy parameter to choose the right method
   */
  public Object visit(DE.allevel.ad.logo.util.TimeValueProperties classType) {
    TimeValueProperties ret = new TimeValueProperties();
    ret.setParameter(fParameterItem.getParameter());

    // Unlike the integer and analog visits, isReference is read with attributeValue, which returns
    // null when it is missing, so the attribute is required here.
    int value = Integer.valueOf(fParamItemNode.getText()).intValue();
    // now switch the value to check if it's a reference
    if (fParamItemNode.attributeValue("isReference").equals("true")) { // it's a reference
      // set the reference to a parameterItem
      Reference reference = new Reference();
      // The low 16 bits carry the time base and value decoded by getTimeObject; bits 16 to 23
      // carry the opcode of the referenced block.
      reference.setTimeUnit(getTimeObject(value & 0xFFFF));
      ret.setCurrentValue(reference);
      ret.setReference(getReferencedParameterItem( (value & 0xFF0000) >> 16, value & 0x3FFF));
    }
    else {
      ret.setCurrentValue(getTimeObject(value));
    }

    // now initialize the other special values from the xml-File:
    TimeUnit tu = ret.getCurrentValue(); //the smaller values are stored in the working copy

    // These limits land on the current value, which is the Reference object when the item is a
    // reference. All four attributes must be present.
    tu.setLowMin(Integer.valueOf(fParamItemNode.attributeValue("lowMin")).intValue());
    tu.setLowMax(Integer.valueOf(fParamItemNode.attributeValue("lowMax")).intValue());
    tu.setHighMin(Integer.valueOf(fParamItemNode.attributeValue("highMin")).intValue());
    tu.setHighMax(Integer.valueOf(fParamItemNode.attributeValue("highMax")).intValue());

    fParameterItem.setValue(ret);
    return null;
  }

  /**
   * setting up the theodolite
   *
   * @param classType a dummy parameter to choose the right method
   */
  public Object visit(AstronomicalClockParameter.Theodolite classType) {
    String value = fParamItemNode.getText();

    // return if the value does not exist
    if (value.equals("")) {
      // An empty element leaves the item's value unchanged.
      return null;
    }

    AstronomicalClockParameter.Theodolite theodolite = new AstronomicalClockParameter.Theodolite();

    // type: 0 for E and W, 1 otherwise
    int type = 0;
    if (value.charAt(0) == 'E' || value.charAt(0) == 'W') {
      type = 0;
    }
    else {
      type = 1;
    }
    theodolite.setType(type);

    // direction: 0 for E and N, 1 otherwise
    type = 0;
    if (value.charAt(0) == 'E' || value.charAt(0) == 'N') {
      type = 0;
    }
    else {
      type = 1;
    }
    theodolite.setDir(type);

    // Expected form is a letter, degrees, the degree sign, minutes, an apostrophe, seconds and a
    // double quote. For example, N48°8'30" gives type 1, dir 0, degree 48, minute 8, second 30. A
    // missing mark makes substring throw.
    theodolite.setDegree(Integer.parseInt(value.substring(1, value.indexOf("\u00b0"))));
    theodolite.setMinute(Integer.parseInt(value.substring(value.indexOf("\u00b0") + 1, value.indexOf("'"))));
    theodolite.setSecond(Integer.parseInt(value.substring(value.indexOf("'") + 1, value.indexOf("\""))));

    fParameterItem.setValue(theodolite);
    return null;
  }

  /**
   * decide if the remanenceParameter
   *
   * @param classType a dummy parameter to choose the right method
   */
  public Object visit(Remanence classType) {
    Remanence ret = new Remanence();
    ret.setParameter(fParameterItem.getParameter());
    // This is the only visit that tolerates a missing element, which then reads as not remanent.
    ret.setRemanence( (fParamItemNode == null) ? false : Boolean.valueOf(fParamItemNode.getText()).booleanValue());
    fParameterItem.setValue(ret);
    return null;
  }

  // /////////////////////////////////////////////////////////////////
  // generell methods:
  // /////////////////////////////////////////////////////////////////

  /**
   * serves the most normal and primitive types to set the given value
   * for a fParameterItem
   */
  public Object visit(String classType) {
    String ret = new String(fParamItemNode.getText());
    fParameterItem.setValue(ret);
    return null;
  }

  public Object visit(Integer classType) {
    // The text must parse as an integer and is not trimmed here, unlike in the Months and
    // ClockHours visits.
    Integer ret = new Integer(fParamItemNode.getText());
    fParameterItem.setValue(ret);
    return null;
  }

  public Object visit(Float classType) {
    Float ret = new Float(fParamItemNode.getText());
    fParameterItem.setValue(ret);
    return null;
  }

  public Object visit(Double classType) {
    Double ret = new Double(fParamItemNode.getText());
    fParameterItem.setValue(ret);
    return null;
  }

  public Object visit(Boolean classType) {
    // Any text other than "true", ignoring case, gives false without an error.
    Boolean ret = new Boolean(fParamItemNode.getText());
    fParameterItem.setValue(ret);
    return null;
  }

  /**
   * The Cams shall be imported from the XML-File iterative.
   *
   * @param classType a dummy parameter to choose the right method
   */
  public Object visit(Mode classType) {
    // The block's parameter must be a ClockParameter.
    ClockParameter parameter = (ClockParameter) fBlock.getParameter();
    // determine the Number of the current Cam from the node-name
    int camNumber = Integer.valueOf(fParamItemNode.getName().trim().substring(1)).intValue();
    // The node name without its first character is the cam number; a name like "C3" selects cam 3.
    // The mode is written into the cam directly, and fParameterItem gets no value.
    CamParameter cam = parameter.getCam(camNumber);

    cam.setLogoMode(Integer.valueOf(fParamItemNode.getText()));

    return null;
  }

  /**
   * creates a new MonthsObject and sets the time with the upper and the lower
   * 16 bits of the Integer.
   * @param classType a dummy parameter to choose the right method
   */
  public Object visit(Months classType) {
    Months months = new Months();
    months.setEveryMonth(Boolean.valueOf(fParamItemNode.attributeValue("monthly")));
    int value = Integer.valueOf(fParamItemNode.getTextTrim()).intValue();
    // The upper and lower 16 bits go to setTime in that order, e.g. 0x00030010 gives setTime(3,
    // 16).
    months.setTime(value >> 16, value & 65535);
    fParameterItem.setValue(months);
    return null;
  }

  /**
   * converts a string into a char
   *
   * @param classType a dummy parameter to choose the right method
   */
  public Object visit(Character classType) {
    // Empty text throws; only the first character is kept.
    fParameterItem.setValue(new Character(fParamItemNode.getText().charAt(0)));
    return null;
  }

  /**
   * a specific call back to compile the gain-parameter of a PID-Block
   *
   * @param classType a dummy parameter to choose the right method
   */
  public Object visit(DoubleValueProperties classType) {
    // Range, step and two decimal places are fixed here; the file supplies only the value.
    fParameterItem.setValue(new DoubleValueProperties(0.00D, 99.99D, 0.01D, Double.valueOf(fParamItemNode.getText()).doubleValue(), 2, "error.pid.gain", "Wrong value in loop gain."));
    return null;
  }

  /**
   * special calback for converting the value from file to the ClockHours-Class
   */
  public Object visit(ClockHours classType) {
    ClockHours cH = new ClockHours();
    // The text must start with "HH:MM". Fewer than five characters throws here, outside the try
    // below.
    String[] value = fParamItemNode.getTextTrim().substring(0, 5).split(":");

    try {
      // A non-numeric part leaves cH at its default time, without error.
      cH.setTime(Integer.valueOf(value[0]).intValue(), Integer.valueOf(value[1]).intValue());
    }
    catch (Exception ex) {
    }

    // parseBoolean of a missing attribute gives false, so an absent inactive flag means active.
    cH.setInactive(Boolean.parseBoolean(fParamItemNode.attributeValue("inactive")));
    fParameterItem.setValue(cH);
    return null;
  }

  /**
   * special calback for converting the value from file to the TimeBase-Class
   */
  public Object visit(TimeBase classType) {
    // The key attribute and the text must both be integers.
    fParameterItem.setValue(new TimeBase(Integer.valueOf(fParamItemNode.attributeValue("key")).intValue(), Integer.valueOf(fParamItemNode.getText()).intValue()));
    return null;
  }

  /**
   * a helpmethod to get the right TimeUnit from the LOGO-Kompatible
   * INTEGER-Value, i.e. if the bit 0x40000000 is set it's an
   * unlimited-hours value, otherwise the time base is coded in the bits 0xC000.
   * @param pVal the integer value where the time base is coded
   * @return the right instance.
   */
  protected TimeUnit getTimeObject(int pVal) {
    TimeUnit retValue = null;

    // Only 0x0000, 0x4000, 0x8000 and 0xC000 can come out of this mask. The 0x3F00 set below never
    // can, so it marks the unlimited format without clashing with them.
    int timeBase = pVal & (0xC000); // string out the timeBase
    int timeValue = pVal & 0x3FFF; // string out the timeValue

    if ( (pVal & 0x40000000) > 0) { // the bit 30 set: it's the unlimited hours format
      timeBase = 0x3F00;
      // Clears only bits 30 and 31, so up to 30 bits of value survive; e.g. 0x40000BB8 gives 3000,
      // then setTime(50, 0).
      timeValue = pVal & 0x3FFFFFFF; // string out the BIG timeValue
    }

    switch (timeBase) {
      case 0x4000:
        retValue = new HighResolutionSeconds();
        // The value counts hundredths, e.g. 0x4000 | 1234 gives setTime(12, 34).
        retValue.setTime(timeValue / 100, timeValue % 100);
        break;

      case 0x8000:
        retValue = new Minutes();
        // e.g. 0x8000 | 125 gives setTime(2, 5).
        retValue.setTime(timeValue / 60, timeValue % 60);
        break;

      case 0xC000:
        retValue = new Hours();
        retValue.setTime(timeValue / 60, timeValue % 60);
        break;

      case 0x3F00: // unlimited hours - new Time-value format
        retValue = new UnlimitedHours();
        retValue.setTime(timeValue / 60, timeValue % 60);
        break;

      case 0x0000: // TenMilliSeconds - new Time-Value-Format
        retValue = new TenMilliSeconds();
        retValue.setTime(timeValue / 100, timeValue % 100);
        break;

      default:
        retValue = new Seconds();
        Log.out.println("Error calculating a new Time. I take a default Value of 0 seconds.");
        break;
    }
    return retValue;
  }

  /**
   * fetches the ReferencedParameterItem from the given
   * block in the suurounding wiringdiagram. If the block is not
   * found, a new block with the given opcode and number is created.
   *
   * @param opcode  the opcode for the block to search
   * @param blockNumber the number of the bloc
   *
   * @return the single source parameterItem of the block. Throws an InternalError
   *     if there is not exactly one.
   */
  protected ParameterItem getReferencedParameterItem(int opcode, int blockNumber) {
    // the search algorithm is simple and straight forward:
    // get ReferencedBlock and return all found possible parameterItems
    Block srcBlock = getBlock(opcode, blockNumber);
    // The referenced block must expose exactly one source item; any other count throws
    // InternalError.
    ParameterItemList itemList = srcBlock.getParameter().getParameterItems().getParameterSourceItems();

    int size = itemList.size();
    if (size == 0 || size > 1) {
      Error e = new InternalError("Cannot connect to referencedItem because size of possible Items are more than 1");
      e.printStackTrace();
      throw e;
    }

    // now we've only one item in the list left. return the first one.
    return ( (ParameterItem) itemList.get(0)).getInstanceForParameter(srcBlock.getParameter());
  }

  /**
   * fetches the referenced block before compiling.
   *
   * @param opcode  the opcode for the block to search
   * @param blockNumber  the number of the bloc
   * @return the found block if found, else a new created block with
   *     the needed opcode and btidnumber.
   */
  protected Block getBlock(int opcode, int blockNumber) {
    WiringDiagram wd = fBlock.getWiringDiagram();
    Block result = null;

    result = wd.getBlock(opcode, blockNumber);
    if (result == null) {
      // A reference may name a block not yet in the diagram; it is created here with that opcode
      // and number so the reference can be bound.
      result = wd.createBlock(opcode, blockNumber);
    }
    return result;
  }

  /**
   * provides an instance of this class to all building visitors
   * @return the shared instance.
   */
  public static CompileParameterFromXmlLogo getInstance() {
    // One instance is shared by all callers. Since compile state lives in fields, compiles must
    // not overlap.
    if (fInstance == null) {
      fInstance = new CompileParameterFromXmlLogo();
    }
    return fInstance;
  }

  /**
   * Initializes the identifier of the decimal place node.
   */
  static {
    // Name of the element under the Parameter node holding the decimal place count for analog
    // values.
    DECLMAL_PLACE_IDENTIFIER = "p";
  }
}
