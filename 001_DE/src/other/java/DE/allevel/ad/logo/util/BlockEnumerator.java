package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.block.OutputBlock;

import java.util.NoSuchElementException;
import java.util.Vector;

 /**
 * Diese Klasse enumeriert die Bloecke einer Bloecktiefe.
 * Ist fBlocksUnique gesetzt, wird jeder Block nur einmal enumeriert.
 */
public class BlockEnumerator implements BlockEnumeration
{
    /**
     * Größe des Stacks
     */
    protected static final int STACK_SIZE = 200;

    /**
     * Sollen Bloecke nur einmal enumeriert werden,
     * selbst dann wenn sie an mehreren Pfaden haengen.
     */
    protected boolean fBlocksUnique = true;

    /**
     * Aktuelle Zeilennummer.
     */
    protected int fRow = 1;

    /**
     * Gibt an, dass gleich eine neue Zeile erstellt wird
     */
    protected boolean fNewRow = false;

    /**
     * Aktuelle Spaltennummer.
     */
    protected int fColumn = 0;

    /**
     * Die maximale Spalte die benutzt wird
     */
    protected int fMaxColumn = 0;

    /**
     * Merkt sich die Bloecke die schon referenziert wurden.
     */
    protected Vector fProcessedBlocks = null;

    /**
     * Stack, in dem ein gezaehlt wird, wie viele
     * Bloecke folgen.
     */
    protected int[] fProcessedBlocksStackSize = new int[STACK_SIZE];

    /**
     * Pfad der eindeutig den aktuellen Block beschreibt.
     */
    protected Vector fBlocksInUse = new Vector(STACK_SIZE);

    /**
     * Anzahl-Inputs auf denen zur Zeit der Block haengt.
     */
    protected int[] fBlocksInUseInputNumber = new int[STACK_SIZE];

    /**
     * Aktuell bearbeiteter block
     */
    protected Block fActBlock = null;

    /**
     * Aktuell bearbeiteter Eingangsconnector
     */
    protected InBlockConnector fActInBlockConnector = null;

