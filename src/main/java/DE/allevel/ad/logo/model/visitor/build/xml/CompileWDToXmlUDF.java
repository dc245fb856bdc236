/*
 * Writes a user-defined function block as a UDFBlock element. The element holds header attributes,
 * a GUID list, the exposed parameters, a Blocks element with the inner blocks, and InGroup and
 * OutGroup lists of its boundary blocks. compile(WiringDiagram) sets fHW from the diagram, builds
 * the UDF block and rates its validity, then shares saveUDFInfo with compile(UDFBlock). A UDF
 * nested inside another is reached through visit(UDFBlock), which calls compile(UDFBlock)
 * recursively with the fHW already set. Deputy blocks, and connectors that lead to them, get
 * packed block numbers. The reference helpers add a udfIden attribute when the reference points
 * into a UDF block.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemIdentifierTableLogo7;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.UnlimitedHours;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.udf.GuidVersionMgr;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.UDFParameterItem;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.util.Enumeration;
import java.util.Iterator;

import org.dom4j.Element;

/**
 * Concrete implementation of <code>CompileWDToXml</code>.
 */
public class CompileWDToXmlUDF extends CompileWDToXmlLogo {
    
    public Element compile(WiringDiagram wd, Element parent) {
    	// fHW has to be set first, because saveUDFInfo and every opcode lookup below read it.
    	fHW = wd.getHardware();
        Element udfBlockNode = parent.addElement("UDFBlock");
        UDFBlock udfBlock = ((WiringDiagramUDF)wd).initUDFBlock();
        
        // derive the validity code from the first error, or from the warnings
        if (wd.getErrors().size() > 0) {
            // Only the first key that the error enumeration yields decides the code.
            // "msg.notReachableBlocks" gives 21, "msg.noBlocks" gives 22, and any other error
            // gives 2. Without errors, warnings give 1 and a clean diagram gives 0.
            Enumeration errors = wd.getErrors().keys();
            if (errors.hasMoreElements()) { 
                String error = (String) errors.nextElement();
                if (error.equals("msg.notReachableBlocks")) {
                    udfBlock.setValidity(21);
                } else if (error.equals("msg.noBlocks")) {
                    udfBlock.setValidity(22);
                } else {
                    udfBlock.setValidity(2);
                }
            }
        } else if (wd.getWarnings().size() > 0) {
            udfBlock.setValidity(1);
        } else {
            udfBlock.setValidity(0);
        }
        
        // saveUDFInfo already writes inCounter and outCounter from the UDF block. The next two
        // lines replace them with the sizes of the diagram's connector-block lists.
        Element blocksNode = saveUDFInfo(udfBlock, udfBlockNode);        
        udfBlockNode.addAttribute("inCounter", String.valueOf(((WiringDiagramUDF)wd).getInConnectorBlocks().size()));
        udfBlockNode.addAttribute("outCounter", String.valueOf(((WiringDiagramUDF)wd).getOutConnectorBlocks().size()));        
        // The in and out groups go inside the Blocks element that saveUDFInfo returns, after the
        // inner blocks.
        Element inGroupNode = blocksNode.addElement("InGroup");
        Iterator inputBlocks = ((WiringDiagramUDF)wd).getInConnectorBlocks().iterator();
        while (inputBlocks.hasNext()) {
            acceptVisit(inputBlocks.next(), inGroupNode);
        }
        Element outGroupNode = blocksNode.addElement("OutGroup");
        Iterator outputBlocks = ((WiringDiagramUDF)wd).getOutConnectorBlocks().iterator();
        while (outputBlocks.hasNext()) {
            acceptVisit(outputBlocks.next(), outGroupNode);
        }        
        return udfBlockNode;
    }

    /**
     * Here the counts and the group members come from the UDF block's deputy blocks, accessed by
     * index. fHW is only read, so it must already be set.
     */
    public Element compile(UDFBlock udfBlock, Element parent) {
        Element udfBlockNode = parent.addElement("UDFBlock");
        Element blocksNode = saveUDFInfo(udfBlock, udfBlockNode);
        udfBlockNode.addAttribute("inCounter", String.valueOf(udfBlock.getInDeputyBlockCount()));
        udfBlockNode.addAttribute("outCounter", String.valueOf(udfBlock.getOutDeputyBlockCount()));
        Element inGroupNode = blocksNode.addElement("InGroup");
        for (int i = 0; i < udfBlock.getInDeputyBlockCount(); i++) {
            acceptVisit(udfBlock.getInputDeputy(i), inGroupNode);
        }
        Element outGroupNode = blocksNode.addElement("OutGroup");
        for (int i = 0; i < udfBlock.getOutDeputyBlockCount(); i++) {
            acceptVisit(udfBlock.getOutputDeputy(i), outGroupNode);
        }        
        return udfBlockNode;
    }

