/*
 * Checks that PIControllerWindow's simulation timer calls updateTabbedPane on the Swing event
 * thread. An anonymous subclass adds one tab, records the thread of the first update and opens a
 * latch. The test waits up to five seconds for that update, then stops the simulation and disposes
 * the window.
 */
package DE.allevel.ad.logo.dialog;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PIControllerWindowTest {

    @Test
    public void timerTickUpdatesTabsOnTheEventThread() throws Exception {
        final CountDownLatch ticked = new CountDownLatch(1);
        // A one-element array lets the anonymous subclass store a result that the test thread
        // reads. The write happens before countDown, so it is visible once await returns true.
        final boolean[] onEventThread = new boolean[1];
        PIControllerWindow window = new PIControllerWindow(new JFrame()) {
            protected void fillTabbedPane() {
                getJTabbedPane().add("PI1", new JPanel());
            }

            protected void updateTabbedPane() {
                onEventThread[0] = SwingUtilities.isEventDispatchThread();
                ticked.countDown();
            }
        };
        window.startSimulation();
        try {
            assertTrue(ticked.await(5, TimeUnit.SECONDS));
            assertTrue(onEventThread[0]);
        } finally {
            window.endSimulation();
            window.dispose();
        }
    }
}
