package DE.allevel.ad.logo.util;

/**
 * Wrapper exception class to signal that this exception
 * was already handled downstairs and needs no more handling
 */
public class ExceptionAlreadyHandledException extends Exception {

  /**
   * The message is fixed; the handling has already happened where this is thrown.
   */
  public ExceptionAlreadyHandledException() {
    super("Exception already handled downstairs");
  }
}