    public Element visit(InBlockConnector connector, Element parentNode) {
        Element connectorNode = parentNode.addElement("InConnector").addAttribute("negate", String.valueOf(connector.isNegated()));
        int opcode, blockNumber;
        Block prev = connector.getLinkedBlock();
        // A deputy input also records its parent UDF's number, the parent's counters and the
        // deputy's index in that parent. Opcodes here are taken for fHW rather than for the
        // block's own hardware.
        if (prev instanceof DeputyBlock) {
            UDFBlock parent = ((DeputyBlock)prev).getParent();            
            opcode = prev.getOpcode(fHW, 0);
            blockNumber = getDeputyBlockNumber((DeputyBlock)prev);
            connectorNode.addAttribute("parent", String.valueOf(parent.getNumber()))
                         .addAttribute("inCounter", String.valueOf(parent.getInDeputyBlockCount()))
                         .addAttribute("outCounter", String.valueOf(parent.getOutDeputyBlockCount()))                         
                         .addAttribute("parentIndex", String.valueOf(((DeputyBlock)prev).getIndexOfParentUDF()));            
        } else if (prev != null) {
            opcode = prev.getOpcode(fHW, 0);
            blockNumber = prev.getNumber();
        } else {
            opcode = Integer.valueOf("255").intValue();
            // Unlike the base class, an unconnected input still gets a blockNumber, which is -1.
            blockNumber = -1;
        }
        return connectorNode.addAttribute("opcode", String.valueOf(opcode))
                            .addAttribute("blockNumber", String.valueOf(blockNumber));
    }
    
    /**
     * Nested UDF blocks are written as complete UDFBlock elements through compile.
     */
    public Element visit(UDFBlock block, Element parentNode) {
        return compile(block, parentNode);
    }

    /**
     * Same layout as a generic block, but with the packed deputy number and with the opcode taken
     * for fHW.
     */
    public Element visit(DeputyBlock block, Element parentNode) {
        Element blockNode = parentNode.addElement("Block");
        blockNode.addAttribute("opcode", String.valueOf(block.getOpcode(fHW, 0)));
        blockNode.addAttribute("blockNumber", String.valueOf(getDeputyBlockNumber(block)));
        blockNode.addAttribute("name", block.getUserDefinedName());

        saveInconnectorsInfo(block, blockNode);

        return blockNode;
    }
    
    private int getDeputyBlockNumber(DeputyBlock block) {
        /*
         * bit 0 to bit 5: block number. bit 6: binary/analog type of the block. bit 7: 0 = input, 1 = output.
         */
        int adType = block.getBinaryAnalogType();
        int inputType = block.isInputType() ? 0 : 1;
        // For example, number 5 with analog type 1 on an output gives 5 | 64 | 128 = 197.
        return block.getNumber() | (adType << 6) | (inputType << 7);
    }

    private Element saveUDFInfo(UDFBlock udfBlock, Element udfBlockNode) {
        udfBlockNode.addAttribute("guidValue", String.valueOf(udfBlock.getGuid()))
                 .addAttribute("identifier", udfBlock.getIdentifier())
                 .addAttribute("comments", udfBlock.getComment())
                 .addAttribute("version", udfBlock.getVersion())
                 .addAttribute("blockNumber", String.valueOf(udfBlock.getNumber()))
                 .addAttribute("inCounter", String.valueOf(udfBlock.getInDeputyBlockCount()))
                 .addAttribute("outCounter", String.valueOf(udfBlock.getOutDeputyBlockCount()))
                 .addAttribute("validity", String.valueOf(udfBlock.getValidity()));
        // Each GUID/version pair becomes a Guid child. The version attribute is written only when
        // it is non-null.
        Element guidListNode = udfBlockNode.addElement("GuidList");
        for (Iterator iterator = udfBlock.getGuidManager().getGuidMap().iterator(); iterator.hasNext();) {
            GuidVersionMgr.GuidVerPair entry = (GuidVersionMgr.GuidVerPair) iterator.next();
            Element guidNode = guidListNode.addElement("Guid");
            guidNode.addAttribute("value", String.valueOf(entry.first()));
            if (entry.second() != null)
            	guidNode.addAttribute("version", entry.second());
        }
        
        // add the parameter information into xml
        UDFBlockParameter parameter = (UDFBlockParameter)udfBlock.getParameter();
        Block block = null;
        ParameterItem sourceItem = null;
        Element udfBlockParaNode = udfBlockNode.addElement("Parameter");
        // Each exposed UDF item is named after its source item. It records the opcode and number
        // of the inner block that owns the source item, and the item's UDF identifier as its name.
        ParameterItemIdentifierTableLogo7 identifierTable = (ParameterItemIdentifierTableLogo7) fHW.getProperty("parameterItemIdentifierTable");
        Iterator udfPara = parameter.getParameterItems().iterator();
        while (udfPara.hasNext()) {
            UDFParameterItem udfItem = (UDFParameterItem)udfPara.next();
            sourceItem = udfItem.getSourceParameterItem();
            block = sourceItem.getParameter().getBlock();
            Element paraItem = udfBlockParaNode.addElement(identifierTable.getXmlIdentifier(sourceItem.getParameter(), sourceItem.getIdentifier()));
            paraItem.addAttribute("opcode", String.valueOf(block.getOpcode(fHW, 0)));
            paraItem.addAttribute("blockNumber", String.valueOf(block.getNumber()));
            paraItem.addAttribute("name", String.valueOf(udfItem.getIdentifier()));
        }
        
        Element blocksNode = udfBlockNode.addElement("Blocks");
        Iterator blockIterator = udfBlock.getBlocks().iterator();
        while (blockIterator.hasNext()) {
            block = (Block)blockIterator.next();
            // Classes are compared exactly, so subclasses of these boundary block types are still
            // visited. Deputies appear only in the in and out groups.
            if ((block.getClass() != DeputyBlock.class) && 
                (block.getClass() != InputBlock.class) && (block.getClass() != AnalogInputBlock.class) && 
                (block.getClass() != OutputBlock.class) && (block.getClass() != AnalogOutputBlock.class)) {
                acceptVisit(block, blocksNode);
            }
        }
        return blocksNode;
    }    

