/*
 * Checks the program's texts and context help with the program running. One test walks the source
 * folders two levels above the working directory and requires a text for every Language.getString
 * call that has a literal key and no default. It also flags labels whose text already ends in a
 * colon before the code adds one, and requires localized hardware names and paths. The other test
 * collects the HelpID client properties from the main window's component tree and requires each to
 * be known to the help set. It then opens the help as context help on the diagram and on the
 * first-start screen, polling the viewer until the expected page shows.
 */
package DE.allevel.ad.logo.util;

import static DE.allevel.ad.logo.app.RunningProgram.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.LogoHelp;
import DE.allevel.ad.pdraw.app.LogoHelpZoomScaleUtil;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.Map;
import javax.swing.JComponent;
import javax.swing.JEditorPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screens' words and context help: the texts that the code reads without a default of its
 * own, the hardware names, and the help IDs of the diagram and the main window. Needs a display.
 */
public class LanguageAndHelpTest {

    /**
     * Group 1 is the key of a call whose only argument is a string literal, as in
     * Language.getString("menu.file"); calls with a variable or with a default do not match.
     */
    private static final Pattern CALL_WITHOUT_DEFAULT =
            Pattern.compile("Language\\s*\\.\\s*getString\\s*\\(\\s*\"([^\"]+)\"\\s*\\)");
    /** A label that the code ends with a colon of its own: {@code Language.getString("key", "default") + ":"}. */
    private static final Pattern LABEL_GIVEN_A_COLON =
            Pattern.compile("Language\\s*\\.\\s*getString\\s*\\(\\s*\"([^\"]+)\"\\s*,\\s*\"([^\"]*)\"\\s*\\)\\s*\\+\\s*\":\"");

    @BeforeClass
    public static void startProgram() throws Exception {
        RunningProgram.start("language-home");
    }

    @Test
    public void keysReadWithoutDefaultAndHardwareNamesResolve() throws Exception {
        // Sorted sets are printed and compared with "[]", so a failure lists the offending keys in
        // order.
        TreeSet<String> missing = new TreeSet<>();
        TreeSet<String> twoColons = new TreeSet<>();
        // The working directory is target/classes; the parts lie two levels up.
        try (Stream<Path> files = Files.walk(Paths.get("../.."))) {
            // The cast turns the stream's iterator into an Iterable for the for-each loop; the try
            // closes the stream itself.
            for (Path file : (Iterable<Path>) files.filter(LanguageAndHelpTest::isBuiltSource)::iterator) {
                Matcher call = CALL_WITHOUT_DEFAULT.matcher(read(file));
                while (call.find()) {
                    // A null from the one-argument getString means the key has no text.
                    if (Language.getString(call.group(1)) == null) {
                        missing.add(call.group(1));
                    }
                }
                Matcher label = LABEL_GIVEN_A_COLON.matcher(read(file));
                while (label.find()) {
                    // A text ending in a colon, such as "Name:", would show as "Name::" once the
                    // code appends its own.
                    if (Language.getString(label.group(1), label.group(2)).endsWith(":")) {
                        twoColons.add(label.group(1));
                    }
                }
            }
        }
        assertEquals("[]", missing.toString());
        assertEquals("[]", twoColons.toString());

        for (Hardware hardware : HardwareFactory.getInstance().getAvailableHardware()) {
            // A localized name equal to the internal name, or a path of ".", counts as unresolved.
            assertNotEquals(hardware.getName(), hardware.getLocalizedName());
            assertNotEquals(".", hardware.getLocalizedPath());
        }
    }