    /**
     * Naechster Eingangsconnector
     */
    protected InBlockConnector fNextInBlockConnector = null;


/**
 * Construct -- Konstruktor
 *
 * @param   b   Block der zu enumerieren ist
 * @param   j   Bloecke nur einmal enumerieren
 */
public BlockEnumerator(Block b, boolean j) {
    // The walk starts at b and runs depth-first backwards through each block's linked inputs;
    // fBlocksInUse holds the current path from b.
    fBlocksUnique = j;
    fActBlock = b;

    fProcessedBlocks = new Vector(STACK_SIZE);

    // Pushes b as the path root with no input visited yet. It is also the first entry in
    // fProcessedBlocks.
    addInternalBlock(b, false);

    // Stackarray mit 1 vorloaden
    int i = fProcessedBlocksStackSize.length;
    // Every slot starts at 1, so a block with nothing behind it counts as depth 1.
    while (i-- > 0)
    {
      fProcessedBlocksStackSize[i] = 1;
    }
}

/**
 *  Diese Methode fuegt das Objekt wie ein Push in den
 *  Stack ein.
 *
 * @param    o   Das einzufuegende Objekt
 * @param    obe Endblock, in dessen Eingaenge nicht abgetaucht wird
 */
protected void addInternalBlock(Block o, boolean obe)
{
   //Block in List einfuegen
   fBlocksInUse.addElement(o);

   //Anzahl der Eintraege im Stack bestimmen
   int i = fBlocksInUse.size();

   //Zusatztest, falls mehr als 1 Element im Array steht.
   if (i > 1)
   {
       Block bb = null;

       //Das vorherige Element holen und nach dem Connector fragen,
       //der an der Position in fBlocksInUseInputNumber[] steht
       bb = (Block)fBlocksInUse.elementAt(i - 2);
       // The parent's connector at its current input index links parent and new block. nextElement
       // reports it as the connector of this block.
       fNextInBlockConnector = bb.getInConnector(fBlocksInUseInputNumber[i -2]);

       //Grosse des Zahlenarrays, dass die Inputpositionen aufnehmen kann, anpassen
       if (i > fBlocksInUseInputNumber.length)
       {
           // Grows 20 past the needed size; the old entries are copied over.
           int[] ii = new int[i + 20];

           //und jetzt werden die bereits vorhandenen Elemente uebertragen
           System.arraycopy(fBlocksInUseInputNumber, 0, ii, 0, fBlocksInUseInputNumber.length);
           fBlocksInUseInputNumber = ii;
       }
   }

   // 9999 keeps nextInternalBlock's input loop from running, so an end block is returned but its
   // inputs are never followed. -1 makes input 0 the first one checked.
   if (obe)
   {
       //Positioniere aktuellen pointer auf den letzten Input
       //Damit wird erreicht, dass nicht nochmals in die naechste Blockebene abgetaucht wird
       fBlocksInUseInputNumber[i - 1] = 9999;
   }
   else 
   {
       fBlocksInUseInputNumber[i - 1] = -1;
   }

   //aktuellen Block setzen
   fActBlock = o;

   //wenn das Element noch nicht im Enumerierten eingetragen ist
   if (!fProcessedBlocks.contains(o))
   {
       // Each block appears here once. Its index here is also its index in
       // fProcessedBlocksStackSize.
       fProcessedBlocks.addElement(o);
   }
}

/**
 *  Liefert den aktuellen Index fuer Spalten.
 *
 * @return   Aktueller Index
 */
public int getColumn() {
    return fColumn;
}

/**
 * Liefert diejenige Anzahl an Bloecken, die dem gerade geholten Block
 * noch folgen.
 *
 * @return Anzahl der noch im Stack folgenden Bloecke
 */
public int getCurrentStackDepth() {
    // Entry 0 belongs to the start block, because it is the first block added to fProcessedBlocks.
    return fProcessedBlocksStackSize[0];
}

/**
 * Liefert den Input-Connector, ueber den der letzte Block mit dem
 * aktuellen Block verbunden ist.
 * Liefert null, wenn dies der Anfangsblock ist.
 *
 * @return Input-Connector des vorletzten Blocks
 */
public InBlockConnector getInBlockConnector() {
    return fActInBlockConnector;
}

/**
 * Liefert die maximale Spalte, die die enumeration verwendet
 * <BR><b>Name:</b> getMaxColumn
 *
 * @return int -- die maximale Spalte
 */
public final int getMaxColumn()
{
 return fMaxColumn;
}

/**
 * Liefert den aktuellen Index fuer Zeilen.
 *
 * @return   Aktueller Index
 */
public int getRow() {
    return fRow;
}

/**
 *  Rückgabewert zeigt an, ob noch Elemente enumeriert werden koennen
 *
 * @return   True - Es sind noch Elemente vorhanden <br>
 *      False - Es sind keine weiteren Objekte vorhanden
 */
public boolean hasMoreElements()
{
    // fActBlock becomes null once nextInternalBlock finds nothing left on the path stack.
    return fActBlock != null;
}

/**
 * Nachdem der Pfad fertig enumeriert ist, wird der Zaehlerstack
 * vom Ende des Pfades mit enumerierter Bloecke nach oben gezogen.
 */
protected void modifyStackSize()
{
   //hole die Position des letzten Eintrags im Array mit den Blöcken
   int i = fBlocksInUse.size() - 1;
   // Propagates depths from the path's last block up to the root, each ancestor keeping at least
   // the leaf's value plus its distance. Example: path A-B-C with C at 1 makes B at least 2 and A
   // at least 3.
   boolean bb = true;
   Block b;

   int iStackDepth;
   int ii = 0;

   while (bb)
   {
       try
       {
           //Block aus dem Array holen
           b = (Block)fBlocksInUse.elementAt(i);

           //ermittle die Position des aktuellen Bloecks in der Verarbeitungstabelle
           ii = fProcessedBlocks.indexOf(b);

           //Wert aus dem Stack holen, der waagerecht gelesen wird
           iStackDepth = fProcessedBlocksStackSize[ii];

           //Gehe jetzt den Block-Array rueckwaerts
           for (int j = i; j >= 0; j--)
           {
               //Block aus dem Array holen
               b = (Block)fBlocksInUse.elementAt(j);

               //ermittle die Position des aktuellen Bloecke in der Verarbeitungstabelle
               ii = fProcessedBlocks.indexOf(b);

               //aktuellen Stack-Wert lesen
               if (fProcessedBlocksStackSize[ii] < iStackDepth)
               {
                   fProcessedBlocksStackSize[ii] = iStackDepth;
               }

               iStackDepth++;
           }

           // Reached only after a complete pass. Every path block was added to fProcessedBlocks on
           // push, so indexOf is never -1 here.
           bb = false;
       }
       catch (ArrayIndexOutOfBoundsException ae)
       {
           //Stackarray vergroessern und neue Eintraege mit 1 vorbelegen
           int iLen = fProcessedBlocksStackSize.length;
           // The index ran past the array (more distinct blocks than slots), so grow by 20, fill
           // with 1 and redo the pass. Raising to a maximum again gives the same result.
           int iStackArr[] = new int[iLen + 20];
           for (int ij = 0; ij < iLen; ij++)
           {
            iStackArr[ij] = fProcessedBlocksStackSize[ij];
            }
           for (int ik = iLen; ik < (iLen + 20); ik++) 
           {
              iStackArr[ik] = 1;
           }

           fProcessedBlocksStackSize = iStackArr;
       }
   }
}

/**
 *  Liefert das naechste Element, basierend auf den internen Bloecken.
 *
 * @return   Das aktuelle Element
 */
public Block nextBlock() throws NoSuchElementException {
    return (Block) nextElement();
}

/**
 *  Liefert das naechste Element der Enumeration.
 *
 * @return   Das aktuelle Element
 */
public Object nextElement() throws NoSuchElementException {
    //Wenn das aktuelle Element auf null steht, dann ist am Ende des Pfades angelangt!
    if (fActBlock == null)
    {
        // Called after hasMoreElements returned false.
        throw new NoSuchElementException();
    }

    //Aktuellen Connector fuer jetzt holen
    fActInBlockConnector = fNextInBlockConnector;

    //Neue Zeile?? Dann erhoehen wir die Zaehler hier an dieser Stelle
    if (fNewRow)
    {
        // A row is counted before the first block after a finished branch, not when the branch
        // ends.
        fRow++;
        fNewRow = false;
    }

    //Anzahl der Eintraege im Stack bestimmen
    fColumn = fBlocksInUse.size();

    //und Maximumindikator setzen
    if (fColumn > fMaxColumn)
    {
       // The column is the path depth, so the start block is column 1.
       fMaxColumn = fColumn;
    }

    //Rueckgabewert merken
    Object retObject = fActBlock;

    //naechsten Block holen; der Stack wird dabei angepasst
    nextInternalBlock();

    // The walk advances before returning, so hasMoreElements already reflects the next block.
    return retObject;
}


/**
 * Hole den naechsten Block der intern in Verwendung steht
 * und lege diesen direkt in der Block-Tabelle ab.
 */
protected void nextInternalBlock()
{
    int i;
    int ii;

    //Aktuelles Objekt auf null setzen
    fActBlock = null;

    Block b = null;

    i = fBlocksInUse.size() - 1;

    if (i < 0)
    {
       //es ist nichts mehr im Stack
       return;
    }

    //aktuellen Index aus dem Array holen
    ii = fBlocksInUseInputNumber[i];

    //fBlocksInUse ist ein Array aus referenzierten BLoecken.
    //fBlocksInUseInputNumber enthaelt die aktuelle Inputposition des Blocks.
    b = (Block)fBlocksInUse.elementAt(i);

    // Resumes after the input last followed for this block. Unconnected inputs are skipped.
    while (b.getInConnectorCount() > (ii + 1))
    {
        //die aktuelle Inputposition hochzaehlen
        ii++;

        //wenn ich noch nicht am Ende bin dann liegt da ein Inputconnector drauf.
        InBlockConnector ic = b.getInConnector(ii);

        //Verbundenen Outputconnector vom Block holen
        OutBlockConnector oc = ic.getLinkedConnector();

        //nur wenn die Verbindung auch wirklich existiert koennen wir weiterschalten
        if (oc != null)
        {
           //aktuelle Programmposition gefunden eintragen
           fBlocksInUseInputNumber[i] = ii;

           //naechster Block
           Block ob = oc.getOwner();

           //wenn der Block noch nicht verarbeitet ist verwenden wir den
           if (!fProcessedBlocks.contains(ob))
           {
               //Ausgabebloecke werden als Endblock eingefuegt
               if(ob instanceof OutputBlock)
               {
                 // Output blocks are returned but never descended into.
                 addInternalBlock(ob, true);
               }
               else
               {
                 addInternalBlock(ob, false);
               }
               return;
           }

           //Wenn Bloecke mehrfach enumeriert werden, ist processed uninteressant.
           if (!fBlocksUnique)
           {
               // A block already seen is returned again only as an end block, so its inputs are
               // not walked a second time.
               addInternalBlock(ob, true);
               return;
           }
        }
    }

    //alle Inputs abgearbeitet, dann zurueck zum letzten
    if (b.getInConnectorCount() <= (ii + 1))
    {
       // With every input used, the block leaves the path and the walk continues at its parent.
       removeInternalBlock();
    }
}

/**
 * Entferne des letzte Element das in Bearbeitung war vom Stack
 */
protected void removeInternalBlock()
{
    //aktuelle Position holen
    int i = fBlocksInUse.size() - 1;

    Block b = null;

    b = (Block)fBlocksInUse.elementAt(i);

    //nur wenn der gleiche ist wollen wir dann das Zeilenflag setzen
    if (b.equals(fProcessedBlocks.elementAt(fProcessedBlocks.size() - 1)))
    {
        // A row ends only when the popped block is the most recently added new block, the tip of a
        // fresh branch; popping its ancestors after it starts no more rows. Depths are propagated
        // next, while the block is still on the path.
        fNewRow = true;
    }

    //Programmstackgroesse dem Erzeugerarray uebergeben
    modifyStackSize();

    //Vertikaler Pfad endet hier, deshalb kommt das Objekt weg.
    fBlocksInUse.removeElementAt(i);

    //mit dem vorherigen Block weitermachen
    nextInternalBlock();
}
}
