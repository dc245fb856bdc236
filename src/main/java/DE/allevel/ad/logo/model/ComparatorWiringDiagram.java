/*
 * Compares two wiring diagrams block by block and records every difference it finds as a row in a
 * DifferenceTableModel. Each row pairs display texts with the objects on the source side and the
 * other side. compareTo pairs up the start blocks, and comparePath then walks each pair upstream
 * through their input connectors. Along the way, compareConnector reports differing negation and
 * differing links, and compareDifferentPath1 looks for the point where two diverging paths meet
 * again. At that point synchronisationPointFound compares the pair and collects the blocks not yet
 * compared, which putAdditionalBlocks reports as additional. All these methods share
 * fComparedBlocks, which keeps a block from being compared twice and ends recursion over looped
 * wiring.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.util.BlockEnumerator;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Link;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.udf.UDFBlock;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Compares the blocks of a source WiringDiagram with the blocks of another one.
 * The differences will be collected in a DifferenceTableModel.
 */

public class ComparatorWiringDiagram   {
  /**
   * Blocks already handled during comparison: source-side blocks, plus blocks enumerated at
   * synchronisation points. comparePath returns at once for a block found here. Nothing in this
   * class clears the list, so a second compareTo on the same instance skips blocks compared
   * before.
   */
  protected ArrayList fComparedBlocks = new ArrayList();;

  /**
   * Compare the blocks of the source list with the blocks of the other list.
   * The differences will be collected as rows in the DifferenceTableModel.
   * @param sourceBlockList List the start blocks of the original WiringDiagram
   * @param otherBlockList List the start blocks of the other WiringDiagram
   * @param model DifferenceTableModel collecting the differences
   */
  public void compareTo (List sourceBlockList, List otherBlockList, DifferenceTableModel model) {

    int countBlocks = sourceBlockList.size();
    // Works on a copy, so the removals below leave the caller's list untouched.
    otherBlockList = new ArrayList(otherBlockList);
    Block b, other;
    int index;

    for (int i = 0; i < countBlocks; i++) {
      b = (Block) sourceBlockList.get(i);

      // Util.indexOf decides which other block matches b. A matched block is removed afterwards,
      // so it cannot be paired with a second source block.
      index = Util.indexOf(otherBlockList,b);
      if (index > -1) {
        other = (Block) otherBlockList.get(index);
        comparePath(b, other, model);

       otherBlockList.remove(index);
      } else {
        // Rows hold three texts: the first names the item, the second is for the source side and
        // the third for the other side. They also hold a two-slot object array ordered source,
        // other. Here the other side is missing, so slot 1 is null.
        String[] str = {b.getNumberString(),"", Language.getString("compare.notFound","not found")};
        Object[] o = {b, null};
        model.add(str, o);
      }
    }

    // Whatever is left in the copy had no source partner, so it is reported with the source slot
    // null and the message in the source column.
    Iterator iter = otherBlockList.iterator();

    while (iter.hasNext()) {
      b = (Block) iter.next();

      String[] str = {b.getNumberString(),
                      Language.getString("compare.notFoundOrNoAnchor","not found or no anchor"),
                      ""};
      Object[] o = {null, b};
      model.add(str, o);
    }

  }

  private void comparePath (Block sourceBlock, Block destinationBlock, DifferenceTableModel model) {

   // Recording the block before comparing it stops the recursion through compareConnections when
   // wiring loops back to a block already visited.
   if (fComparedBlocks.contains(sourceBlock))
      return;

    fComparedBlocks.add(sourceBlock);

    boolean equal;

    equal = sourceBlock.compareTo(destinationBlock, model);

    // Connections are only followed when the blocks are equal or at least compatible. Otherwise
    // the difference reported by Block.compareTo ends this path.
    if (equal || sourceBlock.isCompatibel(destinationBlock))
      compareConnections(sourceBlock, destinationBlock, model);
  }

