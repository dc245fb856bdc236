package DE.allevel.ad.logo.util;

/** 
 * class Memory8
 * Hier wird der Speicher einer LOGO!Baustein Schaltung als Memory8 verwaltet.
 * Die Memory-Klasse abstrahiert den Speicher und seine Verwaltung. 
 * Sie schützt auf der einen Seite die Speicherstruktur vor unkontrolliertem Zugriff und 
 * bietet umgekehrt eine komfortable Speicherverwaltung.
 */
public class Memory8 extends Memory
{
/**
 * Leaves fMemory null, as in Memory().
 */
public Memory8()
{
   super();
}
/**
 * Memory8 constructor. Erzeugt ein Speicherfeld mit memorySize Blöcken der Breite blockSize.
 * @param memorySize int = Anzahl der Blöcke des Memory
 * @param blockSize int = Blockgröße des Memory
 * @exception IllegalArgumentException - if memorySize or blockSize is smaller than 1
 */
public Memory8(int memorySize, int blockSize) throws IllegalArgumentException
{
   // Adds nothing to Memory. The inherited init() fills with 0, unlike Memory16, which fills with
   // 255.
   super(memorySize, blockSize);
}
/**
 * Konstruktormethode für den Memory.
 * @param name java.lang.String
 * @param startAdresse int Transferstartadresse des Memory
 * @param memorySize int Anzahl der Blöcke des Memory
 * @param blockSize int Breite der Speicherblockzeile
 */
public Memory8(String name, int startAdresse, int memorySize, int blockSize)
{
    super(name, startAdresse, memorySize, blockSize);
}
}
