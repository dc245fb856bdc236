/*
 * Shows an animated icon with a text label as a simple progress indicator. setProgress ignores the
 * numbers and shows only the note, set on the Swing event thread.
 */
package DE.allevel.ad.logo.dialog.wizard;

import DE.allevel.ad.logo.util.Global;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class RotatingWorldProgressPanel extends AbstractWizardProgressPanel {
	protected JLabel progressLabel;
	
	public RotatingWorldProgressPanel() {
		setLayout(new FlowLayout(FlowLayout.LEFT));

		progressLabel= new JLabel();
		progressLabel.setIcon(Global.getIcon("RotatingWorld.gif"));
		progressLabel.setText("Rotating world");
		add(progressLabel);
	}

	/**
	* Set the current progress
	*/
	public void setProgress(Object source, ProgressInfo progress) {
		// Read on the calling thread and captured as final for the deferred update.
		final String taskText = progress.getNote();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressLabel.setText(taskText);
			}
		});
	}
}
