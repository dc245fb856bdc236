/*
 * The starting thread, the worker thread and any thread waiting in get share the result, and all
 * of them go through the object's monitor. setValue stores the result, marks it done and wakes the
 * waiting threads. The finally block makes sure get returns and finished is queued even when
 * construct throws; the value is then null and the exception ends the worker thread.
 */
package DE.allevel.ad.logo.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a worker thread of its own and then finished() on the event dispatch
 * thread. get() waits for the result of construct().
 */
public abstract class SwingWorker {

	private Object fValue;

	private boolean fDone;

	private Thread fThread;

	/**
	 * Computes the result; runs on the worker thread.
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatch thread after construct() has returned.
	 */
	public void finished() {
	}

	/**
	 * Starts the worker thread.
	 */
	public synchronized void start() {
		// Resetting the flag makes a restarted worker block get until the new result is there; a
		// get before any start also waits.
		fDone = false;
		fThread = new Thread(new Runnable() {
			public void run() {
				Object value = null;
				try {
					value = construct();
				} finally {
					setValue(value);
					// finished is queued only after setValue, so a get called from finished
					// returns at once.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		});
		fThread.start();
	}

	/**
	 * Interrupts the worker thread, if it is still running.
	 */
	public synchronized void interrupt() {
		if (fThread != null) {
			fThread.interrupt();
		}
	}

	/**
	 * Waits until construct() has returned and returns its result. If the calling thread is
	 * interrupted while waiting, it returns null with the interrupt flag set again.
	 */
	public synchronized Object get() {
		while (!fDone) {
			try {
				// The loop checks fDone again after every wakeup, including spurious ones.
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return fValue;
	}

	private synchronized void setValue(Object value) {
		fValue = value;
		fDone = true;
		// Cleared so that interrupt does nothing once construct has returned.
		fThread = null;
		notifyAll();
	}
}
