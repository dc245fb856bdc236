/*
 * Holds a timestamp and a current tick value, and maps them to and from an 8-byte memory image
 * through Mem as two double words at offsets 0 and 4. Decoding must use the same offsets as
 * encoding, or the two fields swap.
 */
package DE.allevel.ad.logo.fw.mram81;

public class Tracetiming extends Entry {
	
	// Konstruktor
	public Tracetiming()  { // Konstruktor default
	}
	
	// Werte 
	private int Timestamp;
	private int CurTick;
	
	
	// set Methoden
	public void SetTimestamp(int QqData){
		Timestamp = QqData;
	}
	public void SetCurTick(int QqData){
		CurTick = QqData;
	}
	
	// get Methoden
	public int GetTimestamp(){
		return Timestamp;
	}
	public int GetCurTick(){
		return CurTick;
	}
	
	// Klasseninformationen
	static Class<?> GetClass(){
		try {
			return Class.forName("DE.allevel.ad.logo.fw.mram81.Tracetiming");
		} catch(ClassNotFoundException e){
			// A failed class lookup yields null, which GetCount then passes to Mem unchanged.
			return null;
		}
	}
	// Größe der Speicherbeschreibung
	public static int GetSize(){
		return 8;
	}
	// anzahl der Objekte der Klasse
	public static int GetCount(Mem aMem){
		return aMem.GetCount(GetClass());
	}
	
	// Mementos
	@Override
	void CompileIntoMemory( int aBaseAddress,  Mem aMem){
		aMem.PutDWord(aBaseAddress + 0, Timestamp);
		aMem.PutDWord(aBaseAddress + 4, CurTick);
	}
	@Override
	void DeCompileFromMemory( int aBaseAddress,  Mem aMem){
		Timestamp = aMem.LoadDWord(aBaseAddress + 0);
		CurTick = aMem.LoadDWord(aBaseAddress + 4);
	}
	
	
}
