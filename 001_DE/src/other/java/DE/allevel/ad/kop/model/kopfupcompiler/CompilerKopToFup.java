package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.LeftPowerRailBlock;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.AnalogContactBlock;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.kop.model.block.InternMarkerBlock;
import DE.allevel.ad.kop.model.block.NegativCoilBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.util.MessageLine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Diese Compilerklasse ist in der Lage einen Kontaktplan (Kop) in eine äquivalente Funktionsplan-
 * realisierung (Fup) zu übersetzen.
 *
 *@see       CompilerFupToKop Compilerklasse für Funktionsplan nach Kontaktplan.
 *@see       Compiler Compilerabstraktklasse
 */
public class CompilerKopToFup extends Compiler {
/**
 * Liste der bekannten Optimierungsmuster 
 */
    private List fOptimizablePatterns;
    /**
	 *   Hashttable mit den Übersetzten Kopblöcken und den erzeugten
	 *   Funktionsblöcken mit der entsprechenden Funktion.
	 */
    private Hashtable fKopFupBlockDict;
/**
	 *   Diese Variable enthält den Kontaktplan, der übersetzt werden soll.
	 */
    private transient WiringDiagramKop fWdKop = null;
    /**
	 *   Diese Variable enthält den erzeugten Funktionsplan.
	 */
    private transient WiringDiagram fWdFup = null;
    /**
	 *   Die Berechung der Schaltnetzfunktion findet von dem Ausgänge des Netzplans statt.<br>
	 *   Um bereits bearbeitete OutberBlockConnector schnell finden zu können,
	 *   wird diese Dictionary verwendet.
	 */
    private Hashtable outConnectorToNodeDict;
    /**
	 * 	Es wird ein Dictionary verwendet, um bereits erzeugte InputNodes nicht erneut
	 *  zu erzeugen.
	 */
    private Hashtable fInputBlocksToNodeDict;
    /**
     * Keyed by the referenced out connector. It holds one NotNode per connector, so every negated
     * contact that reads the same signal shares a single NOT.
     */
    private Hashtable negativeInputBlocksToNodeDict;
    /**
	 * Dieser Parameter legt fest, ob die Umwandlung des Kontaktplans in den Funktionsplan
	 * durchgeführt oder die Beziehung zwischen Kontaktplan und Funktionsplan deaktiviert wird.
	 */
    private transient boolean fCompilerActivated = true;

	/**
	 * Dieses Dictionary enthält alle erzeugten OrBlöcke, um Redundanzen zu vermeiden.
	 */
	private Hashtable fOrNodeDict;	

    /**
	 *   Kostruktor<br>
	 *   Erzeugt eine Instanz dieser Klasse.
	 */
    public CompilerKopToFup() {
		// Order matters: optimize tries the matchers in this order on each node, so a later
		// matcher sees a node that an earlier one may already have rewritten.
		fOptimizablePatterns = new ArrayList(3);
		fOptimizablePatterns.add(new XorPatternMatcher());
		fOptimizablePatterns.add(new NandPatternMatcher()); 
		fOptimizablePatterns.add(new NorPatternMatcher());
    }

    /**
	 *   Kostruktor<br>
	 *   Erzeugt eine Instanz dieser Klasse und überträgt den übergebenen Kontaktplan.
	 *   @param wdKop   Kontaktplan, der übersetzt werden soll.
	 */
    public CompilerKopToFup(WiringDiagramKop wdKop) {
		// Chained so that the pattern list also exists for this constructor; optimize iterates it
		// without a null check.
		this();
		fWdKop = wdKop;
    }

    /*======================================================================*/

