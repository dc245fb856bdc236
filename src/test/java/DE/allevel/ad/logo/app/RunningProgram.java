/*
 * Shares one running program among all test classes in the JVM and helps them drive it. start
 * launches the program by calling Start's main method through reflection, but only while no frame
 * is visible, so whichever test runs first fixes the user folder for all the others. onEdt runs
 * test steps on the Swing event thread and rethrows their failure. meanwhile, dialog, find and
 * click let a background thread wait for a modal dialog and press its buttons while the event
 * thread is held inside that dialog.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * The program as the tests use it: started once, as Start starts it, by whichever test needs it
 * first, and steps run on its event thread as the program's own actions run. Needs a display.
 */
public final class RunningProgram {

    /** Steps to run on the event thread. */
    public interface Steps {
        /**
         * Declared to throw Exception so that steps can call program methods that throw checked
         * exceptions without wrapping them.
         */
        void run() throws Exception;
    }

    private RunningProgram() {
    }

    /**
     * Starts the program as Start does, unless a test before has started it. A first start gets
     * a fresh user folder (a temporary folder named with the prefix), so that it starts with the
     * default settings.
     */
    public static void start(String homePrefix) throws Exception {
        if (!started()) {
            // Must come before start(), because the program reads its settings from user.home when
            // it first starts.
            System.setProperty("user.home", Files.createTempDirectory(homePrefix).toString());
            start();
        }
    }

    /** Starts the program as Start does, in the current user folder, unless a test before has started it. */
    public static void start() throws Exception {
        // Checked again so that a direct call from a test that skipped the prefix also starts the
        // program at most once.
        if (!started()) {
            // Start is in the unnamed package, which a named package cannot import.
            Class.forName("Start").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        }
    }

    /**
     * Whether the program's window is up. Asks the windows, not Application: touching Application
     * runs its static set-up, which reads the settings before the fresh user folder is set.
     */
    private static boolean started() {
        // Any visible frame counts as the program being up.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /** Settings go to a fresh user folder (named with the prefix) unless the program has read them already. */
    public static void freshUserHome(String prefix) throws Exception {
        Field instance = LogoProperties.class.getDeclaredField("fSingletonInstance");
        instance.setAccessible(true);
        // A null singleton means LogoProperties has not been built yet, so no settings have been
        // read and switching user.home still takes effect.
        if (instance.get(null) == null) {
            System.setProperty("user.home", Files.createTempDirectory(prefix).toString());
        }
    }

    /** Runs the steps on a thread of their own, as a user answers the modal dialogs that the program opens meanwhile. */
    public static void meanwhile(Steps steps) {
        Thread user = new Thread(() -> {
            try {
                steps.run();
            } catch (Exception e) {
                // Failures here are only printed and never reach the test thread, which notices
                // them only through its own checks.
                e.printStackTrace();
            }
        });
        // A daemon thread, so a thread still waiting for a dialog that never shows does not keep
        // the JVM alive after the tests.
        user.setDaemon(true);
        user.start();
    }

    /** The dialog with the title (in any case), once it shows (waits up to 20 s). */
    public static Dialog dialog(String title) throws Exception {
        // 200 polls 100 ms apart give the 20-second limit.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof Dialog && title.equalsIgnoreCase(((Dialog) window).getTitle())) {
                    return (Dialog) window;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no dialog " + title);
    }

    /** The first component of the type below root whose text, if given, is the text. */
    public static <T extends Component> T find(Component root, Class<T> type, String text) {
        // With text given, only an AbstractButton whose label equals it matches; with null, the
        // first component of the type in depth-first order matches.
        if (type.isInstance(root) && (text == null || root instanceof AbstractButton && text.equals(((AbstractButton) root).getText()))) {
            return type.cast(root);
        }
        // A component that is not a container has no children, so the search goes no further below
        // it.
        for (Component child : root instanceof Container ? ((Container) root).getComponents() : new Component[0]) {
            T found = find(child, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the button with the text in the window, on the event thread. */
    public static void click(Window window, String text) throws Exception {
        SwingUtilities.invokeAndWait(find(window, AbstractButton.class, text)::doClick);
    }

    /** Runs the steps on the event thread; what they throw is thrown here, failed assertions included. */
    public static void onEdt(Steps steps) throws Exception {
        // A one-element array lets the lambda hand the throwable out; invokeAndWait returns only
        // after the steps have finished.
        Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                steps.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        // Errors, AssertionError among them, are rethrown as they are; anything else caught is
        // cast to Exception and rethrown.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw (Exception) failure[0];
        }
    }
}
