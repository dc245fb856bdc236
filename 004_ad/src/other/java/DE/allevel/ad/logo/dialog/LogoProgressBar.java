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

/**
 * The progress bar display with waiting result
 */
public class LogoProgressBar extends JOptionPane {
	private static final long serialVersionUID = 8501374806879259719L;

	private JProgressBar bar;

	private JDialog dialog;

	private FutureTask<Object> ft;

	/**
	 * 
	 * @param parent
	 *            the parent component of the dialog
	 * @param indeterminate
	 *            true if there is called a mode with unknown progress time,
	 *            otherwise false
	 */
	public LogoProgressBar(Component parent, boolean indeterminate) {
		super();
		bar = new JProgressBar();
		bar.setIndeterminate(indeterminate);
		setMessage(bar);
		setMessageType(JOptionPane.PLAIN_MESSAGE);
		// With an empty options array no buttons are shown. The dialog closes only by the window
		// close button, Escape, or dispose().
		setOptions(new Object[] {});
		setOptionType(JOptionPane.DEFAULT_OPTION);
		setIcon(null);
		setInitialValue(null);
		// JOptionPane.createDialog returns a modal dialog, so setVisible(true) in display()
		// blocks.
		dialog = createDialog(parent, null);
		dialog.setTitle(Language.getString("msg.connectingBM", "Connecting"));
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		dialog.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				new Thread(ft).start();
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

	/**
	 * setVisible(true) blocks until the dialog is disposed, so the task is started once the dialog
	 * has been shown.
	 */
	public void display(Callable<Object> callable) {
		ft = new FutureTask<Object>(callable);
		dialog.setVisible(true);
	}

	public void dispose() {
		dialog.dispose();
	}

	/**
	 * Blocks until the task ends. display() must have been called first, otherwise ft is null.
	 * After exit(), get() throws CancellationException.
	 */
	public Object getResult() throws InterruptedException, ExecutionException {
		Object ret = ft.get();
		return ret;
	}

	private void exit() {
		// cancel(true) interrupts the worker thread if the task is still running.
		ft.cancel(true);
		dispose();
	}
}
