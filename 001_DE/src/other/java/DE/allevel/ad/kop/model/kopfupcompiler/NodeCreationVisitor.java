/*
 * Turns FUP blocks into nodes of the Boolean expression tree. Each typed visit method creates a
 * fresh node of a fitting kind, records the block on it with setFupBlock and returns it as Object.
 * Outputs and markers become OutputNode, and constants and ladder contacts become InputNode.
 * Analog outputs and analog markers share AnalogOutputNode, and analog function blocks share
 * AnalogSpecialFunctionNode. Generic BaseBlock instances are mapped by name to a node class
 * through reflection, while the Block and LadderDiagramBlock overloads throw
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
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.PecAndBlock;
import DE.allevel.ad.logo.model.block.PecNandBlock;
import DE.allevel.ad.logo.model.block.RampControlBlock;
import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.CodeBlock;

/**
 * Visitor, um für FUP-Bausteine verschiedene Boolsche Knoten aufzubauen.  
 */
public class NodeCreationVisitor extends Visitor {
    /**
     * Markers are treated like outputs: the node is an OutputNode, the same kind
     * visit(OutputBlock) produces.
     */
    public Object visit(MarkerBlock markerBlock) {
        OutputNode node = new OutputNode();
        node.setFupBlock(markerBlock);
        return node;
    }
    
	/**
	 * Fallback for block types that have no more specific overload; the message names both this
	 * visitor class and the block's class name so the missing mapping can be found.
	 */
	public Object visit(Block block) {
		throw new UnsupportedOperationException(
			"In der Klasse " 
				+ getClass().getName()
				+ " ist für den Block "
				+ block.getClassName()
				+ " keine visit-Methode definiert.");
	}

    public Object visit(AnalogInputBlock analogInputBlock) {
        AnalogInputNode node = new AnalogInputNode();
        node.setFupBlock(analogInputBlock);
        return node;
    }
	
	public Object visit(SpecialBlock specialBlock) {
	    SpecialFunctionNode specialNode = new SpecialFunctionNode();
	    specialNode.setFupBlock(specialBlock); 
		return specialNode;
	}

    public Object visit(ContactBlock contactBlock) {
        InputNode node = new InputNode();
        // The node does not hold the contact itself but the block owning the out-connector the
        // contact references, so a contact resolves to its source block as an input.
        node.setFupBlock(contactBlock.getReferencedOutConnector().getOwner());
        return node;

    }
    /**
     * Wirft für Ladder-Diagram-Blöcke eine <code>UnsupportedOperationException</code>.
     */
    public Object visit(LadderDiagramBlock ladderDiagramBlock) {
        throw new UnsupportedOperationException("asNode() can only be called for FUP-Blocks");
    }

    public Object visit(OutputBlock outputBlock) {
        OutputNode outputNode = new OutputNode();
        outputNode.setFupBlock(outputBlock);
        return outputNode;
    }
    public Object visit(AnalogOutputBlock analogOutputBlock) {
        AnalogOutputNode analogOutputNode = new AnalogOutputNode();
        analogOutputNode.setFupBlock(analogOutputBlock);
        return analogOutputNode;
    }    
    /**
     * Analog markers reuse AnalogOutputNode, just as digital markers reuse OutputNode.
     */
    public Object visit(AnalogMarkerBlock analogMarkerBlock) {
        AnalogOutputNode analogOutputNode = new AnalogOutputNode();
        analogOutputNode.setFupBlock(analogMarkerBlock);
        return analogOutputNode;
    }
    public Object visit(ConstantBlock constantBlock) {
        InputNode inputNode = new InputNode();
        inputNode.setFupBlock(constantBlock);
        return inputNode;
    }
    /**
     * Both Pec blocks map to SpecialFunctionNode, the same kind visit(SpecialBlock) builds, rather
     * than to an operator node.
     */
    public Object visit(PecNandBlock pecNandBlock) {
        SpecialFunctionNode pecNode = new SpecialFunctionNode();
        pecNode.setFupBlock(pecNandBlock);
        return pecNode;
    }
    public Object visit(PecAndBlock pecAndBlock) {
        SpecialFunctionNode specialNode = new SpecialFunctionNode();
        specialNode.setFupBlock(pecAndBlock);
        return specialNode;
    }
    
    /**
     * Resolves the node class by name in this package: a block named "And" gives
     * DE.allevel.ad.kop.model.kopfupcompiler.AndNode. The class must be a BooleanExpressionNode or
     * the cast fails.
     */
    public Object visit(BaseBlock baseBlock) {
        BooleanExpressionNode node = null;
        String name = baseBlock.getName();
        String simpleClassName = name + "Node";
        // The fully qualified name of RootNode is used only to derive this package's prefix.
        String packageName = new RootNode().getClass().getName();
        // Cutting at "RootNode" keeps the trailing dot:
        // DE.allevel.ad.kop.model.kopfupcompiler.RootNode becomes
        // DE.allevel.ad.kop.model.kopfupcompiler. so simpleClassName can be appended directly.
        packageName = packageName.substring(0, packageName.indexOf("RootNode"));
        // total class name.
        String className = packageName + simpleClassName;
        CodeBlock codeBlock = new CodeBlock(className);
        
        try {
            // If execConstructor throws NoSuchMethodException, the stack trace is printed and the
            // method returns null, because node is still null at that point.
            node = (BooleanExpressionNode)codeBlock.execConstructor();
            node.setFupBlock(baseBlock);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        
        return node;
    }
    /**
     * Amplifier, ramp control, PID, analog multiplexer and analog maths blocks all map to the same
     * AnalogSpecialFunctionNode kind.
     */
    public Object visit(AmplifierBlock amplifierBlock) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(amplifierBlock); 
    	return analogSpecialNode;
    }
    public Object visit(RampControlBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block); 
    	return analogSpecialNode;
    }
    public Object visit(PIDBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block); 
    	return analogSpecialNode;
    }
    public Object visit(AnalogMuxBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block); 
    	return analogSpecialNode;
    }
    public Object visit(AnalogMathsBlock block) {
        AnalogSpecialFunctionNode analogSpecialNode = new AnalogSpecialFunctionNode();
        analogSpecialNode.setFupBlock(block); 
    	return analogSpecialNode;
    }
}
