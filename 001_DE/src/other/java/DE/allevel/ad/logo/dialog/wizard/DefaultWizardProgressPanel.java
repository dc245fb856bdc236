/*
 * Shows wizard progress in three rows: a title and a time label on top, a progress bar spanning
 * both columns, and a note label. setProgressInfo copies the title and bounds from a ProgressInfo.
 * setProgress sets the note at once and moves the bar and time estimate on the Swing event thread.
 * The time text appears only after five seconds, once some progress exists, by extrapolating the
 * elapsed time over the fraction done.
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
		
		headerLabel= new JLabel();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.fill=GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridwidth=1;
        add(headerLabel, gbc);

        fLblTimeLeft = new JLabel();
        // Reuses the previous constraints, so fill BOTH and width 1 carry over; weightx 0 gives
        // all extra width to the title.
        gbc.gridx=1;
        gbc.gridy=0;
        gbc.weightx=0;
        add(fLblTimeLeft, gbc);
		
		progressBar= new JProgressBar();
        gbc = new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=1;
        gbc.fill=GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridwidth=2;
		add(progressBar, gbc);
        
        fLblNote = new JLabel();
        // note information
        gbc = new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=2;
        gbc.fill=GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridwidth=2;
        add(fLblNote, gbc);
	}
	
	/**
	* Set the current progress
	*/
	public void setProgress(Object source, final ProgressInfo progressInfo) {
        // The note is set on the calling thread; only the bar and time label are deferred through
        // invokeLater.
        fLblNote.setText(progressInfo.getNote());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressBar.setValue(progressInfo.getCurrent());
		    
                float elapsedTime = progressInfo.getElapsedTime();
                float min       = progressInfo.getMin();
                float max       = progressInfo.getMax();
                float currentValue = progressInfo.getCurrent();

                /* 
                 * don't report expected time until after 
                 * 5 seconds have elapsed
                 */
                if ((elapsedTime > 5000)&&(max-min > 0)&&(currentValue > 0)) {
                    // just a progress ratio
                    float progressRatio = currentValue / (max-min)   ;

                    // Expected total time is elapsed time divided by the fraction done. For
                    // example, current 25, min 0, max 100 and 10000 ms elapsed give a ratio of
                    // 0.25 and a total of 40000 ms.
                    float overallTime = elapsedTime / progressRatio;
                    String times = formatTimeString((long)elapsedTime, (long)overallTime);

                    fLblTimeLeft.setText(times);
                }
			}
		});
	}
	
	/**
	* Set the ProgressInfo object
	*/
	public void setProgressInfo(ProgressInfo progressInfo) {
		super.setProgressInfo(progressInfo);
		headerLabel.setText(progressInfo.getTitle());
		progressBar.setMaximum(progressInfo.getMax());
		progressBar.setMinimum(progressInfo.getMin());
	}
	
	private String formatTimeString(long elapsedTime, long overallTime) {
		// Splits milliseconds into whole hours, minutes mod 60 and seconds mod 60; 3725000 ms
		// gives 1, 2 and 5.
		long elapsedHours = elapsedTime / (60 * 60 * 1000);
		long elapsedMinutes = (elapsedTime / (60 * 1000)) % 60;
		long elapsedSeconds = (elapsedTime / 1000) % 60;
	
		long overallHours = overallTime / (60 * 60 * 1000);
		long overallMinutes = (overallTime / (60 * 1000)) % 60;
		long overallSeconds = (overallTime / 1000) % 60;
		
		String elapsedString = Util.addLeadingZeros("" + elapsedMinutes, 2) + ":" + Util.addLeadingZeros("" + elapsedSeconds, 2);
		String overallString = Util.addLeadingZeros("" + overallMinutes, 2) + ":" + Util.addLeadingZeros("" + overallSeconds, 2);
		
		// Hours are prefixed to both parts only when the expected total reaches one hour, e.g. 30
		// minutes of 2 hours gets hour parts 0 and 2.
		if (overallHours >= 1) {
			elapsedString = elapsedHours + ":" + elapsedString;
			overallString = overallHours + ":" + overallString;
		}			
        
		return (elapsedString + " / " + overallString);
	}
}
