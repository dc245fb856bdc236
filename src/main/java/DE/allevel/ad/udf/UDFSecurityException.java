/*
 * Checked exception that carries an integer code. Callers read the code with getValue or let
 * showError turn it into a localized error dialog through LogoError.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.util.LogoError;
import javax.swing.JOptionPane;

public class UDFSecurityException extends Exception {

  private static final long serialVersionUID = -2410310403972978248L;
  /**
   * Codes carried by the exception. showError displays a message only for the first two, so
   * CANCEL_PASSWORD produces no dialog.
   */
  public static final int ERROR_PASSWORD = 100000;
  public static final int ERROR_INVALID_UDF_FILE = 100001;
  public static final int CANCEL_PASSWORD = 100002;

  private int errorCode;

  /**
   * Any int is accepted. Nothing checks it against the declared constants, so getValue returns
   * whatever was passed here.
   */
  public UDFSecurityException(int errorCode) {
    super();
    this.errorCode = errorCode;
  }

  public int getValue() {
    return errorCode;
  }

  public void showError() {
    switch (errorCode) {
      case ERROR_PASSWORD:
        new LogoError(null, "error.udf.security.password",
            "The password is incorrect. LOGO!Soft Comfort can not open the UDF file.", JOptionPane.ERROR_MESSAGE, LogoError.OK)
                .display();
        break;

      case ERROR_INVALID_UDF_FILE:
        new LogoError(null, "error.udf.security.udffile", "Invalid udf file!", JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
        break;

      // Codes other than the two above, including values matching no constant, return without
      // showing anything.
      default:
        break;
    }
  }
}
