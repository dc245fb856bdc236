/*
 * Turns blocks, their input connectors and their parameters into dom4j XML elements under a given
 * parent node. Dispatch runs through acceptVisit, which has an ElementCodeBlock invoke a method
 * named visit on this object with the selected item and the parent node. A block visit writes the
 * block attributes and then its connectors. The parameter visits share storeParameterBasicInfo,
 * which hands each parameter item to storeParameterItem. That method needs fHW to supply the
 * identifier table for XML tag names, and it encodes each value according to its type.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.dialog.comp.Measurement;
import DE.allevel.ad.logo.model.Analog;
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
 * Define a abstract class for visitor class. It defines the generalty functions for 
 * hardwares. It will be inheirted by other classes that for speical devices.   
 * 
 */
public abstract class CompileWDToXmlLogo extends Visitor implements CompileWDToXml
{
	/**
	 * Hardware whose "parameterItemIdentifierTable" property is cast to
	 * ParameterItemIdentifierTableLogo7 in storeParameterItem, so it must be set, and hold that
	 * table, before any parameter item is written.
	 */
	protected Hardware fHW;

	/**
	 * Both whole-object entry points throw UnsupportedOperationException at this level, so a UDF
	 * block or a wiring diagram can only be compiled by a subclass that overrides them.
	 */
	@Override
	public Element compile(UDFBlock udfBlock, Element parent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Element compile(WiringDiagram wd, Element parent) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Stores the block properties into the elements.
	 * 
	 * @param block			Block with the properties.
	 * @param parentNode	Parent compiler node.
	 */
	public Element visit(Block block, Element parentNode) {
		// The opcode is looked up for the block's own hardware with a second argument of 0, the
		// same call the connector and reference code use for linked blocks.
		Element ndBlk = parentNode.addElement("Block").addAttribute("opcode", String.valueOf(block.getOpcode(block.getHardware(), 0)))
				.addAttribute("blockNumber", String.valueOf(block.getNumber())).addAttribute("name", block.getUserDefinedName());
		// Connectors become child elements of the Block element, so they are written after its
		// attributes are set.
		saveInconnectorsInfo(block, ndBlk);
		return ndBlk;
	}

	public Element visit(ClockBlock block, Element parentNode) {
		Element ndBlk = parentNode.addElement("Block").addAttribute("opcode", String.valueOf(block.getOpcode(block.getHardware(), 0)))
				.addAttribute("blockNumber", String.valueOf(block.getNumber())).addAttribute("name", block.getUserDefinedName());

		// A clock block writes its single parameter instead of in-connectors, and that Parameter
		// element is tagged as index 0.
		Element ndPara = this.acceptVisit(block.getParameter(), ndBlk);
		ndPara.addAttribute("index", "0");
		return ndBlk;
	}

	public Element visit(BlockParameter parameter, Element parentNode) {
		return storeParameterBasicInfo(parameter, parentNode);
	}

	public Element visit(SoftkeyParameter parameter, Element parentNode) {
		Element ndP = storeParameterBasicInfo(parameter, parentNode);
		// IsSwitch is added on top of the common parameter data.
		ndP.addElement("IsSwitch").setText(String.valueOf(parameter.isSwitch()));
		return ndP;
	}

	public Element visit(AnalogMathsParameter parameter, Element parentNode) {
		Element ndP = storeParameterBasicInfo(parameter, parentNode);
		ndP.addElement("Mode").setText(String.valueOf(parameter.getEnOutputOptionID()));
		Element ndP2 = ndP.addElement("Operators");
		// getOpNum sets how many Operator children are written, each holding the operator value
		// and its priority attribute.
		for (int i = 0; i < parameter.getOpNum(); i++) {
			Element ndP3 = ndP2.addElement("Operator");
			ndP3.addText(String.valueOf(parameter.getOperator(i)));
			ndP3.addAttribute("priority", String.valueOf(parameter.getOpPRI(i)));
		}

		return ndP;
	}

	public Element visit(PIDParameter parameter, Element parentNode) {
		Element ndP = storeParameterBasicInfo(parameter, parentNode);
		// The selected parameter set is written as one extra child.
		ndP.addElement("ParameterSet").setText(String.valueOf(parameter.getParameterset()));
		return ndP;
	}


	public Element visit(AstronomicalClockParameter parameter, Element parentNode) {
		Element ndP = storeParameterBasicInfo(parameter, parentNode);
		String city = parameter.getCity();
		// A null city is written as empty text, so the City element is present in either case.
		if (city == null) {
			city = "";
		}
		ndP.addElement("City").addText(city);
		return ndP;
	}

	
	public Element visit(MathDetectionParameter parameter, Element parentNode) {
		// A fresh Parameter element is built here instead of going through
		// storeParameterBasicInfo, so no sensor data is written and protection only appears for a
		// ProtectionParameter.
		Element ndP = parentNode.addElement("Parameter");

		if (parameter instanceof ProtectionParameter)
			ndP.addElement("Protection").addText(String.valueOf(parameter.getProtection()));

		// store the remaining parameter items not stored directly
		ParameterItemList piList = parameter.getParameterItems().getParameterItemListOfType(0).instance(parameter);
		// Items come from the type-0 item list instanced for this parameter, and they keep their
		// list order in the output.
		for (int i = 0; i < piList.size(); i++) {
			ParameterItem pi = ((ParameterItem) piList.get(i));
			// The BN item is replaced by the referenced block number rather than the item's own
			// value.
			if (pi.getIdentifier().equals("BN")) {
				Element ndPI = ndP.addElement(pi.getIdentifier());
				ndPI.setText(String.valueOf(parameter.getReferencedBlockNumber()));
			}
			else if (pi.getIdentifier().equals("DE")) {
				Element ndPI = ndP.addElement(pi.getIdentifier());
				// The two detection flags map to one code: both set gives 0, only zero division
				// gives 1, and any other case gives 2. For example, overflow alone gives 2, and so
				// does neither flag.
				if (parameter.isDetectZeroDivision() && parameter.isDetectOverflow())
					ndPI.setText("0");
				else if (parameter.isDetectZeroDivision())
					ndPI.setText("1");
				else
					ndPI.setText("2");
			}
			else {
				this.storeParameterItem(pi, ndP);
			}
		}

		return ndP;
	}
	
	/**
	 * Stores a block connector into the specified compiler node.
	 * 
	 * @param connector		Connector to be compiled.
	 * @param parentNode	Parent compiler node.
	 */
	public Element visit(InBlockConnector connector, Element parentNode) {
		// The negate flag is always written, whether or not a block is linked.
		Element ndBIC = parentNode.addElement("InConnector").addAttribute("negate", String.valueOf(connector.isNegated()));
		Block prev = connector.getLinkedBlock();
		// A linked block supplies its opcode and number. An unconnected input gets only opcode 255
		// and no blockNumber attribute.
		if (prev != null)
			ndBIC.addAttribute("opcode", String.valueOf(prev.getOpcode(prev.getHardware(), 0)))
					.addAttribute("blockNumber", String.valueOf(prev.getNumber()));
		else
			// 255 = free
			ndBIC.addAttribute("opcode", "255");

		return ndBIC;
	}

	public Element visit(ParameterInBlockConnector connector, Element parentNode) {
		// Delegates to the linked parameter's visit, so the returned element is a Parameter
		// element rather than an InConnector.
		return acceptVisit(connector.getLinkedParameter(), parentNode);
	}

	/**
	 * Stores a parameter item into a single compiler node. 
	 * Converts the values to the idendifiers.
	 * 
	 * @param parameterItem	ParameterItem with the values to compile.
	 * @param parentNode	Node that receives the compiled values.
	 */
	protected Element storeParameterItem(ParameterItem parameterItem, Element parentNode) {
		// converts the value into an XML node
		// uses the identifier table to get the XML identifier from the value name

		// get the identifier
		ParameterItemIdentifierTableLogo7 table = (ParameterItemIdentifierTableLogo7) fHW
				.getProperty("parameterItemIdentifierTable");
		// The XML tag name comes from the identifier table, keyed by the item's parameter and
		// identifier.
		Element ndValue = parentNode.addElement(
				table.getXmlIdentifier(parameterItem.getParameter(), parameterItem.getIdentifier()));
		// The type checks run in order and the first match decides the encoding. A non-null value
		// of an unlisted type is written via toString, and a null value leaves the element empty.
		Object val = parameterItem.getValue();
		// store value
		if (val instanceof TimeValueProperties)
			storeTimerOrReference((TimeValueProperties) val, ndValue);
		else if (val instanceof IntegerOrBlockReference)
			storeIntegerOrBlockReference((IntegerOrBlockReference) val, ndValue);
		else if (val instanceof IntValueProperties)
			storeIntValueProperties((IntValueProperties) val, ndValue);
		else if (val instanceof Mode)
			ndValue.addText(String.valueOf(((Mode) val).getLogoMode()));
		else if (val instanceof TimeBase)
			storeTimeBase((TimeBase) val, ndValue);
		else if (val instanceof ClockHours)
			storeClockHours((ClockHours) val, ndValue);
		else if (val instanceof Months) {
			// The monthly flag goes into an attribute, separate from the packed value in the text.
			ndValue.addAttribute("monthly", String.valueOf(((Months) val).isEveryMonth()));
			// The high value is shifted into the upper 16 bits and ORed with the low value; high 3
			// and low 5 give 3<<16|5 = 196613.
			ndValue.addText(String.valueOf(((((Months) val).getHighValue() << 16) | ((Months) val).getLowValue())));
		}
		else if (val != null)
			ndValue.addText(val.toString());
		return ndValue;
	}

	/**
	 * Stores the time or the reference of an parameter into the XML file.
	 * There are some special cases:
	 * 1. Timer has 2 values, stored as one word
	 * 2. Reference stores the opcode of the referenced block together with the time values
	 * 3. Unlimited hours need 4 bytes
	 * 
	 * @param property		Time value or reference to store.
	 * @param parentNode	Node that receives the value.
	 */
	protected void storeTimerOrReference(TimeValueProperties property, Element parentNode) {
		TimeUnit tu = property.getCurrentValue();
		// The allowed ranges of both time parts are written as attributes before the packed value.
		parentNode.addAttribute("isReference", String.valueOf(property.isReference())).addAttribute("lowMin", String.valueOf(tu.getLowMin()))
				.addAttribute("lowMax", String.valueOf(tu.getLowMax())).addAttribute("highMin", String.valueOf(tu.getHighMin()))
				.addAttribute("highMax", String.valueOf(tu.getHighMax()));
		// Only vals[0] and vals[1] are read for plain times and references, while all four entries
		// are read for UnlimitedHours.
		int[] vals = tu.getLogoTime();

		int value;
		if (property.isReference()) {
			// Reference: opcode of the referenced block
			Block referenceBlock = property.getReference().getParameter().getBlock();
			// A reference packs a 0, the referenced block's opcode and the two time values into
			// one signed double word.
			value = Util.makeSignedDoubleWord(0, referenceBlock.getOpcode(), vals[0], vals[1]); // 0 = free
		}
		else {
			// UnlimitedHours needs four values in a double word. Other times pack two values into
			// one word, passing vals[1] before vals[0].
			if (property.getCurrentValue() instanceof UnlimitedHours)
				value = Util.makeSignedDoubleWord(vals[0], vals[1], vals[2], vals[3]);
			else
				value = Util.makeWord(vals[1], vals[0]);
		}

		parentNode.addText(String.valueOf(value));
	}

	protected void storeIntValueProperties(IntValueProperties property, Element parentNode) {
		// The limits and the step go into attributes, and the current value becomes the text.
		parentNode.addAttribute("max", String.valueOf(property.getMax())).addAttribute("min", String.valueOf(property.getMin()))
				.addAttribute("incre", String.valueOf(property.getInc())).addText(String.valueOf(property.getCurrentValue()));
	}

	protected void storeIntegerOrBlockReference(IntegerOrBlockReference property, Element parentNode) {
		parentNode.addAttribute("isReference", String.valueOf(property.isReference()))
				.addAttribute("max", String.valueOf(property.getIntValueProperties().getMax()))
				.addAttribute("min", String.valueOf(property.getIntValueProperties().getMin()))
				.addAttribute("incre", String.valueOf(property.getIntValueProperties().getInc()));
		int value;
		if (property.isReference()) {
			Block referenceBlock = property.getReferenceToBlock();
			// Reference Bxx/opcode
			value = Util.makeSignedDoubleWord(0, 0, referenceBlock.getNumber(), referenceBlock.getOpcode(referenceBlock.getHardware(), 0));
		}
		else
			value = property.getValue();
		parentNode.addText(String.valueOf(value));
	}

	protected void storeTimeBase(TimeBase timeBase, Element parentNode) {
		// The time base key goes into an attribute and the time into the text.
		parentNode.addAttribute("key", String.valueOf(timeBase.getTimeBaseKey()))
				.addText(String.valueOf(timeBase.getTime()));
	}

	protected void storeClockHours(ClockHours clockHours, Element parentNode) {
		// The inactive flag goes into an attribute, and the text is the value's toString form.
		parentNode.addAttribute("inactive", String.valueOf(clockHours.isInactive())).addText(String.valueOf(clockHours.toString()));
	}

	protected Element storeParameterBasicInfo(BlockParameter parameter, Element parentNode) {
		Element ndP = parentNode.addElement("Parameter");

		// Protection is written only for a ProtectionParameter. Sensor data is nested inside this
		// check, so an Analog parameter gets a Sensor element only when it is also a
		// ProtectionParameter.
		if (parameter instanceof ProtectionParameter) {
			ndP.addElement("Protection").addText(String.valueOf(((ProtectionParameter) parameter).getProtection()));

			if (parameter instanceof Analog) {

				Measurement.Sensor sensor = ((Analog) parameter).getMeasurement().getSensor();

				ndP.addElement("Sensor").addText(String.valueOf(sensor.getSensorTypeID()));

				// PT100 sensors add resolution and unit attributes to the Sensor element created
				// just above, which ndP.element returns.
				if (sensor instanceof Measurement.SensorPT100) {
					ndP.element("Sensor").addAttribute("IsHighResolution",
							String.valueOf(((Measurement.SensorPT100) sensor).isHighResolution()));
					ndP.element("Sensor").addAttribute("Unit", String.valueOf(((Measurement.SensorPT100) sensor).getUnit()));
				}

			}
		}

		// store the remaining parameter items not stored directly
		ParameterItemList piList = parameter.getParameterItems().getParameterItemListOfType(0).instance(parameter);
		for (int i = 0; i < piList.size(); i++) {
			ParameterItem pi = ((ParameterItem) piList.get(i));
			
			// For an hours counter, the MI item is skipped, and every other item is stored
			// normally.
			if(parameter instanceof HoursCounterParameter && pi.getIdentifier().equals("MI"))
			{
				// the hours limit of the hours counter is not written
			}
			
			else
				this.storeParameterItem(pi, ndP);
		}
		return ndP;
	}

	public Element acceptVisit(Object aSelection, Element aDataNode) {
		// Reflection-style dispatch: the code block names "visit" on this visitor and passes the
		// selection and parent node as its arguments.
		CodeBlock cb = new ElementCodeBlock(this, "visit");
		cb.addParameter(aSelection);
		cb.addParameter(aDataNode);
		
		Element cNode = null;
		try {
			cNode = (Element) cb.execMethod();
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		return cNode;
	}

	protected void saveInconnectorsInfo(Block block, Element blockNode) {
		InBlockConnector[] inConnectors = block.getInConnectors();
		// A null connector array writes no connectors. Each written connector gets its array
		// position as its index attribute.
		if (inConnectors != null)
			for (int i = 0; i < inConnectors.length; i++)
				acceptVisit(inConnectors[i], blockNode).addAttribute("index", String.valueOf(i));
	}

}
