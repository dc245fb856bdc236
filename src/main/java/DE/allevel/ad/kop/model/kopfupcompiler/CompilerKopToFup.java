/*
 * Compiles a Kop wiring diagram into a Fup wiring diagram through an intermediate tree of boolean
 * expression nodes. compile() starts from each terminal block, and the getBooleanExpressionNode
 * pair walks upstream: contacts in series become AND nodes, parallel branches become OR nodes, and
 * coils and special blocks become their own nodes. Nodes are memoized per out connector, so shared
 * wiring yields shared nodes. The collected nodes are rewritten by the pattern matchers, then
 * emitted into the Fup diagram with compileToFup. Post-processing follows: message references,
 * parameter and mapping transfer, NOT folding, and block numbering. getFup caches the result until
 * the Kop diagram reports a modification.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.app.ConvertToFupAction;
import DE.allevel.ad.kop.model.LeftPowerRailBlock;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.AnalogContactBlock;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.kop.model.block.InternMarkerBlock;
import DE.allevel.ad.kop.model.block.NegativCoilBlock;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.VirtualOutputBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.MessageLine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CompilerKopToFup extends Compiler
{
    /**
     * Matchers are tried in list order on every collected node, so the order set in the
     * constructor decides which rewrite sees a node first.
     */
    private List fOptimizablePatterns;

    private boolean fUseHardwareDependendOptimization = false;

    /**
     * Maximum number of operands placed in one AND or OR node, set to 3 or 4 at the start of each
     * compile; larger groups are nested.
     */
    private int fBaseBlockInConnectorCount;

    /**
     * Source diagram; getFup and compile dereference it, so it must be set before either is
     * called.
     */
    private transient WiringDiagramKop fWdKop = null;

    /**
     * Last compiled result; null makes the next getFup call compile again while compiling is
     * active.
     */
    private transient WiringDiagram fWdFup = null;

    public CompilerKopToFup()
    {
        // The capacity is only initial, since four matchers are added; XOR, NAND and NOR are tried
        // before the AND optimizer on each node.
        fOptimizablePatterns = new ArrayList(3);
        fOptimizablePatterns.add(new XorPatternMatcher());
        fOptimizablePatterns.add(new NandPatternMatcher());
        fOptimizablePatterns.add(new NorPatternMatcher());
        fOptimizablePatterns.add(new AndNodeOptimizer());
    }

    public CompilerKopToFup(WiringDiagramKop wdKop)
    {
        this();
        fWdKop = wdKop;
        Hardware hw = wdKop.getHardware(); 
        if (hw != null)
        {
            // Hardware-dependent optimization is switched on only when the hardware offers
            // negatable inputs; without hardware it stays off.
            setUseHardwareDependendOptimization(hw.supports("negatableInputs"));
        }
    }

    /**
     * Builds the node for a contact's output: the contact's own operand AND-ed with whatever feeds
     * its input. A contact directly on the left rail (previous node is a HighNode) and any analog
     * contact yield just the operand, and an unfed non-analog contact yields a LowNode. Example
     * with base count 3 and rail-C1-C2-C3-C4 in series: C1 gives i1, C2 gives AND(i1,i2), C3
     * appends into that AND giving AND(i1,i2,i3), and C4 finds it full and wraps it, giving
     * AND(AND(i1,i2,i3),i4).
     */
    private BooleanExpressionNode createAndNode(ContactBlock contactBlock)
    {
        BooleanExpressionNode prevNode, inputNode, andNode = null;
        inputNode = getInputNodeForContact(contactBlock);

        prevNode = null;

        if (contactBlock.getInConnectorCount() > 0)
        {
            prevNode = getBooleanExpressionNode(contactBlock.getInConnector(0));
        }

        if (!(contactBlock instanceof AnalogContactBlock) && prevNode == null)
        {
            ConvertToFupAction.notifyLowBlockCreated();
            return new LowNode();
        }

        if ( !(contactBlock instanceof AnalogContactBlock) && (!(prevNode instanceof HighNode)))
        {
            // Appending mutates the AND already cached for the previous contact's output, so it
            // happens only when that AND is not flagged as an intermediate result and still has a
            // free operand slot.
            if (prevNode instanceof AndNode
                    && ((prevNode.isIntermediateResult() == false) && (prevNode.getChildCount() < fBaseBlockInConnectorCount)))
            {
                andNode = (AndNode) prevNode;
            }
            else
            {
                andNode = new AndNode();
                andNode.addChildNode(prevNode);
            }
            // When this contact's output feeds more than one connector, its AND is read elsewhere
            // too, so it is flagged to stop later contacts from appending into it.
            if (contactBlock.getOutConnector(0).getLinkedConnectorsCount() > 1)
            {
                andNode.setIntermediateResult(true);
            }

            andNode.addChildNode(inputNode);
            return andNode;
        }
        else
        {
            return inputNode;
        }
    }

    /**
     * Creates the node for a coil; an unconnected coil gets an output node without children.
     */
    private OutputNode createOutputNode(CoilBlock coilBlock)
    {
        OutputNode outputNode = new OutputNode(coilBlock);
        // Registered before the input is walked, so a path that leads back to this coil resolves
        // to this node instead of recursing again.
        outConnectorToNodeDict.put(coilBlock.getOutConnector(0), outputNode);

        BooleanExpressionNode previousExpression = getBooleanExpressionNode(coilBlock.getInConnector(0));

        if (previousExpression != null)
        {
            outputNode.addChildNode(previousExpression);
        }

        return outputNode;
    }

    /**
     * Wraps a right-terminal block that is not a coil and puts a deep copy of it into the Fup
     * diagram.
     */
    private SpecialFunctionNode createSpecialFunctionNode(Block specialBlock)
    {
        SpecialFunctionNode specialNode = new SpecialFunctionNode(specialBlock);

        // The block is attached to the Kop diagram, if it has none, before deepCopy runs.
        if(specialBlock.getWiringDiagram() == null)
        {
            specialBlock.setWiringDiagram(fWdKop);
        }
        
        Block fupBlock = specialBlock.deepCopy();
        fWdFup.insert(fupBlock);

        // Registered before the inputs are walked, for the same reason as in createOutputNode.
        outConnectorToNodeDict.put(specialBlock.getOutConnector(0), specialNode);

        BooleanExpressionNode previousExpression;

        for (int i = 0; i < specialBlock.getInConnectorCount(); i++)
        {
            if(specialBlock.getInConnector(i) instanceof ParameterInBlockConnector)
            {
                continue;
            }
            
            previousExpression = getBooleanExpressionNode(specialBlock.getInConnector(i));

            if (previousExpression != null)
            {
                specialNode.addChildNode(previousExpression);
            }
            else
            {
                // An unlinked input still gets a placeholder child, so the children follow the
                // order of the non-parameter inputs.
                specialNode.addChildNode(new NotConnectedNode());
            }
        }


        return specialNode;
    }

    /**
     * Memo from out connector to the node computed for it; each compile starts it empty.
     */
    private Hashtable outConnectorToNodeDict;

    /**
     * One shared input node per source block (input, high or low block) that contacts refer to.
     */
    private Hashtable fInputBlocksToNodeDict;

    /**
     * One shared NOT node per referenced out connector of negated contacts.
     */
    private Hashtable negativeInputBlocksToNodeDict;

    /**
     * When false, getFup returns an empty Fup diagram instead of compiling.
     */
    private transient boolean fCompilerActivated = true;

    /**
     * Maps every out connector of an OR group to that group's OR node, so the same parallel group
     * reached from another input reuses it.
     */
    private Hashtable fOrNodeDict;

    /**
     * Returns the expression feeding an input. It returns null when the input is unlinked, and the
     * source's node when a single branch remains after pruning. Otherwise it returns an OR over
     * all remaining branches.
     */
    private BooleanExpressionNode getBooleanExpressionNode(InBlockConnector ibc)
    {
        if (ibc.getLinkedConnectorsCount() == 0)
        {
            return null;
        }

        // Only the first linked source serves as entry point; its parallel connectors supply the
        // other OR operands.
        OutBlockConnector firstPreviousConnector = ibc.getLinkedConnectors().nextElement();

        if (fOrNodeDict.containsKey(firstPreviousConnector))
        {
            return (OrNode) fOrNodeDict.get(firstPreviousConnector);
        }

        Iterator obce;
        OutBlockConnector previousOutBlockConnector;
        List allPreviousConnectors = firstPreviousConnector.findParallelOutBlockConnectors();
        allPreviousConnectors.add(0, firstPreviousConnector);

        allPreviousConnectors = optimizeOutConnectorList(allPreviousConnectors);

        if (allPreviousConnectors.size() == 1)
        {
            return getBooleanExpressionNode((OutBlockConnector) allPreviousConnectors.get(0));
        }

        BooleanExpressionNode nextOrNode, orNode = new OrNode();
        obce = allPreviousConnectors.iterator();

        // Example with base count 3 and operands a to e: a, b and c fill the first OR; at d it is
        // full and gets wrapped, with the count reset to 1; then d and e are added, giving
        // OR(OR(a,b,c),d,e).
        int operandCount = 0;
        while (obce.hasNext())
        {
            // a full OR node becomes the first operand of a new enclosing OR node
            if ((operandCount + 1) > fBaseBlockInConnectorCount)
            {
                nextOrNode = new OrNode();
                nextOrNode.addChildNode(orNode);
                orNode = nextOrNode;
                operandCount = 1;
            }

            operandCount++;

            previousOutBlockConnector = (OutBlockConnector) obce.next();
            orNode.addChildNode(getBooleanExpressionNode(previousOutBlockConnector));
        }

        // Every connector of the group maps to the outermost OR, so a later lookup from any of
        // them returns the whole expression.
        obce = allPreviousConnectors.iterator();
        Object key = null;
        while (obce.hasNext())
        {
            key = obce.next();
            fOrNodeDict.put(key, orNode);
        }

        return orNode;
    }

    /**
     * Drops each connector that has another connector of the list upstream of it, keeping the
     * upstream one. For example, of two parallel branches A and B where B is reached from A, only
     * A is kept. Removal happens on a copy, so the iterations over the given list are undisturbed.
     */
    private List optimizeOutConnectorList(List outConnectors)
    {
        List optimizedConnectors = new ArrayList(outConnectors);

        Iterator i1 = outConnectors.iterator();
        OutBlockConnector toTest, startPoint;
        while (i1.hasNext())
        {
            toTest = (OutBlockConnector) i1.next();

            Iterator i2 = outConnectors.iterator();
            while (i2.hasNext())
            {
                startPoint = (OutBlockConnector) i2.next();
                if (startPoint != toTest && isPredecessor(toTest, startPoint))
                {
                    optimizedConnectors.remove(startPoint);
                }
            }
        }

        return optimizedConnectors;
    }

    /**
     * True when toTest is startPoint itself or is reached by following the links of startPoint's
     * block inputs upstream, depth first, stopping at the first hit.
     */
    private boolean isPredecessor(OutBlockConnector toTest, OutBlockConnector startPoint)
    {
        boolean isPredecessor = false;

        if (toTest == startPoint)
        {
            isPredecessor = true;
        }
        else
        {
            Block block = startPoint.getOwner();
            int inConnectorCount = block.getInConnectorCount();
            for (int i = 0; i < inConnectorCount && !isPredecessor; i++)
            {
                OutBlockConnectorEnumeration outBlockConnectors = block.getInConnector(i).getLinkedConnectors();

                OutBlockConnector outBlockConnector;
                while (outBlockConnectors.hasMoreElements() && !isPredecessor)
                {
                    outBlockConnector = outBlockConnectors.nextElement();
                    isPredecessor = isPredecessor(toTest, outBlockConnector);
                }
            }
        }

        return isPredecessor;
    }

    /**
     * Memoized lookup of the node for an out connector, chosen by the owner's type. Left power
     * rail connectors get a new HighNode on each call and are not cached, and an owner of none of
     * the handled types yields null.
     */
    private BooleanExpressionNode getBooleanExpressionNode(OutBlockConnector obc)
    {
        Block block = obc.getOwner();

        if (!outConnectorToNodeDict.containsKey(obc))
        {
            if (obc.getOwner() instanceof ContactBlock)
            {
                BooleanExpressionNode andNode = createAndNode((ContactBlock) block);
                if (andNode != null)
                {
                    outConnectorToNodeDict.put(obc, andNode);
                }
            }

            // Any right-terminal block other than a coil becomes a special function node.
            if (fWdKop.isRightTerminal(block) && !(block instanceof CoilBlock))
            {
                BooleanExpressionNode specialNode = createSpecialFunctionNode(block);
                outConnectorToNodeDict.put(obc, specialNode);
            }

            if (obc.getOwner() instanceof CoilBlock || obc.getOwner() instanceof NegativCoilBlock)
            {
                BooleanExpressionNode outputNode = createOutputNode((CoilBlock) block);
                outConnectorToNodeDict.put(obc, outputNode);
            }

            if (obc.getOwner() instanceof LeftPowerRailBlock)
            {
                return new HighNode(obc.getOwner());
            }
        }

        return (BooleanExpressionNode) outConnectorToNodeDict.get(obc);
    }

    public boolean isCompilerActivated()
    {
        return fCompilerActivated;
    }

    /**
     * Points the message lines of each translated message block at the Fup translations of the
     * blocks they reference. It relies on the Fup copy having message lines at the same indices as
     * the Kop block, and on each referenced block having a translation.
     */
    private void updateMessageLineReferences()
    {
        Enumeration kopBlocks = getBlockTranslationKeys();
        Block kopBlock = null;
        Block fupBlock = null;
        Block referencedFupBlock = null;
        Block referencedKopBlock = null;
        MessageParameter kopBlockMessageParameter = null;
        MessageParameter fupBlockMessageParameter = null;
        MessageLine[] kopMessageLine;
        while (kopBlocks.hasMoreElements())
        {
            kopBlock = (Block) kopBlocks.nextElement();
            fupBlock = getBlockTranslation(kopBlock);

            if (kopBlock instanceof MessageBlock)
            {
                kopBlockMessageParameter = (MessageParameter) kopBlock.getParameter();
                fupBlockMessageParameter = (MessageParameter) fupBlock.getParameter();
                kopMessageLine = kopBlockMessageParameter.getMessage();
                for (int i = 0; i < kopMessageLine.length; i++)
                {
                    if (kopMessageLine[i].hasParameter())
                    {
                        referencedKopBlock = kopMessageLine[i].getBlockParameter().getBlock();
                        referencedFupBlock = getBlockTranslation(referencedKopBlock);
                        // The line's listener is removed before its parameter changes and added
                        // again after, so the listener registration moves to the new parameter.
                        fupBlockMessageParameter.getMessage()[i].removeAsParameterListener();
                        fupBlockMessageParameter.getMessage()[i].setBlockParameter(referencedFupBlock.getParameter());
                        fupBlockMessageParameter.getMessage()[i].addAsParameterListener();
                    }
                }
            }
        }
    }

    /**
     * Each matcher is tested on the node in turn, and each one that matches rewrites the shared
     * node collection, so several rewrites may apply to one node.
     */
    private void optimize(BooleanExpressionNode node, Collection nodes)
    {
        Iterator patterns = fOptimizablePatterns.iterator();
        NodePatternMatcher patternMatcher = null;

        while (patterns.hasNext())
        {
            patternMatcher = (NodePatternMatcher) patterns.next();
            if (patternMatcher.matchesPattern(node))
            {
                patternMatcher.replacePattern(nodes);
            }
        }
    }

    /**
     * Returns the cached result while the Kop diagram is unmodified, refreshing only its drawing
     * properties. This method does not clear the modified flag, so while the diagram stays
     * modified every call compiles again. With compiling deactivated, it returns an empty diagram
     * for the Kop hardware, created once.
     */
    public WiringDiagram getFup() throws CompilerException
    {
        if ((!fWdKop.isModified()) && (fWdFup != null))
        {
            fWdFup.setDrawingProperties(getKop().getDrawingProperties().getCopy());
            return fWdFup;
        }
        else
        {
            if (!isCompilerActivated())
            {
                if (fWdFup == null)
                {
                    fWdFup = new WiringDiagram(getKop().getHardware());
                }
                return fWdFup;
            }
            if (Global.debug)
            {
                System.out.println("WDKOP: creating new wdFUP...");
            }
            compile();
            return fWdFup;
        }
    }

    /**
     * Resolves the operand of a contact. Contacts on input, high or low blocks share one InputNode
     * per source block, while other sources use the node of the referenced out connector. A
     * negated contact is wrapped in a NOT node that all negated contacts on the same referenced
     * connector share.
     */
    private BooleanExpressionNode getInputNodeForContact(ContactBlock contact)
    {
        BooleanExpressionNode returnValue = null;
        Block contactSourceBlock = contact.getReferencedOutConnector().getOwner();

        if( (contactSourceBlock instanceof InputBlock) || (contactSourceBlock instanceof HighBlock) || (contactSourceBlock instanceof LowBlock))
        {
            if (!fInputBlocksToNodeDict.containsKey(contact.getReferencedOutConnector().getOwner()))
            {
                fInputBlocksToNodeDict.put(contact.getReferencedOutConnector().getOwner(), new InputNode(contact));
            }
            returnValue = (BooleanExpressionNode) fInputBlocksToNodeDict.get(contact.getReferencedOutConnector().getOwner());
        }
        else
        {
            returnValue = getBooleanExpressionNode(contact.getReferencedOutConnector());
        }
        if (contact.isNegativ())
        {
            if (!negativeInputBlocksToNodeDict.containsKey(contact.getReferencedOutConnector()))
            {
                negativeInputBlocksToNodeDict.put(contact.getReferencedOutConnector(), new NotNode(returnValue));
            }
            returnValue = (BooleanExpressionNode) negativeInputBlocksToNodeDict.get(contact.getReferencedOutConnector());
        }

        return returnValue;
    }

    public WiringDiagramKop getKop()
    {
        return fWdKop;
    }

    /**
     * Rebuilds the Fup diagram from scratch with fresh lookup tables, so no node from an earlier
     * run is reused; each phase wraps its failures in a CompilerException naming that phase.
     */
    private void compile() throws CompilerException
    {

        fWdFup = new WiringDiagram(getKop().getHardware());
        fWdFup.setDrawingProperties(getKop().getDrawingProperties().getCopy());
        fWdFup.setMessageGlobalInfo(getKop().getMessageGlobalInfo().deepCopy());
        fWdFup.setNetworkInfo(getKop().getNetworkInfo().deepCopy(fWdFup.getHardware()));

        fInputBlocksToNodeDict = new Hashtable();
        negativeInputBlocksToNodeDict = new Hashtable();
        outConnectorToNodeDict = new Hashtable();
        fOrNodeDict = new Hashtable();

        // Insertion-ordered and without duplicates, so nodes shared by several outputs are
        // optimized and emitted once, in discovery order.
        Set nodes = new LinkedHashSet();

        fBaseBlockInConnectorCount = fUseHardwareDependendOptimization && fWdFup.getHardware().supports("4BaseBlockInputs") ? 4 : 3;

        Enumeration kopBlocks;
        kopBlocks = getKop().getBlocks().elements();
        Iterator nodesIterator = null;
        BooleanExpressionNode node = null;
        try
        {
            Block block = null;
            while (kopBlocks.hasMoreElements())
            {
                block = (Block) kopBlocks.nextElement();
                node = null;
                if (fWdKop.contains(block))
                {
                    int outConnectorCount = block.getOutConnectorCount();
                    if (outConnectorCount > 0)
                    {
                        // Expressions are rooted only at right-terminal blocks and at blocks whose
                        // first output is unlinked; internal markers are not used as roots.
                        if (getKop().isRightTerminal(block) || (block.getOutConnector(0).getLinkedConnectorsCount() == 0))
                        {
                            if (!(block instanceof InternMarkerBlock))
                            {
                                node = getBooleanExpressionNode(block.getOutConnector(0));
                            }
                        }
                    }
                    else if (block instanceof CoilBlock)
                    {
                        CoilBlock coilBlock = (CoilBlock) block;
                        // A coil without out connectors is compiled only when it drives a virtual
                        // output; a temporary out connector owned by the coil serves as the lookup
                        // key.
                        if (((CoilBlock) block).getReferencedOutputBlock() instanceof VirtualOutputBlock)
                        {
                            OutBlockConnector virtualOutBlockConnector = new BinaryOutBlockConnector(coilBlock);
                            node = getBooleanExpressionNode(virtualOutBlockConnector);
                        }
                    }
                }

                if (node != null)
                {
                    List subnodes = new ArrayList();
                    node.collectNodes(subnodes);
                    nodes.addAll(subnodes);
                }
            }
        }
        catch (Exception e)
        {
            throw new CompilerException(
                "Compiler Kop-->Fup: Error while creating boolean expression node representation.", e);
        }
        try
        {
            // Iterates over a snapshot because matchers may add or remove nodes in the set.
            nodesIterator = new ArrayList(nodes).iterator();
            while (nodesIterator.hasNext())
            {
                node = (BooleanExpressionNode) nodesIterator.next();

                optimize(node, nodes);
            }
        }
        catch (Exception e)
        {
            throw new CompilerException(
                "Compiler Kop-->Fup: Error while optimizing boolean expression node representation.", e);
        }

        try
        {
            nodesIterator = nodes.iterator();
            while (nodesIterator.hasNext())
            {
                node = (BooleanExpressionNode) nodesIterator.next();
                // Nodes are emitted in set order; an InputNode inserts its block only on its first
                // call, so later visits reuse that block.
                node.compileToFup(fWdFup, this);
            }
        }
        catch (Exception e)
        {
            throw new CompilerException(
                "Compiler Kop-->Fup: Error while creating fup wiring diagram from boolean expression node representation.", e);
        }
        try
        {
            updateMessageLineReferences();
        }
        catch (Exception e)
        {
            throw new CompilerException("Compiler Kop-->Fup: Error while updating message references.", e);
        }

        // These steps use the block translations recorded while nodes were emitted.
        transferParameterReferences(fWdKop, fWdFup);
        fWdFup.setBlockVMMappingInfo(transferBlockMappingInfo(fWdKop, fWdFup));
        if(fUseHardwareDependendOptimization && fWdFup.getHardware().supports("negatableInputs"))
        {
            // NOT blocks are folded into negatable inputs only when hardware optimization is
            // enabled and the hardware supports it.
            optimizeNots();
        }
        // Runs last, so blocks created by the earlier steps also get numbers.
        validateBlockNumbers(fWdFup);
    }

    /**
     * Gives each block whose number type is not -1 and whose number is still 0 a free number of
     * its type, taken from fWdFup.
     */
    private void validateBlockNumbers(WiringDiagram wdFup)
    {
        Block block;
        Iterator i = wdFup.getBlocks().iterator();
        while (i.hasNext())
        {
            block = (Block) i.next();
            if ((block.getNumberType() != -1) && (block.getNumber() == 0))
            {
                block.setNumber(fWdFup.getFreeNumber(block.getNumberType()));
            }
        }
    }

    /**
     * For each NOT block, every successor input that can be negated is unhooked from the NOT and
     * has its negation flipped. It is then linked to the NOT's source when exactly one source
     * exists. If the NOT's own input is negated, the two negations cancel, so the successor's flag
     * is left as it was. When every successor was rewired, the NOT is unlinked and deleted;
     * otherwise it stays for the remaining inputs.
     */
    private void optimizeNots()
    {
        // A snapshot is used because deleteBlock changes the block list during the loop.
        Iterator i = new ArrayList(fWdFup.getBlocks()).iterator();
        Block block;
        OutBlockConnector notOutBlockConnector;
        InBlockConnector notInBlockConnector;
        
        while (i.hasNext())
        {
            block = (Block) i.next();
            if (block instanceof NotBlock)
            {
                notOutBlockConnector = block.getOutConnector(0);
                notInBlockConnector = block.getInConnector(0);

                int notBlockPredecessors = notOutBlockConnector.getLinkedConnectorsCount();
                List negatableInConnectors = new ArrayList(notOutBlockConnector.getLinkedConnectorsCount());

                InBlockConnectorEnumeration nextInConnectors = notOutBlockConnector.getLinkedConnectors();
                while (nextInConnectors.hasMoreElements())
                {
                    InBlockConnector nextInBlockConnector = nextInConnectors.nextElement();
                    if (nextInBlockConnector.isNegatable())
                    {
                        negatableInConnectors.add(nextInBlockConnector);
                    }
                }

                Iterator negatableIterator = negatableInConnectors.iterator();
                while (negatableIterator.hasNext())
                {
                    InBlockConnector  inBlockConnector = (InBlockConnector) negatableIterator.next();
                    inBlockConnector.disconnect(notOutBlockConnector);
                    if (!notInBlockConnector.isNegated())
                    {
                        inBlockConnector.setNegated(!inBlockConnector.isNegated());
                    }

                    if (notInBlockConnector.getLinkedConnectorsCount() == 1)
                    {
                        OutBlockConnector prevOutConnector = ((OutBlockConnector) notInBlockConnector.getLinkedConnectorsList().get(0));
                        inBlockConnector.connect(prevOutConnector);
                    }
                }

                if (negatableInConnectors.size() == notBlockPredecessors)
                {
                    if (notInBlockConnector.getLinkedConnectorsCount() == 1)
                    {
                        OutBlockConnector prevOutConnector = ((OutBlockConnector) notInBlockConnector.getLinkedConnectorsList().get(0));
                        notInBlockConnector.disconnect(prevOutConnector);
                    }
                    fWdFup.deleteBlock(block);
                }
            }
        }
    }

    public void setCompilerActivated(boolean newCompilerActivated)
    {
        // Marking the Kop diagram modified stops the next getFup call from returning the cached
        // result.
        fCompilerActivated = newCompilerActivated;
        fWdKop.setModified(true);
    }

    public void setWdKop(WiringDiagramKop newWdKop)
    {
        fWdKop = newWdKop;
    }
    
    public boolean isUseHardwareDependendOptimization()
    {
        return fUseHardwareDependendOptimization;
    }

    public void setUseHardwareDependendOptimization(boolean useHardwareDependenOptimization)
    {
        fUseHardwareDependendOptimization = useHardwareDependenOptimization;
        // Dropping the cached result makes the next getFup call compile again with the new
        // setting.
        fWdFup = null;
    }
}
