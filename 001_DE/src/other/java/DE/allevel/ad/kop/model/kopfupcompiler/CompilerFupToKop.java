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

public class CompilerFupToKop extends Compiler
{
	private NodeCreationVisitor fNodeCreationVisitor;
	private WiringDiagram fSource;
	/*
		 fFupKopBlockDict:
		 Translation dictionary for reference updating.

		 Maps blocks of the fup diagram to the corresponding blocks
		 of the generated kop diagram.
	 */
	private Hashtable fFupKopBlockDict;
	/*
		 BlockToNodeDict:
		 Helper dictionary for avoiding double BooleanExpressionNode representation for
		 multiple occurred output blocks.
	 */
	private Hashtable fBlockToNodeDict;
	// The root node of the boolean expression tree
	private BooleanExpressionNode fRoot;

	/**
	 * Constructor for CompilerFupToKop.
	 */
	public CompilerFupToKop()
	{
		super();
		fNodeCreationVisitor = new NodeCreationVisitor();
	}

	private BooleanExpressionNode addBlock( BooleanExpressionNode parentNode, Block block )
	{
		BooleanExpressionNode newNode     = null;
		BooleanExpressionNode oldNode     = null;
		InBlockConnector[]    inConnectors;
		Block                 prevBlock;
		NotConnectedNode      ncn;

		// insert a not connected node if block is null
		if ( block == null )
		{
			ncn = new NotConnectedNode();

			parentNode.addChildNode( ncn );

			return ncn;
		}

		oldNode = ( BooleanExpressionNode ) fBlockToNodeDict.get( block );

		// block is already included
		if ( oldNode != null )
		{
			// an output node that is reached again from the root is not added a second time
			if ( !( ( oldNode instanceof OutputNode ) &&
					( parentNode instanceof RootNode ) ) )
			{
				parentNode.addChildNode( oldNode );

				return oldNode;
			}
		}
		else
		{
			// create a new node representation of the block
			newNode = ( BooleanExpressionNode ) block.acceptVisitor( fNodeCreationVisitor );
			// Registered before its inputs are visited, so a path that leads back to this block
			// reuses the node instead of recursing without end.
			fBlockToNodeDict.put( block, newNode );

			parentNode.addChildNode( newNode );

			inConnectors = block.getInConnectors();

			if ( inConnectors != null )
			{
				for ( int i = 0; i < inConnectors.length; i++ )
				{
					prevBlock = inConnectors[ i ].getLinkedBlock();

					// Children are added in connector order, with a NotConnectedNode for an open
					// input, so child j always belongs to in-connector j; insertNotNodes depends
					// on this.
					addBlock( newNode, prevBlock );
				}

				return newNode;
			}
		}

		return newNode;
	}

	/**
	 * This function inserts an additional not node in case if a given output
	 * has a negated input.
	 * The function iterates the fup diagram to make the notes known
	 * to the boolean expressen nodes (or leafes :-))
	 */
	private void insertNotNodes()
	{
		Iterator                 i      = fBlockToNodeDict.values().iterator();
		BooleanExpressionNode    node;
		Block                    fupBlock;
		BooleanExpressionNode    child;
		NotNode                  notNode;

		while ( i.hasNext() )
		{
			node     = ( BooleanExpressionNode ) i.next();
			fupBlock = node.getFupBlock();

			if ( fupBlock != null )
			{
				for ( int j = 0; j < fupBlock.getInConnectorCount(); j++ )
				{
					if ( fupBlock.getInConnector( j ).isNegated() )
					{
						// Each block has exactly one node in the dictionary, so each negated input
						// is wrapped in a NotNode only once, even when the node has several
						// parents.
						child       = node.getChildAt( j );
						notNode     = new NotNode();

						// The NotNode must take the child's slot first, keeping index j, before
						// the child is hung below it.
						node.replaceChildNode( child, notNode );
						notNode.addChildNode( child );
					}
				}
			}
		}
	}

