package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.kop.model.block.InternMarkerBlock;
import DE.allevel.ad.kop.model.block.NegativCoilBlock;
import DE.allevel.ad.kop.model.block.NegativInternMarkerBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.MessageLine;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;



/**
 * Translates a FUP wiring diagram into a ladder diagram by building a boolean expression tree from
 * the blocks, emitting ladder blocks from it, then optimizing and checking the result. fRoot and
 * fBlockToNodeDict hold per-call state, which compile resets on each call.
 */
public class CompilerFupToKop extends Compiler{



    private NodeCreationVisitor fNodeCreationVisitor = new NodeCreationVisitor();



    private Hashtable fBlockToNodeDict;



    private BooleanExpressionNode fRoot;



    /**

     * Add the specified Block (which is an input to RightTerminal) to the

     * boolean expressionTree under the specified parent.

     * @param parentNode the parent node

     * @param block the block to be added

     * @return the node created from the block, the already existing node,

     * or null if an existing output node is reached again from the root

     */

    private BooleanExpressionNode addBlock(BooleanExpressionNode parentNode, Block block){

        BooleanExpressionNode newNode = null;

        if (block == null){

            // An unlinked input still gets a child node, so child index j keeps matching input
            // connector j; insertNotNodes depends on that alignment.
            NotConnectedNode ncn = new NotConnectedNode();

            parentNode.addChildNode(ncn);



            return ncn;

        }

        BooleanExpressionNode oldNode = (BooleanExpressionNode)fBlockToNodeDict.get(block);



        if (oldNode != null) {

            // Returns null without adding anything, so an output already placed in the tree is not
            // put under the root a second time.
            if (oldNode instanceof OutputNode && parentNode instanceof RootNode) {

                // an output node that already exists is not added to the root again

            } else {

                // A shared block keeps a single node with several parents, so the structure is a
                // graph, not a strict tree. Its inputs are not walked again.
                parentNode.addChildNode(oldNode);

                return oldNode;

            }

        } else {

            newNode = (BooleanExpressionNode)block.acceptVisitor(fNodeCreationVisitor);

            // The node is registered before its inputs are walked, so a feedback loop reaches this
            // node again through the lookup above and the recursion ends.
            fBlockToNodeDict.put(block,newNode);

            parentNode.addChildNode(newNode);



            InBlockConnector[] arr = block.getInConnectors();

            int i;

            if (arr != null)

                    for (i = 0; i < arr.length; i++) {

                            Block prevBlock = arr[i].getLinkedBlock();



                    // Children are added in connector order, one per connector, including unlinked
                    // ones.
                    addBlock(newNode, prevBlock);

            }

        }



        return newNode;

    }





   /**

     * Traverses all BooleanExpressionNodes and watches for an input connector,

     * that is negated.

     * If found a notNode is inserted under this BooleanExpressionNode.

     */

    private void insertNotNodes(){

        // Each registered node is visited once, even when it has several parents, so every negated
        // input gets exactly one NotNode. NotNodes are not registered and are never revisited.
        Iterator i = fBlockToNodeDict.values().iterator();

        BooleanExpressionNode node;

        Block fupBlock;

        BooleanExpressionNode child;

        NotNode notNode;



        while (i.hasNext()) {

            node = (BooleanExpressionNode)i.next();

            fupBlock = node.getFupBlock();



            if (fupBlock != null) { // there can be a node with fupBlock==null that must not be treatet here (e.g. RootNode)



                for (int j=0; j<fupBlock.getInConnectorCount(); j++){

                    if (fupBlock.getInConnector(j).isNegated()){



                        child = node.getChildAt(j);

                        notNode = new NotNode();

                        // The NotNode takes the child's slot j, and the old child moves beneath
                        // it, so the connector-to-child alignment is kept.
                        node.replaceChildNode(child, notNode, j);

                        notNode.addChildNode(child);

                    }

                }

            }

        }

    }



    /**

     * Compiles the specified WiringDiagram (in FUP) to a

     *  WiringDiagramKop (in KOP)

     * @param source the wiring diagram in FUP

     * @return result a WiringDiagram in KOP

     * @exception CompilerException - when an exception occured during any step of

     * the compilation.

     */

