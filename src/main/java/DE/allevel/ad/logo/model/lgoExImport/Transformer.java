package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.LogoHardwareFactory;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Legt die LOGO!Soft Comfort PrgInhalte so ab, dass sie in die Tabellen
 * geschrieben werden koennen.
 * 
 */

public class Transformer
{

    /**
     * Holds the soft program split into anchor, parameter and programme parts; the getters below
     * convert their op codes to Comfort encoding.
     */
    private PartsOfLgo fPOL = null;
    private PartsOfProgramm fPOProgramm = null;
    private CBlock[] fPossibleCBlocks = null;
    private Hardware fHardware = null;
    private PartsOfParameter fPOParameter = null;
    private PartsOfAnchor fPOAnchor = null;
    private CBlock[] fdCBlocks = new CBlock[20];

    public Transformer(PartsOfLgo aktuell)
    {
	fPOL = aktuell;
	// fPOL must be set first, because getPossibleCBlocks and getHardwareIDComfort both read the
	// hardware ID from it.
	fPOAnchor = fPOL.getAnchorObject();
	fPOParameter = fPOL.getParameterObject();
	fPOProgramm = fPOL.getProgrammObject();
	// The block list is built before fHardware is assigned, so getPossibleCBlocks looks up the
	// hardware on its own.
	fPossibleCBlocks = getPossibleCBlocks();
	fHardware = ((LogoHardwareFactory) HardwareFactory.getInstance())
		.getHardware(getHardwareIDComfort());
    }

    /**
     * @return das anchor Feld mit den Ankerpunkten in Comfortencoding
     */
    public int[] getAnchor()
    {
	// The result keeps the length and order of the soft array. Entries that no possible block
	// claims come out as 252.
	int[] ankerSoft = fPOAnchor.getAnchor();
	int[] ankerComfort = new int[ankerSoft.length];
	for (int i = 0; i < ankerSoft.length; i++)
	{
	    ankerComfort[i] = getComfortOPCode(ankerSoft[i]);
	}
	return ankerComfort;
    }

    /**
     * @return die OpCodes aller Anker in Comfortencoding
     */
    public int[] getAnchorsOpCodes()
    {
	int[] ankerSoft = fPOAnchor.getOpCodesOfAll();
	int[] ankerComfort = new int[ankerSoft.length];
	for (int i = 0; i < ankerSoft.length; i++)
	{
	    ankerComfort[i] = getComfortOPCode(ankerSoft[i]);
	}
	return ankerComfort;
    }

    /**
     * Liefert zu einer vorgegebenen SoftCode einen ComfortCode
     * 
     * @param softCode
     *            SoftCode des Code beim LOGO! Soft der vorn hier nach Comfort
     *            umgesetzt werden soll
     * @return der ComfortCode fuer den vorgegebenen SoftCode
     */
    public int getComfortOPCode(int softCode)
    {
	// 252 is the result when no possible block accepts the soft code, or when the lookup throws.
	int comfortCode = 252;
	// Soft codes above 64 are lines and are shifted by 1000, so 65 becomes 1065. isVerweis tests
	// for exactly this range.
	if (softCode > 64)
	{
	    // Sonderfall da es eine Leitung ist
	    comfortCode = softCode + 1000;
	}
	else
	{
	    // An ArrayIndexOutOfBoundsException raised during the lookup is swallowed, and the default
	    // 252 is kept.
	    try
	    {
		Hardware hw = fHardware;
		CBlock[] blocks = fPossibleCBlocks;
		// The index within the block family is computed once, before the search, because the
		// matching block needs it together with the hardware.
		int blocknummer = getNumberOfSoftCode(softCode);
		boolean gefunden = false;
		// The first block that accepts the code wins. Later blocks are not asked.
		for (int i = 0; !gefunden && i < blocks.length; i++)
		{
		    if (blocks[i].isRightSoftCode(softCode))
		    {
			comfortCode = blocks[i]
				.getComfortOPCode(hw, blocknummer);
			gefunden = true;
		    }
		}
	    }
	    catch (ArrayIndexOutOfBoundsException e)
	    {
		// Soft Konstante existieren nicht bei Comfort
		// Fehlende OPCodes werden ausgelassen
	    }
	}
	return comfortCode;
    }