	/**
	 * @see Compiler#compile(WiringDiagram)
	 */
	public WiringDiagramKop compile( WiringDiagram source ) throws CompilerException
	{
		setRoot( new RootNode() );

		BooleanExpressionNode tree  = null;

		fBlockToNodeDict = new Hashtable();
		// Reset so getBlockTranslationDict creates a fresh table; entries from an earlier compile
		// must not be used for references.
		this.fFupKopBlockDict      = null;
		// create a tree-like representation of the fup diagram

		try
		{
			tree = createTree( source );
		} catch ( Exception e )
		{
			throw new CompilerException( "Compiler Fup-->Kop: Error while creation BooleanExpressionNode representation of the wiring diagram.", e );
		}

		// insert not nodes for negated inputs
		insertNotNodes();

		WiringDiagramKop result = new WiringDiagramKop( source.getHardware() );



		// compile boolean expression node representation
		// to ladder diagram
		try
		{
			( ( RootNode ) tree ).getKop( this, result );
		} catch ( Exception e )
		{
			e.printStackTrace();
			throw new CompilerException( "Compiler Fup-->Kop: Error while compiling the BooleanExpressionNode represantation to ladder wiring diagram.", e );
		}

		// optimize the ladder diagram
		try
		{
			optimize( result );
		} catch ( Exception e )
		{
			throw new CompilerException( "Compiler Fup-->Kop: Error while optimizing the ladder wiring diagram.", e );
		}

		// to avoid code duplication, and strange sideeffects while optimizing contacts, we
		// connect the contacts with power rail after optimizing

		try
		{
			connectContactsWithPowerRail( result );
		} catch ( Exception e )
		{
			throw new CompilerException( "Compiler Fup-->Kop: Error while connecting contacts with power rail.", e );
		}

		// update parameter references

		try
		{
			// Must run after getKop, which fills the translation dictionary that this step reads.
			updateMessageLineReferences();
		} catch ( Exception e )
		{
			throw new CompilerException( "Compiler Fup-->Kop: Error while updating messageline references.", e );
		}

		transferParameterReferences( source, result );

		// set drawing properties
		result.setDrawingProperties( source.getDrawingProperties().getCopy() );

		WiringDiagram            newFup                     = result.getFup();
		Vector                   blocksInNewFup             = newFup.getBlocks();
		// Loading the generated blocks into a fresh diagram with the same hardware checks resource
		// limits; a non-null "err" entry rejects the whole result.
		WiringDiagram            testFup                    = new WiringDiagram( newFup.getHardware() );
		HashMap                  resultDict                 = new HashMap();
		Block[]                  blocksInNewFupArray         = new Block[ blocksInNewFup.size() ];
		
		blocksInNewFup.copyInto( blocksInNewFupArray );
		testFup.insert( blocksInNewFupArray, resultDict );
		
		if ( resultDict.get( "err" ) != null )
		{
			throw new CompilerException( Language.getString( "msg.noresources", "Not enough resource available." ) );

		}
		return result;
	}

	/**
	 * This method constructs the tree like representation.
	 * Each block which has no outputs will be represented by a modelnode (means a member of a fup diagram).
	 *
	 * @select
	 *         select only those blocks that have no outconnections
	 *         do not forget to include the anchors
	 * @select enddo
	 * @create
	 *         please create a node
	 * @create enddo
	 *
	 * @param source Represents the fup diagram from which the boolean expression tree should be
	 *            created
	 * @return The root node of the boolean expression tree
	 */
	private BooleanExpressionNode createTree( WiringDiagram source )
	{
		BooleanExpressionNode result                  = getRoot();
		// The set removes anchors that also have open out-connectors, so no terminal block is
		// added twice. Set iteration order is not fixed, so the order of the root's children can
		// change from run to run.
		HashSet               rightTerminalBlocks     = new HashSet( source.getBlocksWithOpenOutConnectors() );
		Iterator              it                      = null;

		// also, we have to regard those anchors that point to  right  terminal blocks
		// (output blocks, internal marker blocks, but not jump like blocks)
		rightTerminalBlocks.addAll( source.getAnchorsHardware() );
		it = rightTerminalBlocks.iterator();

		while ( it.hasNext() )
		{
			addBlock( getRoot(), ( Block ) it.next() );
		}

		return result;
	}

	/**
	 *
	 * @return The root node of the boolean expression tree
	 */
	private BooleanExpressionNode getRoot()
	{
		return fRoot;
	}

