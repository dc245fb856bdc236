/*
 * Builds two update packages with UpdatePackageStandIn and opens each through
 * Application.loadDocument on the event thread. Handlers registered with meanwhile answer the
 * dialogs that the call raises. The package for another version must end with a refusal message
 * and no installed file. The package for this version is taken through the wizard until its fourth
 * step appears, and then the installed file and the update script's printed hooks are checked.
 * Standard output is redirected only around the second load and is always restored.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import static DE.allevel.ad.logo.app.RunningProgram.click;
import static DE.allevel.ad.logo.app.RunningProgram.dialog;
import static DE.allevel.ad.logo.app.RunningProgram.find;
import static DE.allevel.ad.logo.app.RunningProgram.meanwhile;
import static DE.allevel.ad.logo.app.RunningProgram.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.util.Global;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * An update package opened through Application.loadDocument, as File > Open opens a .luf file:
 * one for this version goes through the update wizard, one for another version is refused.
 * Needs a display.
 */
public class UpdateWizardTest {

    @Test(timeout = 60000)
    public void packageForThisVersionIsInstalledAndOneForAnotherIsRefused() throws Exception {
        RunningProgram.start("update-home");
        Application app = Application.getInstance();
        File folder = Files.createTempDirectory("update").toFile();
        File current = new File(folder, "current.luf"), old = new File(folder, "old.luf");
        // The arguments are the output file, two version strings and the folder under
        // Global.PATHBASE that receives the files; the two packages differ only in the versions.
        UpdatePackageStandIn.main(new String[] {current.getPath(), "8.4.0", "8.4.0", "updateTest"});
        UpdatePackageStandIn.main(new String[] {old.getPath(), "8.3.0", "8.3.2", "updateTest"});
        File installed = new File(Global.PATHBASE, "updateTest/examples/updated.txt");
        // Removes a file left by an earlier run, so that both exists checks reflect this run.
        installed.delete();

        // A one-element array lets the lambda hand the message back.
        String[] message = new String[1];
        // The handler is set up before loadDocument, because the refusal dialog is modal and onEdt
        // does not return until it is closed.
        meanwhile(() -> {
            Window refusal = dialog("Updatecenter");
            message[0] = String.valueOf(find(refusal, JOptionPane.class, null).getMessage());
            click(refusal, "OK");
        });
        // loadDocument returns false when the package is refused.
        onEdt(() -> assertFalse(app.loadDocument(old, false)));
        assertEquals("The selected update is not determined for the current version of your software.", message[0]);
        assertFalse(installed.exists());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        meanwhile(() -> {
            Window wizard = dialog("Update - step 1");
            // An entry must be selected, on the event thread, before Next is pressed.
            SwingUtilities.invokeAndWait(() -> find(wizard, JList.class, null).setSelectedIndex(0));
            click(wizard, "Next >");
            dialog("Update - step 2");
            click(wizard, "Next >");
            dialog("Update - step 3");
            click(wizard, "Next >");
            dialog("Update - step 4");
            // Disposing the window at step 4 closes the wizard without further clicks.
            SwingUtilities.invokeAndWait(wizard::dispose);
        });
        try {
            onEdt(() -> app.loadDocument(current, false));
        } finally {
            System.setOut(out);
        }
        assertTrue(installed.exists());
        // The captured output serves as the failure message, so a missing hook shows what was
        // printed.
        assertTrue(printed.toString(), printed.toString().contains("UpdateScript: preUpdate"));
        assertTrue(printed.toString().contains("UpdateScript: postUpdate"));
    }
}
