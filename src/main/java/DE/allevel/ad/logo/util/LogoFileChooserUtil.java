/*
 * Static helper with a private constructor, so it is never instantiated; it forwards to the file
 * chooser and CSV dialog of the application instance.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.Application;

import java.awt.Component;
import java.io.File;

/**
 * Static access to the file choosers of the application.
 */
public final class LogoFileChooserUtil {

    private LogoFileChooserUtil() {
    }

    /**
     * Chooses a CSV file as Application.chooseCSVFile does, starting in the given directory.
     *
     * @param parent      parent of the dialog
     * @param defaultName file name preset in the chooser
     * @param dialogType  JFileChooser.OPEN_DIALOG or JFileChooser.SAVE_DIALOG
     * @param lastDir     directory to start in; with null the chooser keeps its current one
     * @return the chosen file with the .csv extension, or null if none was chosen
     */
    public static File chooseCSVFile(Component parent, String defaultName, int dialogType, File lastDir) {
        if (lastDir != null) {
            // The directory is set on the chooser returned by getFileChooser before chooseCSVFile
            // opens the dialog, and it stays set on that chooser after the call.
            Application.getInstance().getFileChooser().setCurrentDirectory(lastDir);
        }
        return Application.getInstance().chooseCSVFile(parent, defaultName, dialogType);
    }
}
