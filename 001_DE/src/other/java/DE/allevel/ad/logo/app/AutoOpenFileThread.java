package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Öffnet zeitversetzt Datein
 * 
 */
public class AutoOpenFileThread {

	/**
	 * Holds at most one pending file; the timer thread clears it only after a successful load.
	 */
	private static volatile File fCurrentFile = null;

	private static Timer fTimer = null;

	public static final int MAX_WAIT_MILLIS = 25000;

	static {
		// The timer starts as soon as the class is loaded.
		startTimer();
	}

	static void startTimer() {
		if (fTimer != null) {
			try {
				fTimer.cancel();
			} catch (Exception e) {
			}
		}
		// A java.util.Timer runs on a non-daemon thread and keeps the JVM alive until finish
		// cancels it. First run after 2000 ms, then every 500 ms; if loadDocument throws, the file
		// stays pending and is tried again on each run.
		fTimer = new Timer();
		fTimer.schedule(new TimerTask() {
			public void run() {
				if (fCurrentFile != null) {
					try {
						Application app = Application.getInstance();
						app.loadDocument(fCurrentFile);
						fCurrentFile = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 2000, 500);
	}

	/**
	 * Öffnet die Datei zeitversetzt in der Application
	 * 
	 * @param file Datei die geöffnet werden soll
	 * @return false, wenn kein Timer für das Öffnen vorhanden ist
	 */
	public static synchronized boolean openFile(File file) {
		// Blocks while holding the class lock, for up to MAX_WAIT_MILLIS, until the previous file
		// has been taken.
		if (waitUntilAvailable(true)) {
			fCurrentFile = file;
			return true;
		}
			System.err.println("AutoOpenFileThread not available");
		return false;
	}

	/**
	 * Beendet den Hintergrundprozess
	 */
	public static synchronized void finish() {
		if (fTimer != null) {
			// The result is ignored: the timer is cancelled even if a pending file did not load
			// within the wait.
			waitUntilAvailable(false);
			try {
				fTimer.cancel();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Wartet, bis der noch nicht erledigte Auftrag ausgeführt ist
	 * 
	 * @return true, wenn Erfolgreich, sonst false (kein Timer oder Zeitüberschreitung und autoRecover == false)
	 */
	private static boolean waitUntilAvailable(boolean autoRecover) {
		if (fTimer == null)
			return false;
		// Holds milliseconds: 50 sleeps of 500 ms reach MAX_WAIT_MILLIS (25000).
		int waitSeconds = 0;
		while (fCurrentFile != null) {
			if (waitSeconds >= MAX_WAIT_MILLIS) {
				// On timeout the stuck file is dropped and a new timer replaces the old one, so
				// openFile can still proceed.
				if (autoRecover) {
					Log.println("Open file failed: " + fCurrentFile.getAbsolutePath());
					fCurrentFile = null;
					startTimer();
					return true;
				} else {
					return false;
				}
			}
			try {
				Thread.sleep(500);
				waitSeconds = waitSeconds + 500;
			} catch (Exception e) {
			}
		}
		return true;
	}

}
