/*
 * Output half of a cut connection line, passing its out-block connector up to the enclosing cut
 * connection.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Figure;

public class OutputLineConstraint extends CuttedConnectionLineConstraint {

	/**
	 * Only a link to an OutConnectorConstraint reports the inherited connector, and the container
	 * must be a CuttedConnectionConstraint or the cast fails.
	 */
	public void addLink(FigureConstraint neighbour) {
		super.addLink(neighbour);
		//special case: notify container about connectors to be connected
		if((neighbour instanceof OutConnectorConstraint)
				&& (container != null) )
		{
			((CuttedConnectionConstraint)container).connectWithOutput(outBlockConnector);
			
		}
		
	}
	public OutputLineConstraint() {
        super();
    }
	
    public OutputLineConstraint(Figure figure) {
        super(figure);
    }
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

}
