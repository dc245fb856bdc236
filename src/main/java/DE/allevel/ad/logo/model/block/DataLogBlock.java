package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * Datalog block which logs its input.
 */
public class DataLogBlock extends OutputBlock {

  private static final long serialVersionUID = -8672634938531328107L;

  // Input value of the previous calculation cycle.
  private transient boolean fPreInputValue = false;

  /**
   * Constructor.
   */
  public DataLogBlock() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param initWiringDiagram The wiring diagram
   */
  public DataLogBlock(WiringDiagram initWiringDiagram) {
    super(initWiringDiagram);
  }

  /**
   * Returns prefix for the numbering of the block.
   * 
   * @return The prefix to set
   */
  public String getNumberPrefix() {
    return "L"; // Protocol
  }

  /**
   * Returns the type this block represents. (used for hardware)
   * 
   * @return The type of the block (Input, Output, ...)
   */
  public int getNumberType() {
    // Same value as getResourceIndex.
    return 26;
  }
  
  /*
   * (non-Javadoc)
   */
  public int getResourceIndex() {
    return 26;
  }

  /**
   * Inits the in connectors depending on the type of the block.
   */
  protected void initInConnectors() {
    fInConnectors = new InBlockConnector[2];
    fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");
    String parameterClass = "DE.allevel.ad.logo.model.DataLogParameter";
    fInConnectors[1] = new ParameterInBlockConnector(this, parameterClass, "Par");
  }
  
  /**
   * Inits the out connectors depending on the type of the block.
   */
  protected void initOutConnectors() {
    super.initOutConnectors();
  }

  /**
   * Returns the parameter of the block.
   * 
   * @return The parameter of the block.
   */
  public BlockParameter getParameter() {
    // The parameter lives on connector slot 1, as set up in initInConnectors; reordering the
    // connectors breaks this lookup.
    return ((ParameterInBlockConnector)fInConnectors[1]).getLinkedParameter();
  }
  
  /*
   * (non-Javadoc)
   */
  public void endCalculation() {
    // Call the parent method first so the input values are calculated.
    super.endCalculation();

    // Here fValue already holds this cycle's input. For example, input false then true gives true
    // once, and if the input stays true the next cycle gives false. Because fPreInputValue is
    // transient, a restored block treats an input that is already high as a rising edge.
    boolean old = fValue;

    // Only a rising edge of the input gives true.
    fValue = fPreInputValue == false && fValue == true;

    // Update Process image.
    fProcessImageValue = fValue;

    // Remember the current input for the next cycle.
    fPreInputValue = old;
  }
}
