package DE.allevel.ad.logo.util;

/**
 * Speicherklasse für den Transfer und das Speicherhalten des Parameterblocks
 * des LOGO!.
 */
public class ParameterMemory8 extends Memory8 {

	protected ParameterMemory8() {
	}

	/**
	 * Erzeugt eine neue Instanz der Klasse <code>ParameterMemory8</code>
	 * mit dem Namen "Parameter" und der Blockgröße 3.
	 *
	 * @param startAdresse die Adresse im LOGO! RAM, von der der Memory beginnen soll.
	 * @param memorySize die Größe des Mememory in Blöcken der Blockgröße
	 * @exception IllegalArgumentException wenn die Klasse nicht initialisiert werden konnte
	 * @see #ParameterMemory8(String, int, int)
	 * @see #ParameterMemory8(String, int, int, int)
	 */
	public ParameterMemory8( int startAdresse, int memorySize)
		throws IllegalArgumentException {
		// The fixed name and block size 3 are passed on, so every instance is built through the
		// four-argument constructor.
		this("Parameter", startAdresse, memorySize, 3);
	}
	/**
	 * Erzeugt eine neue Instanz der Klasse <code>ParameterMemory8</code>
	 * mit der Blockgröße 3.
	 * @param s der Name des Parameterblocks
	 * @param startAdresse die Adresse im LOGO! RAM, von der der Memory beginnen soll.
	 * @param memorySize die Größe des Mememory in Blöcken der Blockgröße
	 * @exception IllegalArgumentException wenn die Klasse nicht initialisiert werden konnte
	 */
	public ParameterMemory8(String s, int startAdresse, int memorySize)
		throws IllegalArgumentException {
		this(s, startAdresse, memorySize, 3);
	}

	/**
	 * Protected, so only subclasses and classes of this package can choose a block size other than
	 * 3.
	 */
	protected ParameterMemory8( String s, int startAdresse, int memorySize, int blockSize)
		throws IllegalArgumentException {
		super(s, startAdresse, memorySize, blockSize);
	}

	/**
	 * Gibt zurück, ob dieser Speicher für die Checksumme relevant ist.
	 * @return immer true.
	 */
	public boolean isChecksumRelevant() { return true; }
}
