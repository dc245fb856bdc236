package DE.allevel.ad.logo.util;

/**
 * This exception is thrown if an exception was already handled downstairs.
 */
public class ExceptionAlreadyHandledException extends Exception {

	public static final String EXCEPTION_MESSAGE = "Exception already handled downstairs";

	/**
	 * Constructs a new <code>ExceptionAlreadyHandledException</code> with the
	 * default message.
	 */
	public ExceptionAlreadyHandledException() {
		super(EXCEPTION_MESSAGE);
	}

	/**
	 * Constructs a new <code>ExceptionAlreadyHandledException</code> with the
	 * specified info appended to the default message.
	 *
	 * @param info
	 *            the info appended to the message
	 */
	public ExceptionAlreadyHandledException(String info) {
		// For info "x" the message is "Exception already handled downstairs:x". No space follows
		// the colon.
		super(EXCEPTION_MESSAGE + ':' + info);
	}

}