    @Test
    public void contextHelpOverTheDiagramAndTheMainWindowOpensTheHelp() throws Exception {
        onEdt(() -> {
            Application app = Application.getInstance();
            // A diagram view is created and added, so the window holds a diagram whose help IDs
            // are collected too.
            View view = app.createView(new FupEditorInfo().getEditorClassName(), false);
            app.addDocument(view);
            Component diagram = ((LogoComfort) view.getEditor()).view();
            HelpSet helpSet = LogoHelp.getHelpSet();

            List<String> unknown = new ArrayList<>();
            for (String id : helpIds(app.getApplicationSurface().getWindow(), new TreeSet<>())) {
                // The combined map checks the ID against every map merged into the help set.
                if (!helpSet.getCombinedMap().isValidID(id, helpSet)) {
                    unknown.add(id);
                }
            }
            assertEquals("[]", unknown.toString());

            // What Help > Context help does for a click on the diagram.
            DefaultHelpBroker broker = LogoHelp.getHelpBroker();
            // CSH.getHelpIDString gives the diagram's own help ID, or that of its nearest ancestor
            // that has one, as JavaHelp resolves context help.
            broker.setCurrentID(Map.ID.create(CSH.getHelpIDString(diagram), helpSet));
            broker.setDisplayed(true);
            assertTrue(broker.isDisplayed());
            // LogoDisplayHelpAfterTracking then has the page loaded again in a new editor kit.
            LogoHelpZoomScaleUtil.zoomScale(broker);
        });
        // Called outside onEdt, so the waiting does not hold the event thread.
        assertShown("/index.html");
        // The start page (the first start's) is loaded again by way of CD_Content.
        onEdt(() -> {
            LogoHelp.getHelpBroker().setCurrentID(Global.FIRST_START_HELP_SCREEN);
            // This page is also loaded again through zoomScale, as the first one was.
            LogoHelpZoomScaleUtil.zoomScale(LogoHelp.getHelpBroker());
        });
        assertShown("/start.html");
        // The help window is hidden again so that it does not stay open for later tests.
        onEdt(() -> LogoHelp.getHelpBroker().setDisplayed(false));
    }

    private static boolean isBuiltSource(Path file) {
        // Backslashes become slashes, so the folder checks also work on Windows paths.
        String path = file.toString().replace('\\', '/');
        // Only main sources and stubs are scanned, never copies under a target folder.
        return path.endsWith(".java") && (path.contains("/src/main/java/") || path.contains("/stubs/"))
                && !path.contains("/target/");
    }

    private static String read(Path file) {
        try {
            // ISO-8859-1 maps every byte to one character, so no file fails to decode, whatever
            // its real charset.
            return new String(Files.readAllBytes(file), "ISO-8859-1");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the help window's viewer, which loads a page on a thread of its own, to show the page. */
    private static void assertShown(String page) throws Exception {
        Component helpWindow = LogoHelp.getHelpBroker().getWindowPresentation().getHelpWindow();
        // At most 100 waits of 100 ms, about 10 seconds, pass before the final assertion decides.
        for (int i = 0; i < 100 && !String.valueOf(shownPage(helpWindow)).endsWith(page); i++) {
            Thread.sleep(100);
        }
        assertTrue(String.valueOf(shownPage(helpWindow)).endsWith(page));
    }

    private static URL shownPage(Component component) {
        // The first editor pane in depth-first order that has a page decides. An editor pane
        // without a page yields null, and the search goes on with its siblings.
        if (component instanceof JEditorPane) {
            return ((JEditorPane) component).getPage();
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                URL page = shownPage(child);
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    /** The help IDs set on the components of the window, its tool bars and its diagram among them. */
    private static TreeSet<String> helpIds(Component component, TreeSet<String> ids) {
        if (component instanceof JComponent) {
            // JavaHelp's CSH keeps a component's help ID in the "HelpID" client property, which is
            // where it is read here.
            Object id = ((JComponent) component).getClientProperty("HelpID");
            if (id != null) {
                ids.add(id.toString());
            }
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                // The same set is passed down, so the IDs of the whole tree collect in one sorted
                // set without duplicates.
                helpIds(child, ids);
            }
        }
        return ids;
    }
}
