package DE.allevel.ad.logo.dialog.wizard;

import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
	 * Progress panel showing a rotating world icon together with the current progress note.
	 */
public class RotatingWorldProgressPanel extends AbstractWizardProgressPanel {
	protected JLabel progressLabel;

	public RotatingWorldProgressPanel() {
		setLayout(new FlowLayout(FlowLayout.LEFT));

		progressLabel = new JLabel();
		progressLabel.setIcon(ImageScaleUtil.getInstance().getScaleIcon("RotatingWorld.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL_BY_REFERENCE));
		progressLabel.setText("Rotating world");
		add(progressLabel);
	}

	/**
	 * Display the progress information, given by a ProgressInfo object.
	 * 
	 * @param source an Object which represents the progress sender.
	 * @param progress the progress information that's to show.
	 */
	public void setProgress(Object source, final ProgressInfo progress) {
		// The note is read on the calling thread, which may be a worker thread. Only the label
		// update is handed to the event dispatch thread, where Swing components are meant to be
		// changed.
		final String taskText = progress.getNote();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressLabel.setText(taskText);
			}
		});
	}
}
