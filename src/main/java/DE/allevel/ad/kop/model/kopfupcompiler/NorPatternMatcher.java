/*
 * Recognises an inverted output fed by a single OR node and rewrites it into a non-inverted output
 * fed by a NorNode that takes over the OR node's children.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import java.util.Collection;

public class NorPatternMatcher extends NodePatternMatcher {
    private BooleanExpressionNode orNode;
    private BooleanExpressionNode outputNode;
    
    public NorPatternMatcher() {
        super ("Nor");
        outputNode = new OutputNode();
        outputNode.setInverted(true);

        orNode = new OrNode();
        outputNode.addChildNode(orNode);
        // Both flags stay false, so the OR node is still matched by type and by parent count, just
        // as it would be without info.
        NodeMatchingInfo matchingInfo = new NodeMatchingInfo();
        setMatchingInfo(orNode, matchingInfo);
        setTemplateStartNode(outputNode);
    }

    /**
     * Requires a preceding successful matchesPattern. Children are moved from index 0 until none
     * remain, and the old OR node is removed from the collection.
     */
    public void replacePattern(Collection nodes) {
        NorNode newNorNode = new NorNode();

        BooleanExpressionNode correspondingOrNode = getCorrespondingNode(orNode);

        BooleanExpressionNode orChild = null;
        while (correspondingOrNode.getChildCount() > 0) {
            orChild = correspondingOrNode.getChildAt(0);
            correspondingOrNode.removeChildNode(orChild);
            newNorNode.addChildNode(orChild);
        }
        
        BooleanExpressionNode correspondingOutputNode = getCorrespondingNode(outputNode);
        correspondingOutputNode.setInverted(false);
        correspondingOutputNode.removeChildNode(correspondingOrNode);
        correspondingOutputNode.addChildNode(newNorNode);

        nodes.remove(correspondingOrNode);
    }
}
