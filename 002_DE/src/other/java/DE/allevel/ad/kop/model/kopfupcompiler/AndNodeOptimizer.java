/*
 * Merges duplicate AND nodes in a boolean expression graph. matchesPattern records the AND node it
 * is given. replacePattern then takes every other AND node with equal children in the same order,
 * reroutes its parents to the recorded node, and drops it from the collection. matchesPattern must
 * therefore run before replacePattern, and matchedNode is the state the two share.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * @see DE.allevel.ad.kop.model.kopfupcompiler.NodePatternMatcher
 */
public class AndNodeOptimizer extends NodePatternMatcher {
    /**
     * Set only by matchesPattern; it is the node that survives each merge.
     */
    private AndNode matchedNode;
    
    public AndNodeOptimizer() {
        super("AndNode");
        setTemplateStartNode(new AndNode());
    }
    
    public void replacePattern(Collection nodes) {
        // Nothing is merged unless the recorded node is still in the collection.
        if (!nodes.contains(matchedNode))
            return;
        
        // Iterating over a copy lets duplicates be removed from nodes inside the loop without
        // invalidating the iterator.
        Collection testNodes = new ArrayList(nodes);
        
        // every other and node with the same childs in the same order
        // is replaced by the matched node
        Iterator nodeIterator = testNodes.iterator();
        Object nodeObj;
        while (nodeIterator.hasNext()) {
            nodeObj = nodeIterator.next();
            if ((nodeObj instanceof AndNode) && (nodeObj != matchedNode)) {
                AndNode node = (AndNode) nodeObj;
                if (isAndNodeMatched(node)) {
                    replaceAndNode(node);
                    nodes.remove(node);
                }
            }
        }
    }
    
    private void replaceAndNode(AndNode node) {
        BooleanExpressionNode parent;
        // iterate backwards, replacing removes the parent from the node
        for (int index=node.getParentCount() - 1; index >= 0; index--) {
            parent = node.getParentAt(index);
            // Index -1 makes the parent look up the node's own position, so the replacement keeps
            // that slot; for example, children [X, dup, Y] become [X, matched, Y].
            parent.replaceChildNode(node, matchedNode, -1);
        }
    }
    
    private boolean isAndNodeMatched(AndNode node) {
        List childs = (List) matchedNode.getChildren();
        List testChilds = (List) node.getChildren();
        boolean isMatch;
        
        isMatch = true;
        
        // Children are compared by equals in order, so [A, B] against [A, B] matches while [B, A]
        // or [A, B, C] does not.
        if (childs.size() == testChilds.size()) {
            // now compare the childs
            for (int index = 0; index < childs.size(); index++) {
                Object child = childs.get(index);

                // Sizes must match, and each position must hold the same child in both lists.
                if (!child.equals(testChilds.get(index))) {
                    isMatch = false;
                    break;
                }
            }
        }
        else {
            isMatch = false;
        }
            
        return isMatch;
    }

    public boolean matchesPattern(BooleanExpressionNode node) {
        boolean isAndNode;
        
        isAndNode = node instanceof AndNode;
        if (isAndNode)
            matchedNode = (AndNode) node;
            
        return isAndNode;
    }

}