    /**
     * Liefert die Anzahl der akuellen Blocks
     * 
     * @return Anzahl der Block in diesem File
     */
    public int getCountOfBlocks()
    {
	return fPOProgramm.getNumberOfProgLines();
    }

    /**
     * Liefert die Nummer der ersten Parameterzeile
     * 
     * @return Nummer der ersten Parameterzeile
     */
    public int getFirstParameterLineNumber()
    {
	// Only level 0 starts at 1095. Every other level, including negative ones, starts at 1121.
	if (whichInnovation() == 0)
	{
	    return 1095;
	}
	else
	{
	    return 1121;
	}
    }

    /**
     * Fordert die ID an wie sie bei LOGO!Soft Comfort behandelt wird
     * 
     * @return die HardwareID
     */
    public int getHardwareIDComfort()
    {
	// Only soft IDs 1, 2 and 6 are remapped. Every other ID passes through unchanged.
	int softHardwareID = fPOL.getHardwareID();
	if (softHardwareID == 1)
	{
	    // 12/24 RCE
	    return 0;
	}
	else if (softHardwareID == 2)
	{
	    // 24 RCE
	    return 1;
	}
	else if (softHardwareID == 6)
	{
	    // 230LC (Achtung SoftWert 6 / Comfort 3 (MA06) entfaellt)
	    return 7;
	}
	else
	{
	    return softHardwareID;
	}
    }

    /**
     * Liefert die IOPortComments an die Endpositionen der Kanaele
     * 
     * @return Hashtable mit IOPortKeys als key und den Kommentaren als Values
     */
    public Hashtable getIOPortComments()
    {
	return fPOL.getIOPortComments();
    }

    /**
     * Liefert die Laenge einer Parameterzeile
     * 
     * @return Laenge der ParameterZeile in Bytes
     */
    public int getLengthOfParameterLine()
    {
	return fPOParameter.getLengthOfParaLine();
    }

    /**
     * Liefert aus der aus den Zeilen vorgegebenen Nummer fuer den SoftCode
     * 
     * @param softCode
     *            Nummer der Zeile fuer den OpCode
     * @return die Nummer fuer den OpCode
     */
    protected int getNumberOfSoftCode(int softCode)
    {
	// A code outside every range below gives index 0, the same index as the first member of a
	// range.
	int numberOfBlock = 0;
	// Signalwahlschalter
	if (softCode > 1 && softCode < 8)
	{
	    // Example: 2 gives 0 and 7 gives 5.
	    numberOfBlock = softCode - 2;
	}
	// Taster
	else if (softCode > 40 && softCode < 47)
	{
	    // Buttons continue after the six selector switches, so 41 gives 6 and 46 gives 11.
	    numberOfBlock = softCode - 41 + 6;
	}
	// Treppenhausautomat und Wischrelais
	else if (softCode > 46 && softCode < 51)
	{
	    // Example: 47 gives 0 and 50 gives 3.
	    numberOfBlock = softCode - 47;
	}
	// Lichtszenenschalter
	else if (softCode > 7 && softCode < 12)
	{
	    numberOfBlock = softCode - 8;
	}
	// 230 MA::LS
	// Schwellwertschalter
	// Laufzeitschalter
	// Blinkrelay
	else if (softCode > 50 && softCode < 55)
	{
	    // Example: 51 gives 4 and 54 gives 7.
	    numberOfBlock = softCode - 51 + 4;
	}
	// 230 MA::LS
	// Ruhestromschalter
	// Impulsschalter
	else if (softCode > 54 && softCode < 59)
	{
	    numberOfBlock = softCode - 55;
	}
	// 230 MA::LS
	// Heizungsprogramm
	// Kaltlichtprogramm
	else if (softCode > 13 && softCode < 18)
	{
	    numberOfBlock = softCode - 14;
	}
	return numberOfBlock;
    }

    /**
     * Liefert die Parameter zu den Blocken als int Vector
     * 
     * @return die parameter als Vektor an int werten
     */
    public int[] getParameter()
    {
	return fPOParameter.getPara();
    }

