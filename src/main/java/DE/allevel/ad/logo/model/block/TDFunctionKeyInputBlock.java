package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This class models the time dependent function key input 
 * block.
 */
public class TDFunctionKeyInputBlock extends InputBlock
{
    private static final long serialVersionUID = 4529168112232660299L;

    /**
     * default constructor
     */
    public TDFunctionKeyInputBlock()
    {
        super();
    }

    /**
     * standard constructor
     */
    public TDFunctionKeyInputBlock(WiringDiagram wiringDiagram)
    {
        super(wiringDiagram);
    }

    /**
     * returns a string with the prefix of the name
     */
    public String getNumberPrefix()
    {
        // Prefix used when building the block's displayed name.
        return "F";
    }
    
    /**
     * returns the type of the block as a static integer number
     */
    public int getNumberType()
    {
        // Type number identifying this block kind. It must stay distinct from the numbers of the
        // other block kinds.
        return 21;
    }
    
    
   
    /**
     * Returns the simulation parameter, created on first use
     * with the values 1 and 0.
     */
    public SimulationParameter getSimulationParameter()
    {
        // Created on first use and cached, so later calls return the same instance and keep its
        // settings.
        if (fSimulationParameter == null)
            fSimulationParameter = new InputSimulationParameter(this, 1, 0);
        return fSimulationParameter;
    }
}
