/*
 * A Swing Timer calls refresh on the event dispatch thread once a second, putting Runtime heap
 * figures into a label and a progress bar. Closing the window disposes it, and the window listener
 * then stops the timer so that no more refreshes run.
 */
package DE.allevel.ad.logo.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Small window that shows the heap use of the running program, refreshed every second.
 */
public class MemoryMonitor extends JFrame {

	private static final long serialVersionUID = -3153271806563717395L;

	private final JLabel fLabel = new JLabel();

	private final JProgressBar fBar = new JProgressBar();

	/**
	 * Created in the constructor, started after the first refresh and stopped by windowClosed.
	 */
	private final Timer fTimer;

	public MemoryMonitor() {
		super("Memory Monitor");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().add(fLabel, BorderLayout.NORTH);
		getContentPane().add(fBar, BorderLayout.CENTER);
		fTimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		// the timer ends with the window
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				fTimer.stop();
			}
		});
		// The first refresh runs at once, so the window shows values before the first tick.
		refresh();
		fTimer.start();
	}

	/**
	 * Shows used, total and maximum heap in KB; the bar shows the used part of the total.
	 */
	private void refresh() {
		Runtime runtime = Runtime.getRuntime();
		long total = runtime.totalMemory() / 1024;
		// Total and free are each rounded down to KB before subtracting: total 262144 KB with
		// 100000 KB free gives 162144 KB used.
		long used = total - runtime.freeMemory() / 1024;
		long max = runtime.maxMemory() / 1024;
		fLabel.setText("Used: " + used + " KB   Total: " + total + " KB   Max: " + max + " KB");
		// The bar is scaled to the current total, not to the maximum. The int casts hold heaps of
		// up to about 2 TB counted in KB.
		fBar.setMaximum((int) total);
		fBar.setValue((int) used);
	}

	/**
	 * Opens a new monitor window.
	 */
	public static void main(String[] args) {
		MemoryMonitor monitor = new MemoryMonitor();
		// pack sizes the frame to fit the label and the bar before it is shown.
		monitor.pack();
		monitor.setVisible(true);
	}
}