  /**
   * Compares the inputs of two blocks position by position and recurses upstream. Returns false
   * only when the input counts differ, and true otherwise, including the early exits below.
   */
  private boolean compareConnections (Block sourceBlock, Block destinationBlock, DifferenceTableModel model) {

    boolean result = true;
    List sourceConnector = sourceBlock.getAllInConnectors();
    List destinationConnetor;
    Block blockInPath,blockInPath2;

    InBlockConnector source,destination;


    /////  neccessary check with part/deputy block ///////////////////
    if (sourceBlock.getClass() == DeputyBlock.class &&
        destinationBlock.getClass() ==DeputyBlock.class) {

      // For two deputy blocks, only deputies whose parents have the same guid are followed
      // further. The parents themselves are compared once via Block.compareTo and recorded in
      // fComparedBlocks, without their connections being walked here.
      if (((DeputyBlock) sourceBlock).getParent().getGuid() !=
          ((DeputyBlock) destinationBlock).getParent().getGuid() ) {
        return true;
      } else if (!fComparedBlocks.contains(((DeputyBlock) sourceBlock).getParent())) {
        ((DeputyBlock) sourceBlock).getParent().compareTo(((DeputyBlock) destinationBlock).getParent(),model);
       fComparedBlocks.add(((DeputyBlock) sourceBlock).getParent());
      }

      // When both deputies are output deputies of their parents, the comparison stops here and
      // their inputs are not compared.
      if (((DeputyBlock) sourceBlock).getParent().getIndexOfOutputDeputy((DeputyBlock) sourceBlock) >= 0) {
        if (((DeputyBlock) destinationBlock).getParent().getIndexOfOutputDeputy((DeputyBlock) destinationBlock) >= 0) {
          return true;
        }
      }
    }
    /////////////////////////////////////////////////////////////////

    if (sourceConnector != null) {
      destinationConnetor = destinationBlock.getAllInConnectors();

      // With equal counts, every input is paired. Example: 3 source inputs and 2 destination
      // inputs give minimumIterations 2, maximumIterations 3 and bc the source list. That yields
      // one row naming source input index 2, with "not found" in the other-side column, and only
      // inputs 0 and 1 are then compared.
      int minimumIterations = sourceConnector.size();
      String diffMsg1 ="";
      String diffMsg2 ="";

      if (sourceConnector.size() != destinationConnetor.size()) {
        int maximumIterations;
        List bc;

        if (sourceConnector.size() < destinationConnetor.size()) {
          minimumIterations = sourceConnector.size();
          maximumIterations = destinationConnetor.size();
          bc = destinationConnetor;
          diffMsg1 = Language.getString("compare.notFound","not found");
        } else {
          minimumIterations = destinationConnetor.size();
          maximumIterations = sourceConnector.size();
          bc = sourceConnector;
          diffMsg2 = Language.getString("compare.notFound","not found");
        }

        StringBuffer buff = new StringBuffer();
        buff.append(sourceBlock.getLocalizedName(true)).append(" - ")
        .append(Language.getString("block.Input","Input")).append(" ");
        // Lists the names of the surplus inputs, with ", " before every name from the second one
        // on.
        for (int i = minimumIterations ; i < maximumIterations ;i++) {
          if (i > minimumIterations)
            buff.append(", ");
          buff.append(((InBlockConnector) bc.get(i)).getName());
        }

        String[] str = {buff.toString(),diffMsg1,diffMsg2};
        Object[] o = {sourceBlock,destinationBlock};
        model.add(str, o);
        result = false;
      }

      // Inputs are paired by their index in the two connector lists.
      for (int m = 0; m < minimumIterations; m++) {
        source = (InBlockConnector) sourceConnector.get(m);
        destination = (InBlockConnector) destinationConnetor.get(m);
        // haendle blocks afer connector comparison together
        // to get propper order in DifferenzTableModel

        ArrayList diffConnectors = compareConnector(source, destination,model);
        // Slots 2 and 3 hold the connectors whose owners are compared pairwise below. Slots 0 and
        // 1 hold the connectors linked on only one side.
        ArrayList sourceList = (ArrayList) diffConnectors.get(2);
        ArrayList otherList = (ArrayList) diffConnectors.get(3);

        //////// different blocks on this path ///////////////////

        if (destinationBlock.getOutConnectorCount() > 0)
          compareDifferentPath1((ArrayList) diffConnectors.get(0),
                                destinationBlock.getOutConnector(0),
                                false,
                                model);

        // Each one-sided list is searched upstream from the opposite block's first output:
        // source-only connectors from the destination block, and other-only ones from the source
        // block. The boolean tells compareDifferentPath1 which side the found connector belongs
        // to.
        if (sourceBlock.getOutConnectorCount() > 0)
          compareDifferentPath1((ArrayList) diffConnectors.get(1),
                               sourceBlock.getOutConnector(0),
                               true,
                               model);

       /////// compare the different blocks /////////////////////

       int countSynchBlocks = sourceList.size() < otherList.size() ?
                               sourceList.size() : otherList.size();

        // Pairs are formed by index up to the length of the shorter list, so surplus entries of
        // the longer list are not walked here.
        for (int i = 0; i < countSynchBlocks; i++) {
          blockInPath = ((OutBlockConnector) sourceList.get(i)).getOwner();
          blockInPath2 = ((OutBlockConnector) otherList.get(i)).getOwner();

         comparePath(blockInPath, blockInPath2,model);
        }
      }
    }

    return result;
  }


