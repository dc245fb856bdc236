/*
 * Base class for tree rewriting rules: a subclass builds a small template tree, marks its root
 * with setTemplateStartNode and implements replacePattern. matchesPattern clears the map of
 * template-to-real node pairs, then compares the real node against the template recursively. On
 * success, getCorrespondingNode yields the real node for each template node, and replacePattern
 * uses these to rebuild the tree. NodeMatchingInfo entries, keyed by template node, relax the type
 * or parent-count check for single template nodes.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

public abstract class NodePatternMatcher  {
    /**
     * Per-template-node flags. Both default to false, which gives the same strict matching as
     * having no info at all.
     */
    public static class NodeMatchingInfo {
        private boolean fMatchAnyType;
        public boolean fParentCountDoesntMatter;
        
        /**
         * Liefert true, wenn der Knotentyp eines Template-Knotens nicht mit dem des zu vergleichenden Knotens übereinstimmen muss.
         * @return Wert des Flags
         */
        public boolean getMatchAnyType() {
            return fMatchAnyType;
        }
        
        /**
         * @param matchAnyType The matchAnyType to set.
         */
        public void setMatchAnyType(boolean matchAnyType) {
            fMatchAnyType = matchAnyType;
        }
        
        /**
         * @return Returns the parentCountDoesntMatter.
         */
        public boolean getParentCountDoesntMatter() {
            return fParentCountDoesntMatter;
        }
        
        /**
         * @param parentCountDoesntMatter The parentCountDoesntMatter to set.
         */
        public void setParentCountDoesntMatter(boolean parentCountDoesntMatter) {
            fParentCountDoesntMatter = parentCountDoesntMatter;
        }
        
    }

    private BooleanExpressionNode fTemplateStartNode;
    private String fPatternName = "Pattern";
    
    /**
     * Maps each template node to the real node it matched; filled during comparison and read by
     * getCorrespondingNode.
     */
    private Hashtable fMatchedNodes = new Hashtable();
    private Hashtable fMatchingInfos = new Hashtable();
       

    public NodePatternMatcher() {}

    public NodePatternMatcher(String name) {
        this();
        fPatternName = name;
    }

    public boolean compareNodesBackwards(BooleanExpressionNode toCompareNode, BooleanExpressionNode templateNode) {
        NodeMatchingInfo matchingInfo = (NodeMatchingInfo) fMatchingInfos.get(templateNode);
        // Parent counts must be equal unless the template node's info sets
        // fParentCountDoesntMatter.
        if  (!(toCompareNode.getParentCount() == templateNode.getParentCount()) &&
            (matchingInfo == null || !matchingInfo.fParentCountDoesntMatter)) 
        {
            return false;
        }

        // A template node that is already paired, for example one reached twice, only matches the
        // very same real node again.
        if (fMatchedNodes.containsKey(templateNode)) {
            return fMatchedNodes.get(templateNode) == toCompareNode;
        }

        // The type check is skipped only when info exists and getMatchAnyType is true.
        if ((matchingInfo != null && !matchingInfo.getMatchAnyType()) || matchingInfo == null) {
            if (!toCompareNode.isSameType(templateNode)) {
                return false;
            }
        }
        
        // A template leaf matches whatever subtree hangs below the real node: in the NAND template
        // the AND leaf pairs with an AND node that has any number of inputs.
        if (templateNode.getChildCount() == 0) {
            fMatchedNodes.put(templateNode, toCompareNode);
            return true;
        }

        List templateChildren = new ArrayList(templateNode.getChildren());
        List toCompareChildren = new ArrayList(toCompareNode.getChildren());

        BooleanExpressionNode toCompareChild = null;
        BooleanExpressionNode templateChild = null;
        
        // Each template child claims the first remaining real child that matches, and that child
        // is removed so it cannot serve two template children. A template child without a match
        // fails the whole comparison.
        while (!templateChildren.isEmpty()) {
            boolean rw = false;
            templateChild = (BooleanExpressionNode)templateChildren.get(0);  // removed below
            for (int i=0; i<toCompareChildren.size(); i++) {
                toCompareChild = (BooleanExpressionNode)toCompareChildren.get(i);
                if (compareNodesBackwards(toCompareChild, templateChild)) {
                    rw = true;
                    toCompareChildren.remove(toCompareChild);
                    break;
                }
            }
            
            if (rw == false)       // nicht gefunden
                return false;
            else 
                templateChildren.remove(templateChild);
        }
        
        // Real children left over mean the real node has more children than the template, which is
        // not a match.
        if (toCompareChildren.isEmpty()) {
            fMatchedNodes.put(templateNode, toCompareNode);
            return true;
        }
        else 
            return false;
    }

    protected boolean matchesPattern(BooleanExpressionNode toCompare, 
                                     BooleanExpressionNode templateNode) 
    {
        // Pairs from an earlier comparison are discarded so they cannot constrain this one.
        fMatchedNodes.clear();
        return compareNodesBackwards(toCompare, templateNode);
    }
    
    
    public void setMatchingInfo(BooleanExpressionNode node, NodeMatchingInfo matchingInfo) {
        fMatchingInfos.put(node, matchingInfo);
    }

    public String getPatternName() {
        return fPatternName;
    }

    public void setPatternName(String patternName) {
        fPatternName = patternName;
    }

    public BooleanExpressionNode getCorrespondingNode(BooleanExpressionNode templateNode) {
        if (fMatchedNodes.containsKey((Object)templateNode)) {
            return (BooleanExpressionNode) fMatchedNodes.get((Object) templateNode);
        } else {
            return null;
        }
    }

    public abstract void replacePattern(Collection nodes);

    public boolean matchesPattern(BooleanExpressionNode node) {
        if (getTemplateStartNode() == null) {
            throw new NullPointerException("No TemplateStartNode set for compare."); 
        }
        return matchesPattern(node, getTemplateStartNode());
    }

    public BooleanExpressionNode getTemplateStartNode() {
        return fTemplateStartNode;
    }

    public void setTemplateStartNode(BooleanExpressionNode templateStartNode) {
        fTemplateStartNode = templateStartNode;
    }
}