    public WiringDiagramKop compile (WiringDiagram source) throws CompilerException {



        //init

        fRoot = new RootNode();

        // This must be rebuilt per call, or nodes from an earlier diagram would be reused.
        fBlockToNodeDict = new Hashtable();



        BooleanExpressionNode tree = null;

        try {

            tree = createTree(source);

        } catch (Exception e) {

                throw new CompilerException("Compiler Fup-->Kop: Error while creation BooleanExpressionNode " +

                        "representation of the wiring diagram.",e);

        }



        //now we have to insert the NOT nodes into the tree

        insertNotNodes();



        WiringDiagramKop result = new WiringDiagramKop(source.getHardware());



        result.setDrawingProperties(source.getDrawingProperties().getCopy());

        result.setMessageGlobalInfo(source.getMessageGlobalInfo().deepCopy());

        result.setNetworkInfo(source.getNetworkInfo().deepCopy(result.getHardware()));



        try {

            ((RootNode)tree).getKop(this,result);

        } catch (Exception e) {

                e.printStackTrace();

                throw new CompilerException("Compiler Fup-->Kop: Error while compiling the" +

                        " BooleanExpressionNode represantation to ladder wiring diagram.",e);

        }



        try {



            // Runs on the ladder diagram before open contacts are tied to the left power rail.
            optimize(result); // this modifies the wiring diagram



        } catch (Exception e) {

            throw new CompilerException("Compiler Fup-->Kop: Error while optimizing the ladder wiring diagram.",e);

        }



        try {

            connectContactsWithPowerRail(result);

        } catch (Exception e) {

            throw new CompilerException("Compiler Fup-->Kop: Error while connecting contacts with power rail.",e);

        }



        try {

            // A FUP block without a ladder translation causes a NullPointerException here, which
            // is reported as a CompilerException.
            updateMessageLineReferences();

        } catch (Exception e) {

            throw new CompilerException("Compiler Fup-->Kop: Error while updating messageline references.",e);

        }



        transferParameterReferences(source, result);

        result.setBlockVMMappingInfo(transferBlockMappingInfo(source, result));

        

        WiringDiagram newFup = result.getFup();

        

        /**

         * check the resulting program

         */

        Vector blocksInNewFup = newFup.getBlocks();

        // Re-inserts the generated program into a fresh diagram to check that it fits the
        // hardware's resources. On failure the caller gets an exception instead of the result.
        WiringDiagram testFup = new WiringDiagram(newFup.getHardware());

        testFup.setMessageGlobalInfo(result.getMessageGlobalInfo());

        

        HashMap resultDict = new HashMap();

        

        // the message blocks are inserted into the test diagram as copies

        Block[] blocksInNewFupArray = new Block[blocksInNewFup.size()];

        blocksInNewFup.copyInto(blocksInNewFupArray);



        // The test insertion uses copies of message blocks, not the instances of the returned
        // diagram's FUP.
        for (int i=0; i<blocksInNewFupArray.length; i++)

            if (blocksInNewFupArray[i] instanceof MessageBlock)

                blocksInNewFupArray[i] = blocksInNewFupArray[i].deepCopy();

        

        testFup.insert(blocksInNewFupArray, resultDict);

        

        if (resultDict.get("err") != null) {

           

            // Only "notEnoughSpace" selects the too-many-blocks message. Any other error value
            // selects the no-resources message.
            if (resultDict.get("err").equals("notEnoughSpace")) {

                throw new CompilerException(Language.getString("msg.tooManyBlocks",

                    "Not enough resource available."));

            } else {

                throw new CompilerException(Language.getString("msg.noresources",

                    "Not enough resource available."));

            }

        }

        

        return result;

    }



    /**

     * Assembles a boolean expression tree from the specified FUP WiringDiagram.

     *

     * @param source the wiring diagram in FUP

     * @return the tree that is ready for output optimization

     */

