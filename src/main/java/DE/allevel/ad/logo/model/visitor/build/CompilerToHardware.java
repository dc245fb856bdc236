package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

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

    /**
     * Compile the layout of the view; false when it does not fit the hardware.
     */
    public boolean compileLayout(LogoDrawingView view, Hardware hw);
}
