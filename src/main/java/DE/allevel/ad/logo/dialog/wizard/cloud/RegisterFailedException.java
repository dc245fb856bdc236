package DE.allevel.ad.logo.dialog.wizard.cloud;

/**
 * This kind of exception will be thrown when the register process is failed.
 *
 */
public class RegisterFailedException extends Exception {

	/**UID*/
	private static final long serialVersionUID = 1L;


	/**
	 * Use this constructor to create a new Exception with the given message
	 * @param message - the message of the exception
	 */
	public RegisterFailedException(String message) {
		// Carries only a message, with no cause attached.
		super(message);
	}

}
