/*
 * Builds the compiler's node for one FUP or KOP block. Each visit overload creates the node class
 * that matches the block type and passes the block to that node's setFupBlock, so the node's own
 * setter decides what else it derives: OutputNode takes the block number as descriptor, and
 * SpecialFunctionNode makes a KOP copy. Analog functions become AnalogSpecialFunctionNode, digital
 * special functions SpecialFunctionNode, outputs and markers output nodes, and constants and
 * contacts InputNode. The result is typed Object, so callers cast it. BaseBlock gates are resolved
 * by class name through reflection, and a block with no specific overload ends in an
 * UnsupportedOperationException.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.LadderDiagramBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.BaseBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogFilterBlock;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.AnalogNetworkNodeBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.AverageValueBlock;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.Float2IntegerBlock;
import DE.allevel.ad.logo.model.block.Integer2FloatBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.MaxMinBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.PecAndBlock;
import DE.allevel.ad.logo.model.block.PecNandBlock;
import DE.allevel.ad.logo.model.block.RampControlBlock;
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.block.StopWatchBlock;
import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.CodeBlock;

/**
 * Der NodeCreationVisitor erzeugt Node-Objekte abhängig von den besuchten Blöcken.
 * 
 */
public class NodeCreationVisitor extends Visitor {

    public NodeCreationVisitor() {
        super();
    }
    
    /**
     * Wird für Blöcke ohne eigene visit-Methode aufgerufen und wirft eine
     * UnsupportedOperationException.
     * 
     * @param block Der zur visitor-Methode zugehörende Block
     */
    public Object visit(Block block) {
        // Fallback for any block type without a more specific overload here. The message names the
        // visitor class and the block's class name, so an unmapped block type fails at once.
        throw new UnsupportedOperationException("In der Klasse " + getClass().getName() 
                + " ist für den Block " + block.getClassName() + " keine visit-Methode definiert.");        
    }

