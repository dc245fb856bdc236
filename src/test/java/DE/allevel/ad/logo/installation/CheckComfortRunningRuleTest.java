/*
 * Checks CheckComfortRunningRule through InstallerProxy, with USER_INSTALL_DIR set to a temporary
 * folder. Shell processes stand in the process list with command lines that name files in that
 * folder. The uninstaller process runs through both checks; the program process runs only for the
 * second check. Both are destroyed in finally blocks.
 */
package DE.allevel.ad.logo.installation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The installer's rule, evaluated as the installer evaluates it: a program started from the
 * install folder counts as running, its uninstaller does not, and a process list longer than a
 * pipe holds is read to its end.
 */
public class CheckComfortRunningRuleTest {

    @Test(timeout = 20000)
    public void programFromTheInstallFolderRunsItsUninstallerDoesNot() throws Exception {
        File folder = Files.createTempDirectory("install").toFile();
        InstallerProxy installer = new InstallerProxy();
        installer.setVariable("USER_INSTALL_DIR", folder.getPath());
        // The 70000-character argument makes the uninstaller's entry alone longer than a pipe
        // buffer holds.
        Process uninstaller = start(folder + "/UninstallerData/Uninstall", "x".repeat(70000));
        try {
            assertFalse(installer.evaluate(new CheckComfortRunningRule()));
            Process program = start(folder + "/Start", "");
            try {
                assertTrue(installer.evaluate(new CheckComfortRunningRule()));
            } finally {
                program.destroy();
            }
        } finally {
            uninstaller.destroy();
        }
    }

    /** A process whose command line names the program and the argument. */
    private static Process start(String program, String argument) throws Exception {
        // sh -c takes the script first and then $0 and $1, so program and argument appear only on
        // the command line. The trailing colon keeps the shell from running sleep in its own
        // place, so that command line stays listed for 20 seconds.
        return new ProcessBuilder("/bin/sh", "-c", "sleep 20; :", program, argument).start();
    }
}