    /**
     * Liefert die Parameter zu den Blocken als 2D int Vector
     * 
     * @return die parameter als 2D Vektor an int werten
     */
    public int[][] getParameter2()
    {
	return fPOParameter.getPara2();
    }

    /**
     * Liefert die moeglichen Bloecke der aktuellen Hardware
     * 
     * @return die Bloecke als Array
     */
    protected CBlock[] getPossibleCBlocks()
    {
	Hardware hw = ((LogoHardwareFactory) HardwareFactory.getInstance())
		.getHardware(getHardwareIDComfort());
	Vector[] blocksAndType = hw.getAvailableBlocks();
	int anzahl = 0;
	for (int i = 0; i < blocksAndType.length; i++)
	{
	    // The capacity counts only the blocks, leaving out the leading type entry of each vector.
	    anzahl += blocksAndType[i].size() - 1;
	}
	Vector blocks = new Vector(anzahl);
	for (int i = 0; i < blocksAndType.length; i++)
	{
	    // das erste Element ist der Typ, danach folgen die Bloecke
	    blocksAndType[i].get(0);
	    for (int d = 1; d < blocksAndType[i].size(); d++)
	    {
		blocks.addElement(blocksAndType[i].get(d));
	    }
	}

	ConvertWiringDiagram cwd = new ConvertWiringDiagram(blocks);
	return cwd.getAllCBlocks();
    }

    /**
     * Liefert die in den Bloecken benoetigten OpCodes als int Vector
     * 
     * @return OpCodes als int Vector
     */
    public int[] getProgOPCodes()
    {
	int[] progSoft = fPOProgramm.getOPCodes();
	int[] progComfort = new int[progSoft.length];
	for (int i = 0; i < progSoft.length; i++)
	{
	    progComfort[i] = getComfortOPCode(progSoft[i]);
	}
	return progComfort;
    }

    /**
     * Liefert die Programmeintraege zu den Blocken in einem int Vector
     * 
     * @return den linearisierten programmteil als int Vector
     */
    public int[] getProgramm()
    {
	int[] progSoft = fPOProgramm.getProgPart();
	int[] progComfort = new int[progSoft.length];
	for (int i = 0; i < progSoft.length; i++)
	{
	    progComfort[i] = getComfortOPCode(progSoft[i]);
	}
	return progComfort;
    }

    /**
     * Liefert die Programmeintraege zu den Blocken in einem 2D int Vector
     * 
     * @return den programmteil als 2D int Vector
     */
    public int[][] getProgramm2()
    {
	int[][] progSoft = fPOProgramm.getProgPart2();
	int spalten = 0;
	// An empty outer array gives a 0 by 0 result. Otherwise every row gets the width of the first
	// row.
	if (progSoft.length != 0)
	{
	    spalten = progSoft[0].length;
	}
	int[][] progComfort = new int[progSoft.length][spalten];
	for (int i = 0; i < progSoft.length; i++)
	{
	    for (int d = 0; d < progSoft[0].length; d++)
	    {
		progComfort[i][d] = getComfortOPCode(progSoft[i][d]);
	    }
	}
	return progComfort;
    }

    /**
     * Liefert die in den Bloecken benoetigten Anker als int Vector
     * 
     * @return Ankerpositionen als int Vector
     */
    public int[] getUsedAnchors()
    {
	int[] ankerSoft = fPOAnchor.getOpCodes();
	int[] ankerComfort = new int[ankerSoft.length];
	for (int i = 0; i < ankerSoft.length; i++)
	{
	    ankerComfort[i] = getComfortOPCode(ankerSoft[i]);
	}
	return ankerComfort;
    }

    /**
     * Prueft ob es sich um einen Anker oder Link handelt
     * 
     * @return wenn es Anker oder Link ist wird true zurueckgegeben
     */
    public boolean isAnchor(int opcode)
    {
	// The bounds are exclusive: anchors are 216 to 223 and links are 236 to 238.
	if (opcode > 215 && opcode < 224)
	{
	    // Anker
	    return true;
	}
	else if (opcode > 235 && opcode < 239)
	{
	    // Link
	    return true;
	}
	return false;
    }