    /**
	 *   Erzeugt einen AndNode aus dem übergebenen Kontaktblock.<br>
	 *   Wird ein AndNode erzeugt,
	 *   muss sein linker Operand bereits existieren. Die Methode {@link #getBooleanExpressionNode}
	 *   durchläuft den Knotenbaum bis zu seinen Eingängen.
	 */
    private BooleanExpressionNode createAndNode(ContactBlock contactBlock) {
		// Rules: a non-analog contact with nothing on its left gives a LowNode. An analog contact,
		// or one fed directly by the power rail, gives its input node alone. Otherwise the contact
		// is ANDed with its predecessor. Example: rail-A-B-C gives And(A,B,C), and a fourth
		// contact D in series gives And(And(A,B,C),D).
		BooleanExpressionNode andNode = null;
		BooleanExpressionNode inputNode = getInputNodeForContact(contactBlock);
		BooleanExpressionNode previousNode = null;
	    
		if (contactBlock.getInConnectorCount() > 0) {
	    	previousNode = getBooleanExpressionNode(contactBlock.getInConnector(0));
		}

		if (
	    	!(contactBlock instanceof AnalogContactBlock)
			&&( (previousNode == null))
			) {
			return new LowNode();
		}
		
		
		if (
	    		(contactBlock instanceof AnalogContactBlock)
				||( 
					(previousNode instanceof HighNode)
				)
	    ) {
			return inputNode;
	    }
	    else {
			// es kann einen AND-Block kaskadiert werden,
			// wenn der Vorgänger bereits ein And Block
			// und weniger als drei Eingänge hat.
			if ((previousNode instanceof AndNode)
		    	&& (previousNode.isIntermediateResult() == false)
	    		&& (previousNode.getChildCount() <3)) {
				// Appending changes the predecessor's node in place, and that node stays cached
				// for the predecessor's output. Only a node not marked as intermediate result may
				// be extended this way.
				andNode = (AndNode) previousNode;
	    	}
			else {
				andNode = new AndNode();
				andNode.addChildNode(previousNode);
				// AND am Ausgang vervielfacht ?
				if (contactBlock.getOutConnector(0).getLinkedConnectorsCount() >1) {
	    			// This AND's output feeds several links, so it is shared. The mark keeps later
	    			// contacts from appending to it and changing the value the other successors
	    			// see.
	    			andNode.setIntermediateResult(true);
				}
	    	}
	    	andNode.addChildNode(inputNode);
	    	return andNode;
		}
    }

    /**
	 *   Erzeugt einen OutputNode aus dem übergebenen Kontaktblock.
	 */
    private OutputNode createOutputNode(CoilBlock coilBlock) {
		// The node is cached before its input side is resolved, so a path that leads back to this
		// coil's output finds it instead of translating the coil again. A coil with an unconnected
		// input gets no child.
		OutputNode outputNode = new OutputNode(coilBlock);
		outConnectorToNodeDict.put(coilBlock.getOutConnector(0), outputNode);

		BooleanExpressionNode previousExpression = getBooleanExpressionNode(coilBlock.getInConnector(0));
		if (previousExpression != null) {
			outputNode.addChildNode(previousExpression);
		}
		return outputNode;
    }

    private SpecialFunctionNode createSpecialFunctionNode(Block specialBlock) {
		// Cached early as for coils. Parameter inputs are skipped. An unconnected logic input gets
		// a NotConnectedNode, so the remaining inputs keep their positions in connector order.
		SpecialFunctionNode specialNode = new SpecialFunctionNode(specialBlock);

		// Übergebenen Block im Funktionsplan reservieren
		fWdFup.reserveBlock(new Block[]{specialBlock});
    
		outConnectorToNodeDict.put(specialBlock.getOutConnector(0), specialNode);

		for (int i = 0; i < specialBlock.getInConnectorCount(); i++) {
			if (!(specialBlock.getInConnector(i) instanceof ParameterInBlockConnector)) {
				BooleanExpressionNode previousExpression = getBooleanExpressionNode(specialBlock.getInConnector(i));
				if (previousExpression != null) {
	    			specialNode.addChildNode(previousExpression);
				}
				else {
	    			specialNode.addChildNode(new NotConnectedNode());
				}
			}
		}
		return specialNode;
    }

