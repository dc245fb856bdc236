/*
 * Input half of a cut connection line, passing its in-block connector up to the enclosing cut
 * connection.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Figure;

public class InputLineConstraint extends CuttedConnectionLineConstraint {

	/**
	 * Only a link to an InConnectorConstraint reports the inherited connector, and the container
	 * must be a CuttedConnectionConstraint or the cast fails.
	 */
	public void addLink(FigureConstraint neighbour) {
		super.addLink(neighbour);
		//special case: notify container about connectors to be connected
		if((neighbour instanceof InConnectorConstraint)
				&& (container != null) )
		{
			((CuttedConnectionConstraint)container).connectWithInput(inBlockConnector);
		}
		
	}
	public InputLineConstraint() {
        super();
    }
	
    public InputLineConstraint(Figure figure) {
        super(figure);
    }
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

}
