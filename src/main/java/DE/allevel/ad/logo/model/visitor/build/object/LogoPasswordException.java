/*
 * Carries a password error code through the IO exception path, so a caller can tell a wrong
 * password from a cancelled prompt and show the matching message.
 */
package DE.allevel.ad.logo.model.visitor.build.object;

import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoIOException;
import javax.swing.JOptionPane;

/**
 * password exception. When user not to input password or password is incorrect,
 * the exception will be threw out.
 */
public class LogoPasswordException extends LogoIOException {

	private static final long serialVersionUID = -4383737307447296993L;

	/**
	 * password incorrect
	 */
	public static final int ERROR_PASSWORD = 20000;

	/**
	 * user cancel password input operation
	 */
	public static final int CANCEL_PASSWORD = 20001;

	// exception code
	private int errorCode = 0;

	/**
	 * constructor
	 * 
	 * @param errorCode
	 *            error code. for example: {@link LogoPasswordException#ERROR_PASSWORD}
	 */
	public LogoPasswordException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	/**
	 * show error information to user
	 */
	public void showError() {
		// Only ERROR_PASSWORD shows a message dialog. CANCEL_PASSWORD and any other code show
		// nothing, so a cancelled prompt reports nothing to the user.
		switch (errorCode) {
		case ERROR_PASSWORD:
			new LogoError(null, "error.diagram.security.password",
					"The password is incorrect. LOGO!Soft Comfort can not open the circuit diagram.", JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
			break;
		default:
			break;
		}
	}

	public int getErrorCode() {
		return this.errorCode;
	}
}
