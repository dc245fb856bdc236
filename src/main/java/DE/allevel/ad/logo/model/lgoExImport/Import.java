package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.InputNamesManager;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Convert a Laogo! file into its WiringDiagram
 */
public class Import {

	private static Import fImport = null;
	
	private static final int MAX_STEPS = 12100;
	
	private int[][] fProgrammArray = null;

	private int[][] fParameterArray = null;

	private int[] fAnkerArray = null;
	
	private int[] fAnkerOpCodesArray = null;

	private Transformer fTransformer = null;

	private Hardware fHardware = null;
	
	private Vector fGeneratedBlocks = new Vector(220);

	private static ProgressListener fProgressListener;
	
	protected Import(String file) throws ProgramException {
		PartsOfLgo pol = new PartsOfLgo(file);
		fTransformer = new Transformer(pol);
	}
	
	/**
	 * Creates all Anchor in the specified WiringDiagram.<br>
	 * <BR>Creates Blocks for the following OpCodes:
	 * <li> die verwendeten Anker
	 * <li> Ausgänge in den Programmzeilen
	 */
	protected void addAnchorsToWD(WiringDiagram wd) throws ProgramException {
		int i = 0;
		int d = 0;
		int blockNummer = 0;
		try {
			int[] ankers = fTransformer.getUsedAnchors();
			int[][] prog = fProgrammArray;
			int ankerVorhanden[] = new int[12];
			//Anchor
			for (i = 0; i < ankers.length; i++) {
				if (ankers[i] != 252) {
					blockNummer = getBlockNumberOfCode(ankers[i]);
					// One flag per block: 12 slots, block numbers 1..8 at indexes 0..7 and ASi
					// codes shifted by 8. Example: ASi block 3 uses index 10. An index of 12 or
					// more throws and is reported by the catch below.
					if (ankerVorhanden[blockNummer - 1 + asiCorrection(ankers[i])] == 0) {
						fGeneratedBlocks.add(wd.createBlock(ankers[i], blockNummer));
						ankerVorhanden[blockNummer - 1 + asiCorrection(ankers[i])] = 1;
					}
				}
			}
			//Ausgänge
			for (i = 0; i < prog.length; i++) {
				// Outputs can sit in any column of a program line. They share the anchor flags, so
				// an output already created as an anchor is not created again.
				for (d = 0; d < prog[i].length; d++) {
					if (fTransformer.isOutput(prog[i][d])) {
						blockNummer = getBlockNumberOfCode(prog[i][d]);
						if (ankerVorhanden[blockNummer - 1 + asiCorrection(prog[i][d])] == 0) { //Anker nur erzeugen, wenn es noch nicht vorhanden ist
							fGeneratedBlocks.add(getImportedBlock(wd, prog[i][d], blockNummer));
							ankerVorhanden[blockNummer - 1 + asiCorrection(prog[i][d])] = 1;
						}
					}
				}
			}
		} catch (Exception e) {
			ProgramException pE = new ProgramException();
			pE.newKey("e");
			// i, d and blockNummer are declared outside the try so the message can report where
			// the loop stopped.
			pE.set("ERROR: Import.addAnchrosToWD" + "\n" + "  values: " + "\t -i:" + i + "\n\t\t\t -d:" + d + "\n\t\t\t -BlockNr." + blockNummer, "e");
			throw pE;
		}
	}

