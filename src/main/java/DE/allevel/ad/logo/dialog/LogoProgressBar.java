/*
 * Runs a Callable on a new background thread while showing a dialog that holds only a progress
 * bar, with no buttons or icon. display starts the task and then opens the dialog, which
 * JOptionPane.createDialog makes modal, so display returns only after the dialog is hidden or
 * disposed. Closing the window or pressing Escape calls exit, which cancels the task with
 * interruption. getResult waits on the task, so display must run before it or exit.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.util.Language;

import java.awt.Component;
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
	/** Set by dispose: a task that ends before the dialog opens closes it once it opens. */
	private volatile boolean disposed;

	public LogoProgressBar(Component parent, boolean indeterminate) {
		this(parent, indeterminate, Language.getString("msg.connectingBM", "Connecting"));
	}

	public LogoProgressBar(Component parent, boolean indeterminate, String title) {
		bar.setIndeterminate(indeterminate);
		setMessage(bar);
		setMessageType(JOptionPane.PLAIN_MESSAGE);
		// An empty options array removes the pane's buttons.
		setOptions(new Object[] {});
		setOptionType(JOptionPane.DEFAULT_OPTION);
		setIcon(null);
		setInitialValue(null);
		dialog = createDialog(parent, null);
		dialog.setTitle(title);

		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}

			@Override
			public void windowOpened(WindowEvent e) {
				if (disposed) {
					// hidden, not disposed: a dispose here would drop one still queued from the task
					dialog.setVisible(false);
				}
			}
		});
		dialog.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					exit();
				}
			}
		});
	}

	public void display(Callable<Object> callable) {
		ft = new FutureTask<Object>(callable);
		new Thread(ft).start();
		// Blocks here while the modal dialog is visible; the task is expected to end it through
		// dispose.
		dialog.setVisible(true);

	}

	public void dispose() {
		disposed = true;
		dialog.dispose();
	}

	public Object getResult() throws InterruptedException, ExecutionException {
		return ft.get();
	}

	
	public void exit() {

		// Interrupts the task thread; a later getResult throws CancellationException.
		ft.cancel(true);
		dispose();
	}
	
	

	public void setValue(int value) {
		bar.setValue(value);
	}

	public void setMinimum(int minimum) {
		bar.setMinimum(minimum);
	}

	public void setMaximum(int maximum) {
		bar.setMaximum(maximum);
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

}