    /**
     * If the property is a reference, the node value encodes the referenced block;
     * otherwise it holds the time value. References into a UDF block also get
     * the referenced identifier as attribute.
     * 
     * @param property
     * @param parentNode
     */
    protected void storeTimerOrReference(TimeValueProperties property, Element parentNode) {
        TimeUnit tu = property.getCurrentValue();
        parentNode.addAttribute("isReference", String.valueOf(property.isReference())).addAttribute("lowMin", String.valueOf(tu.getLowMin())).addAttribute("lowMax",
                        String.valueOf(tu.getLowMax())).addAttribute("highMin", String.valueOf(tu.getHighMin())).addAttribute("highMax", String.valueOf(tu.getHighMax()));

        int value;
        int[] time;
        // A time unit that is a Reference takes its bytes from getLogoTime(Reference) instead of
        // its own getLogoTime.
        if (tu instanceof Reference) {
            time = getLogoTime((Reference) tu);
        } else {
            time = tu.getLogoTime();
        }
        if (property.isReference()) {
            Block referenceBlock = property.getReference().getParameter().getBlock();
            if (referenceBlock instanceof UDFBlock) {
                // store the identifier of the referenced UDF item
                parentNode.addAttribute("udfIden", property.getReference().getIdentifier()); 
            }
            // The bytes are packed in a different order from the base class: time[1], time[0],
            // then the opcode, then 0.
            value = Util.makeDoubleWord(time[1], time[0], referenceBlock.getOpcode(), 0);
        } else {
            if (property.getCurrentValue() instanceof UnlimitedHours) {
                // The bytes are reversed relative to the base class, and 0x40 is ORed into
                // time[0].
                value = Util.makeDoubleWord(time[3], time[2], time[1], time[0] | 0x40);
            } else {
                value = Util.makeWord(time[1], time[0]);
            }
        }
        parentNode.addText(String.valueOf(value));
    }

    /**
     * Packs values the same way as the base class. In addition, it tags references into a UDF
     * block with the referenced identifier.
     */
    protected void storeIntegerOrBlockReference(IntegerOrBlockReference property, Element parentNode) {
        parentNode.addAttribute("isReference", String.valueOf(property.isReference())).addAttribute("max", String.valueOf(property.getIntValueProperties().getMax())).addAttribute(
                        "min", String.valueOf(property.getIntValueProperties().getMin())).addAttribute("incre", String.valueOf(property.getIntValueProperties().getInc()));

        int value;
        if (property.isReference()) {
            Block referenceBlock = property.getReferenceToBlock();
            if (referenceBlock instanceof UDFBlock) {
                // store the identifier of the referenced UDF item
                parentNode.addAttribute("udfIden", property.getReference().getIdentifier()); 
            }
            value = Util.makeSignedDoubleWord(0, 0, referenceBlock.getNumber(), referenceBlock.getOpcode(referenceBlock.getHardware(), 0));
        } else {
            value = property.getValue();
        }
        parentNode.addText(String.valueOf(value));
    }
    
    /**
     * Computes the logo time bytes of a reference: the high byte comes from the
     * referenced time unit (zero for unlimited hours), to which the number of the
     * referenced block is added.
     * 
     * @param tu
     * @return the high and low byte
     */
    private int[] getLogoTime(Reference tu) {
        // With a high time byte of 2 and block 10, aWord is 512 + 10 = 522, giving {2, 10}. Under
        // unlimited hours, block 300 gives aWord 300, giving {1, 44}, because the number carries
        // into the high byte.
        int aWord = 0;
        if (tu.getTimeUnit() instanceof UnlimitedHours) {
            aWord = 0;
        } 
        else {
            aWord = tu.getTimeUnit().getLogoTime()[0] << 8;
        }        
       aWord += tu.getReference().getParameter().getBlock().getNumber(); 
        return new int[] { (aWord >> 8) & 0xff, aWord & 0xff }; 
    }
    
    
}
