/*
 * Connector constraint for the left power rail whose read and write are both empty, so it stores
 * and restores no data, not even the inherited part; the two overrides must stay symmetric.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class LeftPowerRailConstraint extends ConnectorConstraint {
    public LeftPowerRailConstraint() {
        super();
    }
	
    public LeftPowerRailConstraint(Figure figure) {
        super(figure);
    }
    
    /**
     * @see CH.ifa.draw.framework.Figure#read(StorableInput)
     */
    public void read(StorableInput dr) throws IOException {}

    /**
     * @see CH.ifa.draw.framework.Figure#write(StorableOutput)
     */
    public void write(StorableOutput dw) {}

	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;
    
}
