/*
 * Turns the LOGO wiring-diagram model (blocks, their input connectors and their parameters) into
 * dom4j XML by visiting each model object. acceptVisit passes the target and the parent element to
 * an ElementCodeBlock built for this visitor's "visit" methods and returns the element that visit
 * creates. Block visits hand each input to saveInconnectorsInfo, and parameter visits go through
 * storeParameterBasicInfo and storeParameterItem. storeParameterItem picks a helper from the
 * runtime type of each item's value. Every visit adds one new child under the given parent and
 * returns it, so callers can tag it, for example with an index. The compile methods throw here,
 * and fHW has to be set by a subclass before any parameter item is stored.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.model.AnalogMathsParameter;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ClockHours;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.MathDetectionParameter;
import DE.allevel.ad.logo.model.Mode;
import DE.allevel.ad.logo.model.Months;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemIdentifierTableLogo7;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.UnlimitedHours;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.ElementCodeBlock;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.udf.UDFBlock;

import org.dom4j.Element;

/**
 * Base implementation of <code>CompileWDToXml</code>.
 * 
 */
public abstract class CompileWDToXmlLogo extends Visitor implements CompileWDToXml {

    /**
     * Hardware whose "parameterItemIdentifierTable" property gives the XML element names in
     * storeParameterItem. This class never assigns it.
     */
    protected Hardware fHW;

    /**
     * Not supported in this base class; a subclass that compiles UDF blocks overrides it.
     */
    public Element compile(UDFBlock udfBlock, Element parent) {
        throw new UnsupportedOperationException();
    }

