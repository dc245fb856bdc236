package DE.allevel.ad.kop.model.kopfupcompiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** *KOP Pattern Optimierer für UND-Verbindungen
 * 
 **/

public class AndNodeOptimizer extends NodePatternMatcher {
	private AndNode matchedNode;
/**
 * AndNodeOptimizer Konstruktor
 *
 */
	public AndNodeOptimizer() {
		super("AndNode");
		setTemplateStartNode(new AndNode());
	}
/**
 * Replaces every other AND node with the same children by the matched node.
 *
 * @param nodes
 */
@Override
	public void replacePattern(Collection nodes) {
		// Only proceed when the node last accepted by matchesPattern is still in the collection;
		// it becomes the one shared replacement.
		if (!nodes.contains(matchedNode))
			return;
		// Iterate over a copy because matching nodes are removed from nodes inside the loop, which
		// would break iteration over the original collection.
		Collection testNodes = new ArrayList(nodes);
		for (Object nodeObj : testNodes) {
			if (nodeObj instanceof AndNode && nodeObj != matchedNode) {
				AndNode node = (AndNode) nodeObj;
				if (isAndNodeMatched(node)) {
					replaceAndNode(node);
					nodes.remove(node);
				}
			}
		}

	}

private void replaceAndNode(AndNode node) {
	for (int index = 0; index < node.getParentCount(); index++) {
		BooleanExpressionNode parent = node.getParentAt(index);
		parent.replaceChildNode(node, matchedNode, -1);
	}
}
/**
 * Checks whether the node has the same children in the same order as the matched node.
 *
 * @param node
 * @return
 */
private boolean isAndNodeMatched(AndNode node) {
	List childs = (List) matchedNode.getChildren();
	List testChilds = (List) node.getChildren();

	boolean isMatch = true;
	if (childs.size() == testChilds.size()) {

		for (int index = 0; index < childs.size(); index++) {
			// Children must be the identical objects at the same positions, so [a, b] against [b,
			// a] does not match.
			if (!(testChilds.contains(childs.get(index)))
					|| testChilds.get(index) != childs.get(index)) {
				isMatch = false;
				break;
			}
		}
	} else
		isMatch = false;

	return isMatch;
}

@Override
	public boolean matchesPattern(BooleanExpressionNode node) {
		boolean isAndNode = node instanceof AndNode;
		// A non-AND node leaves matchedNode unchanged, so the previously matched AND node stays in
		// effect.
		if (isAndNode)
			matchedNode = (AndNode) node;
		return isAndNode;
	}
}