    private BooleanExpressionNode createTree (WiringDiagram source){

        // step 1

        BooleanExpressionNode result = getRoot();



        // step 2

        HashSet rightTerminalBlocks = new HashSet(source.getBlocksWithOpenOutConnectors());



        // Merker und Ein- bzw. Ausgänge müssen in den Baum mit eingebunden werden

        rightTerminalBlocks.addAll(source.getAnchorsHardware());



        // The set removes blocks that are both open-output blocks and hardware anchors. The root's
        // children follow HashSet order, which is unspecified.
        Iterator it = rightTerminalBlocks.iterator();

        while (it.hasNext()){

            addBlock(getRoot(), (Block)it.next());

        }



       return result;

    }



    /**

    return reference to root node of tree

    */

    private BooleanExpressionNode getRoot() {

        return fRoot;

    }







    /** Iterates over the translated FUP blocks, and for every message block

     * replaces the referenced blocks in the message lines of the corresponding

     * ladder block by their ladder translations.

     */

    private void updateMessageLineReferences(){



        Enumeration fupBlocks = getBlockTranslationKeys();

        Block fupBlock = null;

        Block kopBlock = null;

        MessageParameter fupBlockMessageParameter = null;

        MessageParameter kopBlockMessageParameter = null;



        while (fupBlocks.hasMoreElements()){

            fupBlock = (Block)fupBlocks.nextElement();

            kopBlock = getBlockTranslation(fupBlock);



            // find the referenced blocks

            if (fupBlock instanceof MessageBlock){

                fupBlockMessageParameter = (MessageParameter)fupBlock.getParameter();

                kopBlockMessageParameter = (MessageParameter)kopBlock.getParameter();



                MessageLine[] fupMessageLine = fupBlockMessageParameter.getMessage();

                for (int i=0; i<fupMessageLine.length; i++){

                    if (fupMessageLine[i].hasParameter()){

                        // get referenced fup block

                        Block referencedFupBlock = fupMessageLine[i].getBlockParameter().getBlock();



                        // translate it into referenced ladder block

                        Block referencedKopBlock = getBlockTranslation(referencedFupBlock);



                        // replace reference

                        kopBlockMessageParameter.getMessage()[i].removeAsParameterListener();

                        kopBlockMessageParameter.getMessage()[i].setBlockParameter(referencedKopBlock.getParameter()); // MessageLine says, the block has a parameter

                        kopBlockMessageParameter.getMessage()[i].addAsParameterListener();



                    }

                }

            }

        }

    }





    /**

     * Connects all not connected contacts with the left power rail

     * @param wiringDiagramKop the wiring diagram in KOP

     */

    private void connectContactsWithPowerRail(WiringDiagramKop wiringDiagramKop) {



        Iterator blocks = wiringDiagramKop.getNotConnectedContacts().iterator();

        Block contact = null;



        while (blocks.hasNext()){

            contact = (Block)blocks.next();

            // Links each contact's input 0 to output 0 of the left power rail.
            contact.getInConnector(0).connect(wiringDiagramKop.getLeftPowerRailBlock().getOutConnector(0));

        }

    }



    /**

     * Sets a negative intern marker coil at the output of an multiple intern marker "tree".

     * @param wd the wiring diagram where the coil should inserted

     * @param prevBlocks the contact blocks that are connect to the intern marker coil

     * @return the inserted coil

     */

    NegativCoilBlock setNegativInternMarkerCoil(WiringDiagram wd, List prevBlocks){



        // Unlike setInternMarkerCoil there is no empty check. An empty list leaves the coil input
        // disconnected.
        NegativCoilBlock coil = new NegativCoilBlock();

        coil.setReferencedOutputBlock(new NegativInternMarkerBlock());

        wd.insert(coil);

        connect(coil.getInConnector(0), prevBlocks);

        return coil;

    }



    /**

     * Helper method that connects the contact blocks with an in coil

     * @param inConnector the in connector of the coil

     * @param blocks the contact block

     */

