/*
 * Calls the program's real entry point in the test's own JVM, then reads the result back through
 * the Application singleton, so the test relies on Start.main returning with the window left open.
 * The window and its managers are checked first. The argument parsing is checked last, through the
 * static Start.handleArguments and the static field Start.fArgv.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The program's own start: the main window with its diagram and project tabs and a new
 * function-block diagram. Needs a display (CI runs the build under Xvfb).
 */
public class StartTest {

    @Test
    public void startShowsMainWindowWithNewDiagram() throws Exception {
        // A fresh user folder, so that this is a first start with the default settings.
        System.setProperty("user.home", Files.createTempDirectory("start-home").toString());

        Start.main(new String[0]);
        // invokeAndWait with an empty task returns only after every event queued before it has
        // run, so anything Start.main posted to the event thread is done before the checks read
        // the window.
        SwingUtilities.invokeAndWait(() -> { });

        Application application = Application.getInstance();
        assertTrue(application.getWindow().isVisible());
        assertNotNull(application.getMDIManager("Project"));
        MDIManager diagrams = application.getMDIManager("Diagrams");
        assertEquals(1, diagrams.getViews().size());
        View view = diagrams.getActiveTopLevelView();
        // The cast throws ClassCastException if the active view's model is not a LogoDrawing, so
        // the model type is checked too.
        LogoDrawing drawing = (LogoDrawing) view.getModel();
        assertNotNull(drawing.getWiringDiagram().getHardware());

        // a start with the splash arguments keeps only the file to open
        Start.handleArguments(new String[] {"x.exe", "-endsplash", "1", "f.lsc"});
        // The kept arguments are read back from the static field fArgv.
        assertArrayEquals(new String[] {"f.lsc"}, Start.fArgv);
    }
}