  /**
   * Compare the connector with the other connector.
   * @param connector InBlockConnector of the source block
   * @param other InBlockConnector of the other block
   * @param model DifferenceTableModel collecting the differences
   * @return ArrayList containing 4 ArrayLists of OutBlockConnector
   * <br>1 linked connectors of the source connector only
   * <br>2 linked connectors of the other connector only
   * <br>3 and 4 linked connectors of the source and the other connector
   *     whose blocks are compared further
   */
  private ArrayList compareConnector ( InBlockConnector connector,
                                       InBlockConnector other,
                                       DifferenceTableModel model
                                     ) {

    // Holds the four lists filled by Util.getDifferences. It is returned to the caller even when
    // no row was added.
    ArrayList diffResult = new ArrayList();

    // A negation mismatch is reported on its own row, with each connector wrapped in a Link.
    if (connector.isNegated() != other.isNegated()) {
      BlockConnector[] comparedConnector = { connector };
      BlockConnector[] otherConnector = { other };
      String[] str = { connector.getLocalizedName(true),
                       translateNegated(connector.isNegated()),
                       translateNegated(other.isNegated())};
      Object[] o = {new Link(comparedConnector, BlockConnector.class), new Link(otherConnector, BlockConnector.class)};
      model.add(str, o);
    }

    /* (1) create a list of all blocks associated with this connector
          compare this two result.
          If comparison failed the two resulting lists contain the blocks
          which must be compared and the other lists contains the connection point
          of the two paths
       (2) compare both line to find synchronisation blocks
       (3) compare the synchronisation blocks
       (4) goto (1)
    */

    boolean result =
        Util.getDifferences(connector.getLinkedConnectorsList(), other.getLinkedConnectorsList(), diffResult);

    // A true result from Util.getDifferences means the linked connectors differ, and one row then
    // describes both one-sided sets.
    if (result) {
      String[] str = new String[3];
      Object[] pointsConnector = new Object[2];
      StringBuffer buff = new StringBuffer();
      ArrayList list1 = new ArrayList();
      ArrayList list2 = new ArrayList();

      // The first text names the input by its owner's number, using the parent's number for a
      // deputy. It then gives the connector name or, if the name is null, the connector's
      // position.
      buff.append(
          (connector.getOwner() instanceof DeputyBlock) ?
          ((DeputyBlock) connector.getOwner()).getParent().getNumberString() :
          connector.getOwner().getNumberString()
          )
          .append(" ")
          .append(Language.getString("compare.input","Input")).append(" ")
          .append(
           connector.getName() != null ?
              connector.getName() :
              Integer.toString(connector.getOwner().getInConnectorPosition(connector)))
                .append(" - ").append(Language.getString("compare.connectionTo","Connection to"));


      str[0] = buff.toString();
      BlockConnector otherLinkedConnnector;
      // Slot 0 holds linked connectors present only on the source side, and each one becomes an
      // entry in the source column.
      Iterator iter = ( ( (ArrayList) diffResult.get(0)).iterator());
      buff = new StringBuffer();

      Block b;

      while (iter.hasNext()) {
        otherLinkedConnnector = (BlockConnector) iter.next();
        b = otherLinkedConnnector.getOwner();
        if (b.getClass()==DeputyBlock.class)
          b = ((DeputyBlock) b).getParent();

        // Every entry is preceded by a comma, and the leading one is cut off below. Two entries
        // leave ",X [..],Y [..]" in the buffer and "X [..],Y [..]" in the cell.
        buff.append(",");
        buff.append(b.getNumberString())
          .append(" [")
          .append(
              (b instanceof UDFBlock) ? ( (UDFBlock) b).getIdentifier() :
              Language.getString("block." + b.getName(), "")
              )
           .append("]");
        // This test matches UDFBlock exactly, while the one above uses instanceof, so only plain
        // UDFBlock entries get the output name appended.
        if (b.getClass()==UDFBlock.class)
           buff.append(" ").append(Language.getString("compare.output","Output")).append(" - ")
            .append(otherLinkedConnnector.getName());
        // list1 and list2 grow in step, one Link each per entry. For every source-only link, the
        // other side gets a Link holding just the other connector.
        BlockConnector[] connectors = {connector, otherLinkedConnnector};
        list1.add(new Link(connectors, BlockConnector.class));

        BlockConnector[] otherConnector = {other};
        list2.add(new Link(otherConnector, BlockConnector.class));
      }

      // With no entries, str[1] stays null.
      if (buff.length() > 0)
        str[1] = buff.substring(1);

      iter = ( ( (ArrayList) diffResult.get(1)).iterator());
      buff = new StringBuffer();

      while (iter.hasNext()) {
        otherLinkedConnnector = (BlockConnector) iter.next();
        b = otherLinkedConnnector.getOwner();
        if (b.getClass()==DeputyBlock.class)
          b = ((DeputyBlock) b).getParent();

        buff.append(",");
        buff.append(b.getNumberString())
          .append(" [")
          .append(
              (b instanceof UDFBlock) ? ( (UDFBlock) b).getIdentifier() :
              Language.getString("block." + b.getName(), "")
              )
                           .append("]");

        if (b.getClass()==UDFBlock.class)
          buff.append(" ").append(Language.getString("compare.output","Output")).append(" - ")
                          .append(otherLinkedConnnector.getName());

        // Mirrors the loop above for connectors found only on the other side. str[2] stays null if
        // there are none.
        BlockConnector[] connectors = {other, otherLinkedConnnector};
        list2.add(new Link(connectors, BlockConnector.class));
        BlockConnector[] otherConnector = {connector};
        list1.add(new Link(otherConnector, BlockConnector.class));
      }

      if (buff.length() > 0)
        str[2] = buff.substring(1);

      // The row's object slots carry the two Link lists, source first.
      pointsConnector[0] = list1;
      pointsConnector[1] = list2;

      model.add(str, pointsConnector);
    }

    return diffResult;
  }