	/**
	 * Adds the connections from anchors to anchors into the WiringDigram
	 */
	private void addConnectionsAnchorToAnchor(WiringDiagram wd) {
		int[] anker = fAnkerArray;
		int[] ankerCodes = fAnkerOpCodesArray;
		for (int i = 0; i < anker.length; i++) {
			// anker[i] is the source and ankerCodes[i] the target at the same index. Both arrays
			// must have the same length.
			if (fTransformer.isAnchor(anker[i])) {
				Block eingang = getImportedBlock(wd, anker[i], getBlockNumberOfCode(anker[i]));
				Block ausgang = getImportedBlock(wd, ankerCodes[i], getBlockNumberOfCode(ankerCodes[i]));
				InBlockConnector inConnector = ausgang.getInConnector(0);
				OutBlockConnector outConnector = eingang.getOutConnector(0);
				inConnector.connect(outConnector);
			}
		}
	}
/**
 * Connects the outputs of the referenced function blocks to the anchors.
 * @param wd
 * @throws ProgramException
 */
	private void addConnectionsAnchorToFunction(WiringDiagram wd) throws ProgramException {
		int[] anker = fAnkerArray;
		int[] ankerCodes = fAnkerOpCodesArray;
		int[][] prog = fProgrammArray;
		int i = 0;
		try {
			for (i = 0; i < anker.length; i++) {

				if (fTransformer.isVerweis(anker[i])) {
					// Program line references are 1064 + line number (1-based). Example: 1066 is
					// line 2, so its op code is prog[1][0].
					int blockNummer = anker[i] - 1064;
					int blockCode = prog[blockNummer - 1][0];
					Block ausgang = getImportedBlock(wd, blockCode, blockNummer);
					Block eingang = getImportedBlock(wd, ankerCodes[i], getBlockNumberOfCode(ankerCodes[i]));
					InBlockConnector inConnector = eingang.getInConnector(0);
					OutBlockConnector outConnector = ausgang.getOutConnector(0);
					inConnector.connect(outConnector);
				}
			}
		} catch (Exception e) {
			ProgramException pE = new ProgramException();
			pE.newKey("e");
			pE.set("ERROR: Import.addConnectionsAnchorToFunction" + "\n" + "  values: " + "\t -i:" + i, "e");
			throw pE;
		}
	}
	
	/**
	 * Adds the connections from inputs to anchors into the WiringDigram
	 */
	private void addConnectionsAnchorToInput(WiringDiagram wd) {
		int[] anker = fAnkerArray;
		int[] ankerCodes = fAnkerOpCodesArray;
		for (int i = 0; i < anker.length; i++) {
			if (fTransformer.isInput(anker[i])) {
				Block eingang = getImportedBlock(wd, anker[i], getBlockNumberOfCode(anker[i]));
				Block ausgang = getImportedBlock(wd, ankerCodes[i], getBlockNumberOfCode(ankerCodes[i]));
				InBlockConnector inConnector = ausgang.getInConnector(0);
				OutBlockConnector outConnector = eingang.getOutConnector(0);
				inConnector.connect(outConnector);
			}
		}
	}
	/**
	 * Adds the connections from markers to anchors into the WiringDigram
	 */
	private void addConnectionsAnchorToMarker(WiringDiagram wd) {
		int[] ankers = fTransformer.getUsedAnchors();
		int[] anker = fAnkerArray;
		int gefunden = 0;
		int blocknummer = 0;
		int[] ankerCodes = fAnkerOpCodesArray;
		for (int i = 0; i < anker.length; i++) {
			if (fTransformer.isMarker(anker[i])) {
				Block eingang = getImportedBlock(wd, anker[i], getBlockNumberOfCode(anker[i]));
				Block ausgang = getImportedBlock(wd, ankerCodes[i], getBlockNumberOfCode(ankerCodes[i]));
				InBlockConnector inConnector = ausgang.getInConnector(0);
				OutBlockConnector outConnector = eingang.getOutConnector(0);
				inConnector.connect(outConnector);
			}
		}

	}

	/**
	 * Adds the connections from levels (Pegel) to anchors into the WiringDigram
	 */
	private void addConnectionsAnchorToPegel(WiringDiagram wd) {
		int[] ankers = fTransformer.getUsedAnchors();
		int[] anker = fAnkerArray;
		int gefunden = 0;
		int blocknummer = 0;
		int[] ankerCodes = fAnkerOpCodesArray;
		for (int i = 0; i < anker.length; i++) {
			if (fTransformer.isPegel(anker[i])) {
				Block eingang = getImportedBlock(wd, anker[i], getBlockNumberOfCode(anker[i]));
				Block ausgang = getImportedBlock(wd, ankerCodes[i], getBlockNumberOfCode(ankerCodes[i]));
				InBlockConnector inConnector = ausgang.getInConnector(0);
				OutBlockConnector outConnector = eingang.getOutConnector(0);
				inConnector.connect(outConnector);
			}
		}
	}
	
