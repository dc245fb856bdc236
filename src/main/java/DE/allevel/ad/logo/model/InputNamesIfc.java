package DE.allevel.ad.logo.model;

import DE.allevel.ad.pdraw.standard.LogoDrawing;

/**
 * To be applied to blocks that provide their own input and output names.
 * This way the ParameterEditor can connect to a general block input or
 * ouput regardles of the inherited class
 *
 */
public interface InputNamesIfc {

  /**
   * Get the array of names for this figure for
   * later use in the parameter editor
   *
   * @return Array of input names
   */
  String[] getInputNames();

  /**
   * Get array of output names
   *
   * @return Array of output names
   */
  String[] getOutputNames();

  /**
   * Looks up the name assigned to a port. Works on input or output names.
   *
   * @param ioPort port name (Q1, I1, PB1, ...)
   * @return the name assigned to the port
   */
  String getInputName(String ioPort);

  /**
   * Sets the name of an connector. Works on input or ouput names.
   *
   * @param ioPort port name (Q1, I1, PB1, ...)
   * @param inputName the input/output name for the port
   */
  String setInputName(String ioPort, String inputName);

  /**
   * Returns the drawing that is defining the input names
   *
   * @return Drawing instance
   */
  public LogoDrawing getDrawing();

}
