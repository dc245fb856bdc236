package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Figure;

/**
 * A ConnectionLineConstraint subclass that adds no behaviour. Both constructors pass straight to
 * the parent, and it has its own serialization fields.
 */
public class CuttedConnectionLineConstraint extends ConnectionLineConstraint {

	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

	public CuttedConnectionLineConstraint() {
	}

	public CuttedConnectionLineConstraint(Figure figure) {
		super(figure);
	}
}