	/**
	 * Adds all connections between OutConnectors, Blocks and InputConnectors
	 * with exception of the connections to anchors.<br>
	 * For references to parameter lines a CBlock is created for the block
	 * and the parameters are set through it.
	 * @param wd
	 * @throws ProgramException
	 */
	private void addConnectionsBlocks(WiringDiagram wd) throws ProgramException {
		int startParameter = fTransformer.getFirstParameterLineNumber() - 1;
		int[][] prog = fProgrammArray;
		int[][] para = fParameterArray;
		int[] verweise = new int[4];
		Block ausgang = null;
		int i = 0;
		int pos = 0;
		boolean keinParameter = true;
		try {
			for (i = 0; i < prog.length; i++) {
				nextProgressBarStep(1);
				Block funktionsBlock = getImportedBlock(wd, prog[i][0], i + 1);
				verweise = getVerweise(prog[i]);
				if (funktionsBlock != null) {
					createRemanenzToBlock(funktionsBlock, prog[i]);
					InBlockConnector[] inConnFB = funktionsBlock.getInConnectors();
					int usedConn = 0;
					for (pos = 0; pos < verweise.length; pos++) {
						keinParameter = true;
						if (verweise[pos] < 1064) {
							ausgang = getImportedBlock(wd, verweise[pos], getBlockNumberOfCode(verweise[pos]));
						}
						// References fall into three ranges: below 1064 a direct op code; 1064 +
						// n, up to startParameter, the block of program line n; above
						// startParameter a parameter line. Example: 1067 connects the block of
						// line 3, whose op code is prog[2][0].
						if (verweise[pos] > 1064 && verweise[pos] <= startParameter) { //kein Parameter
							int blockNummer = verweise[pos] - 1064;
							int blockCode = prog[blockNummer - 1][0];
							ausgang = getImportedBlock(wd, blockCode, blockNummer);
						}
						// The block is wrapped in a CBlock so its parameter lines can be set.
						// getParameters scans the whole reference array, not only this position.
						// pos then skips the parameter references it consumed. Example: a
						// parameter at pos 1 with two lines sets pos to 2, and the loop continues
						// at 3.
						if (verweise[pos] > startParameter) { //Parameter
							keinParameter = false;
							Vector vec = new Vector(1);
							vec.add(funktionsBlock);
							ConvertWiringDiagram cwd = new ConvertWiringDiagram(vec);
							CBlock[] cFunktionsBlock = cwd.getAllCBlocks();
							cFunktionsBlock[0].setBlock(funktionsBlock);
							int[][] parameters = getParameters(cFunktionsBlock[0], para, verweise);
							//richtige Parameterzeilen suchen
							cFunktionsBlock[0].setParameters(0, parameters);
							//Position des erkannten Parameters überspringen. Bsp. an 1. 
							//Stelle ist ein Parameter, dann die Pos. überspringen, damit
							//nicht noch einmal geschaut wird!
							pos = (pos + parameters.length) - 1;
						}
						// ausgang stays null when getImportedBlock refused the code, for example
						// 252, so that input is left unconnected.
						if (ausgang != null && keinParameter) {
							// Assumes reference position pos is also the index of the input
							// connector. More references than connectors throws, and the catch
							// below wraps that exception.
							InBlockConnector inConnector = inConnFB[pos];
							OutBlockConnector outConnector = ausgang.getOutConnector(0);
							inConnector.connect(outConnector);
						}
						// Runs once per reference position and overrides what
						// createRemanenzToBlock set. It also marks remanence as available, even
						// where it was not available before.
						if (funktionsBlock instanceof CounterBlock) {
							specialForCounterBlock(funktionsBlock, prog[i]);
						}
					}
				}
			}
		} catch (Exception e) {
			ProgramException pE = new ProgramException();
			pE.newKey("e");
			pE.setOriginalException(e);
			pE.set("ERROR: Import.addConnectionsBlocks" + "\n" + "  values: " + "\t -i:" + i + "\n\t\t\t -pos:" + pos + "\n\t\t\t -Block." + ausgang, "e");
			throw pE;
		}
	}
	/**
	 * Add all Input-Blocks to the specified WiringDiagram
	 */
	protected void addInputsToWD(WiringDiagram wd) {
		int[][] prog = fProgrammArray;
		int[] anker = fAnkerArray;
		int[] inputVorhanden = new int[16];
		int blockNummer = 0;
		//Zuerst ein Input Block für jeden verwendeten Anker
		for (int i = 0; i < anker.length; i++) {
			if (fTransformer.isInput(anker[i])) {
				blockNummer = getBlockNumberOfCode(anker[i]);
				if (inputVorhanden[blockNummer - 1 + asiCorrection(anker[i])] == 0) {
					fGeneratedBlocks.add(getImportedBlock(wd, anker[i], blockNummer));
					inputVorhanden[blockNummer - 1 + asiCorrection(anker[i])] = 1;
				}
			}
		}
		//Jetzt die Inputs, die von keinem Anker erreicht werden
		for (int i = 0; i < prog.length; i++) {
			for (int d = 0; d < prog[i].length; d++) {
				if (fTransformer.isInput(prog[i][d])) {
					blockNummer = getBlockNumberOfCode(prog[i][d]);
					// In program lines an input is only created when it stands in an input column.
					// Inputs reached through anchors are created without this check.
					boolean correctPosition = fTransformer.isInputPosition(d);
					//ein Input tritt dann auf, wenn er auf der richtigen Position in der Programmzeile
					// steht
					if (inputVorhanden[blockNummer - 1 + asiCorrection(prog[i][d])] == 0 && correctPosition) {
						fGeneratedBlocks.add(getImportedBlock(wd, prog[i][d], blockNummer));
						inputVorhanden[blockNummer - 1 + asiCorrection(prog[i][d])] = 1;
					}
				}
			}
		}
		
	}

