/*
 * Shows a step's progress as a title label with a time label to its right, a progress bar beneath
 * spanning both columns, and a note line at the bottom. setProgressInfo sets the title and the
 * bar's range and registers the panel as a listener. Each setProgress report then updates the
 * note, and on the event thread it updates the bar value and, once more than five seconds have
 * passed, an "elapsed / estimated total" time string.
 */
package DE.allevel.ad.logo.dialog.wizard;

import DE.allevel.ad.logo.util.Util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class DefaultWizardProgressPanel extends AbstractWizardProgressPanel {

protected JLabel headerLabel;
protected JLabel fLblTimeLeft;
protected JProgressBar progressBar;
protected JLabel fLblNote;

public DefaultWizardProgressPanel() {

  setLayout(new GridBagLayout());

  headerLabel = new JLabel();
  GridBagConstraints gbc = new GridBagConstraints();
  gbc.gridx = 0;
  gbc.gridy = 0;
  gbc.fill = GridBagConstraints.BOTH;
  gbc.weightx = 1;
  gbc.weighty = 0;
  gbc.gridwidth = 1;
  add(headerLabel, gbc);

  fLblTimeLeft = new JLabel();
  // The constraints object is reused, so fill BOTH and gridwidth 1 carry over; weightx 0 keeps the
  // time label at its preferred width while the header takes the rest.
  gbc.gridx = 1;
  gbc.gridy = 0;
  gbc.weightx = 0;
  add(fLblTimeLeft, gbc);

  progressBar = new JProgressBar();
  gbc = new GridBagConstraints();
  gbc.gridx = 0;
  gbc.gridy = 1;
  gbc.fill = GridBagConstraints.BOTH;
  gbc.weightx = 1;
  gbc.weighty = 0;
  gbc.gridwidth = 2;
  add(progressBar, gbc);

  fLblNote = new JLabel();
  gbc = new GridBagConstraints();
  gbc.gridx = 0;
  gbc.gridy = 2;
  gbc.fill = GridBagConstraints.BOTH;
  gbc.weightx = 1;
  gbc.weighty = 0;
  gbc.gridwidth = 2;
  add(fLblNote, gbc);

}

@Override
public void setProgress(Object source, final ProgressInfo progressInfo) {

  fLblNote.setText(progressInfo.getNote());

  SwingUtilities.invokeLater(new Runnable() {

    public void run() {

      progressBar.setValue(progressInfo.getCurrent());
      float elapsedTime = progressInfo.getElapsedTime();
      float min = progressInfo.getMin();
      float max = progressInfo.getMax();
      float currentValue = progressInfo.getCurrent();
      // after 5 seconds, extrapolate the overall time from the progress so far
      if (elapsedTime > 5000 && ((max - min) > 0) && currentValue > 0) {
        float overallTime = elapsedTime / (currentValue / (max - min));
        String times = formatTimeString((long) elapsedTime, (long) overallTime);
        fLblTimeLeft.setText(times);
      }
    }

  });

}

@Override
public void setProgressInfo(ProgressInfo progressInfo) {

  super.setProgressInfo(progressInfo);

  headerLabel.setText(progressInfo.getTitle());
  progressBar.setMaximum(progressInfo.getMax());
  progressBar.setMinimum(progressInfo.getMin());

}

private String formatTimeString(long elapsedTime, long overallTime) {

  // Times are milliseconds. Minutes and seconds wrap at 60 and are padded to two digits. Hours are
  // prefixed to both values only when the overall time reaches one hour: elapsed 1800000 and
  // overall 5400000 give "0:30:00 / 1:30:00".
  long etHours = elapsedTime / 3600000;
  long etMinutes = (elapsedTime / 60000) % 60;
  long etSeconds = (elapsedTime / 1000) % 60;
  long atHours = overallTime / 3600000;
  long atMinutes = (overallTime / 60000) % 60;
  long atSeconds = (overallTime / 1000) % 60;

  String returnString = Util.addLeadingZeros(etMinutes + "", 2) + ":"
      + Util.addLeadingZeros(etSeconds + "", 2);
  String overallString = Util.addLeadingZeros(atMinutes + "", 2) + ":"
      + Util.addLeadingZeros(atSeconds + "", 2);
  if (atHours >= 1) {
    returnString = etHours + ":" + returnString;
    overallString = atHours + ":" + overallString;
  }
  returnString += " / " + overallString;
  return returnString;
}

}
