package DE.allevel.ad.logo.model.block;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.udf.UDFBlock;

import java.io.IOException;
import java.util.List;

/**
 * This block is used on the outermost level of a UDF to indicate the
 * input / output of the UDF.
 */
public class DeputyBlock extends ConstantBlock implements AnalogBlock {

  private static final long serialVersionUID = 8750795244727154522L;

  /**
   * Reference to the UDF parent block.
   */
  private UDFBlock fUDFBlock;

  /**
   * True if the deputy is of type Input, false if of type Output.
   */
  private boolean fIsInputType;

  /**
   * Creates a new instance of DeputyBlock.
   */
  public DeputyBlock() {
    super();
  }

  /**
   * Creates a new instance of DeputyBlock.
   */
  public DeputyBlock(WiringDiagram initWiringDiagram) {
    super(initWiringDiagram);
  }

  /**
   * Left empty; the number is set through setNumber.
   */
  protected void initBlockNumber() {
  }

  /**
   * Returns the default order (priority) for this block type.
   * 
   * @return The default order
   */
  protected int getDefaultOrder() {
    return 0;
  }
  
  /*
   * Deputy blocks have no memory consumption themselves.
   * 
   * (non-Javadoc)
   */
  public int[] getMemoryResources(Hardware hardware) {
    // This is an all-zero array sized to the resource-name list, so a deputy adds nothing to the
    // resource totals.
    int[] result = new int[HardwareFactory.getInstance().getResourceNames().length];
    return result;
  }

  /**
   * Returns the prefix to the UDF Deputy block. Looks like: <br>
   * <ul>
   *   <li> ADI = Analog Input </li>
   *   <li> ADQ = Analog Output </li>
   *   <li> DBI = Binary Input </li>
   *   <li> DBQ = Binary Output </li>
   * </ul>
   * An example of a full UDF Input could be: ADI 1
   * 
   * @return The prefix
   */
  public String getNumberPrefix() {
    StringBuffer ret = new StringBuffer();
    // Signal type 1 gives "AD" and any other type gives "DB"; an analog input deputy reads "ADI".
    // This needs fInConnectors[0] to be set first.
    if (getBinaryAnalogType() == 1) {
      ret.append("AD");
    } else {
      ret.append("DB");
    }
    if (isInputType() == true) {
      ret.append("I");
    } else {
      ret.append("Q");
    }    
    return ret.toString();
  }
  
  /*
   * (non-Javadoc)
   * @see DE.allevel.ad.logo.model.Block#getNumberString()
   */
  public String getNumberString() {
    StringBuilder ret = new StringBuilder();
    // With a parent UDF, the parent's number string and a dash come first, e.g. parent string P
    // gives "P-" plus this block's own number.
    if (getParent() != null) {
      ret.append(getParent().getNumberString());
      ret.append("-");
    }
    ret.append(super.getNumberString());
    return ret.toString();
  }
  
  /*
   * (non-Javadoc)
   */
  public int getNumberType() {
    return -2;
  }

  /*
   * (non-Javadoc)
   */
  public int getResourceIndex() {
    return -2;
  }

  /**
   * Inits the in connector array with one empty slot.
   */
  protected void initInConnectors() {
    // Slot 0 stays null until setBinaryAnalogType or setInconnector fills it; getBinaryAnalogType
    // and the calculate methods dereference it.
    fInConnectors = new InBlockConnector[1];
  }

  /**
   * Inits the out connector array with one empty slot.
   */
  protected void initOutConnectors() {
    // Slot 0 stays null until setBinaryAnalogType fills it.
    fOutConnectors = new OutBlockConnector[1];
  }

  /**
   * Calculates and sets the analog value of this block.
   * -> Output = Input
   */
  public double calculateAnalogValue() {
    return ((AnalogInBlockConnector)fInConnectors[0]).calculateAnalogValue();
  }

  /**
   * Calculates and sets the binary value of this block.
   * -> Output = Input
   */
  protected boolean calculateBinaryValue() {
    return ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
  }

  /**
   * Sets the UDF parent block.
   */
  public void setParent(UDFBlock udfBlock) {
    fUDFBlock = udfBlock;
  }

  /**
   * Returns the UDF parent block.
   * 
   * @return The UDF parent block.
   */
  public UDFBlock getParent() {
    return fUDFBlock;
  }

  /**
   * Sets the type of the block.
   * 
   * @param type The type to set
   */
  public void setBinaryAnalogType(int type) {
    // Type 0 builds binary connectors and any other value builds analog ones, with an input
    // default of 0.0. Both slots get new connector objects.
    if (type == 0) {
      fInConnectors[0] = new BinaryInBlockConnector(this, false);
      fOutConnectors[0] = new BinaryOutBlockConnector(this);
    } else {
      fInConnectors[0] = new AnalogInBlockConnector(this, 0.0);
      fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }
  }

