/*
 * Recognises an inverted output fed by a single AND node and rewrites it into a non-inverted
 * output fed by a NandNode that takes over the AND node's children.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import java.util.Collection;

public class NandPatternMatcher extends NodePatternMatcher {
    private AndNode andNode;
    private OutputNode outputNode;
    
    public NandPatternMatcher() {
        super ("Nand");
        outputNode = new OutputNode();
        outputNode.setInverted(true);

        andNode = new AndNode();
        outputNode.addChildNode(andNode);

        setTemplateStartNode(outputNode);
    }

    /**
     * Must follow a successful matchesPattern, since getCorrespondingNode returns null for
     * template nodes that were not paired. Children are taken from index 0 until none remain,
     * which keeps their order. The old AND node is also removed from the caller's collection.
     */
    public void replacePattern(Collection nodes) {
        NandNode newNandNode = new NandNode();

        BooleanExpressionNode correspondingAndNode = getCorrespondingNode(andNode);

        BooleanExpressionNode andChild = null;
        while (correspondingAndNode.getChildCount() > 0) {
            andChild = correspondingAndNode.getChildAt(0);
            correspondingAndNode.removeChildNode(andChild);
            newNandNode.addChildNode(andChild);
        }
        
        BooleanExpressionNode correspondingOutputNode = getCorrespondingNode(outputNode);
        correspondingOutputNode.setInverted(false);
        correspondingOutputNode.removeChildNode(correspondingAndNode);
        correspondingOutputNode.addChildNode(newNandNode);

        nodes.remove(correspondingAndNode);
    }
}
