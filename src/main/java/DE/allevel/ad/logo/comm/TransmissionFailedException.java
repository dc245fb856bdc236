/*
 * Checked exception that pairs an integer error code with a message looked up through Language.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.util.Language;

public class TransmissionFailedException extends Exception {
	protected int fErrorCode;
	
	public TransmissionFailedException(int error) {
		// The message text is the same for every error code, so callers must call getError to tell
		// failures apart.
		super(Language.getString("comm.TransmissionF.communicationOutOfOrder","Communication with Logo! is out of order"));
		fErrorCode = error;
	}

	public int getError() {
		return fErrorCode;
	}
}