	private void setRoot( BooleanExpressionNode newRoot )
	{
		fRoot = newRoot;
	}

	/**
	 * After generation of the ladder diagram, all message line parameter references should be updated.
	 */
	private void updateMessageLineReferences()
	{
		Enumeration             fupBlocks             = getBlockTranslationDict().keys();
		Block                   fupBlock              = null;
		Block                   kopBlock              = null;
		MessageParameter        fupBlockMessageParameter;
		MessageParameter        kopBlockMessageParameter;
		MessageLine[]           fupMessageLine;
		Block                   referencedFupBlock;
		Block                   referencedKopBlock;

		while ( fupBlocks.hasMoreElements() )
		{
			fupBlock = ( Block ) fupBlocks.nextElement();
			kopBlock = ( Block ) getBlockTranslationDict().get( fupBlock );

			if ( fupBlock instanceof MessageBlock )
			{
				// get interesting informations
				fupBlockMessageParameter = ( MessageParameter ) fupBlock.getParameter();
				kopBlockMessageParameter = ( MessageParameter ) kopBlock.getParameter();
				fupMessageLine           = fupBlockMessageParameter.getMessage();

				// iterate messages
				for ( int i = 0; i < fupMessageLine.length; i++ )
				{
					if ( fupMessageLine[ i ].hasParameter() )
					{
						// update reference
						referencedFupBlock = fupMessageLine[ i ].getBlockParameter().getBlock();
						// Every block referenced by a message line must have an entry here;
						// otherwise the next calls fail on null.
						referencedKopBlock = ( Block ) getBlockTranslationDict().get( referencedFupBlock );

						// The line is detached from the fup parameter before being pointed at the
						// kop one, then re-attached, so it listens only to the kop parameter.
						kopBlockMessageParameter.getMessage()[ i ].removeAsParameterListener();
						kopBlockMessageParameter.getMessage()[ i ].setBlockParameter( referencedKopBlock.getParameter() );

						// we should reconnect the new MessageLine objct as listener to the new
						// referenced parameter
						kopBlockMessageParameter.getMessage()[ i ].addAsParameterListener();
					}
				}
			}
		}
	}

	/**
	 * Connects all contacts that has no power rail with the kop diagrams left power rail
	 *
	 * @param wiringDiagramKop the ladder diagram whose contacts are connected
	 */
	private void connectContactsWithPowerRail( WiringDiagramKop wiringDiagramKop )
	{
		Iterator    contacts    = wiringDiagramKop.getNotConnectedContacts().iterator();
		Block       contact     = null;

		while ( contacts.hasNext() )
		{
			contact = ( Block ) contacts.next();

			// Only in-connector 0 is used; it is linked to the left rail's out-connector 0.
			contact.getInConnector( 0 ).connect(
			    wiringDiagramKop.getLeftPowerRailBlock().getOutConnector( 0 ) );
		}
	}

	/**
	 * @return The translation dictionary the CompilerFupToKop uses to map the blocks
	 *            of the kop and  fup diagrams for parameter reference update.
	 */
	public Hashtable getBlockTranslationDict()
	{
		// Created lazily; compile resets it to null, so each compile starts with an empty
		// dictionary.
		if ( fFupKopBlockDict == null )
		{
			fFupKopBlockDict = new Hashtable();
		}

		return fFupKopBlockDict;
	}

	/**
	 * Inserts a negative internal marker coil addigned to
	 * <CODE> prevBlocks </CODE>.
	 *
	 * @param wd The WiringDiagram in which the negative coil should be inserted
	 * @param prevBlocks A list containing all previous blocks
	 */
	NegativCoilBlock setNegativInternMarkerCoil( WiringDiagram wd, List prevBlocks )
	{
		NegativCoilBlock coil = new NegativCoilBlock();

		coil.setReferencedOutputBlock( new NegativInternMarkerBlock() );
		wd.insert( coil );
		connect( coil.getInConnector( 0 ), prevBlocks );

		return coil;
	}

