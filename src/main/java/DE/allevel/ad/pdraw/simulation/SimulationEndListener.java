/*
 * A single callback without arguments, so an implementer must fetch any state it needs by itself.
 */
package DE.allevel.ad.pdraw.simulation;

/**
 * Notified when the simulation is switched off.
 */
public interface SimulationEndListener {

	void simulationDeactivated();
}