    public Element compile(WiringDiagram wd, Element parent) {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes the opcode, taken for the block's own hardware with argument 0, the block number and
     * the user name. Then saveInconnectorsInfo adds one InConnector child per input.
     */
    public Element visit(Block block, Element parentNode) {
        Element blockNode = parentNode.addElement("Block");

        // create attributes on that block node
        blockNode.addAttribute("opcode", String.valueOf(block.getOpcode(block.getHardware(), 0)));
        blockNode.addAttribute("blockNumber", String.valueOf(block.getNumber()));
        blockNode.addAttribute("name", block.getUserDefinedName());

        // save the inConnector Info
        saveInconnectorsInfo(block, blockNode);
        return blockNode;
    }

    /**
     * Unlike the generic block, no in-connectors are written. Instead the clock parameter becomes
     * the single child element.
     */
    public Element visit(ClockBlock block, Element parentNode) {
        Element blockNode = parentNode.addElement("Block");
        blockNode.addAttribute("opcode", String.valueOf(block.getOpcode(block.getHardware(), 0)));
        blockNode.addAttribute("blockNumber", String.valueOf(block.getNumber()));
        blockNode.addAttribute("name", block.getUserDefinedName());
        // The parameter element is tagged with index 0, the same attribute that in-connector
        // children carry.
        acceptVisit(block.getParameter(), blockNode).addAttribute("index", "0");
        return blockNode;
    }

    public Element visit(BlockParameter parameter, Element parentNode) {
        return storeParameterBasicInfo(parameter, parentNode);
    }

    /**
     * Adds the basic parameter items plus an IsSwitch child holding "true" or "false".
     */
    public Element visit(SoftkeyParameter parameter, Element parentElement) {
        Element parameterNode = storeParameterBasicInfo(parameter, parentElement);
        Element item = parameterNode.addElement("IsSwitch");
        item.setText(String.valueOf(parameter.isSwitch()));
        return parameterNode;
    }

    /**
     * Mode holds the output option ID. Operators gets one Operator per position from 0 to
     * getOpNum()-1, so an opNum of 3 gives three Operator children, each with its priority
     * attribute.
     */
    public Element visit(AnalogMathsParameter parameter, Element parentElement) {
        Element parameterNode = storeParameterBasicInfo(parameter, parentElement);
        Element modeNode = parameterNode.addElement("Mode");
        modeNode.setText(String.valueOf(parameter.getEnOutputOptionID()));

        Element operationNode = parameterNode.addElement("Operators");
        for (int pos = 0; pos < parameter.getOpNum(); pos++) {
            Element paraItem = operationNode.addElement("Operator");
            paraItem.addText(String.valueOf(parameter.getOperator(pos)));
            paraItem.addAttribute("priority", String.valueOf(parameter.getOpPRI(pos)));
        }
        return parameterNode;
    }

    /**
     * Adds the basic items plus a ParameterSet child with the selected set number.
     */
    public Element visit(PIDParameter parameter, Element parentNode) {
        Element parameterNode = storeParameterBasicInfo(parameter, parentNode);
        Element item = parameterNode.addElement("ParameterSet");
        item.setText(String.valueOf(parameter.getParameterset()));
        return parameterNode;
    }

    public Element visit(AstronomicalClockParameter parameter, Element parentElement) {
        Element parameterNode = storeParameterBasicInfo(parameter, parentElement);
        String city = parameter.getCity();
        // A missing city becomes empty text, so the City element is written in every case.
        if (city == null) {
            city = ""; //$NON-NLS-1$
        }

        parameterNode.addElement("City").addText(city);

        return parameterNode;
    }

    /**
     * Builds the Parameter element itself instead of calling storeParameterBasicInfo, so that the
     * BN and DE items can be written from the parameter's own fields. All other items go through
     * storeParameterItem.
     */
    public Element visit(MathDetectionParameter parameter, Element parentNode) {
        Element parameterNode = parentNode.addElement("Parameter");

        if (parameter instanceof ProtectionParameter) {
            parameterNode.addElement("Protection").addText(String.valueOf(parameter.getProtection()));
        }

        ParameterItemList list = parameter.getParameterItems().getParameterItemListOfType(0);

        // The type-0 item list is instantiated for this parameter before iterating, as
        // storeParameterBasicInfo also does.
        list = list.instance(parameter);
        for (int pos = 0; pos < list.size(); pos++) {
            ParameterItem parameterItem = (ParameterItem) list.get(pos);
            if (parameterItem.getIdentifier().equals("BN")) {
                Element paraItem = parameterNode.addElement(parameterItem.getIdentifier());
                paraItem.setText(String.valueOf(parameter.getReferencedBlockNumber()));
            } else if (parameterItem.getIdentifier().equals("DE")) {
                Element paraItem = parameterNode.addElement(parameterItem.getIdentifier());
                // Encodes the detection flags as follows: both flags give "0", and zero-division
                // alone gives "1". Overflow alone, or neither flag, gives "2".
                if (parameter.isDetectZeroDivision() && parameter.isDetectOverflow()) {
                    paraItem.setText("0");
                } else if (parameter.isDetectZeroDivision()) {
                    paraItem.setText("1");
                } else {
                    paraItem.setText("2");
                }
            } else {
                storeParameterItem(parameterItem, parameterNode);
            }
        }
        return parameterNode;
    }

    /**
     * An unconnected input gets opcode 255 and no blockNumber attribute. A linked input records
     * the opcode and number of the block that feeds it.
     */
    public Element visit(InBlockConnector connector, Element parentNode) {
        Element connectorNode = parentNode.addElement("InConnector").addAttribute("negate", String.valueOf(connector.isNegated()));
        Block prev = connector.getLinkedBlock();
        if (prev != null) {
            connectorNode.addAttribute("opcode", String.valueOf(prev.getOpcode(prev.getHardware(), 0)));
            connectorNode.addAttribute("blockNumber", String.valueOf(prev.getNumber()));
        } else {
            connectorNode.addAttribute("opcode", "255");
        }
        return connectorNode;
    }

    /**
     * Writes no connector element of its own; it emits the linked parameter under the same parent.
     */
    public Element visit(ParameterInBlockConnector connector, Element parentNode) {
        return acceptVisit(connector.getLinkedParameter(), parentNode);
    }

    /**
     * Names the element through the hardware's identifier table, keyed by the item's parameter and
     * identifier. The value checks are tried in order and the first match wins. A null value
     * leaves the element empty.
     */
    protected Element storeParameterItem(ParameterItem parameterItem, Element parameterNode) {
        ParameterItemIdentifierTableLogo7 identifierTable = (ParameterItemIdentifierTableLogo7) fHW.getProperty("parameterItemIdentifierTable");
        Element paraItem = parameterNode.addElement(identifierTable.getXmlIdentifier(parameterItem.getParameter(), parameterItem.getIdentifier()));

        Object paraValue = parameterItem.getValue();
        if (paraValue instanceof TimeValueProperties) {
            storeTimerOrReference((TimeValueProperties) paraValue, paraItem);
        } else if (paraValue instanceof IntegerOrBlockReference) {
            storeIntegerOrBlockReference((IntegerOrBlockReference) paraValue, paraItem);
        } else if (paraValue instanceof IntValueProperties) {
            storeIntValueProperties((IntValueProperties) paraValue, paraItem);
        } else if (paraValue instanceof Mode) {
            paraItem.addText(String.valueOf(((Mode) paraValue).getLogoMode()));
        } else if (paraValue instanceof TimeBase) {
            storeTimeBase((TimeBase) paraValue, paraItem);
        } else if (paraValue instanceof ClockHours) {
            storeClockHours((ClockHours) paraValue, paraItem);
        } else if (paraValue instanceof Months) {
            paraItem.addAttribute("monthly", String.valueOf(((Months) paraValue).isEveryMonth()));
            // Packs the high value into the upper 16 bits and ORs in the low value. For example,
            // high 1 and low 5 give 65541.
            paraItem.addText(String.valueOf(((((Months) paraValue).getHighValue()) << 16) | ((Months) paraValue).getLowValue()));
        } else if (paraValue != null) {
            paraItem.addText(paraValue.toString());
        }
        return paraItem;
    }

    /**
     * Writes the range limits as attributes, then a single number. A reference packs the
     * referenced block's opcode with time[0] and time[1]. UnlimitedHours packs all four time
     * bytes, and any other unit packs only time[1] and time[0] into a word.
     */
    protected void storeTimerOrReference(TimeValueProperties property, Element parentNode) {
        TimeUnit tu = property.getCurrentValue();
        parentNode.addAttribute("isReference", String.valueOf(property.isReference())).addAttribute("lowMin", String.valueOf(tu.getLowMin())).addAttribute("lowMax",
                String.valueOf(tu.getLowMax())).addAttribute("highMin", String.valueOf(tu.getHighMin())).addAttribute("highMax", String.valueOf(tu.getHighMax()));
        int value;
        int[] time = tu.getLogoTime();
        if (property.isReference()) {
            // The referenced block is reached through the reference's parameter, not through a
            // block link.
            Block referenceBlock = property.getReference().getParameter().getBlock();
            value = Util.makeSignedDoubleWord(0, referenceBlock.getOpcode(), time[0], time[1]);
        } else {
            if (property.getCurrentValue() instanceof UnlimitedHours) {
                value = Util.makeSignedDoubleWord(time[0], time[1], time[2], time[3]);
            } else {
                value = Util.makeWord(time[1], time[0]);
            }
        }
        parentNode.addText(String.valueOf(value));
    }

    /**
     * Writes the allowed max, min and increment as attributes and the current value as text.
     */
    protected void storeIntValueProperties(IntValueProperties property, Element parentNode) {
        parentNode.addAttribute("max", String.valueOf(property.getMax())).addAttribute("min", String.valueOf(property.getMin())).addAttribute("incre",
                String.valueOf(property.getInc())).addText(String.valueOf(property.getCurrentValue()));
    }

    /**
     * The limits come from the wrapped IntValueProperties. A reference stores the referenced
     * block's number and opcode packed into a signed double word; otherwise the plain value is
     * stored.
     */
    protected void storeIntegerOrBlockReference(IntegerOrBlockReference property, Element parentNode) {
        parentNode.addAttribute("isReference", String.valueOf(property.isReference())).addAttribute("max", String.valueOf(property.getIntValueProperties().getMax())).addAttribute(
                "min", String.valueOf(property.getIntValueProperties().getMin())).addAttribute("incre", String.valueOf(property.getIntValueProperties().getInc()));

        int value;
        if (property.isReference()) {
            Block referenceBlock = property.getReferenceToBlock();
            value = Util.makeSignedDoubleWord(0, 0, referenceBlock.getNumber(), referenceBlock.getOpcode(referenceBlock.getHardware(), 0));
        } else {
            value = property.getValue();
        }
        parentNode.addText(String.valueOf(value));
    }

    /**
     * The time-base key goes into an attribute and the time into the text.
     */
    protected void storeTimeBase(TimeBase timebase, Element parentNode) {
        parentNode.addAttribute("key", String.valueOf(timebase.getTimeBaseKey())).addText(String.valueOf(timebase.getTime()));
    }

    /**
     * Stores the clock hours together with their inactive flag.
     * 
     * @param clockHours
     * @param parentNode
     */
    protected void storeClockHours(ClockHours clockHours, Element parentNode) {
        parentNode.addAttribute("inactive", String.valueOf(clockHours.isInactive())).addText(String.valueOf(clockHours.toString()));
    }

    /**
     * Stores the basic parameter information into the xml logo file.
     * 
     * @param parameter the parameter
     * @param parentNode the root where the new node will be stored in.
     * @return the new created element node.
     */
    protected Element storeParameterBasicInfo(BlockParameter parameter, Element parentNode) {
        // The Protection child is added only for protection parameters, and before the items, so
        // that it comes first.
        Element parameterNode = parentNode.addElement("Parameter");

        if (parameter instanceof ProtectionParameter) {
            parameterNode.addElement("Protection").addText(String.valueOf(((ProtectionParameter) parameter).getProtection()));
        }

        ParameterItemList list = parameter.getParameterItems().getParameterItemListOfType(0);

        // Now instanciate it!
        list = list.instance(parameter);
        for (int pos = 0; pos < list.size(); pos++) {
            ParameterItem parameterItem = (ParameterItem) list.get(pos);
            // the MI item of an hours counter is not stored
            if (!(parameter instanceof HoursCounterParameter && parameterItem.getIdentifier().equals("MI")))
                storeParameterItem(parameterItem, parameterNode);
        }
        return parameterNode;
    }

    /**
     * If no visit overload matches the target, the NoSuchMethodException is printed and null is
     * returned. Callers that chain addAttribute on the result therefore need a matching overload
     * for the target type.
     */
    public Element acceptVisit(Object target, Element parentNode) {
        CodeBlock codeBlock = new ElementCodeBlock(this, "visit");
        codeBlock.addParameter(target);
        codeBlock.addParameter(parentNode);
        Element returnValue = null;
        try {
            returnValue = (Element) codeBlock.execMethod();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Stores the info of the block's in-connectors, each with its index.
     * 
     * @param block
     * @param blockNode
     */

    protected void saveInconnectorsInfo(Block block, Element blockNode) {
        InBlockConnector[] inConnectors = block.getInConnectors();

        // A null connector array writes no InConnector children. Otherwise each child carries its
        // array position as the index, which keeps the input order.
        if (inConnectors != null) {
            for (int i = 0; i < inConnectors.length; i++) {
                acceptVisit(inConnectors[i], blockNode).addAttribute("index", String.valueOf(i));
            }
        }
    }

}
