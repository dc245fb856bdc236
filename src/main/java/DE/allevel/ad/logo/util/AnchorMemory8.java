package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo;

/**
 *
 * Der Katastrophen AnchorMemory
 */
public class AnchorMemory8 extends ProgramMemory8
{
    /** Speichert den Index der Ankernr, die dem ersten Anker entspricht */
    int fFirstOpcode = 0;

    /**
     * Constructor ohne Parameter
     */
    protected AnchorMemory8() 
    {
        //Nur für abgeleiteten Memory 
    }

    /**
     * Constructor mit Größe. Die Größe muss entsprechen
     * mit der Anzahl der Elemente in i.
     * <br><b>Post:</b> <code>length == size</code><br>
     * @param offsetAdresse Die Adresse, ab der der Memory belegt ist
     * @param pMemorySize Die gewünschte Größe
     * @param pFirstOpcode Der Index des ersten Ankers
     * @exception IllegalArgumentException Wenn <code>size < 0</code>.
     */
    public AnchorMemory8(int offsetAdresse, int pMemorySize, int pFirstOpcode) throws IllegalArgumentException
    {
        // Each line is 5 bytes. createBlocks treats byte 0 as no anchor and bytes 1 to 4 as anchor
        // slots, so memorySize*5 entries cover the highest slot index 4*memorySize.
        super("Anker Q1...Qi", offsetAdresse, pMemorySize, 5);
        fBlockObjArr = new Block[pMemorySize*5];
        fFirstOpcode = pFirstOpcode;
    }

    /**
     * Constructor mit Größe. Die Größe muss entsprechen
     * mit der Anzahl der Elemente in i.
     * <br><b>Post:</b> <code>length == size</code><br>
     * @param pName The name representing the memory
     * @param offsetAdresse Die Adresse, ab der der Memory belegt ist
     * @param pMemorySize Die gewünschte Größe
     * @param pFirstOpcode Der Index des ersten Ankers
     * @exception IllegalArgumentException Wenn <code>size < 0</code>.
     */
    public AnchorMemory8(String pName, int offsetAdresse, int pMemorySize, int pFirstOpcode) throws IllegalArgumentException
    {
        super(pName, offsetAdresse, pMemorySize, 5);
        fBlockObjArr = new Block[pMemorySize*5];
        fFirstOpcode = pFirstOpcode;
    }


    /**
     * Analysiert den Inhalt des Memory und setzt
     * die vorhandenen Blöcke.
     * Dadurch ist dann ein Programm aufgebaut, das
     * intern noch keine Verbindungen hat.
     *
     * @param ww Enthält den neuen Schaltplan
     * @param pCompiler Hilfscompiler für die Erzeugung von Blöcken
     */
    @Override
    public void createBlocks(WiringDiagram ww, CompilerFromLogo pCompiler)
    {
        int blockOffset = 0;
        int blockSize = getBlockSize();
        int ankerNumber = 0;
        int ankerLine[];

        // Walks fMemory one line (block) at a time.
        MemoryEnumeration e = new MemoryEnumeration(fMemory);

        int tempVal = 0;

        //durch alle Anker iterieren
        while (e.hasMoreElements())
        {
            //eine Anker-Zeile fuer die Ankernummern holen
            ankerLine = e.nextBlock();

            //einen nicht referenzierten Anker ueberspringen
            for (int ii = 1; ii < blockSize; ii++)
            {
                try
                {
                    // The loop starts at 1, so byte 0 of a line is never taken as an anchor.
                    if (CompilerFromLogo.isReference(ankerLine[ii]))
                    {
                        //An dieser Stelle steht ein Anker
                        //Der Blockindex fuer den Anker genau um eins Niedriger als die Ankerindex
                        ankerNumber = blockOffset ;
                        // Slots are numbered consecutively across lines because blockOffset grows
                        // by blockSize-1 per line: line 0 gives 1..4, line 1 gives 5..8.
                        ankerNumber += ii ;

                        //Anker-Block betimmen
                        //ankerNummer-1 als Verweis auf den Anker
                        tempVal = fFirstOpcode + ankerNumber - 1;
                        // The diagram's hardware must be a Logo.
                        fBlockObjArr[ankerNumber] =  ww.createBlock(tempVal, ((Logo)ww.getHardware()).calculateBlockNumber(tempVal));
                    }
                }
                catch (IllegalArgumentException e2)
                {
                    // A failed slot is logged and shown, its entry stays null, and the loop
                    // continues with the next slot.
                    Log.println(e2.getMessage());
                    new LogoError(e2.getMessage()).display();
                }
            }
            //Blocknummer auf die naechste Zeile setzen
            blockOffset += (blockSize - 1);
        }
    }

    /**
     * Returns the block at the given
     * position
     * @param   position Zeile im Memory
     * @param   index Spalte in der Zeile
     * @return liefert das Objekt an Position index
     * @exception   IllegalArgumentException    Wenn die Position ausserhalb liegt.
     */
    @Override
    public Block getBlock(int position, int index) throws IllegalArgumentException
    {
        // The index is position*(blockSize-1)+index, matching createBlocks: position 1, index 2
        // reads entry 6.
        Block retValue = null;
        try
        {
            // Position = line * blocksize/line + index
            retValue = fBlockObjArr[position * (getBlockSize() - 1) + index ];
        }
        catch (IndexOutOfBoundsException ex)
        {
            String t = "";
            // An empty array gets its own message instead of the line/length one.
            if (fBlockObjArr.length == 0)
            {
                t = Language.getString("error.util.anchorMemory.block", "No Blocks created");
            }
            else
            {
                t  = Language.getString("error.util.anchorMemory.line", "LineNumber");
                t += position;
                t += Language.getString("error.util.anchorMemory.greater", "is greater than");
                t += fBlockObjArr.length;
            }
            throw new IllegalArgumentException(t);
        }

        return retValue;
    }

    /**
     * Liefert immer 0.
     * @param p In der KatAnker. keine Verwendung
     * @return 0
     */
    @Override
    public int getInputNumber(int p)
    {
        // Always 0, whatever p is.
        return 0;
    }

    /**
     * Liefert die Anzahl der Inputs bis zum Block[p][i]
     * @param p Position im Array
     * @param i Entspricht der Anzahl der im Array vorher vorhandenen Elementen
     * @return liefert die Anzahl der Inputs bis
     */
    public int getInputNumber(int p, int i)
    {
        // i is ignored. The result is the number of anchor slots on the lines before p: p 3 gives
        // 12.
        return p * (getBlockSize()- 1);
    }


    /**
     * MUSS SPEZIALISIERUNG ENTHALTEN!
     * Initialisiert den Memory.
     */
    @Override
    public Memory init()
    {
        //initialisiere mit dem Default-Wert des Adressbereichs
        init(255);
        //Jeden Wert einzeln setzen
        int max = size();
        for (int idx = 0; idx < max; idx++)
        {
            // Byte 0 of every line becomes 128; the other bytes keep 255.
            put(idx,0,128);
        }
        // Resets both cursors so writing starts again at line 0, byte 0.
        fBlockIndex = 0;
        fByteIndex  = 0;
        return this;
    }

}
