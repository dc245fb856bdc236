package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;

 /**
  * Diese Klasse verfolgt den Pfad durch den Schaltplan wie BlockEnumerator,
  * behandelt Merkerbloecke dabei aber nicht als Endbloecke.
  */
 public class BlockEnumeratorFullPath
   extends BlockEnumerator
 {

 /**
  * Construct -- Konstruktor
  *
  * @param   b   Block der zu enumerieren ist
  * @param   j   Bloecke nur einmal enumerieren
  */
 public
   BlockEnumeratorFullPath(Block b, boolean j)
 {
  // Same start state as BlockEnumerator.
  super(b,j);
 }

 /**
   * Diese Methode holt den naechsten Block im "vollstaendigen" Pfad.
   * Der Pfad ist der Weg durch den Schaltplan.
   */
 @Override
 protected void nextInternalBlock()
 {
   int i;
   int ii;

   //Aktuelle Blocknummer ungueltig setzen
   fActBlock = null;

   Block b = null;

   //Blockindex im Stack ermitteln
   i = fBlocksInUse.size()  - 1;

   if (i < 0)
   {
    //nichts mehr im Stack
    return;
   }

   //aktuellen Index aus dem Array holen
   ii = fBlocksInUseInputNumber[i];

   //Block kommt aus dem Array --> fBlocksInUseInputNumber zeigt auf die Position
   b = (Block)fBlocksInUse.elementAt(i);

   while (b.getInConnectorCount() > (ii + 1))
   {
    //die aktuelle Inputposition hochzaehlen
    ii++;

    //wenn ich noch nicht am Ende bin dann liegt da ein Inputconnector
    InBlockConnector ic = b.getInConnector(ii);

    //ankoppelten Outputconnector vom Block holen
    OutBlockConnector oc = ic.getLinkedConnector();

    if (oc != null)
    {
     //aktuelle Programmposition gefunden
     fBlocksInUseInputNumber[i] = ii;

     //jetzt den naechst hoeheren Block abholen
     Block ob = oc.getOwner();


     if(!fProcessedBlocks.contains(ob))
     {
      // This is the only difference from BlockEnumerator: marker blocks are output blocks, but
      // their inputs are still followed, so the path continues through them.
      if(ob instanceof OutputBlock && !(ob instanceof MarkerBlock))
      {
       //Ausgabebloecke (ausser Merkern) werden als Endblock eingefuegt
       addInternalBlock(ob, true);
      }
      else
      {
       addInternalBlock(ob, false);
      }
      return;
     }

     if (!fBlocksUnique)
     {
      // Already seen blocks are repeated only as end blocks, so their inputs are not walked again.
      addInternalBlock(ob,true);
      return;
     }
    }
   }

   //alle Inputs abgearbeitet, dann zurueck zum letzten
   if (b.getInConnectorCount() <= (ii + 1))
   {
    // With every input used, the block is popped and the walk goes back to its parent.
    removeInternalBlock();
   }
 }
}
