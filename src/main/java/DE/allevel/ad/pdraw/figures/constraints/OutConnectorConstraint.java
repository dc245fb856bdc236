/*
 * Subclasses ConnectorConstraint without adding behaviour; its constructors only forward an
 * optional figure to the superclass.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Figure;

/**
 * Constraint for OutConnectorFigures
 * 
 */
public class OutConnectorConstraint extends ConnectorConstraint {

	static final long serialVersionUID = 1;
	private int serializedDataVersion = 1;

	/**
	 * Leaves the figure unset by relying on the implicit no-argument superclass constructor.
	 */
	public OutConnectorConstraint() {		
	}

	public OutConnectorConstraint(Figure aFigure) {
		super(aFigure);
	}
}
