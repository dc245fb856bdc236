package DE.allevel.ad.logo.model;

import java.util.Collection;

/**
 * Diese Schnittstelle muss ein Parameter implementieren, dessen Modus
 * umgeschaltet werden kann.
 */
public interface SwitchModeIfc {

	/////////////////////////////////////////////////////
	//	Konstanten
	/////////////////////////////////////////////////////
	int SWITCH = 0;
	/**
	 * The non-zero mode constants 1, 2, 4 and 8 are distinct single bits; SWITCH is 0.
	 */
	int ANALOGOUS = 0x04;
	
	/**
	 * Konstante für einen Taster als Schließer.
	 */
	public static final int KEY_NORMALLY_OPENED = 1;

	/**
	 * Konstante für einen Taster als Öffner.
	 */
	public static final int KEY_NORMALLY_CLOSED = 8;	

	int FREQUENCY = 0x02;

	/**
	 * Der Modus wurde umgeschaltet.
	 */
	void modeSwitched();

	/**
	 * @return die Eingangsblöcke
	 */
	Collection getInputBlocks();

	/**
	 * Liefert den Simulationsparameter für den Block.
	 */
	SimulationParameter getSimulationParameter(Block ib);

} // interface SwitchModeIfc
