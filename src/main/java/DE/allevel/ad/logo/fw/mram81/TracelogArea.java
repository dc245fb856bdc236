/*
 * Holds a block of 200 trace entries plus a marker, and maps them to and from a memory image
 * through Mem. The entries fill bytes 0 to 5599 at 28 bytes each. The marker follows as a word at
 * offset 5600, which gives the total size of 5602.
 */
package DE.allevel.ad.logo.fw.mram81;

public class TracelogArea extends Entry {
	
	// Konstruktor
	public TracelogArea()  { // Konstruktor default
	    // The array starts with 200 null slots; no Tracedata objects are created here.
	    aTraceData = new  Tracedata[200];
	}
	
	// Werte 
	private Tracedata aTraceData[];// 200 Trace-Eintraege
	private int Marker;
	
	
	// set Methoden
	public void SetaTraceData(Tracedata QqData[]){
		aTraceData = QqData;
	}
	public void SetMarker(int QqData){
		Marker = QqData;
	}
	
	// get Methoden
	public Tracedata[] GetaTraceData(){
		return aTraceData;
	}
	public int GetMarker(){
		return Marker;
	}
	
	// Klasseninformationen
	static Class<?> GetClass(){
		try {
			return Class.forName("DE.allevel.ad.logo.fw.mram81.TracelogArea");
		} catch(ClassNotFoundException e){
			return null;
		}
	}
	// Größe der Speicherbeschreibung
	public static int GetSize(){
		return 5602;
	}
	// anzahl der Objekte der Klasse
	public static int GetCount(Mem aMem){
		return aMem.GetCount(GetClass());
	}
	
	// Mementos
	@Override
	void CompileIntoMemory( int aBaseAddress,  Mem aMem){
		aMem.PutEntries(aBaseAddress + 0, aTraceData, 28, 200);
		aMem.PutWord(aBaseAddress + 5600, Marker);
	}
	@Override
	void DeCompileFromMemory( int aBaseAddress,  Mem aMem){
		aTraceData = (Tracedata[]) aMem.LoadEntries(aBaseAddress + 0, Tracedata.GetClass(), 28, 200);
		Marker = aMem.LoadWord(aBaseAddress + 5600);
	}
	
	
}
