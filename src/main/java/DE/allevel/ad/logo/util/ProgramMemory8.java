package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo0;

/**
 * Memory-Objekt zur Programmierung des LOGO-Bausteins mit allen Programmzeilen.
 * 
 * @see Memory
 */
public class ProgramMemory8 extends Memory8 
{
	/**
	 * One slot per program line, indexed by line. createBlocks fills it and both getBlock methods
	 * read it. Lines without an opcode, or whose block could not be created, stay null.
	 */
	Block[] fBlockObjArr = null;

	
	/**
	 * Protected constructor for ProgramMemory; calls constructor of Memory.
	 */
	protected ProgramMemory8()
	{
		super();
	}
	
	
	/**
	 * Normal constructor for ProgramMemory; calls constructor of Memory.
	 * 
	 * @param transferOffsetAdr The <code>offset</code> for the transfer.
	 * @param memorySize The <code>number</code> of memory elements.
	 * @exception IllegalArgumentException is thrown
	 */
	public ProgramMemory8(int transferOffsetAdr, int memorySize) throws IllegalArgumentException
	{
		// Each line holds 5 values: column 0 is the opcode and columns 1 to 4 are the inputs read
		// by createReferences.
		this("Program", transferOffsetAdr, memorySize, 5);
		fBlockObjArr = new Block[memorySize];
	}

	/**
	 * Konstruktor, der ProgramMemory8-Objekte entsprechend des gegebenen Namens
	 * erstellt.
	 * 
	 * @param name The <code>name</code> of the memory.
	 * @param transferOffsetAdr The <code>offset</code> for the transfer.
	 * @param memorySize The <code>number</code> of memory elements.
	 * @exception IllegalArgumentException is thrown
	 */
	public ProgramMemory8(String name, int transferOffsetAdr, int memorySize)
		throws IllegalArgumentException
	{
		this(name, transferOffsetAdr, memorySize, 5);
		fBlockObjArr = new Block[memorySize];
	}
	
	/**
	 * Konstruktor, der ProgramMemory8-Objekte entsprechend des gegebenen Namens
	 * erstellt.
	 * 
	 * @param name The <code>name</code> of the memory.
	 * @param transferOffsetAdress The <code>offset</code> for the transfer.
	 * @param memorySize The <code>number</code> of memory elements.
	 * @param blockSize the <code>byte size</code> of the memory element.
	 * @exception IllegalArgumentException is thrown
	 * @see Memory8
	 */
	protected ProgramMemory8(String name, int transferOffsetAdress,
			int memorySize, int blockSize) throws IllegalArgumentException
	{
		// This constructor leaves fBlockObjArr null; the public constructors allocate it after
		// delegating here.
		super(name, transferOffsetAdress, memorySize, blockSize);
	}
	

	/**
	 * Create references for ProgramMemory elements.
	 *
	 * @param builder The <code>CompilerFromLogo</code> builder to set the
	 * references with.
	 */
	public void createReferences(CompilerFromLogo builder)
	{
		int[] fMemLine;
		int opcode;
		int referenceVal = 0;
		int elementCount = 0; //Zählt die Programmzeilen
		int blockSize = getBlockSize();
		MemoryEnumeration elementEnum = elements();
		
		while(elementEnum.hasMoreElements())
		{
			//Zeile des Programms anfordern
			fMemLine = elementEnum.nextBlock();
			
			//Opcode testen: Nur Zeilen mit Opcodes verarbeiten
			opcode = fMemLine[0];
			if (!CompilerFromLogo.isOpcode(opcode))	
			{
				// Counted for skipped lines too, so elementCount always equals the line index that
				// getBlock(line, column) expects.
				elementCount++;
				continue;
			}
			
			//Spalte 0 ist der Opcode, danach folgen die Eingaenge
			for (int j = 1; j < blockSize; j++)
			{
				try
				{
					referenceVal = fMemLine[j];
					
					// The builder must be a CompilerFromLogo0. The cast throws ClassCastException
					// otherwise, and that is not caught here.
					if (CompilerFromLogo.isReference(referenceVal))
					{
						((CompilerFromLogo0) builder).setReference(
							getBlock(elementCount, j),
							referenceVal, getInputNumber(j));
					}
				}
				catch (IllegalArgumentException e)
				{
					// A failure on one input is logged and shown, and the remaining inputs and
					// lines are still processed.
					Log.println("Error creating references: " + e.getMessage());
					new LogoError(e.getMessage()).display();
				}
			}	//for (j < blockSize)
			elementCount++;
		}	//while (elementEnum.hasMoreElements())
	}