    /**
	 *   Erzeugt aus dem übergebenen InBlockConnector entsprechende
	 *   Boolsche Expression Objekte.
	 */
    private BooleanExpressionNode getBooleanExpressionNode(InBlockConnector ibc) {
		// An unlinked input has no expression. Callers turn null into a LowNode (contacts), no
		// child (coils) or a NotConnectedNode (special blocks).
		if (ibc.getLinkedConnectorCount() == 0) {
				return null;
		}
		
		// im Kontaktplan muss es nur einen Block geben, 
	    // der mit ibc verknüpft ist (eigentlich der Vorgänger)
	    OutBlockConnector firstPreviousConnector = ibc.getLinkedConnectors().nextElement();
	    // wurde dieser OrBlock bereits behandelt?
	    
		if (fOrNodeDict.containsKey(firstPreviousConnector)) {
			// bereits behandelt => der eine gemeinsame OrBlock wird zurückgegeben
			return (OrNode) fOrNodeDict.get(firstPreviousConnector);
		}
		
		// Liste der Vorgänger-Ausgänge zusammenstellen
		List allPreviousConnectors = firstPreviousConnector.findParallelOutBlockConnectors();
		// The first linked connector goes in front, so it becomes the first OR operand.
		allPreviousConnectors.add(0, firstPreviousConnector);

		// A connector that lies downstream of another entry is dropped before counting, so it does
		// not become an extra OR operand.
		allPreviousConnectors = optimizeOutConnectorList(allPreviousConnectors);

		// nur ein Vorgänger modelliert kein OR
		if (allPreviousConnectors.size() == 1) {
			// One remaining connector needs no OR. Its expression is returned directly and nothing
			// is put into fOrNodeDict.
			return getBooleanExpressionNode((OutBlockConnector) allPreviousConnectors.get(0));
		}

	    // erzeuge einen entsprechenden OR Block
	    // und connecte die Vorgänger
	    BooleanExpressionNode orNode = new OrNode();   
	    Iterator obce = allPreviousConnectors.iterator();
	    // Verbindet alle Vorgänger mit dem Eingäng ibc
	    int operandCount = 0;
	    // Each OrNode takes at most three operands; a full one becomes the first operand of a new
	    // OrNode. Example: five branches a..e give Or(Or(a,b,c),d,e).
	    while (obce.hasNext()) {
	    	// um nicht mehr als 3 Eingänge an einem OR binden zu können,
	    	// generiere einen neuen OR-Block und verschalte den bisherigen.
	    	if (operandCount > 2) {
				BooleanExpressionNode newOrNode = new OrNode();
				newOrNode.addChildNode(orNode);
				orNode = newOrNode;
				operandCount = 1;
	    	}
	    	operandCount++;
	    	OutBlockConnector previousOutBlockConnector = (OutBlockConnector) obce.next();
	    	orNode.addChildNode(getBooleanExpressionNode(previousOutBlockConnector));
	    }
	    // im Dictionary speichern
	    obce = allPreviousConnectors.iterator();
	    Object key = null;
	    while (obce.hasNext()) {
	   		key = obce.next();
			fOrNodeDict.put(key, orNode);
	    }
	    return orNode;
    }

	/**
	 * Optimiert die gegebende Liste mit OutBlockConnectorn.<br>
	 * Verkabelungen, bei dem ein Endpunkt der Startpunkt der anderen Verkabelung ist,
	 * werden nicht berücksichtigt.
	 *
	 * @param outConnectors	 Liste mit OutBlockconnectorn,
	 * 						 welche die Vorgänger von einem InBlockConnector sind.
	 */
    private List optimizeOutConnectorList(List outConnectors) {
		// Works on a copy, so removals do not disturb the two loops over the original list. An
		// entry is removed when another entry of the list is found upstream of it; the upstream
		// one stays. Example: if X feeds the block that owns Y, [X, Y] becomes [X].
		List optimizedConnectors = new ArrayList(outConnectors);
		
		Iterator toTestIterator = outConnectors.iterator();
		while (toTestIterator.hasNext()) {
			OutBlockConnector toTest = (OutBlockConnector) toTestIterator.next();
			
			// Liste mit den Anfangspunkten der anderen Verbindungen
			Iterator startPointIterator = outConnectors.iterator();
			while (startPointIterator.hasNext()) {
				OutBlockConnector startPoint = (OutBlockConnector) startPointIterator.next();
				if (startPoint == toTest) {
					continue;
				}
				if (isPredecessor (toTest, startPoint)) {
					// Testpunkt && Startpunkt haben Abhängigkeit
					// Startpunkt muss aus Liste gelöscht werden
					optimizedConnectors.remove(startPoint);
				}
			}
		}
		
		
		return optimizedConnectors;		
	}
	
