package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.ProgramException;

/**
 * Implementations turn a hardware description into a WiringDiagram and may fail with
 * ProgramException.
 */
public interface CompilerFromHardware {
/**
 * Builds a WiringDiagram from the given hardware.
 */
public abstract WiringDiagram compile(Hardware hw) throws ProgramException;
}
