/*
 * Immutable pair of an error code and a message, set in the constructor and only read afterwards;
 * the class gives the code no meaning of its own.
 */
package DE.allevel.ad.net;

/**
 * Outcome of loading a network project: an error code and the message shown for it.
 */
public class LoadProjectErrorInfo {

	private final int errorCode;

	private final String errorMessage;

	public LoadProjectErrorInfo(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