	/**
	 * True if toTest is startPoint itself, or is reached by walking back depth first through every
	 * input of startPoint's owner and its linked outputs. Both loops stop at the first hit.
	 */
	private boolean isPredecessor(OutBlockConnector toTest, OutBlockConnector startPoint) {
		boolean isPredecessor = false;
		
		if (toTest == startPoint) {
			isPredecessor = true;
		} else {
			// die Vorgänger des Besitzers von startPoint rekursiv durchsuchen
			Block block = (Block) startPoint.getOwner();
			for (int i = 0, inConnectorCount = block.getInConnectorCount();
				 i < inConnectorCount && !isPredecessor;
				 i++) {
				OutBlockConnector outBlockConnector;
				for (OutBlockConnectorEnumeration outBlockConnectors = block.getInConnector(i).getLinkedConnectors();
					outBlockConnectors.hasMoreElements() && !isPredecessor;)
				{
					outBlockConnector = outBlockConnectors.nextElement();
					isPredecessor = isPredecessor (toTest, outBlockConnector);
				}
			}
		}
		return isPredecessor;
	}
	
	

    /**
	 *   Erzeugt ein entsprechendes Boolsche Expression Objekt zum übergebenen
	 *   OutBlockConnector.
	 */
    private BooleanExpressionNode getBooleanExpressionNode(OutBlockConnector obc) {
		// Results are memoized per out connector, so a block reached from several successors is
		// translated once. The cases below are not exclusive; a later matching case overwrites the
		// cache entry of an earlier one.
		Block block = (Block) obc.getOwner();
        
	    if (outConnectorToNodeDict.containsKey(obc) == false) {
		// es hat noch keine Übersetzung stattgefunden
	    
		if (obc.getOwner() instanceof ContactBlock) {
		    // Übersetzung
		    BooleanExpressionNode andNode =
			createAndNode((ContactBlock) block);
		    if (andNode != null) {
				outConnectorToNodeDict.put(obc, andNode);
		    }
		}
	    
		// Übersetzung von special Blocks
		if (fWdKop.isRightTerminal(block)
		    && !(block instanceof CoilBlock)
		    ) {
		    BooleanExpressionNode specialNode = createSpecialFunctionNode(block);
		    outConnectorToNodeDict.put(obc, specialNode);
		}
		
		// Übersetzung für Output(Spulen)
		if ((obc.getOwner() instanceof CoilBlock       )
		    ||(obc.getOwner() instanceof NegativCoilBlock)){
		    BooleanExpressionNode outputNode =
			createOutputNode((CoilBlock) block);
		    outConnectorToNodeDict.put(obc, outputNode);
		}
	    
		// The power rail gives a fresh HighNode on every call and is never put into
		// outConnectorToNodeDict.
		if (obc.getOwner() instanceof LeftPowerRailBlock) {
	    	HighNode highNode = new HighNode(obc.getOwner());
			return highNode;
		}
    }
	    // Es wird eine Übersetzung für den übergebenen
	    // OutBlockConnector erwartet.
	    return (BooleanExpressionNode) outConnectorToNodeDict.get(obc);
    }

    /*--------------------------------------------------------------------*/

