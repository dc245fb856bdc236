/*
 * An Info subtype for errors. Each constructor passes its arguments unchanged to the matching Info
 * constructor and adds no state of its own.
 */
package DE.allevel.ad.logo.util.Logger;

public class ErrorInfo extends Info {
  
  public ErrorInfo(LocalizedInfo source, String msgKey) {
    super(source, msgKey);
  }
  
  public ErrorInfo(LocalizedInfo source, String msgKey, Object additionalInfo) {
    super(source, msgKey, additionalInfo);
  }
  
  public ErrorInfo(LocalizedInfo source, String msgKey, Object[] msgParameter, Object additionalInfo) {
    super(source, msgKey, msgParameter, additionalInfo);
  }
  
}
