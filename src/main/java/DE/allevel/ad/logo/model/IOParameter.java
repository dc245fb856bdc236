/*
 * A BlockParameter subclass with no added behavior; both constructors only delegate to the
 * superclass.
 */
package DE.allevel.ad.logo.model;

public class IOParameter extends BlockParameter {
  
  static final long serialVersionUID = -4135282552225432088L;
  private int IOParameterSerializedDataVersion = 1;
  
  public IOParameter() {
    super();
  }
  
  public IOParameter( Block block ) {
    super( block );
  }

}