    /**
	 *   Liefert zurück, ob bei der Übersetzung von Kop nach Fup
	 *   der Compiler aktiv ist oder nicht.
	 *   @return  true, falls der Compiler aktiv ist.
	 */
    public boolean isCompilerActivated() {
		return fCompilerActivated;
    }
	
	
	/**
	 *   Nachdem die Compilierung durchgeführt würde, müssen die Parameter
	 *   mit den Textlines des Kontaktplans geupdatet werden.
	 *   Um die Textlines korrekt zu updaten,
	 *   wird das Dictionary {@link #fKopFupBlockDict} verwendet.
	 */
	private void updateMessageLineReferences() {
		// Runs after the FUP blocks exist, when the dictionary maps each KOP block to its FUP
		// block. Each message line that points at a block parameter is repointed to the parameter
		// of the referenced block's FUP counterpart. Line i of the KOP message is taken to match
		// line i of the FUP message.
		Enumeration kopBlocks = getBlockTranslationDict().keys();
		Block kopBlock = null;
		Block fupBlock = null;
	
		MessageParameter kopBlockMessageParameter = null;
		MessageParameter fupBlockMessageParameter = null;
	
		while (kopBlocks.hasMoreElements()) {
			kopBlock = (Block) kopBlocks.nextElement();
			fupBlock = (Block) getBlockTranslationDict().get(kopBlock);
	
			if (kopBlock instanceof MessageBlock) {
				kopBlockMessageParameter = (MessageParameter) ((Block) kopBlock).getParameter();
				fupBlockMessageParameter = (MessageParameter) fupBlock.getParameter();
		
				MessageLine[] kopMessageLine = kopBlockMessageParameter.getMessage();
		
				for (int i = 0; i < kopMessageLine.length; i++) {
					if (kopMessageLine[i].hasParameter()) {
						// Die MessageLine geht auf einen anderen Block. => updaten für fup.
						// den durch kopMessageLine referenzierten kopBlock suchen
						Block referencedKopBlock = kopMessageLine[i].getBlockParameter().getBlock();
						// den dazugehörigen fupBlock erfahren
						Block referencedFupBlock = (Block) getBlockTranslationDict().get(referencedKopBlock);
			
						// für den Fup-Block Referenz auf entprechende MessageLine setzen
						fupBlockMessageParameter.getMessage()[i].removeAsParameterListener();
						// The listener is removed before the switch and added again after it, so
						// it ends up registered on the new parameter rather than the old one.
						fupBlockMessageParameter.getMessage()[i].setBlockParameter(referencedFupBlock.getParameter());
						fupBlockMessageParameter.getMessage()[i].addAsParameterListener();
					}
				}
			}
		}
	}

	/**
	 * Every matcher is tried against the same node. In replacePattern a matcher may add entries to
	 * nodes or remove them.
	 */
	private void optimize(BooleanExpressionNode node, Collection nodes) {
		// alle gefunden Optimierungen bei der Compilierung durchlaufen
		Iterator patterns = fOptimizablePatterns.iterator();
		NodePatternMatcher patternMatcher = null;
		while (patterns.hasNext()) {
			patternMatcher = (NodePatternMatcher) patterns.next();
			if (patternMatcher.matchesPattern(node) == true) {
				patternMatcher.replacePattern(nodes);
			}
		}
	}

    /*================================================================*/

    /**
	 *   Liefert den erzeugten Funktionsplan entsprechend des mitgelieferten Kontaktplans.
	 *   Es wird vor der Rückgabe verifiziert, ob der zu kompilierende Kontaktplan
	 *   verändert wurde. Ist dies der Fall, wird der Funktionplan neu erzeugt.
	 *   @return  Erzeugter Funktionsplan.
	 *   @throws  CompilerException
	 *   @see   #getKop getKop
	 */
    public WiringDiagram getFup() throws CompilerException {
	// Recompiles when the KOP was changed or no FUP exists yet. The modified flag is cleared
	// before compiling.
	if (fWdKop.isModified() == true || (fWdFup == null)) {
	    if(isCompilerActivated()) {
		    // Es wurden Änderungen im KopWiringDiagram durchgeführt => neu compilieren
		    fWdKop.setModified(false);
		    this.compile();
	    } else {  // Der Compiler ist nicht aktiv: es wird lediglich ein leeres FUP-WD angelegt
		    // While the compiler is deactivated, an empty FUP diagram is created only once and
		    // then kept. The modified flag is not cleared on this path.
		    if(fWdFup == null){
			    fWdFup = new WiringDiagram(this.getKop().getHardware());
		    }
	    }
	}
	return fWdFup;
    }

