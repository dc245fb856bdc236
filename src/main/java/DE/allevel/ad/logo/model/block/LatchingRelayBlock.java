package DE.allevel.ad.logo.model.block;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.BlockPropertyChangeEvent;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.HardwareChangedListener;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.LatchingRelayParameter;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.RamRemSpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.DifferenceTableModel;

import java.io.IOException;

/**
 * Class representing a latching relay. It can be switched by two inputs.
 * If the first input is high and the second is low, the relay is switched to
 * high. If the first input is low and the second is high, the relay is
 * switched to low. Otherwise (high/high or low/low) the relay is not switched.
 */
public class LatchingRelayBlock extends RamRemSpecialBlock implements HardwareChangedListener {

	static final long serialVersionUID = 4850175885661162429L;
	private int latchingRelayBlockSerializedDataVersion = 1;

protected LatchingRelayParameter fParameter;

  /**
   * This array contains the inConnectors for remanence and noremanence.
   * The src and dest of the temporary array are swapped to get the correct connectors
   * for the  hardware.
   */
  protected InBlockConnector[] fAlternativeInConnectors;

  /**
   * Class representing a latching relay. It can be switched by two inputs.
   * If the first input is high and the second is low, the relay is switched to
   * high. If the first input is low and the second is high, the relay is
   * switched to low. Otherwise (high/high or low/low) the relay is not switched.
   */
  public LatchingRelayBlock() {
    super();
  }

  /**
   * Class representing a latching relay. It can be switched by two inputs.
   * If the first input is high and the second is low, the relay is switched to
   * high. If the first input is low and the second is high, the relay is
   * switched to low. Otherwise (high/high or low/low) the relay is not switched.
   * 
   * @param initWiringDiagram The wiring diagram the block belongs to
   */
  public LatchingRelayBlock(WiringDiagram initWiringDiagram) {
    super(initWiringDiagram);
  }

  /**
   * Returns the value of the block depending on the two predecessors.
   * 
   * @return The fValue of the block
   */
  protected boolean calculateBinaryValue() {
    // switch on:
    boolean on = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
    // switch off:
    boolean off = ((BinaryInBlockConnector)fInConnectors[1]).calculateBinaryValue();
    // fParameter must be set, either by initInConnectors or by read.
    return fParameter.getValue(on, off);
  }

  /**
   * Returns the default order of the block.
   */
  protected int getDefaultOrder() {
    return 500;
  }

  /**
   * Returns an array containing the resources needed when
   * the given hardware is used.
   * Also a memory resource is added, if we do not have a parameter.
   * 
   * @param hardware The hardware to check
   * @return The number of the resources used by the block
   */
  public int[] getMemoryResources(Hardware hardware) {
    int[] result = super.getMemoryResources(hardware);
    
    BlockParameter parameter = getParameter();
    
    // Index 1 of the resource array is set to 1 only when there is no parameter; other entries
    // stay as the superclass computed them.
    if (parameter == null) {
      // a memory resource is needed if we do not have the remanence pin
      result[1] = 1;
    }
    return result;
  }