    /**
     * Amplifier and the other analog functions below all follow the same pattern: create an
     * AnalogSpecialFunctionNode, set the block, return it. This covers stopwatch, max/min, mux,
     * ramp, PID, maths, average, filter, analog network node, float/integer conversion and analog
     * S-output.
     */
    public Object visit(AmplifierBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block);
        return analogSpecialNode;
    }

    /**
     * A constant is a leaf of the expression, so it becomes an InputNode that wraps the constant
     * block itself.
     */
    public Object visit(ConstantBlock constantBlock) {
        InputNode inputNode = new InputNode();
        inputNode.setFupBlock(constantBlock);
        return inputNode;
    }

    public Object visit(StopWatchBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block);
        return analogSpecialNode;
    }

    public Object visit(MaxMinBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block);
        return analogSpecialNode;
    }

    public Object visit(AnalogMuxBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block);
        return analogSpecialNode;
    }

    /**
     * Analog outputs get an AnalogOutputNode; analog markers further down map to the same node
     * class.
     */
    public Object visit(AnalogOutputBlock analogOutputBlock) {
        AnalogOutputNode analogOutputNode = new AnalogOutputNode();
        analogOutputNode.setFupBlock(analogOutputBlock);
        return analogOutputNode;
    }

    public Object visit(RampControlBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block);
        return analogSpecialNode;
    }

    public Object visit(AnalogInputBlock analogInputBlock) {
        AnalogInputNode node = new AnalogInputNode();
        node.setFupBlock(analogInputBlock);
        return node;
    }

    public Object visit(PIDBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block);
        return analogSpecialNode;
    }

    public Object visit(AnalogMathsBlock block) {        
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block);
        return analogSpecialNode;
    }

    public Object visit(AverageValueBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block);
        return analogSpecialNode;
    }

    public Object visit(AnalogFilterBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block);
        return analogSpecialNode;
    }

    public Object visit(AnalogMarkerBlock analogMarkerBlock) {
        AnalogOutputNode analogOutputNode = new AnalogOutputNode();
        analogOutputNode.setFupBlock(analogMarkerBlock);
        return analogOutputNode;
    }

    public Object visit(AnalogNetworkNodeBlock block) {
        AnalogSpecialFunctionNode specialNode = new AnalogSpecialFunctionNode();
        specialNode.setFupBlock(block);
        return specialNode;
    }

    /**
     * The digital network node maps to SpecialFunctionNode, while its analog counterpart above
     * maps to AnalogSpecialFunctionNode.
     */
    public Object visit(NetworkNodeBlock block) {
        SpecialFunctionNode specialNode = new SpecialFunctionNode();
        specialNode.setFupBlock(block);
        return specialNode;
    }

    /**
     * DataLog blocks become special function nodes; SpecialFunctionNode.compileToKop gives them no
     * contact.
     */
    public Object visit(DataLogBlock block) {
        SpecialFunctionNode specialNode = new SpecialFunctionNode();
        specialNode.setFupBlock(block);
        return specialNode;
    }

    /**
     * Digital markers, like outputs, become OutputNode, whose setFupBlock also stores the block's
     * number string as descriptor.
     */
    public Object visit(MarkerBlock markerBlock) {
        OutputNode node = new OutputNode();
        node.setFupBlock(markerBlock);
        return node;
    }

    public Object visit(Float2IntegerBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block);
        return analogSpecialNode;
    }

    public Object visit(Integer2FloatBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block);
        return analogSpecialNode;
    }

    public Object visit(SAnalogOutputBlock block) {
        AnalogSpecialFunctionNode specialNode = new AnalogSpecialFunctionNode();
        specialNode.setFupBlock(block);
        return specialNode;
    }

    /**
     * Like DataLog, an SOutput becomes a SpecialFunctionNode that gets no contact in KOP.
     */
    public Object visit(SOutputBlock block) {
        SpecialFunctionNode specialNode = new SpecialFunctionNode();
        specialNode.setFupBlock(block);
        return specialNode;
    }

    public Object visit(OutputBlock outputBlock) {
        OutputNode outputNode = new OutputNode();
        outputNode.setFupBlock(outputBlock);
        return outputNode;
    }

    public Object visit(LadderDiagramBlock ladderDiagramBlock) {
        // A LadderDiagramBlock reaching this overload always throws; ContactBlock is handled by
        // its own overload below.
        throw new UnsupportedOperationException("asNode() can only be called for FUP-Blocks");
    }

    public Object visit(ContactBlock contactBlock) {
        InputNode node = new InputNode();        
        // The node wraps the FUP block that owns the out-connector the contact refers to, not the
        // contact itself. Several contacts of one source therefore yield nodes for the same block.
        node.setFupBlock(contactBlock.getReferencedOutConnector().getOwner());
        return node;
    }

    /**
     * Generic special blocks map to SpecialFunctionNode, whose setFupBlock keeps a KOP copy with
     * all input negations cleared.
     */
    public Object visit(SpecialBlock specialBlock) {
        SpecialFunctionNode specialNode = new SpecialFunctionNode();
        specialNode.setFupBlock(specialBlock);
        return specialNode;
    }

    /**
     * PecAnd and PecNand blocks are handled as special functions, not by the name-based BaseBlock
     * lookup below.
     */
    public Object visit(PecAndBlock pecAndBlock) {
        SpecialFunctionNode specialNode = new SpecialFunctionNode();
        specialNode.setFupBlock(pecAndBlock);
        return specialNode;
    }


    public Object visit(PecNandBlock pecNandBlock) {
        SpecialFunctionNode pecNode = new SpecialFunctionNode();
        pecNode.setFupBlock(pecNandBlock);
        return pecNode;
    }


    public Object visit(BaseBlock baseBlock) {
        // Gates without their own overload are instantiated by name. The node class is looked up
        // in RootNode's package, using the block name plus the suffix Node as its simple name.
        BooleanExpressionNode node = null;
        String name = baseBlock.getName() + "Node";
        String packageName = new RootNode().getClass().getName();
        // Cuts the class name at "RootNode", keeping the package prefix with its trailing dot. For
        // example, a block name X gives DE.allevel.ad.kop.model.kopfupcompiler.XNode.
        packageName = packageName.substring(0, packageName.indexOf("RootNode"));
        CodeBlock codeBlock = new CodeBlock(packageName + name);        
        try {
            // The cast requires the looked-up class to extend BooleanExpressionNode; any other
            // class fails with ClassCastException.
            node = (BooleanExpressionNode) codeBlock.execConstructor();
            node.setFupBlock(baseBlock);            
        } catch (NoSuchMethodException e) {
            // If execConstructor reports a missing constructor, the trace is printed and null is
            // returned, so callers must handle a null node.
            e.printStackTrace();
        }
        return node;
    }

    
}
