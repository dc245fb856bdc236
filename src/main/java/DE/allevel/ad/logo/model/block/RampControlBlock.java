package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.RampControlParameter;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * the class RampControlBlock represents the functionality of the function
 * block RampControl in LOGOSoft[Comfort].
 */

public class RampControlBlock extends SpecialBlock {
    static final long serialVersionUID = 0L;
    private int serializedDataVersion = 1;
    
    /**
	 * Create a new instance of this special function block.
	 */
	public RampControlBlock () {
	}
	public RampControlBlock (WiringDiagram wiringDiagram) {
		super (wiringDiagram);
	}
	
	 
    /**
     * calculate the resulting analog value of this block. 
     */
    public double calculateAnalogValue () {

        // Connectors 0 to 2 are En, Sel and St, in the order set by initInConnectors.
        boolean input0 = ((BinaryInBlockConnector) fInConnectors [0]).calculateBinaryValue ();
        boolean input1 = ((BinaryInBlockConnector) fInConnectors [1]).calculateBinaryValue ();
        boolean input2 = ((BinaryInBlockConnector) fInConnectors [2]).calculateBinaryValue ();
        return ((RampControlParameter) getParameter ()).getAnalogValue (input0, input1, input2);
    }
    
	/**
	 * create 4 new In-Connector: En, Sel, St, Par
	 */
	protected void initInConnectors () {
	    // calculateAnalogValue reads inputs by position, so this order must not change.
	    fInConnectors = new InBlockConnector [4];
	    fInConnectors [0] = new BinaryInBlockConnector (this, false, "En");
	    fInConnectors [1] = new BinaryInBlockConnector (this, false, "Sel");
	    fInConnectors [2] = new BinaryInBlockConnector (this, false, "St");
        String parameterName = "DE.allevel.ad.logo.model.RampControlParameter";
        fInConnectors [3] = new ParameterInBlockConnector (this, parameterName, "Par");
	}

    /**
	 * create 1 new Out-Connector: Q
	 */
	protected void initOutConnectors () {
	    // A single analog output, Q.
	    fOutConnectors = new OutBlockConnector[1];
	    fOutConnectors [0] = new AnalogOutBlockConnector (this);
		
	}

}
