package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.model.AnalogOrBlockReference;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.udf.UDFBlock;

import java.util.Hashtable;

/**
 * This Class is used to compile the Parameters from the XML-File into the fBlock
 * given.
 */
public class CompileParameterFromXmlUDF
    extends CompileParameterFromXmlLogo {

  /**
   * the storer which maps block numbers to the UDF blocks.
   */
  protected Hashtable fUDFStorer;

  /**
   * keeps an instance of this class
   */
  private static CompileParameterFromXmlUDF fInstance;

  /**
   * no one shall create this class.
   */
  protected CompileParameterFromXmlUDF() {
  }

  // //////////////////////////////////////////////
  // //////////////////////////////////////////////
  // /////////////VISITORS:
  // //////////////////////////////////////////////
  // //////////////////////////////////////////////

  /**
   * decide if the integerValueProperties is a reference or not and set
   * the right value
   *
   * @param classType a dummy parameter to choose the right method
   */
  public Object visit(IntegerOrBlockReference classType) {
    IntegerOrBlockReference ret = new IntegerOrBlockReference();
    ret.setParameter(fParameterItem.getParameter());

    // Same packing as the base class: the low 8 bits are the opcode and the rest is the block
    // number.
    int value = Integer.valueOf(fParamItemNode.getText()).intValue();
    // detect if it's an reference by checking the value Attribute <isReference>
    if (fParamItemNode.valueOf("@isReference").equals("true")) { // it's a reference
      // set the reference to a parameterItem
      // hier nun zurueckreferenzieren:
      int opcode = value & 0xFF;
      int blockNumber = value >> 8;

      ParameterItem paramItem;

      // The hardware must be a Logo7. When the opcode is the one mapped to "UDF", the reference
      // points into a UDF block and is resolved through fUDFStorer instead of the diagram.
      if ( ( (Logo7) fBlock.getHardware()).getUDFRelatedOpcode("UDF") == opcode) { // referenziert UDF_iden
        // fUDFStorer must be set and keyed by Integer block numbers, since the int is boxed. The
        // udfIden attribute names the item inside that UDF block, and a missing entry throws.
        paramItem = ( (UDFBlock) fUDFStorer.get(blockNumber)).getParameter().getParameterItem(fParamItemNode.valueOf("@udfIden"));
      }
      else { // referenziert etwas anderes
        // Any other opcode goes through the base lookup, which may create the block.
        paramItem = getReferencedParameterItem(opcode, blockNumber);
      }

      ret.setReference(paramItem);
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

    int value = Integer.valueOf(fParamItemNode.getText()).intValue();
    // detect if it's an reference by checking the value Attribute <isReference>
    if (fParamItemNode.valueOf("@isReference").equals("true")) { // it's a reference
      // set the reference to a parameterItem
      // hier nun zurueckreferenzieren:
      int opcode = value & 0xFF;
      int blockNumber = value >> 8;

      ParameterItem paramItem;

      if ( ( (Logo7) fBlock.getHardware()).getUDFRelatedOpcode("UDF") == opcode) { // referenziert UDF_iden
        paramItem = ( (UDFBlock) fUDFStorer.get(blockNumber)).getParameter().getParameterItem(fParamItemNode.valueOf("@udfIden"));
      }
      else { //referenziert etwas anderes
        paramItem = getReferencedParameterItem(opcode, blockNumber);
      }

      ret.setReference(paramItem);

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
   * decide if the timeValueProperties is a reference or not and set
   * the right value
   *
   * @param classType a dummy parameter to choose the right method
   */
  public Object visit(DE.allevel.ad.logo.util.TimeValueProperties classType) {
    TimeValueProperties ret = new TimeValueProperties();
    ret.setParameter(fParameterItem.getParameter());

    // isReference is required here, because attributeValue returns null when it is missing.
    int value = Integer.valueOf(fParamItemNode.getText()).intValue();
    // now switch the value to check if it's a reference
    if (fParamItemNode.attributeValue("isReference").equals("true")) { // it's a reference
      // set the reference to a parameterItem
      //DieTime ist selbst eine Referenzierung:
      Reference reference = new Reference();
      // The low 16 bits are the time unit, as in the base class.
      reference.setTimeUnit(getTimeObject(value & 0xFFFF));
      ret.setCurrentValue(reference);

      // hier nun weiterreferenzieren:
      int opcode = (value & 0xFF0000) >> 16;
      int blockNumber = value & 0xFF;

      ParameterItem paramItem;
      if ( ( (Logo7) fBlock.getHardware()).getUDFRelatedOpcode("UDF") == opcode) { // referenziert UDF_iden
        // Same UDF lookup as in the integer visit; the storer needs an entry for this block
        // number.
        paramItem = ( (UDFBlock) fUDFStorer.get(blockNumber)).getParameter().getParameterItem(fParamItemNode.valueOf("@udfIden"));
      }
      else { //referenziert etwas anderes
        paramItem = getReferencedParameterItem(opcode, blockNumber);
      }

      ret.setReference(paramItem);
    }
    else {
      ret.setCurrentValue(getTimeObject(value));
    }

    // now initialize the other special values from the xml-File:
    TimeUnit tu = ret.getCurrentValue(); //the smaller values are stored in the working copy

    tu.setLowMin(Integer.valueOf(fParamItemNode.attributeValue("lowMin")).intValue());
    tu.setLowMax(Integer.valueOf(fParamItemNode.attributeValue("lowMax")).intValue());
    tu.setHighMin(Integer.valueOf(fParamItemNode.attributeValue("highMin")).intValue());
    tu.setHighMax(Integer.valueOf(fParamItemNode.attributeValue("highMax")).intValue());

    fParameterItem.setValue(ret);
    return null;
  }

  /**
   * set the actual storer between the UDF and its internally used blocks.
   * @param udfStorer   the storer which maps block numbers to UDF blocks
   */
  public void setfUDFStorer(Hashtable udfStorer) {
    // Must be called before compile whenever references to UDF blocks can occur; a null storer
    // fails at the first such reference.
    this.fUDFStorer = udfStorer;
  }

  /**
   * provides an instance of this class to all building visitors
   * @return the singleton instance.
   */
  public static CompileParameterFromXmlUDF getInstance() {
    // This is separate from the base class's instance, because this static method hides
    // getInstance rather than overriding it.
    if (fInstance == null) {
      fInstance = new CompileParameterFromXmlUDF();
    }
    return fInstance;
  }
}