    /**
     * Contacts on input, high or low blocks share one InputNode per source block. Contacts on the
     * output of any other block take that output's translated expression. A negated contact also
     * shares one NotNode per referenced connector.
     */
    private BooleanExpressionNode getInputNodeForContact(ContactBlock contact) {
		BooleanExpressionNode returnValue = null;
		Block contactSourceBlock = contact.getReferencedOutConnector().getOwner();
		
		// weder InputBlock noch HighBlock noch LowBlock
		if (!(contactSourceBlock instanceof InputBlock) 
				&& !(contactSourceBlock instanceof HighBlock) 
				&& !(contactSourceBlock instanceof LowBlock)
				) {
			returnValue = getBooleanExpressionNode(contact.getReferencedOutConnector());
		} else {
		
			// erstmals vorhanden
			if (!fInputBlocksToNodeDict.containsKey(
					contact.getReferencedOutConnector().getOwner()
					)) {
				fInputBlocksToNodeDict.put(
						contact.getReferencedOutConnector().getOwner()
						,new InputNode(contact)
						);
			}
			// hole, was gespeichert wurde
			returnValue = (BooleanExpressionNode) fInputBlocksToNodeDict.get(contact.getReferencedOutConnector().getOwner());
		}
		
		if (contact.isNegativ()) {
			// erstmals vorhanden
			if (!negativeInputBlocksToNodeDict.containsKey(
					contact.getReferencedOutConnector()
					)) {
				negativeInputBlocksToNodeDict.put(
						contact.getReferencedOutConnector()
						,new NotNode(returnValue)
						);
			}
			// hole, was gespeichert wurde
			returnValue = (BooleanExpressionNode) negativeInputBlocksToNodeDict.get(contact.getReferencedOutConnector());
		}	
		return returnValue;
    }

    /**
	 *   Liefert den Kontaktplan zurück, der für die Compilierung (Kop --> Fup) verwendet wird.
	 *   @return  Kompilerungs-Kontaktplan
	 *   @see   #getFup getFup
	 */
    public WiringDiagramKop getKop() {
	    return fWdKop;
    }

