/*
 * Lazily created single registry that maps IP address strings to the simulation manager registered
 * under each one. Adding under an existing address replaces the earlier manager, and an unknown
 * address yields null. A null address or manager makes the Hashtable throw NullPointerException.
 */
package DE.allevel.ad.pdraw.simulation;

import java.util.Hashtable;

/**
 * Keeps the simulation managers taking part in a network simulation, keyed by IP address.
 */
public class NetworkSimulationManager
{
	private Hashtable fSimulationManagers = new Hashtable();
	private static NetworkSimulationManager instance;
	
	private NetworkSimulationManager()
	{
		
	}
	public static NetworkSimulationManager getInstance()
	{
		if(instance == null)
			instance = new NetworkSimulationManager();
		return instance;
	}
	public void addSimulationManager(String ip, SimulationManager simulationManager)
	{
		fSimulationManagers.put(ip, simulationManager);
	}
	public void removeSimulationManager(String ip)
	{
		fSimulationManagers.remove(ip);
	}
	public SimulationManager getSimulationManager(String ip)
	{
		return (SimulationManager)fSimulationManagers.get(ip);
	}
	public void clearSimulationManagers()
	{
		fSimulationManagers.clear();
	}
}
