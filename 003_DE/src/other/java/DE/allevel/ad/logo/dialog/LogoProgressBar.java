/*
 * Shows a modal, button-less progress dialog while a Callable runs on its own thread. display
 * stores the task and shows the dialog, and showing it starts the task. Closing the window or
 * pressing Escape cancels the task with interruption and disposes the dialog. getResult then gives
 * the outcome.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.util.Language;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class LogoProgressBar extends JOptionPane {

	private static final long serialVersionUID = 8501374806879259719L;

	private JProgressBar bar = new JProgressBar();

	private JDialog dialog;

	private FutureTask<Object> ft;

	public LogoProgressBar(Component parent, boolean indeterminate) {
		this(parent, indeterminate, Language.getString("msg.connectingBM", "Connecting"));
	}

	public LogoProgressBar(Component parent, boolean indeterminate, String title) {
		bar.setIndeterminate(indeterminate);
		this.setMessage(bar);
		this.setMessageType(PLAIN_MESSAGE);
		// An empty options array leaves the option pane with no buttons, so only close, Escape or
		// dispose() can end the dialog.
		this.setOptions(new Object[] {});
		this.setOptionType(-1);
		this.setIcon(null);
		this.setInitialValue(null);

		dialog = createDialog(parent, null);
		dialog.setTitle(title);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		dialog.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				// The task starts each time the dialog is shown and uses whatever ft display last
				// assigned.
				new Thread(ft).start();
			}
		});
		dialog.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					exit();
				}
			}
		});

	}

	/**
	 * The dialog is modal and setVisible blocks until it is closed, so the task is started once the
	 * dialog has been shown. The callable or its caller must call dispose() for display to return.
	 */
	public void display(Callable<Object> callable) {
		ft = new FutureTask<Object>(callable);
		dialog.setVisible(true);
	}

	public void dispose() {
		dialog.dispose();
	}

	/**
	 * Blocks until the task finishes. After a cancel, FutureTask.get throws CancellationException,
	 * and if the callable failed it throws ExecutionException.
	 */
	public Object getResult() throws InterruptedException, ExecutionException {
		Object ret = ft.get();
		return ret;
	}

	private void exit() {
		// cancel(true) interrupts the worker thread if it is running, and the dialog is then
		// disposed so display returns.
		ft.cancel(true);
		dispose();
	}
}