  /*
   * This method implements the HardwareChangedListener.
   * If the hardware changed this block is informed throw this method.
   */
  public void hardwareChanged(HardwareChangedEvent event) {
    // The connector count is compared before and after the swap. Only a 3-to-2 or 2-to-3 change
    // fires the "inConnector" event.
    super.hardwareChanged(event);
    int oldConnectorCount = getInConnectorCount();
    setCorrectInConnectors();
    if (oldConnectorCount != getInConnectorCount()) {
      fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "inConnector"));
    }
  }

  /**
   * Inits the in connectors depending on the type of block which is used.
   */
  protected void initInConnectors() {
    
    // The binary connectors are shared by both connector arrays, which are
    // swapped in setCorrectInConnectors()
    fAlternativeInConnectors = new InBlockConnector[2];
    // The S and R objects are placed in both arrays, so swapping keeps any wiring on S and R
    // intact.
    fAlternativeInConnectors[0] = new BinaryInBlockConnector(this, false, "S");
    fAlternativeInConnectors[1] = new BinaryInBlockConnector(this, false, "R");

    // set the Parameter first
    String parameterClass = "DE.allevel.ad.logo.model.LatchingRelayParameter";
    ParameterInBlockConnector pinCon = new ParameterInBlockConnector(this, parameterClass, "Par");
    // The parameter comes from the connector before the arrays are built; the default state is
    // with remanence.
    fParameter = (LatchingRelayParameter)pinCon.getLinkedParameter();
    fParameter.setRemanenceAvailable(true);
    
    // Default is with remanence pin
    fInConnectors = new InBlockConnector[3];
    // Initially the main array has 3 slots (S, R, Par) and the alternative has 2; every later swap
    // keeps one array of each length.
    fInConnectors[0] = fAlternativeInConnectors[0];
    fInConnectors[1] = fAlternativeInConnectors[1];
    fInConnectors[2] = pinCon;
  }

  /*
   * (non-Javadoc)
   * @see CH.ifa.draw.util.Storable#read(CH.ifa.draw.util.StorableInput)
   */
  public void read(StorableInput dr) throws IOException {
    super.read(dr);
    
    // read parameter first
    fParameter = (LatchingRelayParameter)dr.readStorable();

    int count = dr.readInt();
    
    // read the alternative connectors, if any were written
    if (count > 0) {
      fAlternativeInConnectors = new InBlockConnector[count];
      for (int i = 0; i < count; i++) {
        fAlternativeInConnectors[i] = (InBlockConnector)dr.readStorable();
      }
    }
  }

  /**
   * Sets the correct in connectors depending on the Hardware.
   */
  protected void setCorrectInConnectors() {
    boolean rem = false;
    if (fWiringDiagram != null) {
      // Remanence counts as available when resource index 2 has a maximum above zero; without a
      // wiring diagram it is treated as unavailable.
      rem = fWiringDiagram.getHardware().getMaxResource(LogoConstants.RES_REM) > 0;
    }
    
    // set the correct pins depending if Remanence is available
    if (rem == true) {
      // Check if we habe already the remanence pin
      if (fInConnectors.length == 3) {
        return;
      }
      // set remanence pin 
      InBlockConnector[] tempInConnectors = fInConnectors;
      fInConnectors = fAlternativeInConnectors;
      fAlternativeInConnectors = tempInConnectors;
      // indicate the Parameter that it deals with remanence or not
      fParameter.setRemanenceAvailable(true);
    } else {
      // Check if we habe only 2 inputs
      if (fInConnectors.length == 2) {
        return;
      }
      // do not use remanence pin
      InBlockConnector[] tempInConnectors = fInConnectors;
      fInConnectors = fAlternativeInConnectors;
      fAlternativeInConnectors = tempInConnectors;
      // indicate the Parameter that is does not deal with remanence
      fParameter.setRemanenceAvailable(false);
    }
  }

  /*
   * (non-Javadoc)
   * @see CH.ifa.draw.util.Storable#write(CH.ifa.draw.util.StorableOutput)
   */
  public void write(StorableOutput dw) {
     
    super.write(dw);
    
    dw.writeStorable(fParameter);
    // A null array is written as count 0, which read skips.
    if (fAlternativeInConnectors != null) {
      dw.writeInt(fAlternativeInConnectors.length);
      for (int i = 0; i< fAlternativeInConnectors.length; i++) {
        dw.writeStorable(fAlternativeInConnectors[i]);
      }
    } else {
      dw.writeInt(0);
    }
    
    
  }
  
  /*
   * (non-Javadoc)
   */
  public void init(Interpreter interpreter, boolean startup) {
    super.init(interpreter, startup);
    // fParameter must be non-null here.
    fParameter.init(interpreter, startup);   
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
    boolean equal = super.compareTo(otherBlock, differences);

    if (fParameter != null) {
      // && short-circuits, so parameter differences are collected only when the superclass
      // comparison succeeded.
      equal = equal && fParameter.compareTo(otherBlock.getParameter(), differences);
    }

    return equal;
  }
}