	/**
	 * This method connects the input connector to the output connectors of the listed blocks.
	 *
	 * @param inConnector connect this connector  to the connectors of the blocks
	 * @param blocks Lists of blocks that are supposed to be connected to the
	 *            incoming connector
	 */
	void connect( InBlockConnector inConnector, List blocks )
	{
		Iterator iterator = blocks.iterator();

		// Earlier links are dropped first, so the connector ends up linked exactly to the listed
		// blocks; an empty list leaves it unconnected.
		inConnector.disconnectAll();

		while ( iterator.hasNext() )
		{
			( ( Block ) iterator.next() ).getOutConnector( 0 ).connect( inConnector );
		}
	}

	/**
	 * Inserts an internal marker coil addigned to
	 * <CODE> prevBlocks </CODE>.
	 *
	 * @param wd The WiringDiagram in which the coil should be inserted
	 * @param prevBlocks A list containing all previous blocks
	 */
	CoilBlock setInternMarkerCoil( WiringDiagram wd, List prevBlocks )
	{
		CoilBlock coil = new CoilBlock();

		coil.setReferencedOutputBlock( new InternMarkerBlock() );
		wd.insert( coil );
		connect( coil.getInConnector( 0 ), prevBlocks );

		return coil;
	}

	/**
	 * This method iterates all coil blocks with intern marker output objects.
	 * Ferther it enumerates all crossreferencing blocks, which are the previous blocks of the
	 * coils and the contacts that refer to the output of the coils.
	 *
	 * @param wd the diagram to optimiz
	 */
    private void optimize( WiringDiagram wd )
    {
    	Vector connectedBlocks;
        // A copy is iterated because deleteBlockAndReplaceReferences removes blocks from the
        // diagram during the loop.
        Iterator i = new ArrayList( wd.getBlocks() ).iterator();
        Block block = null;
        Block previousBlock = null;

        while ( i.hasNext() )
        {
            block = ( Block ) i.next();
            
            // The exact class name is compared, so subclasses of CoilBlock never match. Only an
            // intern-marker coil fed by exactly one block is a candidate.
            if ( block.getClassName().equals( "DE.allevel.ad.kop.model.block.CoilBlock" ) &&
                    ( ( ( CoilBlock ) block ).getReferencedOutputBlock() instanceof InternMarkerBlock ) && 
                    block.getInConnector( 0 ).getLinkedConnectorCount() == 1  )
            {
                previousBlock = block.getInConnector( 0 ).getLinkedBlock();
               
				if ( previousBlock.getClassName().equals( "DE.allevel.ad.kop.model.block.ContactBlock" ) )
                {
					connectedBlocks = previousBlock.getConnectedBlocks();
					// The contact may feed nothing but this coil; otherwise deleting it would cut
					// other paths.
					if ( connectedBlocks.size() == 1 )
					{
						deleteBlockAndReplaceReferences( block, previousBlock, wd );
					}
                }
                
            }
        }
    }

    /**
     * This method deletes the coil and the contact block
     * refernces all out put pointing to the coil where moved to the contact defined by
     * the intern marker coil
     *
     * @param coilBlock coil refered by the contact (all referes will be deleted)
     * @param contactBlock alle reference of coil will be pointed to this contact
     * @param wd the diagram containing both blocks
     */
    private void deleteBlockAndReplaceReferences( Block coilBlock, Block contactBlock, WiringDiagram wd )
    {
    	Enumeration e     = wd.getBlocks().elements();
    	Block       block = null;

    	while ( e.hasMoreElements() )
    	{
    		block = ( Block ) e.nextElement();

    		if ( block instanceof ContactBlock )
    		{
    			// Every contact that reads this coil's marker is switched to the value source of
    			// the contact feeding the coil, so the coil/contact pair can be removed without
    			// changing the logic.
    			if ( ( ( ContactBlock ) block ).getReferencedOutConnector().equals( coilBlock.getOutConnector( 0 ) ) )
    			{
    				( ( ContactBlock ) block ).connectToValueSource( 
    				    ( ( ContactBlock ) contactBlock ).getReferencedOutConnector() );
    			}
    		}
    	}

    	// Deletion comes after redirection so that no contact is left pointing at a removed coil.
    	wd.deleteBlock( coilBlock );
    	wd.deleteBlock( contactBlock );
    }
}
