/*
 * Abstract base for visitors over blocks and in-block connectors: each default visit prints the
 * visited object when Global.debug is set and returns null, so subclasses override only the cases
 * they handle.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.util.Global;

/**
 * This abstract class represents a visitor on a composite.
 */
public abstract class Visitor {
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

	public void init() {
	}

	// Blocks
	public Object visit(Block block) {
		if (Global.debug)
			System.out.println("Default Visitable - " + block);
		return null;
	}

	// Connections
	public Object visit(InBlockConnector connector) {
		if (Global.debug)
			System.out.println("Default Visitable - " + connector);
		return null;
	}

}
