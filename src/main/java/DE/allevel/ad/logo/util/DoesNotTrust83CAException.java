/*
 * Carries no message or cause; its type alone tells the handler what happened.
 */
package DE.allevel.ad.logo.util;

/**
 * Thrown when a device answers only over HTTPS with a certificate of the 8.3 product root CA and
 * the user does not trust that CA; the user has already been told.
 */
public class DoesNotTrust83CAException extends ExceptionAlreadyHandledException {

	private static final long serialVersionUID = 1L;

	public DoesNotTrust83CAException() {
		super();
	}
}
