package DE.allevel.ad.kop.model.kopfupcompiler;

import java.util.Collection;

/**
 * Matches (NOT in2 AND in1) OR (NOT in1 AND in2) and replaces the matched nodes with a single
 * XorNode over in1 and in2.
 */
public class XorPatternMatcher extends NodePatternMatcher {

    private OrNode orNode;
    private AndNode andNode1;
    private AndNode andNode2;
    private NotNode notNode1;
    private NotNode notNode2;
    private NotNode anyTypeNode1;
    private NotNode anyTypeNode2;

    public XorPatternMatcher() {
        super("Xor");
        NodeMatchingInfo matchingInfo = null;
        
        // ----- Einträge für den Nodes Dictionary tätigen -----------
        orNode = new OrNode();
        // alle Parent Counts sind egal:
        matchingInfo = new NodeMatchingInfo();
        // The OR core may have any number of parents, so XORs feeding several consumers are
        // matched too.
        matchingInfo.setParentCountDoesntMatter(true);
        andNode1 = new AndNode();
        andNode2 = new AndNode();
        notNode1 = new NotNode();
        notNode2 = new NotNode();
        setMatchingInfo(this.orNode, matchingInfo);
        
        // The NotNode type only holds a place. setMatchAnyType lets this template node match an
        // input of any type.
        anyTypeNode1 = new NotNode();
        matchingInfo = new NodeMatchingInfo();
        matchingInfo.setMatchAnyType(true);
        matchingInfo.setParentCountDoesntMatter(true);
        setMatchingInfo(anyTypeNode1, matchingInfo);
        
        anyTypeNode2 = new NotNode();
        matchingInfo = new NodeMatchingInfo();
        matchingInfo.setMatchAnyType(true);
        matchingInfo.setParentCountDoesntMatter(true);
        setMatchingInfo(anyTypeNode2, matchingInfo);

        // ------------- Konzeption des Beispiel Netzwerkes (Template Netzwerk)
        // -----------------                 
        // zuerst der Or Kern
        orNode.addChildNode(andNode1);
        orNode.addChildNode(andNode2);

        // jetzt der And Kern  
        andNode1.addChildNode(notNode1);
        andNode1.addChildNode(anyTypeNode1);
        // anyTypeNode2 is a child of both notNode1 and andNode2, and anyTypeNode1 of both andNode1
        // and notNode2. A match therefore requires the same input node in both branches, not just
        // equal expressions.
        notNode1.addChildNode(anyTypeNode2);
        
        andNode2.addChildNode(notNode2);
        andNode2.addChildNode(anyTypeNode2);
        notNode2.addChildNode(anyTypeNode1);
        

        // diese Dem Matcher bekanntgeben
        this.setTemplateStartNode(orNode);
    }
    
    /**
     * The matched AND and OR nodes are removed from nodes. The input nodes stay, now as children
     * of the new XorNode.
     */
    public void replacePattern(Collection nodes) {
        XorNode xorNode = new XorNode();
        
        BooleanExpressionNode xorInput1 = getCorrespondingNode(anyTypeNode1);
        BooleanExpressionNode xorInput2 = getCorrespondingNode(anyTypeNode2);
        
        // vom AndNode1 muß der xorInput1 rausgelöst werden
        this.getCorrespondingNode(andNode1).removeChildNode(xorInput1);
        // vom AndNode2 muß der xorInput2 rausgelöst werden
        this.getCorrespondingNode(andNode2).removeChildNode(xorInput2);
        
        // der xorNode übernimmt die Inputs
        xorNode.addChildNode(xorInput1);
        xorNode.addChildNode(xorInput2);
        
        // Jetzt muß der xorNode noch mit dem Rest des Netzwerkes, in dem das
        // Splitted XOR seinen OverrallOutput hat verbunden werden
        BooleanExpressionNode correspondingOrNode = getCorrespondingNode(orNode);
        BooleanExpressionNode parent = null;
        
        // xorNode mit allen den Parents der orNode verbinden
        while (correspondingOrNode.getParentCount() > 0){
            parent = correspondingOrNode.getParentAt(0);
            // The loop ends only because replaceChildNode takes the OR node out of that parent's
            // parent list. Each pass moves one parent over to xorNode.
            parent.replaceChildNode(correspondingOrNode, xorNode, -1);
        }
        
        // alles nicht mehr benötigte aus 'nodes' rausnehmen
        nodes.remove(this.getCorrespondingNode(andNode1));
        nodes.remove(this.getCorrespondingNode(andNode2));
        nodes.remove(this.getCorrespondingNode(orNode));
        
        // notNode1 und notNode2 rausnehmen, falls nicht mehr gebraucht
        BooleanExpressionNode correspondingNotNode1 = this.getCorrespondingNode(notNode1);
        // The NOT node is dropped only if its single parent is the matched AND. If it is used
        // elsewhere, it keeps its child and stays in nodes.
        if (correspondingNotNode1.getParentCount() == 1){
            //Aus notNode1 muß xorInput2 rausgelöscht werden
            correspondingNotNode1.removeChildNode(xorInput2);
            // dann die Neue notNode1 aus 'nodes' rausnehmen
            nodes.remove(correspondingNotNode1);
        }
        
        BooleanExpressionNode correspondingNotNode2 = this.getCorrespondingNode(notNode2);
        if (correspondingNotNode2.getParentCount() == 1){
            //Aus notNode2 muß xorInput1 rausgelöscht werden
            correspondingNotNode2.removeChildNode(xorInput1);
            // dann die Neue notNode2 aus 'nodes' rausnehmen
            nodes.remove(correspondingNotNode2);
        }
    }
    
}