	/**
	 * Create all blocks and store them in an array indexed by program line.
	 * 
	 * @param fDiagram The <code>WiringDiagram</code> to create the blocks for.
	 * @param builder The <code>CompilerFromLogo</code> builder.
	 */
	public void createBlocks(WiringDiagram fDiagram, CompilerFromLogo builder)
	{
		int opcode = 0;
		int size = this.size();
		
		for (int i = 0; i < size; i++)
		{
			opcode = fMemory[i][0];
			//Opcode testen: Nur Zeilen mit Opcodes verarbeiten
			if (!CompilerFromLogo.isOpcode(opcode))
			{
				continue;
			}
			
			try
			{
				// Block numbers start at 1, so line i gets number i + 1; getBlock(int) subtracts
				// the 1 again.
				fBlockObjArr[i] = fDiagram.createBlock(opcode, i + 1);
			}
			catch (IllegalArgumentException e)
			{
				// On failure the slot stays null, so a later getBlock for this line throws "Block
				// doesn't exist".
				String s = "Block in Programmzeile " + i
				+ " mit Opcode " + fMemory[i][0] + " nicht gefunden";
				Log.error(e, s);
				Log.println(s);
			}
		}
	}
	
	
	/**
	 * Returns the <code>Block</code> object of the given Blocknumber.<br>
	 * The LOGO! programms starts at the Blocknumber 1.
	 * 
	 * @param blockNumber The <code>Blocknumber</code> whose <code>Block</code>
	* is desired.
	 * @return <code>Block</code> The <code>Block</code> the desired Blocknumber
	 * refers to.
	 * @exception IllegalArgumentException The block with the Blocknumber doesn't
	 * exists.
	 */
	public Block getBlock(int blockNumber) throws IllegalArgumentException
	{
		Block retValue = null;
		String err;
		
		try
		{
			// Block number 1 is index 0. Zero, negative or too large numbers land in the catch
			// below.
			retValue = fBlockObjArr[blockNumber - 1];
		}
		catch (IndexOutOfBoundsException e)
		{
			if (fBlockObjArr.length == 0)
			{
				err = Language.getString("error.util.anchorMemory.block",
							"No Blocks created");
			}
			else
			{
				err = Language.getString("error.util.blockNumber",
					"BlockNumber ") + blockNumber
					+ Language.getString("error.util.anchorMemory.greater",
					"is greater than ") + fBlockObjArr.length;
			}
			
			throw new IllegalArgumentException(err);
		}

		// Null also for lines without an opcode and for lines whose block could not be created.
		if (retValue == null)
		{
			throw new IllegalArgumentException(
Language.getString("error.util.programMemory.noBlockCreated", 
	"ProgramMemory: Block doesn't exist")
					+ "(Blocknumber: " + blockNumber + ")");
		}
		
		return retValue;
	}
	
	/**
	 * Returns the <code>Block</code> object created for the given program line.
	 *
	 * @param line The program line (beginning at 0).
	 * @param column The column within the line; only used for the error message.
	 * @return <code>Block</code> The block of the program line.
	 * @exception IllegalArgumentException No block exists for the line.
	 */
	public Block getBlock(int line, int column) throws IllegalArgumentException
	{
		String err;
		Block retValue = null;
		
		try
		{
			// Unlike getBlock(int), line is used as the index directly, starting at 0.
			retValue = fBlockObjArr[line];
		}
		catch (IndexOutOfBoundsException e)
		{
			if (fBlockObjArr.length == 0)
			{
				err = Language.getString("error.util.programMemory.block",
							"ProgramMemory: No BlockArray created");
			}
			else
			{
				err = Language.getString("error.util.programMemory.line",
					"ProgramMemory: LineNumber ") + line
					+ Language.getString("error.util.anchorMemory.greater",
					"is greater than ") + fBlockObjArr.length;
			}
			
			throw new IllegalArgumentException(err);
		}

		if (retValue == null)
		{
			throw new IllegalArgumentException(
Language.getString("error.util.programMemory.noBlockCreated", 
	"ProgramMemory: Block doesn't exist")
	+ "(line: " + line + " column: " + column + ")");
		}
		
		return retValue;
	}
	
	
	/**
	 * Definiert die Eingangsabgriffnummer in Bloecken.
	 * 
	 * @param elemNo The <code>Position</code> die umgerechnet werden soll.
	 * @return <code>int</code> Returnvalue ist der eigentliche Eingangsabgriff (beginnt bei 0).
	 */
	public int getInputNumber(int elemNo)
	{
		// Column 1, the first after the opcode, is input 0.
		return (elemNo - 1);
	}

	/**
	 * Initialize the memory with standard values.
	 *
	 * @return {@link Memory} This object with standard initialized memory.
	 */
	public Memory init()
	{
		init(255);
		fBlockIndex = 0;
		fByteIndex = 0;
		// Returns this object so the call can be chained.
		return this;
	}
	
}
