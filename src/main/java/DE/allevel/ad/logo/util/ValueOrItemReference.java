package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.ParameterItem;

/**
 * Dieses Interface dienst dazu Parameter vom Typ int, bool, ... unterscheiden zu können, d.h. ihnen einen Wert direkt
 * zugewiesen bzw. ein Interface des Typs ParameterItem ?? Besser einschränken auf sinnvollen Wertebereich
 * Ein Interface-SOLL muss nicht unbedingt einem Boolean- oder int-Wert entsprechen, sondern 
 * besser auf begrenzten Wertebereich einschränken
 * Wann macht es Sinn, dass ein Parameter einem Interface=Soll gleichgesetzt werden soll und nicht direkt ein Wert angenommen wird??
 *	Realisierung mit Constraints denkbar
 * @see		    Interface Repräsentation, Ereignisbehnadlung, 
 *				der direkte Zugriff auf diesen Parameter
 *				kann erfolgen, indem eine Setz-Methode ähnlich setEnable aufgerufen wird
 *				(vgl. setEnable(Boolean enable))
 */
public interface ValueOrItemReference
{
	/**
	 * Tells which of the two forms in the type comment applies: a direct value, or a ParameterItem
	 * reference reached through getReference and set through setReference.
	 */
	public boolean isReference();
	
	/**
	 * Klassenvariable, die auf die Ablage der Interface-Referenz verweist
	 * @return			ausgelesene Referenz
	 */
	public ParameterItem getReference();
	
	/**
	 * Setzen der Interface-Referenz
	 * @param interfaceReference
	 */
	public void setReference(ParameterItem interfaceReference);

	/**
	 * Receives hardware change events. setParameter supplies the BlockParameter used when these
	 * events are handled.
	 */
	public void hardwareChanged(HardwareChangedEvent e);
	
	/**
	 * Setzen des Parameters des Parameters für die Behandlung von Ereignissen
	 * @param parameter
	 */
	public void setParameter(BlockParameter parameter);
	
	/**
	 * Auslesen des Soll- bzw. Defaultwert des Paramaters 
	 * @return			Auszulesender Wert
	 */
	public Object getDefaultDirectValue();
	
	/**
	 * Setzen des Soll- bzw. Defaultwertes des Parameter
	 * @return			Wert welcher als Default-Wert gesetzt werden soll
	 */
	public Object setDefaultDirectValue();
}
