/*
 * Calls createFileChooser on the given application from a separate thread.
 */
package DE.allevel.ad.logo.app;

class FileChooserThread extends Thread {
    
    private final Application application;
    
    FileChooserThread(Application application) {
        this.application = application;
    }
    
    /**
     * This runs on the new thread only when start() is called.
     */
    public void run() {
        application.createFileChooser();
    }
}
