package DE.allevel.ad.logo.model;

/**
 * IOParameter beschreibt einen Block, der Daten ausliest, oder schreibt
 *
 */
public class IOParameter extends BlockParameter {

  static final long serialVersionUID = -4135282552225432088L;

  /**
   * serialisierter Versionsstand der Klasse
   */
  private int IOParameterSerializedDataVersion = 1;

  /**
   * Adds nothing to BlockParameter except its own serialization version.
   */
  public IOParameter(Block block) {
    super(block);
  }

}
