/*
 * Passes files to the application from outside the UI through a one-slot handoff. openFile stores
 * a file in fCurrentFile, and a Timer started when the class loads polls that slot, first after
 * 2000 ms and then every 500 ms, and hands any file to Application.loadDocument. A caller waits
 * while an earlier file is still pending; waitUntilAvailable bounds that wait, and finish waits
 * once more before cancelling the timer.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is used to open a document from the operating system.
 */
public class AutoOpenFileThread {
  private static volatile File fCurrentFile = null;
  private static Timer fTimer = null;
  private static final Object fLock = new Object();

  public static final int MAX_WAIT_MILLIS = 25000;

  /*
   * init Timer
   */
  static {
    startTimer();
  }

  static void startTimer() {

    if(fTimer != null) {
      try {
        fTimer.cancel();
      } catch(Exception e) {
      }
    }
    
    fTimer = new Timer();
    /*
     * starts and checks the current file every 500 ms
     */
    fTimer.schedule(new TimerTask() {
      public void run() {
        File file = fCurrentFile;
        if(file != null) {
          if(Global.debug) {
            System.out.println("AutoOpenFileThread: " + file);
          }

          System.out.println("AutoOpenFileThread load document: "
              + file);

          try {
            Application app = Application.getInstance();
            app.loadDocument(file, true);
            synchronized(fLock) {
              // Cleared only if no newer file was queued during loading. A failed load leaves the
              // file in place, so the next tick retries it.
              if(fCurrentFile == file) {
                fCurrentFile = null;
              }
            }

          } catch(Exception ex) {
            ex.printStackTrace();
          }
        } else {
          if(Global.debug) {
            System.out.println("AutoOpenFileThread activated.");
          }
        }
      }
    }, 2000, 500L);
  }

  /**
   * Opens the file.
   *
   * @param file
   * @return boolean
   */
  public static synchronized boolean openFile(File file) {

    if (waitUntilAvailable(true)) {
      synchronized(fLock) { fCurrentFile = file; }
      return true;
    } else {
      System.err.println("AutoOpenFileThread not available");
    }

    return false;
  }

  /**
   * Terminates this thread, if possible.
   */
  public static synchronized void finish() {
    if (fTimer != null) {
      waitUntilAvailable(false);

      try {
        fTimer.cancel();
      } catch(Exception e) {
      }

      if (Global.debug) {
        System.out.println("AutoOpenFileThread cancelled.");
      }
    }
  }
  
  /**
   * Waits until the current file has been opened.
   * 
   * @param autoRecover
   * @return boolean
   */
  private static boolean waitUntilAvailable(boolean autoRecover) {

    if (fTimer == null) {
      return false;
    }

    int waitSeconds = 0;
    File pending;
    while ((pending = fCurrentFile) != null) {

      // waitSeconds counts milliseconds, 500 per pass, so the limit is reached after 50 passes,
      // about 25 s. With autoRecover the stuck file is dropped and the timer replaced, so openFile
      // can still queue its file.
      if (waitSeconds >= MAX_WAIT_MILLIS) {
        if (autoRecover) {
          Log.println("Open file failed: "
              + pending.getAbsolutePath());
          fCurrentFile = null;
          startTimer();
          return true;
        } else {
          return false;
        }
      }

      try {
        Thread.sleep(500);
        waitSeconds += 500;
      } catch(Exception e) {
      }
    }
    
    return true;
  }

  
  
}
