/*
 * Shows step progress as a single label with an animated icon, replacing the label text with each
 * report's note. The text change is posted to the Swing event thread whatever thread reports the
 * progress.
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

  progressLabel = new JLabel();
  progressLabel.setIcon(Global.getIcon("RotatingWorld.gif"));
  progressLabel.setText("Rotating world");
  add(progressLabel);

}

@Override
public void setProgress(Object source, ProgressInfo progress) {

  // The note is read on the reporting thread and captured as final, so the queued Runnable shows
  // the note from this report even if later reports arrive first.
  final String taskText = progress.getNote();
  SwingUtilities.invokeLater(new Runnable() {

    public void run() {

      progressLabel.setText(taskText);
    }

  });

}

}