       private void compareDifferentPath (ArrayList sourceList,
                                          ArrayList otherList,
                                          DifferenceTableModel model)
        {



        Iterator iter1 = sourceList.iterator();
        Iterator iter2 = otherList.iterator();


         ArrayList additionalBlocks =new ArrayList();
         Block sourceBlock, otherBlock;
         OutBlockConnector sourceConnector, otherConnector, synchConnector;

         while (iter1.hasNext()) {
           sourceConnector = (OutBlockConnector) iter1.next();

           while (iter2.hasNext()) {

             otherConnector = (OutBlockConnector) iter2.next();

             synchConnector = find(sourceConnector,otherConnector.getOwner().getOutConnector(0));

             if (synchConnector != null) {
               sourceBlock = sourceConnector.getOwner();
               otherBlock = synchConnector.getOwner();


                additionalBlocks =  synchronisationPointFound(sourceBlock, otherBlock,
                                                          otherConnector,
                                                          model
                                                           );



             }
           }
         }

         putAdditionalBlocks(additionalBlocks, false, model);


         iter1 = sourceList.iterator();
         iter2 = otherList.iterator();

         additionalBlocks.clear();

         while (iter2.hasNext()) {
           otherConnector = (OutBlockConnector) iter2.next();

           while (iter1.hasNext()) {
             sourceConnector = (OutBlockConnector) iter1.next();

             synchConnector = find(otherConnector,sourceConnector.getOwner().getOutConnector(0));

             if (synchConnector != null) {
               sourceBlock = synchConnector.getOwner();
               otherBlock = otherConnector.getOwner();

               additionalBlocks =  synchronisationPointFound(
                                                            sourceBlock, otherBlock,
                                                           sourceConnector,
                                                           model
                                                          );

             }
           }
         }

         putAdditionalBlocks(additionalBlocks, true, model);

        }

      /**
       * For each connector in list, looks upstream from outPoint's block for an equal connector.
       * Each hit is a synchronisation point: its pair is compared and its additional blocks are
       * reported.
       */
      private void compareDifferentPath1 (ArrayList list,
                                          OutBlockConnector outPoint,
                                          boolean sourceOut,
                                          DifferenceTableModel model) {

        Iterator iter = list.iterator();
        OutBlockConnector con1, found;

        ArrayList additionalBlocks =new ArrayList();
        Block b1, b2;

        while (iter.hasNext()) {
          con1 = (OutBlockConnector) iter.next();
          found = find(con1, outPoint);
          if (found != null) {

           // When sourceOut is true, list came from the other diagram and outPoint from the source
           // one, so the found connector's owner is the source block. When it is false, the roles
           // swap.
           if (sourceOut) {
              b1 = found.getOwner();
              b2 = con1.getOwner();
           } else {
             b1 = con1.getOwner();
             b2 = found.getOwner();
           }

            // Blocks reached from outPoint's owner that were not compared yet are reported in the
            // column chosen by sourceOut.
            additionalBlocks = synchronisationPointFound(b1,b2, outPoint, model);

            putAdditionalBlocks(additionalBlocks,sourceOut, model);
          }
        }
      }

