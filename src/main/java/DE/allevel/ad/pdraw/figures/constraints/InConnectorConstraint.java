package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Figure;

/**
 * A ConnectorConstraint subclass that adds no behaviour. Both constructors simply delegate to the
 * matching parent constructor.
 */
public class InConnectorConstraint extends ConnectorConstraint {

	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

	public InConnectorConstraint() {
		super();
	}

	public InConnectorConstraint(Figure figure) {
		super(figure);
	}
}
