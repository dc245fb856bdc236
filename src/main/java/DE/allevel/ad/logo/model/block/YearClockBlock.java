/*
 * Models a special block with one parameter input connector whose binary output is the current
 * boolean value of its year clock parameter; it is marked as a left terminal.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.YearClockParameter;

public class YearClockBlock extends SpecialBlock {	
	static final long serialVersionUID = 1L;

    private int clockBlockSerializedDataVersion = 1;  
    
    public  YearClockBlock() {
	
	}
	
	public  YearClockBlock(WiringDiagram diagram) {
		super(diagram);
	}
	
		
	
	protected void initInConnectors() {
		fInConnectors = new InBlockConnector[1];
		String name =  "DE.allevel.ad.logo.model.YearClockParameter";
		// The class name here must name YearClockParameter, because calculateBinaryValue casts
		// getParameter() to that type.
		fInConnectors[0] = new  ParameterInBlockConnector(this,name,"No");
	}
	
	public final int getOpcode() {
  		return 46; 
	}

	protected int getDefaultOrder() {
		return 1000;
	}

	protected boolean calculateBinaryValue() {
		return ((YearClockParameter) getParameter()).getValue();
	}
	
	public boolean isLeftTerminal() {
		return true;
	}
}
