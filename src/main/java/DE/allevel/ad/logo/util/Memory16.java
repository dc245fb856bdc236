package DE.allevel.ad.logo.util;

/**
 * Memory whose empty state is DEFAULT_VALUE (0xFF) instead of 0.
 */
public class Memory16 extends Memory
{
// --------------------------------------------------------------------
// Konstruktor ohne Parameter
// --------------------------------------------------------------------
public Memory16()
{
	super();
	return;
}
// --------------------------------------------------------------------
// Konstruktor für einen statischen Speicher
// aSize            - Größe des Speichers
// aBlockSize       - Anzahl Bytes im Block
// --------------------------------------------------------------------
public Memory16(int aSize, int aBlockSize) throws IllegalArgumentException
{
	super(aSize, aBlockSize);
	return;
}
// --------------------------------------------------------------------
// Konstruktor für einen statischen Speicher.
// aName            - Name des Speichers (nur zur Orientierung)
// startAdresse     - Adresse des Speichers im LogoBaustein
// aSize            - Größe des Speichers
// aBlockSize       - Anzahl Bytes im Block
// --------------------------------------------------------------------
public Memory16(String aName, int startAdresse, int aSize, int aBlockSize)
{
	super(aName, startAdresse, aSize, aBlockSize);
	return;
}
// --------------------------------------------------------------------
// Initialisiert alle Speicherzellen mit 0xFF.
// --------------------------------------------------------------------
public Memory init()
{
	// Fills with 0xFF, the value download(dt, true) and getFastDownloadBytesCount treat as empty,
	// so untouched bytes are skipped. The cursor is reset to the start.
	this.init(0xFF);
	fBlockIndex = 0;  // Adresszeiger auf den Anfang setzen
	fByteIndex  = 0; 
	return this;
}
}
