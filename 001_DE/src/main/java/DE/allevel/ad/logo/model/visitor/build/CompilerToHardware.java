package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * Defines the interface for building a program in a Hardware.
 *  
 */
public  interface CompilerToHardware  {
    /**
     * Compile the wiring diagram.
     *  
     */
    public void compile(WiringDiagram wd, Hardware hw);
}
