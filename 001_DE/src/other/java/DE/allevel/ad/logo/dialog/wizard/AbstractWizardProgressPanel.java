/*
 * Base for wizard progress panels: setProgressInfo subscribes the panel to a ProgressInfo, whose
 * updates then arrive through setProgress.
 */
package DE.allevel.ad.logo.dialog.wizard;

import javax.swing.JPanel;

public abstract class AbstractWizardProgressPanel extends JPanel implements
		WizardProgressListener {
	public abstract void setProgress(Object source, ProgressInfo progressInfo);

	public void setProgressInfo(ProgressInfo progressInfo) {
		progressInfo.addProgressListener(this);
	}

}