    /**
     * Compares the synchronised pair first, so the blocks that comparison reaches are already in
     * fComparedBlocks. It then enumerates from sourceConnector's owner and returns the blocks not
     * yet compared.
     */
    private ArrayList synchronisationPointFound(Block source, Block other,
                                   OutBlockConnector sourceConnector,
                                   DifferenceTableModel model) {

     ArrayList list = new ArrayList();
     // compare for synchrone block
     comparePath(source, other, model);

             // get additional Blocks
             BlockEnumerator enumeration = new BlockEnumerator(sourceConnector.getOwner(),true);
             Block test;
             while (enumeration.hasMoreElements()) {
               test = (Block) enumeration.nextElement();
               // Util.containsEqual decides whether a block counts as already compared. Every
               // enumerated block is then recorded, so a later synchronisation point does not
               // report it again.
               if (!Util.containsEqual(fComparedBlocks,test)) {
               list.add(test);
               }

               fComparedBlocks.add(test);
             }

     return list;

   }

    /**
     * Adds one "additional block(s)" row when at least one listed block still belongs to its
     * wiring diagram's blocks.
     */
    private void putAdditionalBlocks(List additionalBlocks,boolean sourceAdditional,
                                   DifferenceTableModel model) {
      if (additionalBlocks.size() > 0) {
                Iterator iter1;
                StringBuffer b;
                String[] str ={Language.getString("compare.additionalBlocks","additional block(s)"),"",""};
                Object[] additionalBlockList = new Object[2];

                b  = new StringBuffer();
                iter1 = additionalBlocks.iterator();
                Block block;
                while((iter1.hasNext())) {
                  block = (Block) iter1.next();

                  // Blocks no longer contained in their wiring diagram are left out of the text.
                  if (! (block.getWiringDiagram().getBlocks().contains(block))) continue;

                  b.append(block.getNumberString());
                  b.append(",");
                }

                // Every listed block was skipped, so no row is added.
                if (b.length() == 0)
                return;

                // The trailing comma is cut off. With sourceAdditional true, the numbers go in the
                // source column and the list in the source slot; with false, both go to the other
                // side. The stored list is the full one passed in, skipped blocks included.
                if (sourceAdditional) {
                  str[1] = b.substring(0,b.length()-1);
                  str[2] = "";
                  additionalBlockList[0] = additionalBlocks;

                } else {
                  str[1] = "";
                  str[2] = b.substring(0,b.length()-1);
                  additionalBlockList[1] = additionalBlocks;
                }

                model.add(str,additionalBlockList);
              }
    }


  private OutBlockConnector find(OutBlockConnector con, OutBlockConnector outCon) {
    // Each top-level search starts with an empty identity map, so blocks are told apart by
    // reference and nothing carries over between searches.
    return find(con, outCon, new IdentityHashMap());
  }

  /**
   * Depth-first search upstream from outCon's owner through every linked output connector. It
   * returns the first connector that isEqual to con, or null.
   */
  private OutBlockConnector find(OutBlockConnector con, OutBlockConnector outCon, Map visited) {
    // Each block is entered only once, so looped wiring ends the search.
    if (visited.put(outCon.getOwner(), Boolean.TRUE) != null)
      return null;

    OutBlockConnectorEnumeration all;
    InBlockConnector inBC[] = outCon.getOwner().getInConnectors();

    if (inBC != null)
      for (int m = 0; m < inBC.length; m++) {
        all = inBC[m].getLinkedConnectors();
        while (all.hasMoreElements()) {
          outCon = all.nextElement();
          // The loop reuses outCon for the linked connector being checked.
          if (outCon.isEqual(con))
            return outCon;

          // Reaching a right-terminal block ends the whole search with null, not just this branch,
          // so the block's remaining inputs are not tried.
          if (outCon.getOwner().isRightTerminal()) {
            return null;
          } else {
            outCon = find(con, outCon, visited);
            if (outCon != null)
              return outCon;
          }
        }
      }

    return null;
  }


  private String translateNegated (boolean negated) {
    // The key doubles as the fallback text when Language has no entry for it.
    String negatedString = negated ? "global.negated" : "global.notNegated";
    return Language.getString(negatedString, negatedString);
  }


}