  /**
   * Returns the type of this block as binary or analog.
   * 
   * @return The type as binary or analog
   */
  public int getBinaryAnalogType() {
    return fInConnectors[0].getSignalType();
  }

  /**
   * Sets the in connector of the block.
   * 
   * @param inConnector The in connector to set
   */
  public void setInconnector(InBlockConnector inConnector) {
    fInConnectors[0] = inConnector;
  }
   
  /*
   * (non-Javadoc)
   * @see CH.ifa.draw.util.Storable#write(CH.ifa.draw.util.StorableOutput)
   */
  public void write(StorableOutput dw) {
    super.write(dw);
    // The write order is superclass data, parent UDF, input flag; read must consume them in the
    // same order.
    dw.writeStorable(fUDFBlock);
    dw.writeBoolean(fIsInputType);
  }

  /*
   * (non-Javadoc)
   * @see CH.ifa.draw.util.Storable#read(CH.ifa.draw.util.StorableInput)
   */
  public void read(StorableInput dr) throws IOException {
    super.read(dr);
    fUDFBlock = (UDFBlock)dr.readStorable();
    setInputType(dr.readBoolean());
  }

  /*
   * (non-Javadoc)
   * @see DE.allevel.ad.logo.model.Block#getOpcode()
   */
  public int getOpcode() throws RuntimeException {
    // The hardware is cast to Logo7, so any other Hardware type throws ClassCastException. The
    // opcode is looked up by block name.
    return ((Logo7)getHardware()).getUDFRelatedOpcode(getName());
  }

  /*
   * (non-Javadoc)
   * @see DE.allevel.ad.logo.model.Block#getOpcode(DE.allevel.ad.logo.model.Hardware, int)
   */
  public int getOpcode(Hardware hw, int variant) throws IllegalArgumentException {
    return ((Logo7)hw).getUDFRelatedOpcode(getName());
  }

  /**
   * Tells whether this block is of type Input or Output.
   * 
   * @return true if the block is of type Input
   */
  public boolean isInputType() {
    return fIsInputType;
  }

  /**
   * Sets whether this block is of type Input or Output.
   * 
   * @param isInputType Set true if the block is of type Input
   */
  public void setInputType(boolean isInputType) {
    fIsInputType = isInputType;
  }

  /*
   * (non-Javadoc)
   * @see DE.allevel.ad.logo.model.Block#setNumber(int)
   */
  public void setNumber(int newNumber) {
    // initBlockNumber is empty, so this is the only place the number is assigned.
    fBlockNumber = newNumber;
  }

  /**
   * Returns the index of this DeputyBlock inside the parent UDF block.
   * 
   * @return the index inside the parent UDF block.
   */
  public int getIndexOfParentUDF() {
    // The parent must be set. Deputies are matched by identity, inputs first, and the index counts
    // within the block's own list, so the first input and the first output both return 0. A deputy
    // in neither list gives -1.
    DeputyBlock[] inDeputies;
    DeputyBlock[] outDeputies;
    UDFBlock parent = getParent();
        
    inDeputies = parent.getInputDeputies();
    outDeputies = parent.getOutputDeputies();
    
    // We need the index of this DeputyBlock.
    for (int i=0; i<inDeputies.length; i++) {
      if (inDeputies[i] == this) {
        return i;
      }
    }
    for (int i=0; i<outDeputies.length; i++) {
      if (outDeputies[i] == this) {
        return i;
      }
    }
    return -1;
  }
  
  /*
   * (non-Javadoc)
   */
  public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
  }
  
  /*
   * (non-Javadoc)
   */
  public void collectSensors(List sensorContainer) {
  }
  
  /*
   * (non-Javadoc)
   */
  public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
  }

  /**
   * Returns a value that indicates whether this block is congruent to the given block.
   * 
   * @param otherBlock The given block.
   * @param differences The found differences.
   * 
   * @return true if the given block is congruent to this block. false otherwise.
   */
  public boolean compareTo(Block otherBlock, DifferenceTableModel differences) {
    boolean result = true;

    // Block types must be equal.
    if (getClass() != otherBlock.getClass()) {
      String[] str = new String[] {
        Language.getString("compare.differentBlockType", "Different Blocktype"),
        getLocalizedName(true),
        otherBlock.getLocalizedName(true)
      };
      Object[] o = new Object[] {this, otherBlock};
      differences.add(str, o);
      return false;
    }

    return result;
  }
}