	public void addIOPortComments(LogoDrawing draw) {
		InputNamesManager iNM = draw.getInputNamesManager();
		//Übernahme der IO-Kommentare wenn diese vorhanden sind.
		if (isIOPortCommentsAvailable()) {
			Hashtable comments = fTransformer.getIOPortComments();
			String[] keys = iNM.getInputNames();
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				String value = (String) comments.get(key);
				if (value != null) {
					iNM.setInputName(key, value);
				}
			}
			keys = iNM.getOutputNames();
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				String value = (String) comments.get(key);
				if (value != null) {
					iNM.setInputName(key, value);
				}
			}
			String[] markerKeys = iNM.getMarkerNames();
			WiringDiagram wd = draw.getWiringDiagram();
			for (int i = 0; i < markerKeys.length; i++) {
				// Markers are looked up as code 224 + i with number i + 1. A marker without a
				// comment gets null as its text.
				Block block = wd.getBlock((224 + i), (i + 1));
				if (block != null) {
					BlockFigure figure = draw.getBlockFigure(block);
					CommentParameter cP = figure.getCommentParameter();
					String ke = markerKeys[i];
					cP.setText((String) comments.get(ke));
				}
			}
		}
		// Runs even when no comments were imported.
		draw.updateInputNames();
		draw.forceUpdate();
	}
	
	/**
	 * MarkerKommentare zu den Blocks; bisher ohne Funktion.
	 * @param block
	 */
	protected void addMarkerfMarkerComments(Block block) {}
	/**
	 * Add all Marker-Blocks to the specified WiringDiagram
	 */
	protected void addMarkerToWD(WiringDiagram wd) {
		int[][] prog = fProgrammArray;
		int[] anker = fAnkerArray;
		int[] markerVorhanden = new int[4];
		int blockNummer = 0;
		//Zuerst die Marker der Anker
		for (int i = 0; i < anker.length; i++) {
			if (fTransformer.isMarker(anker[i])) {
				blockNummer = getBlockNumberOfCode(anker[i]);
				// Four marker slots with no ASi shift, so block numbers must be 1..4.
				if (markerVorhanden[blockNummer - 1] == 0) {
					fGeneratedBlocks.add(getImportedBlock(wd, anker[i], blockNummer));
					markerVorhanden[blockNummer - 1] = 1;
				}
			}
		}
		//Jetzt die Marker, die von keinem Anker erreicht werden
		for (int i = 0; i < prog.length; i++) {
			for (int d = 0; d < prog[i].length; d++) {
				if (fTransformer.isMarker(prog[i][d])) {
					blockNummer = getBlockNumberOfCode(prog[i][d]);
					if (markerVorhanden[blockNummer - 1] == 0) {
						fGeneratedBlocks.add(getImportedBlock(wd, prog[i][d], blockNummer));
						markerVorhanden[blockNummer - 1] = 1;
					}
				}
			}
		}
	}

	/**
	 * Adds a block for each program line whose op code is not 252.
	 * @param wd
	 */
	protected void addProgBlocksToWD(WiringDiagram wd) {
		int[][] prog = fProgrammArray;
		for (int i = 0; i < prog.length; i++) {
			if (prog[i][0] != 252) {
				// The block number is the line index + 1, which is the n that 1064 + n references
				// expect.
				fGeneratedBlocks.add(wd.createBlock(prog[i][0], (i + 1)));
			}
		}
	}

	/**
	 * Shifts ASi codes by 8 slots so they do not collide with the ordinary blocks that share the
	 * same block number in the presence arrays.
	 */
	private int asiCorrection(int opCode) {
		if (fTransformer.isAsi(opCode)) {
			return 8;
		}
		return 0;
	}
	