    /**
     * Prueft ob es sich um einen Analogeingang handelt. Dieses Feld wird bei
     * der Konvertierung der Daten benoetigt um das Wiringdiagramm richtig zu
     * linearisieren.
     * 
     * @return wenn es ein Analogeingang ist wird true zurueckgegeben
     */
    public boolean isAsi(int opcode)
    {
	// The first range is 212 to 215 exclusive of its bounds. The second range, 236 to 239,
	// includes both ends.
	if (opcode > 211 && opcode < 216)
	{
	    return true;
	}
	else if (opcode >= 236 && opcode <= 239)
	{
	    return true;
	}
	return false;
    }

    /**
     * Prueft ob es sich um einen Eingang handelt
     * 
     * @return wenn es ein Eingang ist wird true zurueckgegeben
     */
    public boolean isInput(int opcode)
    {
	// Digital inputs are 192 to 203 and analog inputs are 212 to 215. The analog range is also
	// accepted by isAsi.
	if (opcode > 191 && opcode < 204)
	{
	    // digitale Eingaenge
	    return true;
	}
	else if (opcode > 211 && opcode < 216)
	{
	    // analoge Eingaenge
	    return true;
	}
	return false;
    }

    /**
     * Prueft ob die Position ein Eingang ist
     * <ul>
     * <li><b>Param: </b> zeile Zeilennummer fuer die gefragt wird</li>
     * <br>
     * <li><b>Return: </b> wenn die Zeile ein Eingang ist wird true
     * zurueckgegeben</li>
     * </ul>
     */
    public boolean isInputPosition(int zeile)
    {
	// This reads the raw soft hardware ID, not the Comfort mapping from getHardwareIDComfort.
	int hard = fPOL.getHardwareID();
	// Row 0 is never an input position. Row 1 is one only for hardware 0.
	if (zeile > 1)
	{
	    // Eingangszeilen
	    return true;
	}
	else if (hard == 0 && zeile == 1)
	{
	    // bei der 12/24RC Basis ist die Zeile 1 eine EA-Zeile
	    return true;
	}
	return false;
    }

    /**
     * Prueft ob die Portkommentare in der Datei vorhanden sind
     */
    public boolean isIOPortCommentsAvailable()
    {
	return fPOL.isIOPortCommentsAvailable();
    }

    /**
     * Prueft ob es sich um einen Merker handelt
     * 
     * @return wenn es ein Merker ist, wird true zurueckgegeben
     */
    public boolean isMarker(int opcode)
    {
	if (opcode >= 224 && opcode <= 227)
	{
	    return true;
	}
	return false;
    }

    /**
     * Prueft ob es sich um einen Ausgang handelt
     * 
     * @return wenn es ein Ausgang ist wird true zurueckgegeben
     */
    public boolean isOutput(int opcode)
    {
	// 216 to 223 also match isAnchor, and 236 to 239 also match isAsi, so callers testing several
	// kinds get several hits.
	if (opcode >= 216 && opcode <= 223)
	{
	    // digitale Ausgaenge
	    return true;
	}
	else if (opcode >= 236 && opcode <= 239)
	{
	    // analoge Ausgaenge
	    return true;
	}
	return false;
    }

    /**
     * Prueft ob es sich um einen Verknuepfungspunkt handelt
     * 
     * @return wenn es ein Verknuepfungspunkt ist wird true zurueckgegeben
     */
    public boolean isPegel(int opcode)
    {
	if (opcode == 253)
	{
	    return true;
	}
	else if (opcode == 254)
	{
	    return true;
	}
	return false;
    }

    /**
     * Prueft ob es sich um einen Pegelanschluss handelt
     * 
     * @return wenn es ein Verweispegelanschluss ist wird true zurueckgegeben
     */
    public boolean isVerweis(int opcode)
    {
	if (opcode > 1064)
	{
	    return true;
	}
	return false;
    }

    /**
     * Liefert welche Neuheit des LOGO!s verwendet wird
     * 
     * @return die Neuheitsstufe der Datei
     */
    public int whichInnovation()
    {
	return fPOL.whichInnovation();
    }
}