    /**
     * Each step wraps any exception in a CompilerException that names the step. fWdFup already
     * points to the new diagram, so after a failure it holds whatever was built until then.
     */
    private void compile() throws CompilerException {
	    // einen neuen, leeren Funktionsplan erzeugen
	    fWdFup = new WiringDiagram(this.getKop().getHardware());

	    // Fresh node caches for every run, so no node from an earlier compile is reused.
	    fInputBlocksToNodeDict = new Hashtable();
	    negativeInputBlocksToNodeDict = new Hashtable();

	    // verwaltet alle bereits berechneten Ausgangsverbindungen
	    outConnectorToNodeDict = new Hashtable();

	    // Dictionary wird angelegt
	    fOrNodeDict = new Hashtable();

	    // Set, das die Knoten des Ergebnisbaums aufnimmt
	    Set nodes = new HashSet();

	    // Alle Block durchlaufen und verarbeiten
	    Enumeration kopBlocks = this.getKop().getBlocks().elements();

	  	// Schritt 1: Konstruktion des Dags
	    try
	    {
		    BooleanExpressionNode node = null;
	    	Block block = null;
	    
		    while (kopBlocks.hasMoreElements() == true) {
			    // Roots of the DAG are blocks with an output that are right terminals or whose
			    // first output drives nothing. Intern markers are skipped; their values are
			    // reached through the contacts that read them.
			    block = (Block) kopBlocks.nextElement();
			    // für welche Blöcke muss ein entsprechender Boolscher-Ausdruck-Knoten
			    // des Dags konstruiert werden?
			    if ((block.getOutConnectorCount() > 0) 
				    		&& ((getKop().isRightTerminal(block)
			    		|| (block.getOutConnector(0).getLinkedConnectorsCount() == 0))
					    	&& !(block instanceof InternMarkerBlock)
		    		)) {
				    node = getBooleanExpressionNode(block.getOutConnector(0));
				    if (node != null) {
				    	// die verschiedenen Zweige eines Knotens werden rekursiv durchlaufen
				    	// und gefundene Knoten in der Liste nodes gespeichert
				    	List subnodes = new ArrayList(); 
				    	node.collectNodes(subnodes);
				    	// The set keeps a node reached from several roots only once.
				    	nodes.addAll(subnodes);
				    }
			    }
		    }
	    } 
	    catch (Exception e) {
	    	throw new CompilerException("Compiler Kop-->Fup: Error while creating boolean expression node representation.", e);
	    }
	
    	// Schritt 2: Optimieren der Baum-Darstellung
	    try
	    {
    		Iterator nodesIterator = null;
	    	BooleanExpressionNode node = null;

	    	// die Liste wird vorher in eine neue Liste aufgenommen
	    	// damit innerhalb der Schleife die Liste erweitert werden kann
	    	// ohne ConcurrentModificationExceptions auszulösen
	    	// bsp.: NANDs werden erzeugt => Eingänge müssen betrachtet werden, etc.
	    	nodesIterator = new ArrayList(nodes).iterator();
	    	while (nodesIterator.hasNext()) {
	    		node = (BooleanExpressionNode) nodesIterator.next();
	    		optimize(node, nodes);
	    	}

	    } catch (Exception e) {
	    	throw new CompilerException("Compiler Kop-->Fup: Error while optimizing boolean expression node representation.", e);
	   	} 

		// Schritt 3: Übersetzen des Dags in ein Wiring Diagram  
		try
	    {
	   		Iterator nodesIterator = nodes.iterator();
    		BooleanExpressionNode node = null;

	    	// Generieren der Blöcke für die betrachteten Knoten
	    	while (nodesIterator.hasNext()) {
	    		node = (BooleanExpressionNode) nodesIterator.next();
				// A node reached from several parents is visited once here, but its parents may
				// also compile it. The shown compileToFup versions create their block only on the
				// first call.
				node.compileToFup(fWdFup, this);
	    	}
	    } catch (Exception e) {
	    	throw new CompilerException("Compiler Kop-->Fup: Error while creating fup wiring diagram from boolean expression node representation.", e);
	   	} 
		
		try 
		{
		    updateMessageLineReferences();	
		} catch (Exception e) {
			throw new CompilerException("Compiler Kop-->Fup: Error while updating message references.",e );
		}
	    
	    // Verknüpfungen aufbauen zwischen Kontakt-Spulen-Diagramm (Kop)und
	    // Funktionsplan (Fup).
	    this.transferParameterReferences(fWdKop, fWdFup);
	    
	    fWdFup.setDrawingProperties(
				this.getKop().getDrawingProperties().getCopy());
	}

    /**
	 *   Setzt die Aktivierung des Compilers auf Wahr oder Falsch
	 *   @param newCompilerActivated True, falls der Compiler aktiviert werden soll, false für die Deaktivierung
	 */
    public void setCompilerActivated(boolean newCompilerActivated) {
	    this.fCompilerActivated = newCompilerActivated;
	    // Marking the KOP as modified sends the next getFup through the activation check again.
	    fWdKop.setModified(true);
    }

    /**
	 *   Setzt eine neuen Kontaktplan fest, der für die Compilierung (Kop --> Fup) verwendet wird.
	 *   @see   #getKop getKop
	 */
    public void setWdKop(WiringDiagramKop newWdKop) {
        this.fWdKop = newWdKop;
    }
    
    /**
 	 *   Getter-Methode<br>
 	 *   Liefert die Übersetzung Kop-Blöcke auf die entsprechenden Fup-Blöcke in einem Dictionary.
 	 * 
 	 *@return    Übersetzung Kop-Blöcke auf die entsprechenden Fup-Blöcke
 	 */
    public Hashtable getBlockTranslationDict() {
		// Created lazily and never cleared by compile.
		if (fKopFupBlockDict == null) {
	    	fKopFupBlockDict = new Hashtable();
		}
		return fKopFupBlockDict;
    }
}
