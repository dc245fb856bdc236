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
   * Gets the input name from an old name and updates the name as necessary.
   *
   * @param oldName old name
   * @return new input name
   */
  String getInputName(String oldName);

  /**
   * Sets the name of an connector. Works on input or ouput names.
   *
   * @param newName the new name
   * @param oldName the old name to replace
   */
  String setInputName(String newName, String oldName);

  /**
   * Returns the drawing that is defining the input names
   *
   * @return Drawing instance
   */
  public LogoDrawing getDrawing();

}
