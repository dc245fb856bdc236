package DE.allevel.ad.logo.dialog.comp;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Dialog for progress tracking in threads.<br>
 * The Dialog cannot be closed by the user.
 */
public class ProgressThreadIndicator extends ProgressIndicator {
	/**
	 * Updates are dropped while the value differs from the bar's current value by less than
	 * fOnePercent and stays below the maximum.
	 */
	private static final long serialVersionUID = -5211463473737197466L;

	private int fOnePercent = 1;
	
	public ProgressThreadIndicator(Container parent) {
		super(parent);
	}

	/**
	 * Sets the updated value and makes the change visible.<br/>
	 * Additionally paints asynchronously all label- and progress bar changes.
	 * @param value
	 */

	public void setValue(int value) {
		if(Math.abs(value - jProgressBar.getValue()) < fOnePercent
				&& value < jProgressBar.getMaximum()) {
			return;
		}

		if(!jProgressBar.isShowing()) 
			jProgressBar.setVisible(true);
		jProgressBar.setValue(value);

		// Measured against the range width, not the offset from the minimum: with min 0, max 200
		// and value 50 this gives 100.0 / 200 * 50 = 25%.
		int percent = (int)(100.0f / (jProgressBar.getMaximum() - jProgressBar.getMinimum()) * value);
		percent = Math.min(percent, 100);
		lPercent.setText(percent + "%" );

		forcePainting();
	}

	/**
	 * Forces painting of all changed components
	 */
	private void forcePainting() {
		// Painting is queued on the event thread, and only once getDialog has stored the dialog.
		if (fDialog != null)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// paint message, percent and progress bar
					Dimension d = lMessage.getSize();
					Rectangle rect = new Rectangle(0, 0, d.width, d.height);
					lMessage.paintImmediately(rect);

					d = jProgressBar.getSize();
					rect = new Rectangle(0, 0, d.width, d.height);
					jProgressBar.paintImmediately(rect);

					d = lPercent.getSize();
					rect = new Rectangle(0, 0, d.width, d.height);
					lPercent.paintImmediately(rect);
				}
			});
	}

	/**
	 * Returns the dialog with closing by the user disabled.
	 */
	protected JDialog getDialog() {
		// Kept in fDialog so forcePainting can tell whether the dialog exists yet.
		fDialog = super.getDialog();

		// don't let the dialog be closed
		fDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		return fDialog;
	}

}
