package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer based helper that opens posted files in the running application.
 */
public class AutoOpenFileThread
{
	/** Currently activated File */
	private static volatile File fCurrentFile = null;
	private static Timer fTimer = null;
	
	static {
		// Runs at class load. The first check comes after 2000 ms, then every 500 ms. The timer
		// thread is not a daemon and runs until cancelled.
		startTimer();
	}
	static void startTimer() {
		if (fTimer != null)
			try { fTimer.cancel(); } 
			catch (Exception ex) {}
		fTimer = new Timer();
		fTimer.schedule(new TimerTask() {
            public void run() {
				// The file is cleared only after loadDocument returns normally. On an exception it
				// stays set and is retried on every tick.
				if (fCurrentFile != null)
				{
					if (Global.debug) System.out.println("AutoOpenFileThread: " + fCurrentFile); 
					try {
						Application app = Application.getInstance();
						app.loadDocument(fCurrentFile, true);
						fCurrentFile = null;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else
				{
					if (Global.debug) System.out.println("AutoOpenFileThread activated.");
				}
         }
      }, 2000, 500);
	}

	
	/**
	 * Post a file to open with a Application's instance which is running.
	 * If another file is openend, wait until end of opening.
	 * @param file <code>File</code> to open with a Application.
	 * @return success
	 */
	public static synchronized boolean openFile(File file) 
	{
		// wait until available
		if (waitUntilAvailable(true))
		{
			fCurrentFile = file;
			return true;
		}
		else
		{
			System.err.println("AutoOpenFileThread not available");
			return false;
		}
	}

	/**
	 * stop thread.
	 */
	public static synchronized void finish() 
	{
		if (fTimer != null)
		{
			// wait until available
			waitUntilAvailable(false);
			try { fTimer.cancel(); } 
			catch (Exception ex) {}
			if (Global.debug) System.out.println("AutoOpenFileThread cancelled.");
		}
	}

	public static final int MAX_WAIT_MILLIS = 25000; 
	/** wait function for thread access */
	private static boolean waitUntilAvailable(boolean autoRecover)
	{
		if (fTimer == null)
		{		
			// Without a timer nothing can take the file, so this reports unavailable.
			return false;
		}
		int waitTime = 0;
		// Polls every 500 ms, so 25000 ms allows 50 tries. On timeout with autoRecover the pending
		// file is dropped and the timer restarted; without it, false is returned.
		while (fCurrentFile != null)    
		{
			if (waitTime >= MAX_WAIT_MILLIS) {
				// auto recover
				if (autoRecover) {
					Log.println("Open file failed: " + fCurrentFile.getAbsolutePath());
					fCurrentFile = null;
					startTimer();				
					return true;
				}
				else
					return false;
			}
			try {
				Thread.sleep(500);
				waitTime += 500;
			} catch (Exception ex) {}
		}
		return true;
	}
}
