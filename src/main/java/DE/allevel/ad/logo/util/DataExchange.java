package DE.allevel.ad.logo.util;

/**
 * synchronised data exchange between threads
 */
public class DataExchange {

	/**
	 * A single slot: it holds at most one value, and putData drops new data while a value is still
	 * pending.
	 */
	protected Object fData;
	protected boolean fDataAvailable;

	public synchronized boolean isDataAvailable() {
		return fDataAvailable;
	}

	/**
	 * synchronized access to data value
	 */
	public synchronized Object getData() {
		/** wait until data is available */
		while (!fDataAvailable) {
			try {
				// The loop rechecks after each wake-up. Interrupts are ignored, so this blocks
				// until data arrives.
				wait();
			} catch (InterruptedException e) {
			}			
		}
		/** reset data availability status */
		fDataAvailable = false;

		/** return data */
		Object buffer = fData;
		fData=null;
		return buffer;
	}

	/**
	 * synchronized access to data value
	 */
	public synchronized void putData(Object data) {
		/** only if not already data available */ 
		if (!fDataAvailable) {
			/** set data available status */
			fData = data;
			// notify wakes only one waiting reader.
			fDataAvailable = true;
			/** signal data write */
			notify();
		}
	}

	/**
	 * clear pending data
	 */
	public synchronized void clearData() {
		// Discards a pending value without waking any waiting reader.
		fDataAvailable = false;
		fData = null;
	}

}
