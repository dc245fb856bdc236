/*
 * Fills a block's parameter input with a BlockParameter that adds no fields of its own; both
 * constructors defer to the superclass.
 */
package DE.allevel.ad.logo.model;

/**
 * Placeholder parameter of a block input that carries no data of its own: it occupies a
 * parameter input, but nothing of it is written to or read from the device.
 */
public class PseudoParameter extends BlockParameter {
	static final long serialVersionUID = 1L;

	public PseudoParameter() {
	}

	public PseudoParameter(Block owner) {
		super(owner);
	}
}