/**
 * At first you need to create an instance of the Import-Class with this method
 * @param file
 * @throws ProgramException
 */
	public static void createNewImport(String file, ProgressListener listener) throws ProgramException {
		// An existing instance is kept: the new file and listener are ignored until delReferences
		// has been called.
		if (fImport == null) {
			fImport = new Import(file);
			fProgressListener = listener;
			// listener must not be null; only nextProgressBarStep checks for null.
			fProgressListener.setMaximum(MAX_STEPS);
		}
	}
	
	private void createRemanenzToBlock(Block block, int[] progZeile) {
		boolean rem[] = { false, false, true };
		int werte[] = { 255, 252, 192 }; //255=>Flanke, 252=>direkt, 192=>parameter
		// Hardware 0 lines have no column for this flag. getVerweise starts references at column 1
		// for that hardware.
		if(fTransformer.getHardwareIDComfort()!=0) { //LogoNull hat keine Parameter
			BlockParameter parameter = block.getParameter();
			if(parameter!=null && parameter.getRemanenceAvailable()) {
				 parameter.setRemanenceAvailable(true); //setzt die Remanenz nach Figure
				for(int i=0;i<werte.length;i++) {
					// Only column 1 values 255, 252 and 192 are recognised: 192 makes the block
					// remanent, the other two do not. Any other value leaves remanence unchanged.
					if(werte[i]==progZeile[1]) {
						parameter.getRemanenceObject().setRemanence(rem[i]);
					}
				}	
			}
		}
	}
	
	/**
	 * With this method the static reference will be deleted
	 */
	
	public static void delReferences() {
		fImport = null;
	}
	
	/**
	 * Returns the block for the op code. If there is already a block with this op code
	 * that block is returned.
	 * @param wd
	 * @param blockCode
	 * @return
	 */
	protected Block get1ImportedBlock(WiringDiagram wd, int blockCode) {
		Block returnBlock = null;
		if (blockCode < 255 && blockCode != 252) {
			Hardware hw = ((LogoHardwareFactory) HardwareFactory.getInstance()).getHardware(fTransformer.getHardwareIDComfort());
			WiringDiagram wdFuerVergleich = new WiringDiagram(hw);
			Block vergleichBlock = null;
			int[] uebergabe = { blockCode };
			boolean vorhanden = false;
			vergleichBlock = wdFuerVergleich.createBlock(blockCode, getBlockNumberOfCode(blockCode));
			String kennung = vergleichBlock.getNumberString();
			for (int i = 0; i < fGeneratedBlocks.size(); i++) {
				Block listenBlock = (Block) fGeneratedBlocks.get(i);
				if (listenBlock.getNumberString().equals(kennung)) {
					vorhanden = true;
					return listenBlock;
				}
			}
			//Wenn der gesuchte Block noch nicht vorhanden ist, dann neu erzeugen & zurückgeben.
			if (!vorhanden) {
				return wd.createBlock(blockCode, getBlockNumberOfCode(blockCode));
			} else {//gesuchter BLock ist bereits vorhanden
				return null;
				
			}
		} else {
			return null;
		}
	}

	/**
	 * Gibt die Blocknummer für Opcodes mit Textmarken zurück
	 * @param opcode
	 * @return
	 */
	protected int getBlockNumberOfCode(int opcode) {
		// Each range maps onto block numbers starting at 1. Example: 194 gives 3 and 218 gives 3.
		// Codes outside every range give 1.
		if (opcode > 191 && opcode < 204) {
			return opcode - 192 + 1;
		}
		if (opcode > 211 && opcode < 216) {
			return opcode - 212 + 1;
		}
		if (opcode > 223 && opcode < 228) {
			return opcode - 224 + 1;
		}
		if (opcode > 215 && opcode < 224) {
			return opcode - 216 + 1;
		}
		if (opcode > 235 && opcode < 240) {
			return opcode - 236 + 1;
		}
		return 1;
	}

	/**
	 * Liefert Kopien von allen im Programm bekannten cBlocks. Alle erforderlichen
	 * Klassen müssen hier ihrem Array zugeordnet werden.
	 * @return
	 */
	protected CSpecialFunctions[] getCSpecialBlocksArray() {
		// Fresh instances on every call. The array size must match the number of entries.
		CSpecialFunctions[] posibleCBlocks = new CSpecialFunctions[11];
		posibleCBlocks[0] = new COnDelayBlock();
		posibleCBlocks[1] = new COffDelayBlock();
		posibleCBlocks[2] = new CRetentiveOnDelayBlock();
		posibleCBlocks[3] = new CSymPulseGeneratorBlock();
		posibleCBlocks[4] = new CWipingRelayBlock();
		posibleCBlocks[5] = new CAsymPulseGeneratorBlock();
		posibleCBlocks[6] = new CTriggerBlock();
		posibleCBlocks[7] = new CYearClockBlock();
		posibleCBlocks[8] = new CClockBlock();
		posibleCBlocks[9] = new CCounterBlock();
		posibleCBlocks[10] = new CHoursCounterBlock();
		return posibleCBlocks;
	}

	/**
	 * Diese Methode starte den Vergleich und die Blockerzeugung für die Blöcke
	 * Diese Methode kann eigentlich von allen Blockarten verwendet werden.
	 * Es werden BLöcke auf Basis des OpCode zurückgeliefert.
	 */
	protected Block getImportedBlock(WiringDiagram wd, int blockCode, int blockNummer) {
		Block returnBlock = null;
		int i = 0;
		// Looks a block up in fGeneratedBlocks by the number string a throwaway block of the same
		// code and number gets in a separate diagram. Codes 252 and 255 or above give null. A
		// block created here is not added to fGeneratedBlocks, so a second lookup creates another
		// one. The add*ToWD steps must therefore run before any connection step.
		if (blockCode < 255 && blockCode != 252) {
			Hardware hw = fHardware;
			WiringDiagram wdFuerVergleich = new WiringDiagram(hw);
			Block vergleichBlock = null;
			int[] uebergabe = { blockCode };
			boolean vorhanden = false;
			vergleichBlock = wdFuerVergleich.createBlock(blockCode, blockNummer);
			String kennung = vergleichBlock.getNumberString();
			for (i= 0; i < fGeneratedBlocks.size(); i++) {
				Block listenBlock = (Block) fGeneratedBlocks.get(i);
				if (listenBlock.getNumberString().equals(kennung)) {
					vorhanden = true;
					return listenBlock;
				}
			}
			//Wenn der gesuchte Block noch nicht vorhanden ist, dann neu erzeugen & zurückgeben.
			if (!vorhanden) {
				return wd.createBlock(blockCode, getBlockNumberOfCode(blockCode));
			} else {//gesuchter BLock ist bereits vorhanden
				return null;
			}
		} else {
			return null;
		}
	}

	public WiringDiagram getImportedWD() throws ProgramException {
		try {
			// Ten fixed steps follow in this method, plus one per program line in
			// addConnectionsBlocks. getAddConnectionsBlocksSteps returns at least 1, so the subset
			// is never below 11. fProgressListener is used without a null check here.
			fProgressListener.setSubset(80, getAddConnectionsBlocksSteps() + 10);
			nextProgressBarStep(1);
			// Must run first. It fills every array and fHardware, and all of these stay null until
			// then.
			initImport();
			Hardware hw = ((LogoHardwareFactory) HardwareFactory.getInstance()).getHardware(fTransformer.getHardwareIDComfort());
			WiringDiagram wd = new WiringDiagram(hw);
			nextProgressBarStep(1);
			// Blocks are created and recorded before any connection is made, so the connection
			// steps find them in fGeneratedBlocks instead of creating duplicates.
			addAnchorsToWD(wd);
			nextProgressBarStep(1);
			addProgBlocksToWD(wd);
			nextProgressBarStep(1);
			//input blocks
			addInputsToWD(wd);
			nextProgressBarStep(1);
			//marker blocks
			addMarkerToWD(wd);
			nextProgressBarStep(1);
			addConnectionsAnchorToAnchor(wd);
			addConnectionsAnchorToMarker(wd);
			addConnectionsAnchorToInput(wd);
			nextProgressBarStep(1);
			addConnectionsAnchorToPegel(wd);
			nextProgressBarStep(1);
			addConnectionsAnchorToFunction(wd);
			nextProgressBarStep(1);
			addConnectionsBlocks(wd);
			nextProgressBarStep(1);
			return wd;
		} catch (ProgramException e) {
			e.set("Can not creat Wiringdiagramm", "e");
			throw e;
		}
	}
	/**
	 * Returns a two dimensional Array with for the right CBlock programming lines
	 * @param zielBlock: CBlock to check with
	 * @param paraArray: Array with all the parameter
	 * @param progZeile: CBlock's programming line
	 * @return
	 */
	private int[][] getParameters(CBlock zielBlock, int[][] paraArray, int[] progZeile) {
		int startParameter = fTransformer.getFirstParameterLineNumber() - 1;
		int anzahlParaZeilen = zielBlock.getUsedParaLine();
		int langeParaZeilen = fTransformer.getLengthOfParameterLine();
		int[][] parameters = new int[anzahlParaZeilen][langeParaZeilen];
		//mit zaehler und Array besser handhabbar, falls ein wert
		//nicht vergeben wurde, z.B. der nicht benötigte Parameterwert "T"
		int zaehler = 0;
		for (int i = 0; i < progZeile.length; i++) {
			try {
				if (progZeile[i] > startParameter) {
					// Parameter reference r maps to row r - startParameter - 1 of paraArray.
					// Example: with startParameter 1100, reference 1101 takes row 0. The row is
					// shared with paraArray, not copied.
					parameters[zaehler] = paraArray[progZeile[i] - startParameter - 1];
					zaehler++;
				}
			} catch (Exception e) {
				System.out.println("Parameter ignored: " + "\t" + zielBlock + "\t Verweis: " + (i + 1) + "\t ParameterNr.:" + (zaehler + 1));
			}
		}
		return parameters;
	}
	
	/**
	 * Hands over the pointer on the Import-Object, or null if none was created.
	 * @return
	 */
	public static Import getReferences() {
			return fImport;
	}


	/**
	 * Extract the references out of the given programming line
	 * @param progZeile
	 * @return
	 */
	protected int[] getVerweise(int[] progZeile) {
		int start = 2;
		int hwID = fTransformer.getHardwareIDComfort();
		int[] verweise = null;
		//Bei LOGO0BA ist die 1. Spalte die Opcode, die 2. der 1. Verweis
		if (hwID == 0) {
			start = 1;
		}
		// Returns every column from start onward. Example: a 6-column line on hardware other than
		// 0 gives 4 references, from columns 2..5. A line shorter than start throws
		// NegativeArraySizeException.
		verweise = new int[progZeile.length - start];
		int i = 0;
		while (start < progZeile.length) {
			verweise[i] = progZeile[start];
			start++;
			i++;
		}
		return verweise;
	}
	
	private int getAddConnectionsBlocksSteps() {
		int anzahlBlocks = fTransformer.getCountOfBlocks();
		// Never returns 0, so the progress subset always has a range.
		if (anzahlBlocks == 0) {
			anzahlBlocks = 1;
		}
		return anzahlBlocks;
	}

	/**
	 * Get all needet Information out off Parts of the LGO!-File
	 * These each Part is in a different Class so you need some Method
	 * to retrive the data as one object.<br>
	 * Transformer has all the Information so
	 * we transverse the information from 
	 * Transformer to here.
	 */
	protected void initImport() {
		fAnkerArray = fTransformer.getAnchor();
		//Parameter werden folgend verwendet:
		// 		Konstanten					; an x-ter Stelle
		//		Zeitbasis / Impulsprüfparam. ; irgendwo (z.B. UND2B) -> deshalb über OpCode erkennbar
		fParameterArray = fTransformer.getParameter2();
		fProgrammArray = fTransformer.getProgramm2();
		fAnkerOpCodesArray = fTransformer.getAnchorsOpCodes();
		fHardware = ((LogoHardwareFactory) HardwareFactory.getInstance()).getHardware(fTransformer.getHardwareIDComfort());
	}
	
	public boolean isIOPortCommentsAvailable() {
		return fTransformer.isIOPortCommentsAvailable();
	}

	/*
	 * Falls verfügbar den Progress Dialog weiterführen
	 */
	protected void nextProgressBarStep(int steps) {
		if (fProgressListener != null) {
			fProgressListener.increment(steps);
		}
	}
	
	private void specialForCounterBlock(Block counterBlock, int[] programmZeile) {
		boolean rem[] = { false, false, true };
		int werte[] = { 255, 252, 192 };
		if(fTransformer.getHardwareIDComfort()!=0) { //LogoNull hat keine Parameter
			int remStatus = programmZeile[1];
			BlockParameter parameter = counterBlock.getParameter();
			if(parameter!=null) {
				parameter.setRemanenceAvailable(true); //setzt die Remanenz nach Figure
				// Same column 1 meaning as in createRemanenzToBlock: 0xff and 0xfc are not
				// remanent, 0xc0 is remanent. Other values leave it unchanged.
				if(programmZeile[1] == 0xff || programmZeile[1] == 0xfc) {
					parameter.getRemanenceObject().setRemanence(false);
				} 
				if(programmZeile[1] == 0xc0) {
					parameter.getRemanenceObject().setRemanence(true);
				}
			}
		}
	}

}
