package DE.allevel.ad.logo.model;

import java.beans.PropertyChangeEvent;
import java.util.Hashtable;

/** This is the Event object for HardwareChangeListener. */
public class HardwareChangedEvent extends PropertyChangeEvent {

	/** Construct a HardwareChangedEvent.
	  @param source The Hardware that has been changed.
	  @param oldValue The Hardware configuration before the change.
	  @param newValue The Hardware configuration after the change. */
	public HardwareChangedEvent(Object source, Object oldValue, Object newValue) {
		// The property name is fixed as "Hardware" when the whole configuration is replaced.
		super(source, "Hardware", oldValue, newValue);
	}

	/** Construct a HardwareChangedEvent.
	  @param source The Hardware that has been changed.
	  @param propertyName The name of the changed property if known (e.g. only the size has changed), else null.
	  @param oldValue The Hardware configuration before the change.
	  @param newValue The Hardware configuration after the change. */
	public HardwareChangedEvent(Object source, String propertyName, Object oldValue, Object newValue)	{
		super(source, propertyName, oldValue, newValue);
	}

	/** Change the source. This may be necessary, if the HardwareChangedEvent instance should be reused
	  for different sources. */
	public void setSource(Object newSource) {
		// source is the protected field of java.util.EventObject. Assigning it lets one instance
		// be reused for several sources.
		source = newSource;
	}

	/** Return a string representation. */
	public String toString()	{
		return new StringBuilder().append("HardwareChangedEvent:\nSource: ").append(source).append("\n")
				.append("OldHardware: ").append(getOldValue()).append("\n")
				.append("NewHardware: ").append(getNewValue()).toString();
	}

	/** Get dictionary containing the substituted terminal blocks (Hashtable with the key being the old
	  block and the new block as the element). 
	  @return Hashtable with Block as Key and Block as Value. */
	public Hashtable getSubstitutedBlocksDictionary() {
		// Created lazily with an initial capacity of 10, so an event without substitutions never
		// allocates one. Callers fill the returned table directly, and Hashtable rejects null keys
		// and values.
		if (fSubstitutedBlocksDictionary == null) {
			fSubstitutedBlocksDictionary = new Hashtable(10);
		}
		return fSubstitutedBlocksDictionary;
	}

	/** The dictionary of the substituted terminal blocks. The values are the old
	  terminalBlocks (as key) and the substitute for the old terminal block (as 
	  element). */
	private Hashtable fSubstitutedBlocksDictionary;
}