    void connect(InBlockConnector inConnector, List blocks){

        Iterator enumeration = blocks.iterator();

        // Existing links are dropped first, so a call replaces the coil's inputs instead of adding
        // to them. Every block's output 0 is joined to the same input.
        inConnector.disconnectAll();

        while (enumeration.hasNext()){

            ((Block)enumeration.next()).getOutConnector(0).connect(inConnector);

        }

    }



    /**

     * Sets an intern marker coil at the output of an intern marker "tree".

     * @param wd the wiring diagram where the coil should inserted

     * @param prevBlocks the contact blocks that are connect to the intern marker coil

     * @return the inserted coil

     */

    CoilBlock setInternMarkerCoil(WiringDiagram wd, List prevBlocks){



        CoilBlock coil = new CoilBlock();

        coil.setReferencedOutputBlock(new InternMarkerBlock());

        wd.insert(coil);



        // With an empty list, connect is not called, and the coil keeps whatever links it had. The
        // message is printed only for ladder diagrams.
        if (prevBlocks.size()>0){

            connect(coil.getInConnector(0), prevBlocks);

        } else if (wd instanceof WiringDiagramKop) {

            System.err.println("Internal Marker get no previous block.");

        }

        return coil;

    }





    /**

     * Optimizes the wiring diagram by deleting of internal markers

     * that are fed by a single contact used only by them.

     * @param wd the wiring diagram in KOP

     */

    private void optimize(WiringDiagram wd) {



        // Only the current coil and its contact are deleted. Contacts removed earlier may still
        // come up from the copy, but they fail the coil test below and are skipped.
        Iterator i = (new ArrayList(wd.getBlocks())).iterator();

        Block block = null;

        Block previousBlock = null;



        // due to ConcurrentModificationException iterate over a copy of the list ...

        while (i.hasNext()){



            block = (Block)i.next();



            // This is an exact class-name match, not instanceof, so subclasses of CoilBlock are
            // not treated as plain coils here.
            if(block.getClassName().equals("DE.allevel.ad.kop.model.block.CoilBlock")) {

                // block is a coil



                if ( ((CoilBlock)block).getReferencedOutputBlock() instanceof InternMarkerBlock) {

                    // block is an intern marker coil



                    if (block.getInConnector(0).getLinkedConnectorsCount() == 1) {

                        // coil has only one contact

                        previousBlock = block.getInConnector(0).getLinkedBlock();



                        if (previousBlock.getClassName().equals("DE.allevel.ad.kop.model.block.ContactBlock")) {

                            // prev is a contact

                            Vector connectedBlocks = previousBlock.getConnectedBlocks();



                            // Example: contact reading I1 -> marker coil M. Contacts reading M are
                            // redirected to I1, and the coil and contact are removed.
                            if (connectedBlocks.size() == 1) {



                                // contact is used only by this intern marker

                                deleteBlockAndReplaceReferences(block, previousBlock, wd);

                            }

                        }

                    }

                }

            }

        }

    }




    /**

     * Removes a block from the wiring diagram and replace all connected references by a

     * given one.

     * @param coilBlock the coil that is to be deleted

     * @param contactBlock the contact that replaces the coilBlock

     * @param wd the affected wiring diagram

     */

        private void deleteBlockAndReplaceReferences(Block coilBlock, Block contactBlock, WiringDiagram wd) {



        // The blocks are only relinked inside this loop. Deletion waits until after it, so the
        // enumerated Vector is not changed mid-walk.
        Enumeration e = wd.getBlocks().elements();

            Block block = null;



            // connect every contactblock connected to the coil to the contact

            // connected to the coil

            while (e.hasMoreElements()) {



                block = (Block) e.nextElement();



                // test if block is a contact connected to coilBlock

                if (block instanceof ContactBlock &&

                        ((ContactBlock)block).getReferencedOutConnector().equals(coilBlock.getOutConnector(0))) {



                    // .. connect it with the value source of the contact, instead with the
                    // coil

                    ((ContactBlock)block).connectToValueSource(((ContactBlock)contactBlock).getReferencedOutConnector());

                }

            }



        wd.deleteBlock(coilBlock);

        wd.deleteBlock(contactBlock);

        }



}
